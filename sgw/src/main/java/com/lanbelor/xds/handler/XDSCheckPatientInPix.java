/*
 * Rejects an XDS request whose patient ID is unknown to the patient index. The patient ID is read
 * from the request parser for the current action and converted to a PatIdImpl. It is then looked
 * up with a PDQ query when the 'usePdq' attribute is true, or with a PIX identifier query
 * otherwise. An unknown patient ends the transaction with an IHE_XDSUnknownPatientId error;
 * otherwise the handler continues.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.hl7v3.clients.response.PdqResponse;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixQueryRsp;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public class XDSCheckPatientInPix extends XdsHandler {
	@Override
	public final HandlerTerminationCondition execute(final XdsTransactionInstance trans) throws SException {
		trans.stl().debug("start to check if patient exists in PIX for action :" + trans.data().soapActionRqStr());
		final XdsParser parser = trans.rqParserForAction();
		final String xdsPatientID = parser.getPatientID(null);

		trans.stl().debug("xdsPatientID to check is :" + xdsPatientID);

		// parse the XDS patientID
		final PatIdImpl impl = trans.toPID(xdsPatientID);

		// The PDQ algorithm name comes from the 'pdqAlgorithm' attribute, defaulting to QARA. An
		// unrecognised name makes valueOf throw IllegalArgumentException.
		if(handler().getAttrValBool("usePdq", false)){
			// use PDQ client resource
			final PdqV3ClientResource.PDQAlgorithm pdqa = PdqV3ClientResource.PDQAlgorithm.valueOf(handler().getAttrVal("pdqAlgorithm", "QARA"));
			trans.stl().debug("use PDQuery '"+trans.service().pdqClientResourceNN().buildCfgHierarchyInfo()+"' to query for patient using PDQAlgorithm."+pdqa);
			final PdqResponse rsp = trans.service().pdqClientResourceNN().queryPdq(impl, null, trans.stl(),null, pdqa);

			try {
				// check if the XDS patientID exists in the MPI
				trans.service().pdqClientResourceNN().checkPatientExists(rsp,impl);
			}catch (SException e){
				// checkPatientExists signals an unknown patient by throwing. That SException
				// becomes the cause of an IHE_XDSUnknownPatientId error, which is wrapped in an
				// InternalExternalException that also carries the caught exception's info.
				throw new InternalExternalException(new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId, 
						"the PID '" + impl +
						"' does not exist in the PIX manager :" + trans.service().pdqClientResourceNN().wse(),
						handler().buildCfgHierarchyInfo(), e),e.getInfo());
			}

		}else {
			// use PIX client resource
			// check if the XDS patientID exists in the MPI
			final PixQueryRsp rsp = trans.service().pixClientResourceNN().queryForIdentfiers(impl, null, trans.stl(),null);
			// The PIX path checks the response flag instead of catching an exception, and throws a
			// plain SException.
			if (!rsp.patientExists()) {
				throw new SException(SExceptionInfoXDS.IHE_XDSUnknownPatientId, 
						"the PID '" + impl +
						"' does not exist in the PIX manager :" + trans.service().pixClientResourceNN().wse(),
						handler().buildCfgHierarchyInfo());
			}
		}
		return HandlerTerminationCondition.CONTINUE;
	}


}
