/*
 * afterInitCS parses the "attribute" setting once into a segment name and field, component and
 * subcomponent numbers, and both resolve methods read those shared fields, so it must run before
 * either is called. resolveValue reads one repetition of that location from the request message,
 * while resolveValueList reads every repetition of the field. Each HL7Exception from finding the
 * segment or reading a value is rethrown as an SException that carries the config hierarchy.
 */
package com.lanbelor.susi.hl7.v2.srv.resolver;

import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.util.SegmentFinder;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoVeldaVio;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the value at a configured segment location and passes it through mapValue.
 */
public class V2ValueResolver extends ValueResolverBase<Object>{

	private static final long serialVersionUID = 1L;
	
	private String segment = null;
	/**
	 * Component and subcomponent keep their default of 1 when the attribute omits them: "PID-3"
	 * gives 3, 1, 1, while "PID-3-4-2" gives 3, 4, 2.
	 */
	private int field = 1;
	private int component = 1;
	private int subcomponent = 1;
	
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		
		// attribute format: SEG-field[-component[-subcomponent]]
		String[] comps = getAttrValNotNull("attribute").split("-");
		segment = comps[0];
		// A leading "/" is stripped first and then a leading ".", so "/.PID-3" still names PID.
		if(segment.startsWith("/")) segment = segment.substring(1);
		if(segment.startsWith(".")) segment = segment.substring(1);
		// The attribute must include a field part, and every numeric part must parse as an int, or
		// afterInitCS throws.
		field = Integer.parseInt(comps[1]);
		if(comps.length>2) component = Integer.parseInt(comps[2]);
		if(comps.length>3) subcomponent = Integer.parseInt(comps[3]);
	}

	@Override
	public String resolveValue(SusiTransactionData data,
			Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		Segment seq = null;
		try {
			// A new finder is created on each call, so the search always starts from the message
			// root and no position carries over between calls.
			SegmentFinder finder = new SegmentFinder(v2Data.rqMsg());
			// Only the first occurrence of the segment is read.
			seq =  finder.getSegment(segment,0);
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment , e.getMessage(), buildCfgHierarchyInfo(),e);
		}

		String value = null;
		try {
			// Only the first repetition of the field is read.
			value = Terser.get(seq,field,0,component,subcomponent);
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser , e.getMessage(), buildCfgHierarchyInfo(),e);
		}
		
		return mapValue(value, stl);
	}
	
	public List<String> resolveValueList(SusiTransactionData data,
			Object instanceMap, STL stl) throws SException {
		V2TransactionData v2Data = (V2TransactionData) data;
		Segment seq = null;
		try {
			SegmentFinder finder = new SegmentFinder(v2Data.rqMsg());
			seq =  finder.getSegment(segment,0);
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment , e.getMessage(), buildCfgHierarchyInfo(),e);
		}
		int rep = 0;
		try {
			// Counts the field's repetitions in this segment. Each one is read with the same
			// component and subcomponent.
			rep = seq.getField(field).length;
		} catch (HL7Exception e) {
			throw new SException(SExceptionInfoVeldaVio.UnableToReadSegment , e.getMessage(), buildCfgHierarchyInfo(),e);	
		}
		List<String> values = new ArrayList<String>(3);
		for(int i=0;i<rep;i++){
			try {
				// Each repetition goes through mapValue on its own, and the first one that fails
				// to read aborts the whole list.
				values.add(mapValue(Terser.get(seq,field,i,component,subcomponent), stl));
			} catch (HL7Exception e) {
				throw new SException(SExceptionInfoVeldaVio.UnableToReadValueUsingTerser , e.getMessage(), buildCfgHierarchyInfo(),e);
			}
		}
		return values;
	}

	public SusiValuesResolver.ValuesResolverType type() {
		return SusiValuesResolver.ValuesResolverType.HL7V2;
	}

	
	
}
