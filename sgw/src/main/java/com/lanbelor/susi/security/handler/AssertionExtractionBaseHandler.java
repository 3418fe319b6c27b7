package com.lanbelor.susi.security.handler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoWSSE;
import com.lanbelor.security.configuration.SecurityConfiguration;
import com.lanbelor.security.soap.wsse11.SAMLAssertionDataStructure;
import com.lanbelor.security.soap.wsse11.WSSE11SoapSecurityValidator2;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAssertionIdentification;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.transaction.SusiSoapSecurityTransactionInstance;

/**<pre>
 * extracts the SAML assertions of the WS-Security header of the request into the assertion container of the
 * transaction, each typed by the first SAMLAssertionIdentification child that identifies it (none: untyped).
 *  validate   (default true) the security header is validated with the security library: assertion signature
 *             against the trust store of the GenericSecurity configuration, validity times (with its time drift),
 *             audience restrictions, subject confirmation; an invalid assertion is a wsse:InvalidSecurityToken fault
 *  mandatory  (default true) a request without assertion is a wsse:InvalidSecurity fault
 * </pre>
 */
public class AssertionExtractionBaseHandler<T extends SusiSoapSecurityTransactionInstance> extends SOAPExecutionHandler<T> {

	private boolean validate;
	private boolean mandatory;
	private final List<SAMLAssertionIdentification> identifications = new ArrayList<SAMLAssertionIdentification>();

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		validate = handler().getAttrValBool("validate", true);
		mandatory = handler().getAttrValBool("mandatory", true);
		if (handler().getChilds() != null)
			for (CodeObject c : handler().getChilds())
				if (c instanceof SAMLAssertionIdentification) identifications.add((SAMLAssertionIdentification) c);
	}

	/** the identification of the assertion type or null */
	public SAMLAssertionIdentification assertionIdentForType(String type) {
		for (SAMLAssertionIdentification i : identifications)
			if (i.type().equals(type)) return i;
		return null;
	}

	@Override
	public HandlerTerminationCondition execute(T trans) throws SException {
		if (!trans.isRequestPhase())
			throw new SException(SExceptionInfo.UnsupportedPhaseForHandler, "request phase only", handler().buildCfgHierarchyInfo());
		List<Element> elems = new ArrayList<Element>();
		try {
			Document soap = toDocument(trans);
			boolean any = soap.getElementsByTagNameNS(WrappedSAMLAssertion.SAML2_NS, "Assertion").getLength() > 0;
			if (any && validate) {
				List<X509Certificate> trusted = SecurityConfiguration.getInstance().getConfiguration().getTrustStore().trustedCertificates();
				for (SAMLAssertionDataStructure a : WSSE11SoapSecurityValidator2.validate(soap, trusted.toArray(new X509Certificate[0]), (PrivateKey) null).getSAML2Assertions())
					elems.add(a.getAssertionElement() != null ? a.getAssertionElement() : a.getAssertion().getDOM());
			} else if (any) {
				elems.addAll(new WSSE11SoapSecurityValidator2(soap).getSAML2AssertionsBypassingHeaderValidation());
			}
		} catch (Exception e) {
			throw new InternalExternalException(new SException(SExceptionInfoWSSE.SAMLAssertionNotValid, e.toString(), handler().buildCfgHierarchyInfo(), e),
					SExceptionInfoWSSE.WSSE_InvalidSecurityToken);
		}
		if (elems.isEmpty() && mandatory)
			throw new InternalExternalException(new SException(SExceptionInfoWSSE.NOSamlAssertionFound, "in the WS-Security header", handler().buildCfgHierarchyInfo()),
					SExceptionInfoWSSE.WSSE_InvalidSecurity);
		for (Element e : elems) {
			WrappedSAMLAssertion wa = new WrappedSAMLAssertion(e, trans.stl());
			for (SAMLAssertionIdentification i : identifications)
				if (i.identifies(wa)) {
					wa.type(i.type());
					wa.addValuesResolver(i.valuesResolver());
					break;
				}
			wa.validated(validate);
			wa.valid(validate);
			trans.assertionContainerNN().add(wa);
			trans.stl().info("received assertion " + wa + (validate ? " (valid)" : " (not validated)"));
		}
		return HandlerTerminationCondition.CONTINUE;
	}

	/** the SOAP part of the request as a DOM document of its own (the SAAJ tree is not changed by the validation) */
	private static Document toDocument(SusiSoapSecurityTransactionInstance trans) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(trans.data().soapRqMessage().getSOAPPart()), new StreamResult(out));
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new ByteArrayInputStream(out.toByteArray()));
	}
}
