/*
 * Accepts a transaction only when every configured check on the parsed HL7 v2 request passes.
 * afterInitCS collects the child ValueValidators and, if this filter itself has an attribute,
 * builds its own validator from its attributes. filter runs that own validator first and then each
 * child in order. Field values are read through the request's terser, except that V2ValueValidator
 * children get a shared V2ValueValidatorCache of the message. The first failing check returns
 * false, and read or match errors are rethrown as CodeSystemException.
 */
package com.lanbelor.susi.hl7.v2.srv.filter;

import ca.uhn.hl7v2.HL7Exception;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SusiFilterObject;
import com.lanbelor.susi.core.filter.SusiBaseInstanceFilter;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidator;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionData;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.List;

public class V2Filter extends SusiBaseInstanceFilter{
	// ######################################################
	// start INTERNAL CC CS-conf
	// ######################################################
	
	private static final long serialVersionUID = 1L;
	private List<ValueValidator> validators=null;
	private ValueValidator intValidator=null;
	private String attribute=null;
	
	// ######################################################
	// start INTERNAL CC LC Methods
	// ######################################################
	private static final List<String> alternativeKeyAttribute = new ArrayList<String>();
	static{
		alternativeKeyAttribute.add("key");
		alternativeKeyAttribute.add("attribute");
	}
	protected List<String> alternativeKeyAttribute() {
		return alternativeKeyAttribute;
	}
	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// search for the validators
		validators=new IteratorCOBImpl<ValueValidator>(ValueValidator.class, getChilds()).getList();
		// Without an attribute there is no own validator, so only the children decide; with
		// neither, filter returns true.
		attribute = getAttrVal("attribute");
		if (attribute!=null){
			intValidator = new ValueValidator();
			// The own validator gets this filter's attributes, so it checks the same attribute
			// path configured here; its afterInitCS is called so it is set up before validate is
			// used.
			intValidator.setAttributes(getAttributes());
			intValidator.afterInitCS();
		}	
	}
	
	
	/**<pre>
	 * filter the V2 message
	 * the message fields are matched by the own attribute validator and all child ValueValidators
	 * return result - true or false
	 * 
	 * </pre> 
	 */
	@Override
	public boolean filter(SusiTransactionData data,SusiFilterObject filterObj, STL stl) throws CodeSystemException {
		stl.startPart(getClass(), "filterData");
		try{
			stl.debug("having '"+validators.size()+"' ValueValidator to match the V2 message - attribute is :"+attribute);
			
			if (!(data instanceof V2TransactionData))
				throw new CodeSystemException("Wrong SusiTransactionData class for filter method - expect HL7v2TransactionData but received :"+data.getClass().getName());

			V2TransactionData message = (V2TransactionData)data;
			
			// match value
			if (intValidator!=null){
				try {
					String value=message.rqMsgTerser().get(intValidator.attribute());
					if (!intValidator.validate(value, stl, false))
						return false;
				} catch (SException e) {
					throw new CodeSystemException("Unable to match attribute :"+intValidator.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
				} catch (HL7Exception e) {
					throw new CodeSystemException("Unable to read attribute :"+intValidator.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
				}
			}
				
			if (validators.size()>0){
				// The cache is built lazily, at most once per call, and shared by all
				// V2ValueValidator children, so it is never built when no such child exists.
				V2ValueValidatorCache handle=null;
				for (ValueValidator v:validators){
					try {
						if (v instanceof V2ValueValidator){
							if (handle==null)
								handle = new V2ValueValidatorCache(message.rqMsg()); 
							if (!v.validate(handle, stl, false))
								return false;
						}else{
							// Other validators get the plain string the terser reads at their
							// attribute path, such as MSH-9-1.
							String value=message.rqMsgTerser().get(v.attribute());
							if (!v.validate(value, stl, false))
								return false;
						}
					} catch (SException e) {
						throw new CodeSystemException("Unable to match attribute :"+v.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
					} catch (HL7Exception e) {
						throw new CodeSystemException("Unable to read attribute :"+v.buildCfgHierarchyInfo()+" => "+e.getMessage(),e);
					}
				}
			}
			// Reached only when every check passed or none was configured.
			return true;
		}finally{
			stl.stopActPart();
		}
	}
	
	
}
