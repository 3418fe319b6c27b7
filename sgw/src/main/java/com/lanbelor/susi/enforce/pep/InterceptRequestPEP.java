/*
 * Enforces the authorisation decision for an intercepted SOAP request. It builds a request from
 * the transaction, obtains the PDP response and logs it at debug level, and it lets processing
 * continue only on a permit.
 */
package com.lanbelor.susi.enforce.pep;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xacml.pep.PEPResponse;

public class InterceptRequestPEP extends PEPHandler<SusiSoapTransactionInstance> {

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();
   }

   @Override
   public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
      // get attributes from and call the PDP
      PEPResponse response = enforceUtil(trans).buildRequestAndEnforce(trans);
      // log the response
      if (trans.stl().shouldLog().debug()) {
         trans.stl().debug(response);
      }

      // evaluate the decision
      if (!response.deny() && response.permit()) {
         return HandlerTerminationCondition.CONTINUE;
      }
      trans.stl().notice("received no PERMIT from PDP => throw PEP enforcement exception");
      // The internal exception carries the actual decision string, while AccessDenied is the
      // outward error; the error callback is turned off for this exception.
      InternalExternalException e = new InternalExternalException(internalException(SExceptionInfoEnforce.AccessDeniedGeneralServiceRq, "PEP received decision '" + response.decisionStr() + "'"), SExceptionInfoEnforce.AccessDenied);
      e.suppressErrorCallBack(true);
      throw e;

   }

}
