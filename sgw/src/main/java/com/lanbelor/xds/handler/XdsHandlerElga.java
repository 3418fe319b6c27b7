/*
 * Adds treatment assertion handling to the XDS handler base. It picks the incoming SAML assertion
 * that carries the treatment token type and asks the security token service to issue treatment
 * assertions for the patient, service, action and target communities. Failures are mapped to
 * XDS-specific external errors. communities4Action supplies the community list for each kind of
 * request, and getExternalError chooses the denial code by action. RequestTreatmentAssertionRsp
 * pairs the issued assertions with the assertion that was used as input.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.wst.client.sts.STSSoapClient;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.List;

/**Abstract extension of {@link XdsHandler} to provide XDS/R Access in Elga environments using SAML tokens.
 *
 */
public abstract class XdsHandlerElga extends XdsHandler
{
     /**This method is called to issue/request a treatment assertion.
    * @return the tokens issued by ETS for given user / logical service and logical action
    * ( f.e. XDS.b Query / Provide/Register / Retrieve) together with the input assertion
    *
    * WrappedSAMLAssertion 'inputAssertion' is the input assertion used with enforcement of trans to issue treatment assertion
    */
   protected final RequestTreatmentAssertionRsp requestCommunityAssertions(XdsTransactionInstance trans, String patID, String communities) throws SException
   {
      // Chooses one assertion that has a TreatmentRstType resolver; when several have one with
      // different values, the resolver attribute priority (default 0) decides, and equal
      // priorities are an error.
      List<WrappedSAMLAssertion> listAssertions = trans.assertionContainerNN().list();
      String tokenType = null;
      ValueResolverBase resolverUsed = null;
      WrappedSAMLAssertion inputAssertion = null;
      for ( WrappedSAMLAssertion a : listAssertions ) {
         ValueResolverBase resolver = a.valuesResolver("TreatmentRstType");
         if ( resolver != null ) {
            String value = a.valuesResolverValue("TreatmentRstType",trans.data(),true);
            // Example: an earlier assertion with priority 2 and a later one with priority 5 and a
            // different value gives the later one; with the priorities reversed, continue keeps
            // the earlier one. Matching values skip the priority check, and the later assertion
            // becomes the input assertion.
            if ( tokenType != null  ) {
               if ( !tokenType.equals(value) ) {
                  int prioOld = resolverUsed.getAttrValInt("priority",0);
                  int prioNew = resolver.getAttrValInt("priority",0);
                  if ( prioOld == prioNew ) {
                     throw new SException(SExceptionInfoXDS.MultipleAssertionsWithTreatmentRstTypesFound,a.type()+":"+tokenType,handler().buildCfgHierarchyInfo());
                  } else if ( prioOld > prioNew ){
                     if ( trans.stl().shouldLog().trace() ) trans.stl().trace("found duplicate TREATMENT_RST_TOKEN_TYPE configuration but priority '"+prioOld+"' of :"+inputAssertion.type()+" is higher than priority '"+prioNew+"' of :"+a.type()+", keep tokenType :"+tokenType);
                     continue;
                  } else {
                     if ( trans.stl().shouldLog().trace() ) trans.stl().trace("found duplicate TREATMENT_RST_TOKEN_TYPE configuration but priority '"+prioOld+"' of :"+inputAssertion.type()+" is smaller than priority '"+prioNew+"' of :"+a.type()+", use new tokenType :"+value);
                  }
               }
            }
            resolverUsed = resolver;
            tokenType = value;
            inputAssertion = a;
         }
      }
      // Fails when no assertion provided a token type.
      if ( tokenType == null ) throw new SException(SExceptionInfoXDS.NOAssertionWithTreatmentRstTypeFound,handler().buildCfgHierarchyInfo());

      String logicalService = trans.logicalService();
      String logicalAction = trans.logicalAction();
      // Submit requests with an RPLC or UpdateAvailabilityStatus association use the transaction's
      // logicalDocUpdAction attribute, keeping the default logical action when that attribute is
      // absent.
      if ( trans.isSubmitAction() ) { //overwrite logical action if message is a replacement or status update request
         if ( trans.submitRequestParser().assocRelationTypeExists("RPLC") || trans.submitRequestParser().assocRelationTypeExists("UpdateAvailabilityStatus"))
            logicalAction = trans.transaction().getAttrVal("logicalDocUpdAction",logicalAction);
      }
      // The local community id is sent as the calling facade, so a missing local community fails
      // here before the STS is contacted.
      String callingFacade = localCommunityNN().communityID();

      trans.stl().info("issueGenericTreatment '"+tokenType+"'  callingService :"+logicalService+", logicalAction :"+logicalAction+", callingFacade :"+callingFacade+", patient :"+patID+", communities :"+communities);

      final WSE stsWse = trans.service().stsWseNN();
      // The STS client is given the transaction's assertion elements for the STS endpoint.
      final STSSoapClient stsClient = new STSSoapClient(stsWse,trans.assertionElements4WSE(stsWse),trans.stl(),trans.data());
      try {
         RequestTreatmentAssertionRsp rsp =  new RequestTreatmentAssertionRsp(stsClient.issueGenericTreatment(patID,logicalService,logicalAction, callingFacade,communities,tokenType, inputAssertion.assertionID()),inputAssertion);
         // Only query actions accept a null or empty result; any other action turns it into
         // AccessDenied mapped to the action's external error.
         if ( !trans.isQueryAction() ) {
            if ( rsp.assertions() == null ||  rsp.assertions().size() == 0 ) {
               throw new InternalExternalException(new SException(SExceptionInfoEnforce.AccessDenied,"NO treatment assertion returned from ETS",handler().buildCfgHierarchyInfo()),
                                                                  getExternalError(trans));
            }
         }
         return rsp;
      } catch ( SException e ) {
         // An SException with the AccessDenied code is exposed as the action-specific denial; any
         // other code is exposed as the service's default external exception.
         if ( e.getInfo().getCode().equals(SExceptionInfoEnforce.AccessDenied.getCode()) ) throw new InternalExternalException(e,getExternalError(trans));
         else throw new InternalExternalException(e,trans.service().getDefaultExternalableException());
      }
   }

    /**
     * Checks actions in the order query, retrieve, submit; a submit with an
     * UpdateAvailabilityStatus association is reported as status update denied, and any other
     * action as access violation.
     */
    public static SExceptionInfo getExternalError(XdsTransactionInstance trans) throws SException {
      if ( trans.isQueryAction() ) return SExceptionInfoXDS.DocumentQueryDenied; 
      if ( trans.isRetrieveAction() ) return SExceptionInfoXDS.DocumentRetrieveDenied;
      if ( trans.isSubmitAction() ) {
         if ( trans.submitRequestParser().assocRelationTypeExists("UpdateAvailabilityStatus") ) {
            return SExceptionInfoXDS.DocumentStatusUpdateDenied;
         }
         return SExceptionInfoXDS.DocumentSubmitDenied;
      }
      return SExceptionInfoXDS.AccessViolation;
   }


    /**Returns a list of IDs of communities/repositories a request belongs to.
    * For Query a <code>null</code> value is returned since this
    * Transaction always affects all communities/repositories.
    * For Submit only the local community id is returned.
    * For retrieve all request items are parsed and for each
    * item the community id is added to the resulting list (if no
    * community id is present, the repository uid is used).
    * @return list of uids of communities/repositories a request belongs to
    */
   protected final String communities4Action(XdsTransactionInstance trans) throws SException
   {
      trans.stl().startPart(this.getClass(),"communities4Action");
      String communityIDs = null;
      try {
         trans.stl().trace("start to get communities for action to issue treatment assertions");
         // Query leaves communityIDs null, meaning all communities.
         if ( trans.isQueryAction() ) {
            trans.stl().debug("received 'Query' action return null to request assertions for all available communities");
         } else if ( trans.isRetrieveAction() ) {
            trans.stl().debug("received 'Retrieve' action return only community IDs of items to retrieve");
            XdsRetrieveRqParser parser = trans.retrieveRequestParser();
            if ( parser.items().size() == 0 ) throw new SException(SExceptionInfoXDS.MissingRetrieveDocumentSetRequestInRetrieveTransaction,handler().buildCfgHierarchyInfo());
            ArrayList<String> list = new ArrayList<String>();
            // Collects distinct ids in first-seen order, preferring hcID over repoUid per item; an
            // item with neither adds nothing. Example: items (hcID A), (hcID A), (repoUid R only)
            // give the list A, R before it is joined.
            for ( XdsRetrieveItem item : parser.items() ) {
               if  (item.hcID() != null ) {
                  if ( !list.contains(item.hcID()) ) list.add(item.hcID());
               } else {
                  if ( item.repoUid() != null )
                     if ( !list.contains(item.repoUid()) ) list.add(item.repoUid());
               }
            }
            communityIDs = SUtil.list2Str(list);
         } else if ( trans.isSubmitAction() ) {
            trans.stl().debug("received 'Write' ("+trans.data().soapActionRqStr()+")  action return only local communityID");
            communityIDs = localCommunityNN().communityID();
         } else {
            // Any action other than query, retrieve or submit is unsupported.
            throw new SException(SExceptionInfoXDS.UnsupportedTransaction,trans.data().soapActionRqStr()+" for method getCommunities4Action",handler().buildCfgHierarchyInfo()+"/getCommunities4Action");
         }
      }  finally {
         // The log part is stopped even when an exception is thrown.
         trans.stl().stopActPart();
      }
      trans.stl().info("used communityIDs are :"+communityIDs+" for transaction :"+trans.data().soapActionRqStr());
      return communityIDs;
   }

    /**
     * Pairs the STS result with the input assertion; only XdsHandlerElga creates it, since the
     * constructor is private.
     */
    final static class RequestTreatmentAssertionRsp
   {
      private List<WrappedSAMLAssertion> assertions;
      private WrappedSAMLAssertion inputAssertion;

       private RequestTreatmentAssertionRsp(List<WrappedSAMLAssertion> assertions,WrappedSAMLAssertion inputAssertion)
      {
         this.assertions = assertions;
         this.inputAssertion = inputAssertion;
      }

       public WrappedSAMLAssertion inputAssertion()
      {
         return inputAssertion;
      }
       public List<WrappedSAMLAssertion> assertions()
      {
         return assertions;
      }

   }

}
