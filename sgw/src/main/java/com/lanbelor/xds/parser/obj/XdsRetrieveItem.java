/*
 * Wraps one DocumentRequest element of a retrieve request and reads its home community, repository
 * and document ids from its direct xds-b children on each call, with no caching.
 */
package com.lanbelor.xds.parser.obj;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a DocumentRequest of a retrieve request (HomeCommunityId, RepositoryUniqueId, DocumentUniqueId)
 */
public class XdsRetrieveItem {

    static final String NS_XDSB = "urn:ihe:iti:xds-b:2007";

    private final Element elem;

    public XdsRetrieveItem(Element documentRequest) {
        this.elem = documentRequest;
    }

    /** the HomeCommunityId or null */
    public String hcID() {
        return text(elem, "HomeCommunityId");
    }

    public String repoUid() {
        return text(elem, "RepositoryUniqueId");
    }

    public String docUid() {
        return text(elem, "DocumentUniqueId");
    }

    public Element xmlRef() {
        return elem;
    }

    /** the text of the child element (xds-b namespace) or null */
    static String text(Element parent, String localName) {
        // Whitespace-only text counts as missing: " " trims to "" and gives null.
        Element e = child(parent, localName);
        if (e == null) return null;
        String t = e.getTextContent().trim();
        return t.length() == 0 ? null : t;
    }

    static Element child(Element parent, String localName) {
        // Walks only direct children and returns the first element whose local name and namespace
        // both match; a same-named child in another namespace is skipped.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && NS_XDSB.equals(n.getNamespaceURI())) {
                return (Element) n;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "hcID=" + hcID() + ", repoUid=" + repoUid() + ", docUid=" + docUid();
    }
}
