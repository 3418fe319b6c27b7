package com.lanbelor.susi.security.handler;

import java.net.URL;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.lanbelor.atna.client.AuditFac;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resolver.ValueResolverBase;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.saml.SAMLAssertionContainer;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.soap.SusiSoapTransactionInstance;

/**<pre>
 * sends an audit (code system "audits") for the transaction:
 *  audit   the key of the audit (mandatory)
 *  client  the key of the audit client (default: the default client "AuditClient")
 * the values the audit takes from the transaction ("{ADM_x}"):
 *  ADM_OUTCOME           0 success, 4 partial errors, 8 errors
 *  ADM_SOURCE_USER       the subject NameID of the first assertion of the transaction, else the client address
 *  ADM_SOURCE_IP         the client address
 *  ADM_DEST_URL/_IP      the url/host the request was forwarded to (data ForwardToUrl, ForwardToIp)
 *  ADM_XDS_QUERY_PAT_ID  the patient id of the request (data RqPatientID, else GlobalPatientID)
 *  ADM_XDS_QUERY_ID      the id of the AdhocQuery of the request
 *  ADM_XDS_RQ_B64        the request body, base64
 *  ADM_MSG_ID, ADM_TR_ID the message id of the request, the id of the transaction log
 *  ADM_ERROR             the message of the first error
 * a value resolver child (ValueResolverBase) gives the value of its key instead
 * </pre>
 */
public class SusiAuditHandler extends SOAPExecutionHandler<SusiSoapTransactionInstance> {

	private String auditKey;
	private String clientKey;

	@Override
	public void classLoaded() throws CodeSystemException {
		super.classLoaded();
		auditKey = handler().getAttrValNotNull("audit");
		clientKey = handler().getAttrVal("client", null);
	}

	@Override
	public HandlerTerminationCondition execute(SusiSoapTransactionInstance trans) throws SException {
		Audit audit = AuditFac.create(auditKey, trans.stl());
		if (audit == null) {
			trans.stl().debug("audit '" + auditKey + "' is not active");
			return HandlerTerminationCondition.CONTINUE;
		}
		Map<String, Object> m = audit.dataMap();
		List<SException> errors = trans.exceptions();
		m.put("ADM_OUTCOME", !errors.isEmpty() ? "8" : !trans.partialExceptions().isEmpty() ? "4" : "0");
		SException first = !errors.isEmpty() ? errors.get(0) : !trans.partialExceptions().isEmpty() ? trans.partialExceptions().get(0) : null;
		m.put("ADM_ERROR", first == null ? "" : first.getMessage());
		String ip = trans.data().httpRq() == null ? "" : trans.data().httpRq().getRemoteAddr();
		m.put("ADM_SOURCE_IP", ip);
		SAMLAssertionContainer c = trans.data().getCachedObject(SAMLAssertionContainer.CACHE_KEY);
		String user = ip;
		if (c != null && !c.list().isEmpty() && c.list().get(0).assertionElement() != null) {
			NodeList n = c.list().get(0).assertionElement().getElementsByTagNameNS(WrappedSAMLAssertion.SAML2_NS, "NameID");
			if (n.getLength() > 0) user = n.item(0).getTextContent().trim();
		}
		m.put("ADM_SOURCE_USER", user);
		String url = trans.data().getCachedObject("ForwardToUrl");
		String host = trans.data().getCachedObject("ForwardToIp");
		if (host == null && url != null)
			try {
				host = new URL(url).getHost();
			} catch (Exception e) {
				trans.stl().warn("no host in :" + url);
			}
		m.put("ADM_DEST_URL", url == null ? "" : url);
		m.put("ADM_DEST_IP", host == null ? "" : host);
		Object patID = trans.data().getCachedObject("RqPatientID");
		if (patID == null) patID = trans.data().getCachedObject("GlobalPatientID");
		m.put("ADM_XDS_QUERY_PAT_ID", patID == null ? "" : patID.toString());
		Element body = trans.data().soapRqMessage() == null ? null : trans.data().soapRqBodyRootElem();
		String queryID = "";
		String rqB64 = "";
		if (body != null) {
			NodeList q = body.getElementsByTagNameNS("*", "AdhocQuery");
			if (q.getLength() > 0) queryID = ((Element) q.item(0)).getAttribute("id");
			try {
				java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(body), new StreamResult(out));
				rqB64 = Base64.getEncoder().encodeToString(out.toByteArray());
			} catch (Exception e) {
				trans.stl().warn("unable to serialize the request body :" + e);
			}
		}
		m.put("ADM_XDS_QUERY_ID", queryID);
		m.put("ADM_XDS_RQ_B64", rqB64);
		m.put("ADM_MSG_ID", trans.data().msgId() == null ? "" : trans.data().msgId());
		m.put("ADM_TR_ID", trans.stl().contextID() == null ? "" : trans.stl().contextID());
		// value resolvers below the handler (key ADM_x, e.g. XdsValuesResolver) give their value instead
		if (handler().getChilds() != null)
			for (CodeObject r : handler().getChilds())
				if (r instanceof ValueResolverBase) {
					String v = ((ValueResolverBase<?>) r).resolveValue(trans.data(), trans, trans.stl());
					m.put(r.getKey(), v == null ? "" : v);
				}
		(clientKey == null ? AuditFac.client() : AuditFac.client(clientKey)).send(audit, trans.stl());
		trans.stl().info("sent audit '" + auditKey + "' outcome " + m.get("ADM_OUTCOME"));
		return HandlerTerminationCondition.CONTINUE;
	}
}
