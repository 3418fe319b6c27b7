package com.lanbelor.hpd.client.gdai.response;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.hpd.artefact.gdai.InstanceIdentifier;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**<pre>
 * the answer of the GDA index (HPD, DSML v2) to the query of one GDA: the first searchResultEntry of the
 * batchResponse, if there is one. Its attributes: uid ("issuing authority:id"), o (name), displayName and
 * businessCategory (the ELGA roles of the GDA).
 * </pre>
 */
public class GdaIRsp {

	public static final String DSML_NS = "urn:oasis:names:tc:DSML:2:0:core";
	public static final String ROLE_ATTRIBUTE = "businessCategory";

	private final InstanceIdentifier queried;
	private boolean exists;
	private String id;
	private String issuingAuth;
	private String name;
	private String display;
	private final List<String> roles = new ArrayList<String>();

	public GdaIRsp(InstanceIdentifier queried, Element batchResponse) {
		this.queried = queried;
		NodeList entries = batchResponse.getElementsByTagNameNS(DSML_NS, "searchResultEntry");
		if (entries.getLength() == 0) return;
		exists = true;
		NodeList attrs = ((Element) entries.item(0)).getElementsByTagNameNS(DSML_NS, "attr");
		for (int i = 0; i < attrs.getLength(); i++) {
			Element attr = (Element) attrs.item(i);
			NodeList values = attr.getElementsByTagNameNS(DSML_NS, "value");
			for (int j = 0; j < values.getLength(); j++) {
				String v = values.item(j).getTextContent().trim();
				switch (attr.getAttribute("name")) {
				case "uid":
					int sep = v.indexOf(':');
					issuingAuth = sep < 0 ? null : v.substring(0, sep);
					id = v.substring(sep + 1);
					break;
				case "o":
					name = v;
					break;
				case "displayName":
					display = v;
					break;
				case ROLE_ATTRIBUTE:
					roles.add(v);
					break;
				}
			}
		}
	}

	/**
	 * @param requestedRole the ELGA role the GDA must hold (checkRole true)
	 * @param checkRole true: the GDA must hold requestedRole, false: at least one ELGA role
	 * @param mustExist true: a GDA not found is an SException, false: nothing is checked for it
	 */
	public void checkGDA(String requestedRole, boolean checkRole, boolean mustExist) throws SException {
		if (!exists) {
			if (mustExist)
				throw new SException(SExceptionInfoSTS.GDANotFoundInGDAIndex, "GDA '" + queried + "'", "GdaIRsp");
			return;
		}
		if (checkRole && !roles.contains(requestedRole))
			throw new SException(SExceptionInfoSTS.GDAHasNotTheRequestedELGARole, "GDA '" + queried + "' roles " + roles + ", requested '" + requestedRole + "'", "GdaIRsp");
		if (!checkRole && roles.isEmpty())
			throw new SException(SExceptionInfoSTS.GDAHasNoELGARole, "GDA '" + queried + "'", "GdaIRsp");
	}

	public String getID() {
		return id;
	}

	public String getIssuingAuth() {
		return issuingAuth;
	}

	public String getName() {
		return name;
	}

	public String getDisplay() {
		return display;
	}
}
