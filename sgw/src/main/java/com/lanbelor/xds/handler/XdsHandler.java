/*
 * Base for XDS SOAP handlers that need the configured communities, the local community, a client
 * endpoint and the local repositories. This configuration is resolved once when the class loads
 * and kept in fields. The NN accessors turn missing configuration into typed SExceptions that
 * carry the handler's configuration path. The class also checks SAML assertions for a patient flag
 * and reads cached treatment assertions. It resolves a request's patient id through the service
 * metadata cache and copies the errors of a failed forwarded XDS response into a transaction.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.security.handler.SOAPExecutionHandler;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsPatientIDResolver;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;
import java.util.Map;

/**Abstract handler providing access methods to the XDS structures (communities, repositories,
 * endpoints) configured for the handler.
 */
public abstract class XdsHandler extends SOAPExecutionHandler<XdsTransactionInstance>
{
   private Communities communities = null;
   private Community localCommunity = null;
   private WSE clientWse = null;

   @Override public void classLoaded() throws CodeSystemException {
      super.classLoaded();
      // Each lookup walks the configuration hierarchy from this handler; communities and the local
      // community are matched by class, the client endpoint by the name clientWse.
      communities = handler().filter().<Communities>resolveHierarchical(new COBIteratorFilterClass(Communities.class));
      clientWse = handler().filter().<WSE>resolveHierarchical("clientWse");
      localCommunity = handler().filter().<Community>resolveHierarchical(new COBIteratorFilterClass(Community.class));
      // An explicitly configured Community wins; otherwise the local community of the communities
      // set is used, and the field stays null if neither exists.
      if ( localCommunity == null && communities != null ) localCommunity = communities.localCommunity();
      System.out.println("localCommunity is :"+localCommunity);
   }

   /**@return {@link Communities} configured below handler (can also be null)
    */
   public final Communities communities() {
      return communities;
   }

    /**Get local {@link Community} configured below handler (MUST NOT be null)
    */
   public final Community localCommunityNN() throws SException {
      // Two failures are told apart: with neither communities nor a local community the error is
      // missing communities configuration, with communities but no local community it is no local
      // community configured.
      if ( communities() == null && localCommunity == null ) throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, handler().buildCfgHierarchyInfo());
      else if ( localCommunity == null ) throw new SException(SExceptionInfoXDS.NoLocalCommunityConfigured,handler().buildCfgHierarchyInfo());
      return localCommunity;
   }

   /**Get {@link Community} from {@link Communities} below handler
    */
   public final Community communityNN(String id) throws SException {
      if ( communities() == null )  throw new SException(SExceptionInfoXDS.NOCommunitiesConfigurationFound, handler().buildCfgHierarchyInfo());
      else {
         try {
            return  communities().communityNN(id);
         } catch ( Exception e ) {
            // SExceptions from the lookup pass through unchanged; any other exception is wrapped
            // as unable to locate community for the id.
            if ( e instanceof SException) throw (SException)e;
            throw new SException(SExceptionInfoXDS.UnableToLocateCommunityForID,e.getMessage(),handler().buildCfgHierarchyInfo(),e);
         }
      }
   }

   /**
    * Requires both a local community and its registry endpoint; either one missing raises an
    * SException.
    */
   public final WSE xdsRegistryWSELocalCommunityNN() throws SException {
      WSE wse = localCommunityNN().xdsRegistryWSE();
      if ( wse == null ) throw new SException(SExceptionInfoXDS.NoXdsRegistryEndpointForLocalCommunity,handler().buildCfgHierarchyInfo());
      return wse;
   }

    /**
     * Picks a repository of the local community: an empty repository list always fails; with a
     * null uid exactly one repository is accepted (one configured returns it, two fail as missing
     * uid); with a uid, an unknown one fails as unknown repository id.
     */
    public final XdsRepositoryResource resolveXdsRepository(XdsTransactionInstance trans,String repoUid) throws SException {
      Community localCommunity = localCommunityNN();
      if ( localCommunity.repositories().size() == 0 ) throw new SException(SExceptionInfoXDS.NoXdsRepositoryForLocalCommunity,handler().buildCfgHierarchyInfo());
      if ( repoUid == null ) {
         if ( localCommunity.repositories().size() > 1 ) throw new SException(SExceptionInfoXDS.MissingRepositoryUid,"multiple repositories configured but no repository uniqueID provided",handler().buildCfgHierarchyInfo());
         trans.stl().debug("NO repository uniqueID provided but only one repository configured - return configured XdsRepositoryResource");
         return localCommunity.repositories().get(0);
      } else {
         XdsRepositoryResource repo = localCommunity.repository(repoUid);
         if ( repo == null ) throw new SException(SExceptionInfoXDS.IHE_XDSUnknownRepositoryId,"NO repository configured with repository unique ID :"+repoUid,handler().buildCfgHierarchyInfo());
         return repo;
      }

   }

   public final WSE clientWse() {
      return clientWse;
   }

   /**@return true if the forced assertion (or, if none is given, any assertion of the transaction) is marked as 'PatientAssertion' true
    */
   public final boolean hasPatientAssertion(XdsTransactionInstance trans,WrappedSAMLAssertion forceAssertion) throws SException
   {
      // The container is fetched even when forceAssertion is given, so a failing container lookup
      // raises before the forced assertion is checked.
      List<WrappedSAMLAssertion> assertions = trans.assertionContainerNN().list();
      // Without forceAssertion, one assertion whose PatientAssertion value is exactly the string
      // true is enough; with forceAssertion only that assertion is checked.
      if ( forceAssertion == null ) {
         for ( WrappedSAMLAssertion a : assertions ) {
            String isPatientAssetion = a.valuesResolverValue("PatientAssertion",trans.data(),false);
            if ( isPatientAssetion != null && isPatientAssetion.equals("true") )    {
               return true;
            }
         }
      } else {
         String isPatientAssetion = forceAssertion.valuesResolverValue("PatientAssertion",trans.data(),false);
         if ( isPatientAssetion != null && isPatientAssetion.equals("true") )    {
            return true;
         }
      }
      return false;
   }

   /**Get all issued Treatment Assertions cached in the transaction data
    */
   protected final List<WrappedSAMLAssertion> communityAssertionsFromTransactionData(XdsTransactionInstance trans) throws SException
   {
      // Unchecked cast of the cached TreatmentAssertions object; a missing entry is an error
      // rather than an empty list.
      List<WrappedSAMLAssertion> communityAssertions = (List<WrappedSAMLAssertion>)trans.data().getCachedObject("TreatmentAssertions");
      if  ( communityAssertions == null ) {
         throw new SException(SExceptionInfoXDS.TreatmentAssertionListIsNullInTransactionDatas, handler().buildCfgHierarchyInfo());
      }
      return communityAssertions;
   }


     /**
    * Get patient id from request, resolving it from the metadata cache of the service where needed
    */
   protected final String patIDFromRequest(final XdsParser parser,final XdsService service,final String extraPatIDTag) throws SException {
      // The parser receives a resolver that looks the patient id up in the service metadata cache
      // by object uid and tag name.
      return parser.getPatientID(new XdsPatientIDResolver() {
         public String getPatientID(XdsParser parsesr,String withUid,String patIdTag) throws SException {
            // Opens a log part that the finally block closes, so it is stopped on every exit path,
            // including exceptions.
            parsesr.stl().startPart("XdsHandler","getPatIdFromCacheProvider");
            ObjectMapCacheAccess cacheProvider = service.metadataCacheNN(parser.stl());
            try {
               if ( cacheProvider == null ) throw new SException(SExceptionInfoXDS.CacheProvIsNullUnableToGetPatientIDFromRq,"with ID:"+withUid,XdsHandler.this.handler().buildCfgHierarchyInfo());
               else  {
                  parser.stl().debug("start to lookup patientID from cacheProvider for ID:"+withUid+", and patIdTag :"+patIdTag);
                  // The cache entry is a map keyed by tag names; a null cache provider, a missing
                  // entry and a missing tag value each raise their own SException.
                  Map<String,Object> entry = cacheProvider.get(withUid);
                  if ( entry == null )  throw new SException(SExceptionInfoXDS.UnableToGetPatientIDForRqFromCacheProvider,"ObjectMapCacheEntry for ID:"+withUid+" is null",XdsHandler.this.handler().buildCfgHierarchyInfo());
                  String patID = (String)entry.get(patIdTag);
                  if (patID == null ) throw new SException(SExceptionInfoXDS.UnableToGetPatientIDForRqTagNullInCacheEntry,"cache entry found but no patID tag :"+patIdTag,XdsHandler.this.handler().buildCfgHierarchyInfo());
                  parser.stl().debug("got patientID '"+patID+"' from cacheProvider for ID:"+withUid);
                  return patID;
               }
            } catch ( SException e ) {
               // Every SException from the lookup is rethrown as InternalExternalException with
               // MissingPatientContext as its external error.
               throw new InternalExternalException(e,SExceptionInfoXDS.MissingPatientContext);
            } finally {
               parser.stl().stopActPart();
            }
         }
         public String buildCfgHierarchyInfo() {
            return XdsHandler.this.handler().buildCfgHierarchyInfo();
         }

         public boolean allowNullPatID() {
            // This resolver does not allow a null patient id.
            return false;
         }

         public String extraPatIdTag() {
            return extraPatIDTag;
         }
      });
   }

   /**This method is used to add errors received of a failed XDS response (e.g. to the query request) to
    * the transaction.
    */
    public static void addReceivedErrorsToTransaction(XdsStatusParser parser, SusiSoapTransactionInstance trans)
    {
       // On failure a warning, the status and a ReceivedFailedResponse4ForwardXdsRequest error are
       // logged. Each registry error is then added as a partial exception when the response is a
       // partial success, otherwise as a full exception. On success the parser is only logged at
       // debug level.
       if ( !parser.success() ) {
         trans.stl().warn("the XDS response of the forwarded message is not success");
         trans.stl().error("<<"+parser.statusStr()+">> ["+parser.status()+"]");
         new SException(SExceptionInfoXDS.ReceivedFailedResponse4ForwardXdsRequest,trans.actHandlerExecuted().buildCfgHierarchyInfo()).log(trans.stl());
         for ( SException e : parser.registryErrors() ) {
            if ( parser.partialSuccess() )
               trans.addPartialException(e);
               else
               trans.addException(e);
         }
      } else {
         if ( trans.stl().shouldLog().debug() ) trans.stl().debug(parser.toString());
      }

    }

}
