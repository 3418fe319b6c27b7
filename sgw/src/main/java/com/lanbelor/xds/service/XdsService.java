/*
 * Configures a SOAP service that runs XDS actions. After the parent code-system initialisation,
 * afterInitCS replaces the log factory with an XDS-specific one, reads the stack-trace attribute,
 * and looks up the STS endpoint, the metadata cache and the PIX and PDQ V3 clients in the
 * configuration hierarchy. Until that has run, or when nothing is configured, the plain getters
 * return null and the NN getters throw a configuration SException. handleExceptions turns
 * protocol-specific errors into an XDS registry error response and hands all other errors to the
 * parent SOAP handling.
 */
package com.lanbelor.xds.service;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.cache.access.ObjectMapCacheAccess;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.soap.SusiSoapService;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.log.obj.STLActorInstance;
import com.lanbelor.translog.log.obj.STLCurrentThreadPolicy;
import com.lanbelor.translog.xds.STLFacSoapXds;
import com.lanbelor.xds.builder.XdsRegistryResponseBuilder;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.List;

/**
 * can be used to configure arbitrary handlers used as XDS-SUSI-Actions.<br>
 * every XDS-SUSI-Action is a SoapAction (XDS)
 */
public class XdsService extends SusiSoapService {

  private static final long serialVersionUID = -6607329842912479586L;

  //--------------------------ATTRIBUTES--------------------------//
  private boolean addStackTraceToRegistryError = false;

  //--------------------------WSE'S-------------------------------//
  private transient WSE stsWse = null; //security token service

  //---------------------------CACHE-------------------------------//
  
  private SusiBaseCacheProvider xdsMetadataCache = null;

  //---------------------------CLIENTS-----------------------------//
  
  private PixV3ClientResource pixClientResource = null;
  private PdqV3ClientResource pdqClientResource = null;

  public XdsService(){
    super();
  }

  @Override
  public void afterInitCS() throws CodeSystemException{
    // This is set before the parent initialisation, so anything that reads the flag during that
    // call already sees true.
    actionRspNsAndRootElemRequired = true;
    super.afterInitCS();

    // Reuses type, device and actor from the factory the parent just built, so this must follow
    // super.afterInitCS(). It adds an actor instance keyed by this service and keeps its log
    // entries off the current thread.
    logFac = new STLFacSoapXds(logFac.getType(), logFac.getDevice(), logFac.getActor(), null, new STLActorInstance(getKey()), STLCurrentThreadPolicy.DoNotAddToCurrentThread);
    addStackTraceToRegistryError = getAttrValBool("addStackTraceToRegistryError", false);
    
    // The casts throw ClassCastException if the object found has another type.
    stsWse = (WSE) filter().resolveHierarchical("stsWse");
    xdsMetadataCache = (SusiBaseCacheProvider) filter().resolveHierarchical("XdsMetadataCache");
    pixClientResource = (PixV3ClientResource) filter().resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));
    pdqClientResource = (PdqV3ClientResource) filter().resolveHierarchical(new COBIteratorFilterClass(PdqV3ClientResource.class));
  }

  protected void serviceStart(STL l) throws Throwable{
    l.debug(getKey() + " is started");
  }

  protected void serviceStop(STL l) throws Throwable{
    l.debug(getKey() + " is stopped");
  }

  @Override
  public SusiBaseServiceImpl.StatusAliveRsp alive(STL stl, SusiService service) throws SException{
    stl.debug("received alive trigger for :" + getKey());
    return super.alive(stl, service);

  }

  @Override
  public HandlerTerminationCondition handleExceptions(SusiTransactionInstance trans, boolean partialErrors) throws SException {
    // The early exit needs both the full and the partial exceptions to be marked handled.
    if (trans.exceptionsHandled() && trans.partialExceptionsHandled())
      return HandlerTerminationCondition.ERROR_HANDLING_DONE;
    
    // Non-XDS transactions get CONTINUE, so the error is left for later handlers.
    if (trans instanceof XdsTransactionInstance) {
      trans.stl().startPart(getClass(), "createXDSErrorRsp");
      try {
        XdsTransactionInstance strans = (XdsTransactionInstance) trans;
        // Only the first exception in the chosen list decides which path is taken. An empty list
        // makes get(0) throw IndexOutOfBoundsException.
        List<SException> liste = partialErrors ? trans.partialExceptions() : trans.exceptions();
        if (liste.get(0).getInfo().protokollSpecificError() == SExceptionInfo.ProtocolSpecificError.YES) { //return as registry error
          // This check is looser than the one above, since either flag ends handling. It returns
          // inside the try, so the finally still closes the log part.
          if (trans.partialExceptionsHandled() || trans.exceptionsHandled())
            return HandlerTerminationCondition.ERROR_HANDLING_DONE;

          trans.stl().debug("The Exception is a protokolspecific one - return as XDS registry error - " + (partialErrors ? "" : " - NO PARTIAL ERROR - clear existing soapRsp to ensure unwanted data leaking"));
          // For full errors the earlier SOAP response is dropped before the registry error is
          // built. Partial errors keep it in place.
          if (!partialErrors) //make sure no mixing between existing soapRsp and a new MimeMultiParts is there!!!
            strans.data().soapRspMessage(null); //reset the soapRsp...
          strans.data().soapRspMessage(new XdsRegistryResponseBuilder().createXdsRegistryErrorSoap(strans));
        } else { //raise exception
          trans.stl().debug("The Exception is NO protokolspecific one - return Soap Fault");
          // If the parent call returns instead of throwing, this method still reports
          // ERROR_HANDLING_DONE.
          super.handleExceptions(strans, partialErrors); //throw a fault exception
        }
      } finally {
        // Closes the "createXDSErrorRsp" log part on every exit, including the early return and
        // any thrown exception.
        trans.stl().stopActPart();
      }
      return HandlerTerminationCondition.ERROR_HANDLING_DONE;
    }
    return HandlerTerminationCondition.CONTINUE;
  }

  /**
   * Default: addStackTraceToRegistryError == false
   * get the default setting usable when return registry error is indicated
   *
   * @return default setting for adding stack-traces to RegErrors
   */
  public boolean addStackTraceToRegistryError() {
    return addStackTraceToRegistryError;
  }

  /**
   * get the internal defined SecurityTokenService usable within XDS transactions
   *
   * @return null or a Wse object
   */
  public WSE stsWse() {
    return stsWse;
  }

  /**
   * get the internal defined SecurityTokenService usable within XDS transactions or
   * throw exception
   *
   * @return Wse object
   * @throws com.lanbelor.exception.SException when exception occurs
   */
  public WSE stsWseNN() throws SException {
    // The exception message names the key 'stsWse' and this service's key, and adds the
    // configuration hierarchy.
    if (this.stsWse == null)
      throw new SException(SExceptionInfoXDS.STSEndpointConfigurationIsNull,
        "need WSE with key 'stsWse' in service :" + getKey(),
        buildCfgHierarchyInfo());
    return stsWse;
  }

  @Override
  public SExceptionInfo getDefaultExternalableException() {
    return SExceptionInfoXDS.XDSRequestFailed;
  }
  
  /**
   * Each call builds a new ObjectMapCacheAccess over the shared cache, bound to the log it is
   * given.
   */
  public ObjectMapCacheAccess metadataCacheNN(STL stl) throws SException {
    if (xdsMetadataCache == null)
      throw new SException(SExceptionInfoXDS.XdsMetadataCacheServiceIsNull, buildCfgHierarchyInfo());
    return new ObjectMapCacheAccess(stl, xdsMetadataCache);
  }
  
  public PixV3ClientResource pixClientResourceNN() throws SException {
    if (pixClientResource == null)
      throw new SException(SExceptionInfoHl7V3Client.NOPixV3ClientConfigured, buildCfgHierarchyInfo());
    return pixClientResource;
  }

  public PdqV3ClientResource pdqClientResourceNN() throws SException {
    if (pdqClientResource == null)
      throw new SException(SExceptionInfoHl7V3Client.NOPdqV3ClientConfigured, buildCfgHierarchyInfo());
    return pdqClientResource;
  }

  /**
   * Unlike the NN variants, these two return null when no client is configured, even though they
   * declare SException.
   */
  public PixV3ClientResource pixClientResource() throws SException {
    return pixClientResource;
  }
  
  public PdqV3ClientResource pdqClientResource() throws SException {
    return pdqClientResource;
  }
}
