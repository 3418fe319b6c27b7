package com.lanbelor.security.cryptographie.den;

import java.io.IOException;
import java.util.Enumeration;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1SequenceParser;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.util.ASN1Dump;

/**
 * Walks a CMS structure and keeps the content of the first OCTET STRING that follows the given
 * digest algorithm OID (for a DigestedData: the encapsulated content, not the digest).
 */
public class ASN1GetCode {

	private final String oid;

	private boolean found = false;

	/** The content found after the OID, null if none */
	public byte[] content;

	public ASN1GetCode(String oid) {
		this.oid = oid;
	}

	public String dumpAsString(ASN1SequenceParser parser, boolean verbose) throws IOException {
		ASN1Primitive obj = parser.toASN1Primitive();
		walk(obj);
		return ASN1Dump.dumpAsString(obj, verbose);
	}

	private void walk(ASN1Primitive obj) {
		if (content != null) {
			return;
		}
		if (obj instanceof ASN1ObjectIdentifier) {
			if (((ASN1ObjectIdentifier) obj).getId().equals(oid)) {
				found = true;
			}
		} else if (obj instanceof ASN1OctetString) {
			if (found) {
				content = ((ASN1OctetString) obj).getOctets();
			}
		} else if (obj instanceof ASN1Sequence) {
			walk(((ASN1Sequence) obj).getObjects());
		} else if (obj instanceof ASN1Set) {
			walk(((ASN1Set) obj).getObjects());
		} else if (obj instanceof ASN1TaggedObject) {
			walk(((ASN1TaggedObject) obj).getObject());
		}
	}

	private void walk(Enumeration<?> e) {
		while (e.hasMoreElements()) {
			walk(((ASN1Encodable) e.nextElement()).toASN1Primitive());
		}
	}
}
