package com.lanbelor.trs.v2.transaction;

import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoTRS;
import com.lanbelor.generalpurpose.utils.hl7.PatID;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.hl7.v2.srv.transaction.V2TransactionInstance;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTec;
import com.lanbelor.trs.v2.service.TRSV2Service;
import com.melvitro.dto.db.DtoConnect;

/**<pre>
 * the running TRS transaction: the handlers share one TRSDBAccess (one DtoConnect) per transaction.
 * Its log is a QuareTec (the ELGA SOAP client logs into it): the log of the received message if it is one,
 * else one with the context id of that log + "/TRS".
 * </pre>
 */
public class TRSV2TransactionInstance extends V2TransactionInstance {

	private TRSDBAccess dbAccess;

	public TRSV2TransactionInstance(SusiTransactionData tData, SusiTransaction transaction, STL stl, SusiService service) throws SException {
		super(tData, transaction, stl instanceof QuareTec ? stl : stl.stlForThread("TRS", null), service);
	}

	@Override
	public TRSV2Service service() {
		return (TRSV2Service) super.service();
	}

	/** the DB access of this transaction (created on first use) */
	public TRSDBAccess dbAccess() throws SException {
		if (dbAccess == null) {
			TRSV2Service s = service();
			dbAccess = new TRSDBAccess(new DtoConnect(s.dtoDSService(), stl()), null, s.trsContactTypes(),
					s.trsIdentityMethods(), s.lastActiveContactHandling());
		}
		return dbAccess;
	}

	/** the patient id of a CX value */
	public PatID toPID(String cx) throws SException {
		try {
			return new PatIdImpl(cx);
		} catch (Exception ex) {
			throw new SException(SExceptionInfoTRS.NOValidCXPatID, ex.getMessage() + " - CX :" + cx, location(), ex);
		}
	}
}
