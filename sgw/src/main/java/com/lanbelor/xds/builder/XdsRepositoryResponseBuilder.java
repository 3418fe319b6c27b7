/*
 * Finds or creates the RegistryResponse element inside a target element and sets its status
 * attribute from success and error flags gathered over the calls. addRegistryErrorList and
 * addRegistryResponse both first make sure regRsp exists through createRegistryRsp. They then
 * raise hasError, from the transaction's exceptions or from RegistryError elements in a received
 * response, and finish with toggleStatus. hasSuccess must be called before a status-setting call
 * for it to count toward PartialSuccess. Both flags only ever go from false to true, so each later
 * call can only keep or worsen the status.
 */
package com.lanbelor.xds.builder;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTecUtil;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsRepositoryResponseBuilder
{

   /**
    * Both flags persist for the builder's lifetime and are never reset, so one builder gathers the
    * outcome of every call made on it.
    */
   private boolean hasError = false;
   private boolean hasSuccess = false;
   /**
    * Set on the first call and reused afterwards, even if a later call passes a different toElem.
    */
   private Element regRsp;

   public void hasSuccess()
   {
      this.hasSuccess = true;
   }

   public void addRegistryErrorList(Element toElem,
                                    XdsTransactionInstance trans)
                                                                 throws SException
   {
      createRegistryRsp(toElem);

      // Only a transaction with (partial) exceptions adds an error list; otherwise just the status
      // is refreshed.
      if (trans.hasExceptions() || !trans.partialExceptions().isEmpty())
      {
         hasError = true;
         regRsp.appendChild(new XdsRegistryResponseBuilder(regRsp).createRegistryErrorList(trans));
      }
      toggleStatus(trans.stl());
   }

   private void createRegistryRsp(Element toElem) throws SException
   {
      // Runs once per builder, because regRsp is cached after the first lookup or creation.
      if (this.regRsp == null)
      {
         try
         {
            // Looks for an existing RegistryResponse in the rs:3.0 namespace under toElem, and
            // wraps any failure of the lookup as an unexpected-error SException.
            this.regRsp = QuareTecUtil.getSingleElem("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryResponse",
                                                    toElem, true, false);
         }
         catch (Exception e)
         {
            throw new SException(SExceptionInfo.UnexpectedError, e.getMessage(), e);
         }

         // If the lookup found nothing, a new element is built from toElem's owner document, so it
         // can be inserted into that same tree.
         if (this.regRsp == null)
         {
            regRsp = toElem.getOwnerDocument().createElementNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0",
                                                               "RegistryResponse");
            // RegistryResponse is the first child of a RetrieveDocumentSetResponse
            toElem.insertBefore(regRsp, toElem.getFirstChild());
         }
      }
   }

   public void addRegistryResponse(Element toElem,
                                   Element fromElemt,
                                   STL stl) throws SException
   {
      createRegistryRsp(toElem);

      // Errors received from a community only set the status here: they reach the error list
      // through the transaction (XdsHandler.addReceivedErrorsToTransaction, addRegistryErrorList).
      NodeList nl = fromElemt.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0", "RegistryError");
      if (nl.getLength() > 0)
      {
         hasError = true;
      }

      toggleStatus(stl);
   }

   private void toggleStatus(STL stl)
   {
      // For example, after hasSuccess() and then one received RegistryError, both flags are true
      // and the status becomes PartialSuccess. With no hasSuccess() call, the same error gives
      // Failure, and with no error at all the status is Success.
      if (this.hasSuccess && hasError)
      {
         stl.debug("do have failed and success responses - use 'status partial success'");
         regRsp.setAttribute("status", "urn:ihe:iti:2007:ResponseStatusType:PartialSuccess");
      }
      else if (hasError)
      {
         stl.debug("do have failed response only - use 'status failure'");
         regRsp.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Failure");
      }
      else
      {
         stl.debug("do have success response only - use 'status success'");
         regRsp.setAttribute("status", "urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success");
      }

   }

}
