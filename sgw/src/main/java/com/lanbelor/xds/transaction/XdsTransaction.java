/*
 * Creates the XDS transaction instance for this SOAP transaction type. It rejects the request at
 * creation time when its multipart or simple SOAP form does not fit the SOAP action.
 */
package com.lanbelor.xds.transaction;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransaction;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.soap.SusiSoapTransaction;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.xds.QuareTecXds;

/**
 * SusiSoapTransaction for Xds
 */
public class XdsTransaction extends SusiSoapTransaction {

  private static final long serialVersionUID = 1L;

  @Override
  public void afterInitCS() throws CodeSystemException{
    super.afterInitCS();
  }

  @Override
  public XdsTransactionInstance createTransactionInstance(SusiTransactionData data, SusiService service, SusiTransaction transaction, STL stl) throws SException{
    // The casts require an XdsTransaction and an QuareTecXds log. Other types fail with
    // ClassCastException.
    XdsTransactionInstance xdsTrans = new XdsTransactionInstance(data, (XdsTransaction) transaction, (QuareTecXds) stl, service);
    // If a Retrieve or ProvideAndRegister action arrives as simple SOAP, or any other action
    // arrives as multipart, this throws SException and no instance is returned.
    xdsTrans.checkMultipartVsSimpleSoap4Rq();
    return xdsTrans;

  }

}
