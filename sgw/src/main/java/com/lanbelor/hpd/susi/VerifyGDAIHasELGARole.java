/*
 * Checks, as one step in a SOAP security handler chain, that the identity taken from the
 * transaction is listed in a GDA index with an ELGA role. classLoaded looks up two configured SAML
 * attributes and the index client once. execute then resolves the issuing-authority OID and the
 * local ID from the transaction data and runs checkGDAviaGDAIndex, which queries the index and
 * checks the entry. A failed check is logged as critical and rethrown as a WSSE
 * failed-authentication error. On success the entry's ID, display, name and issuing authority go
 * into the transaction's value container.
 */
package com.lanbelor.hpd.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.gdai.response.GdaIRsp;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAttributeResource;
import com.lanbelor.susi.security.cfg.values.SAMLStringAttribute;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

public class VerifyGDAIHasELGARole extends SOAPExecutionHandler<SusiSoapSecurityTransactionInstance>
{
   /**
    * Fixed keys under which checkGDAviaGDAIndex stores the verified index data in the
    * transaction's value resource container, where other code reading the container can find it.
    */
   private static final String GDA_ID = "GdaIGdaID";
   private static final String GDA_DISPLAY = "GdaIGdaDisplay";
   private static final String GDA_NAME = "GdaIGdaName";
   private static final String GDA_OID_ISSUING_AUTH = "GdaIGdaIssuingAuthority";
   private static final String GDA_ELGA_ROLE = "ElgaRole";
          
   private SAMLAttributeResource orgIssuingAuthorityAttribute = null;
   private SAMLAttributeResource orgIDAttribute = null;
   private GDAIClientResouce gdaIClient = null;
   
   
   public VerifyGDAIHasELGARole()
   {     
   }
   
   @Override
   public void classLoaded() 
                 throws CodeSystemException
   {
      super.classLoaded();
      
       // Both items are cast to SAMLStringAttribute, so a configured item of another type fails
       // here with a ClassCastException when the class loads, not per request.
       this.orgIssuingAuthorityAttribute = (SAMLStringAttribute)this.handler().getCI("orgIssuingAuthorityAttribute");
       this.orgIDAttribute = (SAMLStringAttribute)this.handler().getCI("orgIDAttribute");
       // The client is resolved through the filter hierarchy, not the handler's own items; a null
       // result is only caught later, on each call to checkGDAviaGDAIndex.
       this.gdaIClient = (GDAIClientResouce)this.handler().filter().resolveHierarchical("GDAIClient");
   }
   
   @Override
   public HandlerTerminationCondition execute(SusiSoapSecurityTransactionInstance trans) 
      throws SException
   {             
      // The requested role is always null here, so only existence with at least one ELGA role is
      // checked and no ElgaRole value is stored.
      checkGDAviaGDAIndex(trans, oidIssuingAuthority(trans), localOrganisationID(trans), null);             
      return HandlerTerminationCondition.CONTINUE;      
   }
      
   protected GdaIRsp checkGDAviaGDAIndex(SusiSoapSecurityTransactionInstance trans, String oidIssuingAuthority, String id, String rqRole)
                     throws SException
   {                           
      if (gdaIClient() == null)
         throw new SException(SExceptionInfoSTS.GDAIndexClientIsNull, trans.transaction().buildCfgHierarchyInfo());
      
      // The ID is added to the transaction log's index IDs before the query, so it is recorded
      // even when the query or the check fails.
      trans.stl().addIndexIDs(id);

      InstanceIdentifier ii = new InstanceIdentifier();
      ii.setOidIssuingAuthority(oidIssuingAuthority);
      ii.setId(id);
      GdaIRsp rsp = gdaIClient().queryGDAI(ii, null, trans.stl());
      
      if (rsp == null)
         throw new SException(SExceptionInfoSTS.GDAIndexRspIsNull, trans.transaction().buildCfgHierarchyInfo());

      try
      {
         // With a role, checkGDA gets true as its second flag and checks that exact role; with
         // null it gets false, and any ELGA role is enough.
         if (rqRole != null)
         {
            trans.stl().debug("start to check if the GDA '" + id + "' exists on the GDAI and has the requested ELGA role '"+rqRole+"'");
            rsp.checkGDA(rqRole, true, true);
         }         
         else
         {
            trans.stl().debug("start to check if the GDA '" + id + "' exists on the GDAI and has at least one ELGA role (requested ELGA role is null)");            
            rsp.checkGDA(rqRole, false, true);
         }            
      }
      catch(SException e)
      {
         trans.stl().critical(e.getInfo().getText() + " " + e.getText());         
         // Only failures from checkGDA are wrapped; the SExceptions for a null client or null
         // response above reach the caller unwrapped.
         throw new InternalExternalException(e, SExceptionInfoWSSE.WSSE_FailedAuthentication);
      }
      
      trans.valueResourceContainer().put(GDA_ID, rsp.getID());
      trans.valueResourceContainer().put(GDA_DISPLAY, rsp.getDisplay());
      trans.valueResourceContainer().put(GDA_NAME, rsp.getName());
      trans.valueResourceContainer().put(GDA_OID_ISSUING_AUTH, rsp.getIssuingAuth());
      // ElgaRole is written only for an explicit role, so with a null role any earlier value under
      // that key stays in the container.
      if (rqRole != null)
         trans.valueResourceContainer().put(GDA_ELGA_ROLE, rqRole);
      trans.stl().info("verified requested ELGA role '" + rqRole + "' for GDA '" + rsp.getID() + "' with GDA Index");
      
      return rsp;
   }

   public GDAIClientResouce gdaIClient() 
   {
      return gdaIClient;
   }

   public String oidIssuingAuthority(SusiSoapSecurityTransactionInstance trans) throws SException
   {
      // An unconfigured attribute yields a null issuing authority, which is then set on the
      // InstanceIdentifier sent to the index.
      if (orgIssuingAuthorityAttribute == null) 
         return null;
      return orgIssuingAuthorityAttribute.resolveValue(trans.data(), trans.stl());
   }

   public String localOrganisationID(SusiSoapSecurityTransactionInstance trans) throws SException
   {
      return orgIDAttribute.resolveValue(trans.data(), trans.stl());
   }

   public SAMLAttributeResource orgIssuingAuthorityAttribute() 
   {
      return orgIssuingAuthorityAttribute;
   }

   public SAMLAttributeResource orgIDAttribute() 
   {
      return orgIDAttribute;
   }
}
