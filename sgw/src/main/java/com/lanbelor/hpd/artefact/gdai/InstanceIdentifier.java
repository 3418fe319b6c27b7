package com.lanbelor.hpd.artefact.gdai;

/** the identifier of a GDA (an organisation) in the GDA index: the OID of its issuing authority and its id there */
public class InstanceIdentifier {

	private String oidIssuingAuthority;
	private String id;

	public void setOidIssuingAuthority(String oidIssuingAuthority) {
		this.oidIssuingAuthority = oidIssuingAuthority;
	}

	public void setId(String id) {
		this.id = id;
	}

	/** the HPD uid of the GDA: "issuing authority:id" (only the id without issuing authority) */
	public String uid() {
		return oidIssuingAuthority == null ? id : oidIssuingAuthority + ":" + id;
	}

	@Override
	public String toString() {
		return uid();
	}
}
