package com.lanbelor.xds.parser.obj;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * a DocumentResponse of a retrieve response (HomeCommunityId, RepositoryUniqueId, DocumentUniqueId, mimeType,
 * Document)
 */
public class XdsRetrieveItemRsp {

    private final Element elem;

    public XdsRetrieveItemRsp(Element documentResponse) {
        this.elem = documentResponse;
    }

    /** the HomeCommunityId or null */
    public String hcID() {
        return XdsRetrieveItem.text(elem, "HomeCommunityId");
    }

    public String repoUid() {
        return XdsRetrieveItem.text(elem, "RepositoryUniqueId");
    }

    public String docUid() {
        return XdsRetrieveItem.text(elem, "DocumentUniqueId");
    }

    public Element xmlRef() {
        return elem;
    }

    /** the RepositoryUniqueId element (the HomeCommunityId goes before it) */
    public Node repoUidXmlRef() {
        return XdsRetrieveItem.child(elem, "RepositoryUniqueId");
    }

    @Override
    public String toString() {
        return "hcID=" + hcID() + ", repoUid=" + repoUid() + ", docUid=" + docUid();
    }
}
