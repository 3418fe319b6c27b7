/*
 * Queues the request HL7 v2 message in a forward-queue database table for later asynchronous
 * processing. classLoaded reads the settings once. execute optionally requires a success response,
 * opens a connection (and a transaction when useTransaction is set), and builds a ForwardDto
 * through mapValue2Dto. It then stores the serialized message in the DTO and inserts it. Commit or
 * rollback is not done here but registered as a callback on the transaction, and a NotifyFQHandler
 * for the entry's group may be scheduled for the FINALIZE phase.
 */
package com.lanbelor.susi.hl7.v2.srv.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.exception.info.SExceptionInfoVeldaVio;
import com.lanbelor.exception.info.SExceptionInfoMelsaTix;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.handler.stack.SoapReceivingHandlerStack;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2Content;
import com.lanbelor.susi.hl7.v2.util.STLHL7V2ContentClientRequest;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldtofw.shared.DtoInfoFacFW;
import com.melvitro.db.FQDBAccess;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.dto.susi.DBCommitRollbackHandler;
import com.melvitro.dto.susi.DtoDSService;

import java.util.List;

public class V2QueueHandler extends SusiHandlerExecutionCallBack <V2TransactionInstance>{

	/**
	 * These initializers are overwritten in classLoaded, where the configured defaults are
	 * useTransaction true, notifyDelay 1000 ms and onlyQueueSuccessAck true.
	 */
	private boolean useTransaction = true;

	private String notifyFQUrl = null;

	private DtoDSService ds;

	private List<ValueResolverBase> dtoValueResolver = null;

	private List<ValueResolverBase> dtoPropsValueResolver = null;

	private int notifyDelay = -1;

	private boolean onlyQueueSuccessAck = false;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		useTransaction = handler().getAttrValBool("useTransaction", true);
		// The datasource is resolved hierarchically from the names DtoDatasourceFQ and
		// DtoDatasource.
		ds = (DtoDSService)handler().filter().resolveHierarchicalNN(new String[] {"DtoDatasourceFQ", "DtoDatasource"});

		// Both child elements must be configured. Resolvers under valueResolverDTO are keyed by
		// DTO field name; those under valueResolverDTOProps name a property through their
		// "attribute" value.
		dtoValueResolver = new IteratorCOBImpl <ValueResolverBase> (ValueResolverBase.class, handler().getCINotNull("valueResolverDTO").getChilds()).getList();
		dtoPropsValueResolver = new IteratorCOBImpl <ValueResolverBase> (ValueResolverBase.class, handler().getCINotNull("valueResolverDTOProps").getChilds()).getList();
		notifyFQUrl = handler().getAttrVal("notifyFQUrl",null);
		notifyDelay = handler().getAttrValInt("notifyDelay", 1000);

		onlyQueueSuccessAck = handler().getAttrValBool("onlyQueueSuccessAck", true);

	}

	/**
	 * Stores the request message as forward queue entry; if notifyFQUrl is configured a
	 * NotifyFQHandler is added for the FINALIZE phase.
	 */
	@Override
	public HandlerTerminationCondition execute (V2TransactionInstance trans) throws SException {
		trans.stl().debug("queue V2 message for asynchronous processing using handler :"+handler().buildCfgHierarchyInfo()+", onlyQueueSuccessAck :"+onlyQueueSuccessAck);

		// A response must already exist, for example from V2SuccessACKHandler earlier in the
		// chain. A missing one is a configuration error and throws, while a non-success response
		// only skips queueing and lets the chain continue.
		if (onlyQueueSuccessAck) {
			trans.stl().trace("requireSuccessAck is true - check if success ACK is available");
			if (trans.data().rspMsg()==null) {
				throw new SException (SExceptionInfoVeldaVio.RiquiredRspIsNull, "onlyQueueSuccessAck==true but the response message is null - you must use the V2SuccessACKHandler before the queue handler or set the onlyQueueSuccessAck to false", handler().buildCfgHierarchyInfo());
			}
			if (!trans.data().checkResponse(true)) {
				//no success ack available - do not queue the message
				trans.stl().warn("the response is not success - do not queue the message");
				return HandlerTerminationCondition.CONTINUE;
			}
		}

		boolean opened = false;
		DtoConnect connect = new DtoConnect (ds, trans.stl());
		FQDBAccess db = new FQDBAccess (connect);

		// opened records that a transaction was begun, and only then is a commit/rollback callback
		// registered.
		if (useTransaction) {
			opened = true;
			connect.openTransaction();
		}

		ForwardDto dto = null;

		try {
			dto = mapValue2Dto(db, trans);
			STLHL7V2Content content = new STLHL7V2ContentClientRequest(trans.data().rqMsg(), handler().getKey());
			trans.stl().trace(content);
			try {
				trans.stl().startPart(this.getClass(), "serializeMessage");
				trans.stl().trace("serialize message using TMED LLP");
				// Serialization errors are reported separately as ErrorSerializingMessageForFQ.
				dto.setDataFile(trans.data().rqMsgBytesSerialized());
				trans.stl().stopActPart();
			} catch (Throwable e) {
				throw new SException (SExceptionInfoMelsaTix.ErrorSerializingMessageForFQ, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
			}
			dto.setForwardType("HANDLER:ProxyHl7V2");
			db.insert(dto);

			trans.stl().info("added FQ entry for group :"+dto.getForwardGroup()+", with PK :"+dto.getPk());

			content.addSubTransactionMarker(trans.stl());
		} finally {
			// This runs in finally, so the open transaction is handed to the commit/rollback
			// callback even when mapping or insert threw.
			if (useTransaction&opened) {
				new DBCommitRollbackHandler (connect).addCommitRollbackCallBack(trans);
			}

			// dto is non-null once mapValue2Dto has succeeded, so the notification is also
			// scheduled when a later step, such as the insert, threw.
			if (notifyFQUrl != null && dto!=null) {
				trans.stl().trace("add NotifyFQHandler callBack for FINALIZE phase");
				NotifyFQHandler h = new NotifyFQHandler (notifyFQUrl, dto.getForwardGroup(), notifyDelay);
				h.object(handler());
				trans.addAdditionalCallBack(h,SoapReceivingHandlerStack.FINALIZE);
			}
		}

		return HandlerTerminationCondition.CONTINUE;

	}

	/**
	 * Builds the queue entry in two phases. First it gets the base DTO from the database layer,
	 * stamps it with the log context ID when present, and adds its PK to the log index IDs. Then
	 * it sets field values from dtoValueResolver and properties from dtoPropsValueResolver. Each
	 * field resolver's key is looked up as a field index in the DTO info, and its resolved string
	 * is set by that index. An error in the first phase becomes ErrorCreatingBaseFwDto; one in the
	 * second becomes ErrorMappingValuesFromMsgForDTO.
	 */
	private ForwardDto mapValue2Dto (FQDBAccess db, V2TransactionInstance trans) throws SException {

		ForwardDto dto = null;
		try {
			trans.stl().startPart(this.getClass(), "createForwardDto");
			dto = db.createBaseDto();
			if (trans.stl().contextID()!=null)
				dto.setTransactionID(trans.stl().contextID());
			trans.stl().addIndexIDs(dto.getPk());
			trans.stl().stopActPart();
		} catch (Throwable e) {
			throw new SException (SExceptionInfoDTO.ErrorCreatingBaseFwDto, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}

		try {
			trans.stl().startPart(this.getClass(), "mapValues2Dto");
			boolean debug = trans.stl().shouldLog().debug();
			DtoInfo dtoInfo = DtoInfoFacFW.getInstance().getDtoInfo(0);
			for (ValueResolverBase resolver:dtoValueResolver) {
				String dtoFieldName = resolver.getKey();
				int dtoFieldIndex = dtoInfo.getFieldDefIndex(dtoFieldName);
				String value = resolver.resolveValue(trans.data(), null, trans.stl());
				if (debug)
					trans.stl().debug("setDtoValue <"+dtoFieldName+":"+dtoFieldIndex+"> '"+value+"'");
				dto.setDtoValueFast(dtoFieldIndex, value);
			}
			// The forward group must come from the field mapping, since execute logs it and uses
			// it as the NotifyFQHandler group.
			if (dto.getForwardGroup()==null) {
				throw new Exception ("ForwardGroup is null after mapping values to DTO");
			}
			for (ValueResolverBase resolver:dtoPropsValueResolver) {
				String propFieldName = resolver.getAttrValNotNull("attribute");
				String value = resolver.resolveValue(trans.data(), null, trans.stl());
				if (debug)
					trans.stl().debug("setDtoPropValue <"+propFieldName+"> '"+value+"'");
				dto.setProp(propFieldName, value);
			}
			trans.stl().stopActPart();
			return dto;
		} catch (Throwable e) {
			throw new SException (SExceptionInfoMelsaTix.ErrorMappingValuesFromMsgForDTO, e.getMessage(), handler().buildCfgHierarchyInfo(), e);
		}
	}
}
