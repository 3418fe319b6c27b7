package com.lanbelor.xds.parser.obj;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagClassification;
import com.lanbelor.xds.parser.tags.XdsTagClassificationList;
import com.lanbelor.xds.parser.tags.XdsTagDate;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.parser.tags.XdsTagStringList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<pre>
 * an XDS object of a parsed message (ebRIM 3.0 RegistryObject: document entry, submission set, folder,
 * association, stored query) backed by its DOM element; changes (addSlotValue, home, removal) go to the DOM.
 * values are read by tags (getValue(attribute): tag by id or by name of the reader maps) and cached in the tag map.
 * relations (parents/childs) are set by the query response parser from the associations (mapRelations).
 * </pre>
 */
public abstract class XdsObjBase {

    public static final String NS_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0";

    public static final int TYPE_DOC = 1;
    public static final int TYPE_SUBSET = 2;
    public static final int TYPE_FOLDER = 3;
    public static final int TYPE_ASSOC = 4;
    public static final int TYPE_QUERY = 5;

    public static final XdsTagString T_ID = new XdsTagString("id", "ID", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagString T_Home = new XdsTagString("home", "Home", XdsTagReaderFac.getTagReaderAttribute());
    public static final XdsTagString T_Name = new XdsTagString("Name", "Name", XdsTagReaderFac.getTagReaderLocalizedString());
    public static final XdsTagString T_Description = new XdsTagString("Description", "Description", XdsTagReaderFac.getTagReaderLocalizedString());

    private final Element elem;
    private final String id;
    private final Map<String, Object> tagMap = new HashMap<String, Object>();
    private final Map<String, Object> slotsCache = new HashMap<String, Object>();
    private final List<XdsObjBase> childs = new ArrayList<XdsObjBase>();
    private final List<XdsObjBase> parents = new ArrayList<XdsObjBase>();
    /** index 0: the submission set the object is a member of */
    private final XdsParent<?>[] singleParentRefs = new XdsParent<?>[1];

    protected XdsObjBase(XdsObjFacCfg cfg, XdsContainerBase<?> container, Element elem, int type) {
        this.elem = elem;
        this.id = elem.getAttribute("id");
    }

    /** an object without XML (e.g. to look up tags) */
    protected XdsObjBase(XdsObjFacCfg cfg, String id, int type) {
        this.elem = null;
        this.id = id;
    }

    public XdsValueString getId() {
        return new XdsValueString(id);
    }

    /** the value of the tag with the given id or name, null if the object does not carry it */
    public XdsValue<?> getValue(String attribute) throws Exception {
        return getTagFromReaderMap(attribute).read(this, false);
    }

    public Element getXmlRef() {
        return elem;
    }

    /** the tag by id (reader map) or by name (reader name map); exception if the object has no such tag */
    public XdsTagBase getTagFromReaderMap(String key) throws Exception {
        XdsTagBase tag = getReaderMap().get(key);
        if (tag == null) {
            tag = getReaderNameMap().get(key);
        }
        if (tag == null) {
            throw new Exception("no tag '" + key + "' defined for " + getClass().getSimpleName());
        }
        return tag;
    }

    public abstract HashMap<String, XdsTagBase> getReaderMap();

    public abstract HashMap<String, XdsTagBase> getReaderNameMap();

    /** index 0: the submission set (and its HasMember association) the object belongs to, null if unknown */
    public XdsParent<?> getSingleParentRef(int idx) {
        return idx < singleParentRefs.length ? singleParentRefs[idx] : null;
    }

    void setSingleParentRef(int idx, XdsParent<?> ref) {
        singleParentRefs[idx] = ref;
    }

    /** objects this object is the source of an association to (members of a set/folder, replaced documents) */
    public List<XdsObjBase> getChilds() {
        return childs;
    }

    /** objects having an association to this object */
    public List<XdsObjBase> getParents() {
        return parents;
    }

    @Override
    public String toString() {
        return toString(null, 0);
    }

    /** the object and (up to depth levels) its childs, each line indented by tab */
    public String toString(String tab, int depth) {
        String t = tab == null ? "" : tab;
        StringBuilder sb = new StringBuilder(t).append(getClass().getSimpleName()).append(" id=").append(id);
        if (depth > 0) {
            for (XdsObjBase c : childs) {
                sb.append('\n').append(c.toString(t + "  ", depth - 1));
            }
        }
        return sb.toString();
    }

    /**<pre>
     * a tag configured by a code object: attributes id (else key), name (else key), reader (XdsTagReaderFac name,
     * slot) and type (string|stringList|date|classification|classificationList, string)
     * </pre>
     */
    public static XdsTagBase getXdsTagForCode(CodeObject co) throws Exception {
        String id = co.getAttrVal("id", co.getKey());
        String name = co.getAttrVal("name", co.getKey());
        XdsTagReader reader = XdsTagReaderFac.getTagReader(co.getAttrVal("reader", "slot"));
        String type = co.getAttrVal("type", "string");
        if ("string".equalsIgnoreCase(type)) return new XdsTagString(id, name, reader);
        if ("stringList".equalsIgnoreCase(type)) return new XdsTagStringList(id, name, reader);
        if ("date".equalsIgnoreCase(type)) return new XdsTagDate(id, name, reader);
        if ("classification".equalsIgnoreCase(type)) return new XdsTagClassification(id, name, reader);
        if ("classificationList".equalsIgnoreCase(type)) return new XdsTagClassificationList(id, name, reader);
        throw new Exception("unknown tag type '" + type + "' in :" + co.buildCfgHierarchyInfo());
    }

    /**
     * adds a value to the slot named by the tag id (the slot is created before the first non-Slot child if missing).
     * The tag map and slot cache keep older reads: callers clear them.
     */
    public void addSlotValue(XdsTagBase tag, String value, STL stl) throws SException {
        Element slot = slot(tag.getId());
        String prefix = elem.getPrefix();
        if (slot == null) {
            slot = elem.getOwnerDocument().createElementNS(NS_RIM, qName(prefix, "Slot"));
            slot.setAttribute("name", tag.getId());
            slot.appendChild(elem.getOwnerDocument().createElementNS(NS_RIM, qName(prefix, "ValueList")));
            Node before = elem.getFirstChild();
            while (before != null && (before.getNodeType() != Node.ELEMENT_NODE || "Slot".equals(before.getLocalName()))) {
                before = before.getNextSibling();
            }
            elem.insertBefore(slot, before);
            slotsCache.put(tag.getId(), slot);
        }
        Element valueList = XdsTagReaderFac.children(slot, "ValueList").get(0);
        Element v = elem.getOwnerDocument().createElementNS(NS_RIM, qName(prefix, "Value"));
        v.setTextContent(value);
        valueList.appendChild(v);
        if (stl != null && stl.shouldLog().debug()) {
            stl.debug("added value '" + value + "' to slot " + tag + " of " + id);
        }
    }

    private static String qName(String prefix, String local) {
        return prefix == null ? local : prefix + ":" + local;
    }

    /** the Slot element with the given name, null if none (cached in the slot cache) */
    public Element slot(String name) {
        if (slotsCache.isEmpty() && elem != null) {
            for (Element s : XdsTagReaderFac.children(elem, "Slot")) {
                slotsCache.put(s.getAttribute("name"), s);
            }
        }
        return (Element) slotsCache.get(name);
    }

    /** read values by tag id */
    public Map<String, Object> getTagMap() {
        return tagMap;
    }

    /** Slot elements by slot name */
    public Map<String, Object> getSlots_cache() {
        return slotsCache;
    }
}
