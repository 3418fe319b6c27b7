/*
 * Checks the request HL7 v2 message against the ValueValidator children collected in classLoaded.
 * execute runs them in order, and the first one that throws stops the run with
 * ValueValidationFailed carrying that validator's hierarchy info. With no validators it logs a
 * notice and continues.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoMelsaTix;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidator;
import com.lanbelor.susi.hl7.v2.client.V2ValueValidatorCache;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.V2TerserUtil;

import java.util.List;

public class V2ValidationHandler extends SusiHandlerExecutionCallBack <V2TransactionInstance> {

	private List <ValueValidator> valuesToValidate = null;

	private boolean ignoreTerserError = false;

	@Override
	public void classLoaded () throws CodeSystemException {
		super.classLoaded ();
		valuesToValidate = new IteratorCOBImpl <ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, handler().getChilds()).getList();
		ignoreTerserError = handler().getAttrValBool("ignoreTerserError", false);
	}

	@Override
	public HandlerTerminationCondition execute (V2TransactionInstance trans) throws SException {

		if (valuesToValidate.size()==0) {
			trans.stl().notice("NO ValueValidator configured as child in :"+handler().buildCfgHierarchyInfo()+", unable to validate the request");
		}

		trans.stl().debug("start to validate received Hl7V2 message - having '"+valuesToValidate.size()+"' values to validate");

		V2ValueValidatorCache handle = null;
		for (ValueValidator vv:valuesToValidate) {
			try {
				// V2ValueValidator instances share one V2ValueValidatorCache over the request
				// message, built only on first need and only for this call. All other validators
				// receive the single value read from the terser path in their attribute, with
				// ignoreTerserError passed to the reader.
				if (vv instanceof V2ValueValidator) {
					if (handle==null) {
						handle = new V2ValueValidatorCache (trans.data().rqMsg());
					}
					vv.validate(handle, trans.stl());
					continue;
				}
				String valueToValidate = V2TerserUtil.read(trans.data().rqMsgTerser(), vv.attribute(), trans.stl(), ignoreTerserError, handler().buildCfgHierarchyInfo());
				vv.validate(valueToValidate, trans.stl());
			} catch (Exception e) {
				throw new SException (SExceptionInfoMelsaTix.ValueValidationFailed, e.getMessage(), vv.buildCfgHierarchyInfo(), e);
			}
		}

		// Reached only when no validator threw, including the empty case.
		trans.stl().info("all validated values '"+valuesToValidate.size()+"' are valid!");

		return HandlerTerminationCondition.CONTINUE;
	}

}
