package com.lanbelor.xds.transaction;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.hl7.PatIdImpl;
import com.lanbelor.susi.core.service.SusiService;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;
import com.lanbelor.translog.xds.QuareTecXds;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsQueryRspParser;
import com.lanbelor.xds.parser.XdsRetrieveRqParser;
import com.lanbelor.xds.parser.XdsRetrieveRspParser;
import com.lanbelor.xds.parser.XdsStatusParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.service.XdsService;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

/**
 * TransactionInstance for XDS-Actions<br>
 * <p>
 * Usage:<br>
 * <pre><code>
 * XdsTransactionInstance xds = (XdsTransactionInstance) trans;
 * xds.isQueryAction() - true if requested Xds action is a Query (contains 'Query' or 'Find' or ends with 'Fetch' in soapActionRq)
 * xds.isRetrieveAction - true if requested Xds action is a Retrieve (contains 'Retrieve' in soapActionRq)
 * ---
 * xds.isRequestPhase() - true if it is the requestPhase
 * xds.isResponsePhase() - true if it is the responsePhase
 * ---
 * xds.queryResponseParser(), xds.queryRequestParser(), xds.submitRequestParser(), xds.retrieveRequestParser(), xds.retrieveResponseParser()
 * </code></pre>
 */
public final class XdsTransactionInstance extends SusiSoapSecurityTransactionInstance {

  /**
   * Parsers are created on first use and kept for the life of this instance, so later changes to
   * the request or response body are not seen.
   */
  private XdsQueryRqParser queryRqParser = null;
  private XdsQueryRspParser queryRspParser = null;

  private XdsSubmitRqParser submitRqParser = null;
  private XdsStatusParser submitRspParser = null;

  private XdsRetrieveRqParser retrieveRqParser = null;
  private XdsRetrieveRspParser retrieveRspParser = null;

  public XdsTransactionInstance(SusiTransactionData data, XdsTransaction transaction, QuareTecXds stl, SusiService service) throws SException{
    super(data, transaction, stl, service);
  }

  @Override
  public XdsService service() {
    // Assumes the owning service is an XdsService.
    return (XdsService) super.service();
  }

  /**
   * if not already parsed - initialize/create a XdsRetrieveRqParser or throw an XdsError
   *
   * @return the XdsRetrieveRqParser
   * @throws SException when any error occurs, NEVER NULL
   */
  public XdsRetrieveRqParser retrieveRequestParser() throws SException {
    // Unlike the query and submit parsers, construction is not wrapped, so an unchecked exception
    // passes through as it is.
    if (retrieveRqParser == null)
      retrieveRqParser = new XdsRetrieveRqParser(data().soapRqBodyRootElem(), stl());
    return retrieveRqParser;
  }

  /**
   * if not already parsed - initialize/create a XdsRetrieveRspParser or throw an XdsError
   *
   * @return the XdsRetrieveRspParser
   * @throws SException when any error occurs, NEVER NULL
   */
  public XdsRetrieveRspParser retrieveResponseParser() throws SException {
    if (retrieveRspParser == null)
      retrieveRspParser = new XdsRetrieveRspParser(data().soapRspBodyRootElem(), stl());
    return retrieveRspParser;
  }

  /**
   * if not already parsed - initialize/create a XdsQueryRqParser or throw an XdsError
   *
   * @return the XdsQueryRqParser
   * @throws SException when any error occurs, NEVER NULL
   */
  public XdsQueryRqParser queryRequestParser() throws SException {
    if (queryRqParser == null)
      queryRqParser = newQueryRequestParser(data().soapRqBodyRootElem());
    return queryRqParser;
  }

  /**
   * if not already parsed - initialize/create a XdsQueryRspParser or throw an XdsError
   *
   * @return the XdsQueryRspParser
   * @throws SException when any error occurs, NEVER NULL
   */
  public XdsQueryRspParser queryResponseParser() throws SException {
    if (queryRspParser == null)
      queryRspParser = newQueryRspParser(data().soapRspBodyRootElem());
    return queryRspParser;
  }

  /**
   * if not already parsed - initialize/create a XdsSubmitRqParser or throw an XdsError
   *
   * @return the XdsSubmitRqParser
   * @throws SException when any error occurs, NEVER NULL
   */
  public XdsSubmitRqParser submitRequestParser() throws SException {
    if (submitRqParser == null)
      submitRqParser = newSubmitRqParser(data().soapRqBodyRootElem());
    return submitRqParser;
  }
  
  public XdsStatusParser submitResponseParser() throws SException {
    if (submitRspParser == null)
      submitRspParser = new XdsStatusParser(data().soapRspBodyRootElem(), stl());
    return submitRspParser;
  }
  
  /**
   * Not cached. An SException passes unchanged. Any other failure becomes
   * UnableToParseXDSQueryRsp, with the original as cause.
   */
  public XdsQueryRspParser newQueryRspParser(Element body) throws SException {
    try {
      return new XdsQueryRspParser(body, stl());
    } catch (Exception e) {
      if (e instanceof SException)
        throw (SException) e;
      else
        throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRsp, e.getMessage(), transaction().buildCfgHierarchyInfo(), e);
    }
  }
  
  /**
   * Same wrapping as newQueryRspParser, with UnableToParseXdsSubmitRq.
   */
  public XdsSubmitRqParser newSubmitRqParser(Element body) throws SException {
    try {
      return new XdsSubmitRqParser(body, stl());
    } catch (Exception e) {
      if (e instanceof SException)
        throw (SException) e;
      else
        throw new SException(SExceptionInfoXDS.UnableToParseXdsSubmitRq, e.getMessage(), transaction().buildCfgHierarchyInfo(), e);
    }
  }
  
  /**
   * Same wrapping as newQueryRspParser, with UnableToParseXDSQueryRq.
   */
  public XdsQueryRqParser newQueryRequestParser(Element body) throws SException {
    try {
      return new XdsQueryRqParser(body, stl());
    } catch (Exception e) {
      if (e instanceof SException)
        throw (SException) e;
      else
        throw new SException(SExceptionInfoXDS.UnableToParseXDSQueryRq, e.getMessage(), transaction().buildCfgHierarchyInfo(), e);
    }
  }
  
  /**
   * is a falldown
   *
   * @return XdsSubmitRqParser | XdsQueryRqParser | XdsRetrieveRqParser
   * @throws SException 
   */
  public XdsParser rqParserForAction() throws SException {
    // Order matters: an action matching both query and retrieve is treated as a query. Anything
    // else falls through to the submit parser without checking isSubmitAction().
    if (isQueryAction()) {
      stl().trace("rqParserForAction - return queryRequestParser");
      return queryRequestParser();
    } else if (isRetrieveAction()) {
      stl().trace("rqParserForAction - return retrieveRequestParser");
      return retrieveRequestParser();
    } else {//isSubmitAction
      stl().trace("rqParserForAction - return submitRequestParser");
      return submitRequestParser();
    }
  }

  /**
   * is a falldown
   *
   * @return XdsStatusParser | XdsQueryRspParser | XdsRetrieveRspParser
   * @throws SException 
   */
  public Object rspParserForAction() throws SException {
    // Same order and fallback as rqParserForAction().
    if (isQueryAction()) {
      stl().trace("rspParserForAction - return queryRequestParser");
      return queryResponseParser();
    } else if (isRetrieveAction()) {
      stl().trace("rspParserForAction - return retrieveRequestParser");
      return retrieveResponseParser();
    } else {//isSubmitAction
      stl().trace("rspParserForAction - return submitRequestParser");
      return submitResponseParser();
    }
  }

  /**
   * true, if the soapActionRqStr() contains 'Query' or 'Find' or ends with 'Fetch'
   *
   * @return bool when query action
   */
  public boolean isQueryAction() {
    // Case-sensitive substring tests on the request action, which must not be null. For example,
    // an action ending in "RegistryStoredQuery" is a query.
    return data().soapActionRqStr().contains("Query")
      || data().soapActionRqStr().endsWith("Fetch")
      || data().soapActionRqStr().contains("Find");
  }

  /**
   * true, if the soapActionRqStr() contains 'Retrieve'
   *
   * @return bool when retrieve action
   */
  public boolean isRetrieveAction() {
    return data().soapActionRqStr().contains("Retrieve");
  }
  
  public boolean isPharmacyQueryAction(){
    // Any such action also contains "Query", so isQueryAction() is true as well.
    return data().soapActionRqStr().endsWith("QueryPharmacyDocuments");
  }

  /**
   * true, if the soapActionRqStr() contains 'Register', 'Update', 'Delete'
   *
   * @return bool when submit action
   */
  public boolean isSubmitAction() {
    // These tests overlap with isUpdateAction() and isDeleteAction(). Nothing excludes an action
    // that also matches isQueryAction().
    return data().soapActionRqStr().indexOf("Register") != -1
      || data().soapActionRqStr().indexOf("Update") != -1
      || data().soapActionRqStr().indexOf("Delete") != -1;
  }
  
  public boolean isUpdateAction() {
    return data().soapActionRqStr().indexOf("Update") != -1;
  }
  
  public boolean isDeleteAction() {
    return data().soapActionRqStr().indexOf("Delete") != -1;
  }

  /**
   * "ProvideAndRegister" also contains "Register", so it is the one submit action that must be
   * multipart. Every action containing "Retrieve" must be multipart too.
   */
  public boolean shouldBeMultiplartTransaction() {
    return data().soapActionRqStr().contains("Retrieve")
            || data().soapActionRqStr().contains("ProvideAndRegister");
  }
  
  /**
   * Rejects a mismatch in either direction. The debug line is reached only when both flags agree,
   * so it logs one value for both.
   */
  public void checkMultipartVsSimpleSoap4Rq() throws SException {
    boolean shouldBeMTOM = shouldBeMultiplartTransaction();
    boolean isMTOM = isMultiplartRequest();

    if(shouldBeMTOM && !isMTOM){
      throw new SException(SExceptionInfoXDS.SimpleSoapRqReceivedButShouldBeMultipart, data().soapActionRqStr() + " must be a multipart SOAP message but is a simple SOAP", transaction().buildCfgHierarchyInfo());
    }
    if(!shouldBeMTOM && isMTOM)
      throw new SException(SExceptionInfoXDS.MultipartSoapRqReceivedButShouldBeSimpleSoap, data().soapActionRqStr() + " must be a simple SOAP message but is a multipart SOAP", transaction().buildCfgHierarchyInfo());
    
    stl().debug("checkMultipartVsSimpleSoap4Rq - shouldBeMTOM and isMTOM are '" + isMTOM + "' for transaction " + data().soapActionRqStr());
  }
  
  /**
   * Same rule applied to a given message. It reports through the response-side exception types and
   * does not log.
   */
  public void checkMultipartVsSimpleSoap(SOAPMessage soap) throws SException {
    boolean shouldBeMTOM = shouldBeMultiplartTransaction();
    boolean isMultipart = isMultipartSoap(soap);

    if(shouldBeMTOM && !isMultipart){
      throw new SException(SExceptionInfoXDS.SimpleSoapRspReceivedButShouldBeMultipart, data().soapActionRqStr() + " must be a multipart message but is a simple SOAP", transaction().buildCfgHierarchyInfo());
    }
    if(!shouldBeMTOM && isMultipart){
      throw new SException(SExceptionInfoXDS.MultipartSoapRspReceivedButShouldBeSimpleSoap, data().soapActionRqStr() + " must be a simple SOAP message but is a multipart SOAP", transaction().buildCfgHierarchyInfo());
    }
  }

  /**
   * Returns null after an alert when a query is handled in the request phase or a submit in the
   * response phase. Other actions throw UnsupportedAction.
   */
  public XdsSubmitRqQueryRspParser queryRspOrSubmitRqParser() throws SException {
    XdsSubmitRqQueryRspParser parser = null;
    if(isQueryAction()) {
      // The parser is built before the phase check, so a parse failure throws even where null
      // would otherwise be returned.
      parser = this.queryResponseParser();
      if (isRequestPhase()) {
        stl().alert("queryResponseParser is only supported in response phase :" + transaction().buildCfgHierarchyInfo());
        return null;
      }
    } else if(isSubmitAction()) {
      parser = this.submitRequestParser();
      if(isResponsePhase()){
        stl().alert("submitRequestParser is only supported in response phase :" + transaction().buildCfgHierarchyInfo());
        return null;
      }
    } else{ //unsupported action
      throw new SException(SExceptionInfoXDS.UnsupportedAction, data().soapActionRqStr() + " for " + "XdsMetadataCacheHandler", transaction().buildCfgHierarchyInfo());
    }
    return parser;
  }

  /**
   * convert the CX into a PatIdImpl or throw an 'NOValidCXPatID' SException
   * @param cx the CX to convert
   * @return an instance (never null)
   * @throws SException in case CX is not a valid CX representation
   */
  public PatIdImpl toPID(String cx) throws SException {
    // Any failure of PatIdImpl, including unchecked ones, is reported as NOValidCXPatID with the
    // raw CX as message.
    try{
      return new PatIdImpl(cx);
    }catch(Exception e){
      throw new SException(SExceptionInfoXDS.NOValidCXPatID, cx, location(), e);
    }
  }

}
