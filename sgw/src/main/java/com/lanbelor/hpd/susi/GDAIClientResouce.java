package com.lanbelor.hpd.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;
import com.lanbelor.hpd.client.gdai.response.GdaIRsp;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.soap.SusiSoapClient;
import com.lanbelor.translog.log.msg.STL;

import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.SOAPBody;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<pre>
 * client of the GDA index, an IHE HPD provider directory (Provider Information Query: DSML v2 over SOAP 1.2):
 * a GDA is searched by its uid ("issuing authority:id") among the organisations below searchBase.
 *  child WSE   the endpoint of the GDA index
 *  searchBase  the DN searched (default ou=HCRegulatedOrganization,dc=HPD)
 * </pre>
 */
public class GDAIClientResouce extends SusiResourceImpl {

   private static final long serialVersionUID = 1L;

   public static final String ACTION = "urn:ihe:iti:hpd:2010:ProviderInformationQueryRequest";
   private static final String[] ATTRIBUTES = { "uid", "o", "displayName", GdaIRsp.ROLE_ATTRIBUTE };

   private WSE wse;

   @Override
   public void afterInitCS() throws CodeSystemException {
      super.afterInitCS();
      this.wse = (WSE) getCINotNull("WSE");
   }

   /**
    * @param attributes the attributes the GDA index returns, null: the ones GdaIRsp reads
    * @return the answer of the GDA index (a GDA not found is no error here, see GdaIRsp.checkGDA)
    */
   public GdaIRsp queryGDAI(InstanceIdentifier ii, String[] attributes, STL stl) throws SException {
      stl.startPart(getClass(), "queryGDAI");
      try {
         Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
         Element batch = doc.createElementNS(GdaIRsp.DSML_NS, "batchRequest");
         batch.setAttribute("requestID", UUID.randomUUID().toString());
         Element search = (Element) batch.appendChild(doc.createElementNS(GdaIRsp.DSML_NS, "searchRequest"));
         search.setAttribute("dn", getAttrVal("searchBase", "ou=HCRegulatedOrganization,dc=HPD"));
         search.setAttribute("scope", "wholeSubtree");
         search.setAttribute("derefAliases", "neverDerefAliases");
         Element match = (Element) search.appendChild(doc.createElementNS(GdaIRsp.DSML_NS, "filter"))
               .appendChild(doc.createElementNS(GdaIRsp.DSML_NS, "equalityMatch"));
         match.setAttribute("name", "uid");
         match.appendChild(doc.createElementNS(GdaIRsp.DSML_NS, "value")).setTextContent(ii.uid());
         Element attrs = (Element) search.appendChild(doc.createElementNS(GdaIRsp.DSML_NS, "attributes"));
         for (String a : attributes == null ? ATTRIBUTES : attributes)
            ((Element) attrs.appendChild(doc.createElementNS(GdaIRsp.DSML_NS, "attribute"))).setAttribute("name", a);
         stl.debug("query GDA '" + ii.uid() + "' at " + wse.url());

         SOAPBody body = new SusiSoapClient(wse, null, stl, null).process(batch, ACTION, null, false).soap().getSOAPBody();
         if (body.hasFault())
            throw new SException(SExceptionInfoSTS.GDAIndexQueryFailed, "SOAP fault :" + body.getFault().getFaultString(), buildCfgHierarchyInfo());
         Element rsp = null;
         for (Node n = body.getFirstChild(); n != null && rsp == null; n = n.getNextSibling())
            if (n instanceof Element) rsp = (Element) n;
         Element done = rsp == null ? null : (Element) rsp.getElementsByTagNameNS(GdaIRsp.DSML_NS, "resultCode").item(0);
         if (done == null || !"0".equals(done.getAttribute("code")))
            throw new SException(SExceptionInfoSTS.GDAIndexQueryFailed, "no successful searchResponse for GDA '" + ii.uid() + "'", buildCfgHierarchyInfo());
         return new GdaIRsp(ii, rsp);
      } catch (SException e) {
         throw e;
      } catch (Exception e) {
         throw new SException(SExceptionInfoSTS.GDAIndexQueryFailed, e.toString(), buildCfgHierarchyInfo(), e);
      } finally {
         stl.stopActPart();
      }
   }
}
