package com.lanbelor.susi.soap;

import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstanceImpl;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTec;

/**
 * a running SOAP transaction; it stores itself in its data under "SusiTransactionInstance" (value resolvers
 * get it there) and gives the response the action of its transaction if the data has none
 */
public class SusiSoapTransactionInstance extends SusiTransactionInstanceImpl {

	public SusiSoapTransactionInstance(SusiTransactionData data, SusiTransaction transaction, STL stl, SusiService service) throws SException {
		super(data, transaction, stl, service);
		data.storeCachedObject(SusiTransactionInstance.class.getSimpleName(), this);
		if (data().soapAction().rspAction() == null && transaction instanceof SusiSoapTransaction)
			data().soapAction().rspAction(((SusiSoapTransaction) transaction).rspAction());
	}

	@Override
	public SusiSoapTransactionData data() {
		return (SusiSoapTransactionData) super.data();
	}

	@Override
	public QuareTec stl() {
		return (QuareTec) super.stl();
	}

	@Override
	public SusiSoapService service() {
		return (SusiSoapService) super.service();
	}

	/** adds a partial exception (from any thread) and logs it to the given log */
	public void addPartialException(SException e, QuareTec stl) {
		e.log(stl);
		synchronized (this) {
			partialExceptions().add(e);
		}
	}
}
