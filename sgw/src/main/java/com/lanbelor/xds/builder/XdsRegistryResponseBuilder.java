package com.lanbelor.xds.builder;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xds.metadata.Identifier;
import com.lanbelor.xds.parser.XdsParser;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**<pre>
 * builds the XDS error response of a transaction: the response of its action (query: AdhocQueryResponse,
 * retrieve: RetrieveDocumentSetResponse, else RegistryResponse) with status Failure (PartialSuccess if the
 * transaction has only partial exceptions) and a RegistryErrorList with one RegistryError per exception:
 * errorCode = the code of a protocol specific info (IHE error code), else XDSRepositoryError (retrieve,
 * provide and register) or XDSRegistryError; codeContext = the message (+ stack trace if the service says so).
 * </pre>
 */
public class XdsRegistryResponseBuilder {

   public static final String SEVERITY_ERROR = "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error";

   private final Element regRsp;

   public XdsRegistryResponseBuilder() {
      this.regRsp = null;
   }

   /** @param regRsp the response element the error list is created for */
   public XdsRegistryResponseBuilder(Element regRsp) {
      this.regRsp = regRsp;
   }

   /** a SOAP message (SOAP version of the request) whose body is the XDS error response of the transaction */
   public SOAPMessage createXdsRegistryErrorSoap(XdsTransactionInstance trans) throws SException {
      try {
         String status = trans.hasExceptions() ? Identifier.Result_Status_Failure : Identifier.Result_Status_Partial_Success;
         Document doc;
         Element statusElem;
         if (trans.isQueryAction()) {
            doc = XmlCreator.createDocumentWithNS("AdhocQueryResponse", "query", XdsParser.NS_QUERY);
            statusElem = doc.getDocumentElement();
         } else if (trans.isRetrieveAction()) {
            doc = XmlCreator.createDocumentWithNS("RetrieveDocumentSetResponse", "xdsb", XdsParser.NS_XDSB);
            statusElem = doc.createElementNS(XdsParser.NS_RS, "rs:RegistryResponse");
            doc.getDocumentElement().appendChild(statusElem);
         } else {
            doc = XmlCreator.createDocumentWithNS("RegistryResponse", "rs", XdsParser.NS_RS);
            statusElem = doc.getDocumentElement();
         }
         statusElem.setAttribute("status", status);
         statusElem.appendChild(new XdsRegistryResponseBuilder(statusElem).createRegistryErrorList(trans));

         SOAPMessage soap = MessageFactory.newInstance(soapProtocol(trans)).createMessage();
         soap.getSOAPBody().addDocument(doc);
         soap.saveChanges();
         if (trans.stl().shouldLog().debug()) {
            trans.stl().debug("created XDS registry error response, status :" + status);
         }
         return soap;
      } catch (SException e) {
         throw e;
      } catch (Exception e) {
         throw new SException(SExceptionInfoSoap.UnableToCreateXml, "XDS registry error response - " + e.getMessage(), trans.location(), e);
      }
   }

   /** the rs:RegistryErrorList of the exceptions and partial exceptions of the transaction */
   public Element createRegistryErrorList(XdsTransactionInstance trans) throws SException {
      try {
         Document doc = regRsp.getOwnerDocument();
         Element list = doc.createElementNS(XdsParser.NS_RS, "rs:RegistryErrorList");
         List<SException> errors = new ArrayList<SException>(trans.exceptions());
         errors.addAll(trans.partialExceptions());
         boolean stackTrace = trans.service().addStackTraceToRegistryError();
         String defaultCode = trans.isRetrieveAction() || trans.shouldBeMultiplartTransaction() ? "XDSRepositoryError" : "XDSRegistryError";
         for (SException e : errors) {
            Element err = doc.createElementNS(XdsParser.NS_RS, "rs:RegistryError");
            SExceptionInfo info = e.getInfo();
            boolean protocol = info != null && info.protokollSpecificError() == SExceptionInfo.ProtocolSpecificError.YES;
            err.setAttribute("errorCode", protocol ? info.getCode() : defaultCode);
            String context = e.getMessage();
            if (stackTrace) {
               StringWriter sw = new StringWriter();
               e.printStackTrace(new PrintWriter(sw));
               context = sw.toString();
            }
            err.setAttribute("codeContext", context == null ? "" : context);
            err.setAttribute("severity", SEVERITY_ERROR);
            if (e.getLocation() != null) {
               err.setAttribute("location", e.getLocation());
            }
            list.appendChild(err);
         }
         return list;
      } catch (Exception e) {
         throw new SException(SExceptionInfoSoap.UnableToCreateXml, "RegistryErrorList - " + e.getMessage(), trans.location(), e);
      }
   }

   /** SOAP 1.1 if the request is SOAP 1.1, else SOAP 1.2 (XDS.b) */
   private static String soapProtocol(XdsTransactionInstance trans) {
      try {
         SOAPMessage rq = trans.data().soapRqMessage();
         if (rq != null && SOAPConstants.URI_NS_SOAP_1_1_ENVELOPE.equals(rq.getSOAPPart().getEnvelope().getNamespaceURI())) {
            return SOAPConstants.SOAP_1_1_PROTOCOL;
         }
      } catch (Exception e) {
         trans.stl().notice(e);
      }
      return SOAPConstants.SOAP_1_2_PROTOCOL;
   }
}
