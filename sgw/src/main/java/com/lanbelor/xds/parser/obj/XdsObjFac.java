package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;

/**<pre>
 * creates the XDS objects of a RegistryObjectList (ExtrinsicObject: document entry, RegistryPackage: submission
 * set or folder, Association) and maps the associations to parent/child relations.
 * A RegistryPackage is a submission set if it is classified as such (nested Classification or one in the
 * RegistryObjectList with classifiedObject = its id) or carries the submission set uniqueId; otherwise a folder.
 * </pre>
 */
public class XdsObjFac {

    public static final String NODE_SUBMISSION_SET = "urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd";
    public static final String NODE_FOLDER = "urn:uuid:d9d542f3-6cc4-48b6-8870-ea235fbc94c2";
    public static final String ASSOC_HAS_MEMBER = "urn:oasis:names:tc:ebxml-regrep:AssociationType:HasMember";

    public static void create(XdsObjFacCfg cfg, Element registryObjectList, XdsContainerBase<XdsDoc> docs, XdsContainerBase<XdsSubSet> subSets,
            XdsContainerBase<XdsFolder> folders, XdsContainerBase<XdsAssoc> assocs) {
        Map<String, String> classifiedAs = new HashMap<String, String>();
        for (Element c : XdsTagReaderFac.children(registryObjectList, "Classification")) {
            classifiedAs.put(c.getAttribute("classifiedObject"), c.getAttribute("classificationNode"));
        }
        for (Element e : XdsTagReaderFac.children(registryObjectList, "ExtrinsicObject")) {
            docs.add(new XdsDoc(cfg, docs, e));
        }
        for (Element e : XdsTagReaderFac.children(registryObjectList, "RegistryPackage")) {
            if (isSubmissionSet(e, classifiedAs.get(e.getAttribute("id")))) {
                subSets.add(new XdsSubSet(cfg, subSets, e));
            } else {
                folders.add(new XdsFolder(cfg, folders, e));
            }
        }
        for (Element e : XdsTagReaderFac.children(registryObjectList, "Association")) {
            assocs.add(new XdsAssoc(cfg, assocs, e));
        }
    }

    private static boolean isSubmissionSet(Element pkg, String node) {
        if (NODE_SUBMISSION_SET.equals(node)) return true;
        if (NODE_FOLDER.equals(node)) return false;
        for (Element c : XdsTagReaderFac.children(pkg, "Classification")) {
            if (NODE_SUBMISSION_SET.equals(c.getAttribute("classificationNode"))) return true;
            if (NODE_FOLDER.equals(c.getAttribute("classificationNode"))) return false;
        }
        for (Element c : XdsTagReaderFac.children(pkg, "ExternalIdentifier")) {
            if (XdsSubSet.T_UniqueID.getId().equals(c.getAttribute("identificationScheme"))) return true;
        }
        return false;
    }

    /**
     * sets the source of each association to the object of the message and makes the target a child of the
     * source; the submission set of a HasMember association becomes the single parent (0) of its member.
     */
    public static void mapRelations(List<XdsContainerBase<?>> containers, XdsContainerBase<XdsAssoc> assocs) {
        for (XdsContainerBase<?> c : containers) {
            for (XdsObjBase o : c) {
                o.getChilds().clear();
                o.getParents().clear();
            }
        }
        for (XdsAssoc a : assocs) {
            XdsObjBase source = find(containers, a.getXmlRef().getAttribute("sourceObject"));
            XdsObjBase target = find(containers, a.getXmlRef().getAttribute("targetObject"));
            a.setSource(source);
            if (source != null && target != null) {
                source.getChilds().add(target);
                target.getParents().add(source);
                if (source instanceof XdsSubSet && ASSOC_HAS_MEMBER.equals(a.associationType())) {
                    target.setSingleParentRef(0, new XdsParent<XdsSubSet>((XdsSubSet) source, a));
                }
            }
        }
    }

    private static XdsObjBase find(List<XdsContainerBase<?>> containers, String id) {
        for (XdsContainerBase<?> c : containers) {
            XdsObjBase o = c.byId(id);
            if (o != null) return o;
        }
        return null;
    }

    /** true if the id is one of an object of the containers or in the given ObjectRef ids */
    public static boolean exists(List<XdsContainerBase<?>> containers, Set<String> objectRefIds, String id) {
        return find(containers, id) != null || objectRefIds.contains(id);
    }
}
