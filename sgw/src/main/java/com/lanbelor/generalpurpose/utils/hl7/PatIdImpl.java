package com.lanbelor.generalpurpose.utils.hl7;

/** a patient id built from its CX parts or parsed from a CX string (id^^^namespace&amp;universalId&amp;universalIdType^idType) */
public class PatIdImpl implements PatIDCX, java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String domain;
	private final String assigningAuthorityType;
	private final String nameSpace;
	private final String patIDType;

	/** parses a CX; an id without assigning authority universal id is no valid CX */
	public PatIdImpl(String cx) {
		if (cx == null) throw new IllegalArgumentException("CX is null");
		String[] comps = cx.split("\\^", -1);
		String aa = comps.length > 3 ? comps[3] : "";
		String[] subs = aa.split("&", -1);
		this.id = emptyToNull(comps[0]);
		this.nameSpace = emptyToNull(subs[0]);
		this.domain = subs.length > 1 ? emptyToNull(subs[1]) : null;
		this.assigningAuthorityType = subs.length > 2 ? emptyToNull(subs[2]) : null;
		this.patIDType = comps.length > 4 ? emptyToNull(comps[4]) : null;
		if (id == null || domain == null) throw new IllegalArgumentException("no valid CX (id^^^&universalId&type) :" + cx);
	}

	/** CX.1, CX.4.2, CX.4.3, CX.4.1, CX.5 */
	public PatIdImpl(String id, String universalId, String universalIdType, String nameSpace, String patIDType) {
		this.id = id;
		this.domain = universalId;
		this.assigningAuthorityType = universalIdType;
		this.nameSpace = nameSpace;
		this.patIDType = patIDType;
	}

	/** id, root (universal id, ISO), assigning authority name (namespace) */
	public PatIdImpl(String id, String root, String assigningAuthorityName) {
		this(id, root, "ISO", assigningAuthorityName, null);
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}

	@Override
	public String getID() { return id; }
	@Override
	public String getDomain() { return domain; }
	@Override
	public String getNameSpace() { return nameSpace; }
	@Override
	public String getAssigningAuthorityType() { return assigningAuthorityType; }
	@Override
	public String getPatIDType() { return patIDType; }

	@Override
	public String getXdsCX() {
		return id + "^^^&" + domain + "&" + (assigningAuthorityType == null ? "ISO" : assigningAuthorityType);
	}

	@Override
	public String toString() {
		return getXdsCX();
	}
}
