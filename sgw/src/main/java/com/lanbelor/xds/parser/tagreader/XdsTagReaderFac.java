package com.lanbelor.xds.parser.tagreader;

import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueDate;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.obj.values.XdsValueStringList;
import com.lanbelor.xds.parser.tags.XdsTagBase;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**<pre>
 * the tag readers of the ebRIM 3.0 metadata; the tag id names what is read:
 * attribute       - attribute of the object element (id, home, mimeType, status, ...)
 * slot            - first Value of the Slot with name=id; slotDate: the same as DTM date; slotMulti: all Values
 * extIdentifier   - value of the ExternalIdentifier with identificationScheme=id
 * classification  - nodeRepresentation of the Classification with classificationScheme=id; classificationList: all
 * localizedString - value of the first LocalizedString of the child element with local name=id (Name, Description)
 * </pre>
 */
public class XdsTagReaderFac {

	private static final XdsTagReader ATTRIBUTE = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			String v = obj.getXmlRef().getAttribute(tag.getId());
			return v.length() == 0 ? null : new XdsValueString(v);
		}
	};

	private static final XdsTagReader SLOT = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			List<String> values = slotValues(obj, tag.getId());
			return values == null || values.size() == 0 ? null : new XdsValueString(values.get(0));
		}
	};

	private static final XdsTagReader SLOT_DATE = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) throws Exception {
			List<String> values = slotValues(obj, tag.getId());
			return values == null || values.size() == 0 ? null : new XdsValueDate(values.get(0));
		}
	};

	private static final XdsTagReader SLOT_MULTI = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			List<String> values = slotValues(obj, tag.getId());
			return values == null ? null : new XdsValueStringList(values);
		}
	};

	private static final XdsTagReader EXT_IDENTIFIER = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			for (Element e : children(obj.getXmlRef(), "ExternalIdentifier")) {
				if (tag.getId().equals(e.getAttribute("identificationScheme"))) {
					return new XdsValueString(e.getAttribute("value"));
				}
			}
			return null;
		}
	};

	private static final XdsTagReader CLASSIFICATION = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			List<String> codes = codes(obj, tag.getId());
			return codes.size() == 0 ? null : new XdsValueString(codes.get(0));
		}
	};

	private static final XdsTagReader CLASSIFICATION_LIST = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			List<String> codes = codes(obj, tag.getId());
			return codes.size() == 0 ? null : new XdsValueStringList(codes);
		}
	};

	private static final XdsTagReader LOCALIZED_STRING = new XdsTagReader() {
		public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
			for (Element e : children(obj.getXmlRef(), tag.getId())) {
				for (Element ls : children(e, "LocalizedString")) {
					return new XdsValueString(ls.getAttribute("value"));
				}
			}
			return null;
		}
	};

	public static XdsTagReader getTagReaderAttribute() {
		return ATTRIBUTE;
	}

	public static XdsTagReader getTagReaderSlot() {
		return SLOT;
	}

	public static XdsTagReader getTagReaderSlotDate() {
		return SLOT_DATE;
	}

	public static XdsTagReader getTagReaderExtIndentifier() {
		return EXT_IDENTIFIER;
	}

	public static XdsTagReader getTagReaderSlotMulti() {
		return SLOT_MULTI;
	}

	public static XdsTagReader getTagReaderClassification() {
		return CLASSIFICATION;
	}

	public static XdsTagReader getTagReaderClassificationList() {
		return CLASSIFICATION_LIST;
	}

	public static XdsTagReader getTagReaderLocalizedString() {
		return LOCALIZED_STRING;
	}

	/** the reader for its name in a configuration (attribute, slot, slotDate, extIdentifier, slotMulti, classification, classificationList, localizedString) */
	public static XdsTagReader getTagReader(String name) {
		if ("attribute".equalsIgnoreCase(name)) return ATTRIBUTE;
		if ("slot".equalsIgnoreCase(name)) return SLOT;
		if ("slotDate".equalsIgnoreCase(name)) return SLOT_DATE;
		if ("extIdentifier".equalsIgnoreCase(name)) return EXT_IDENTIFIER;
		if ("slotMulti".equalsIgnoreCase(name)) return SLOT_MULTI;
		if ("classification".equalsIgnoreCase(name)) return CLASSIFICATION;
		if ("classificationList".equalsIgnoreCase(name)) return CLASSIFICATION_LIST;
		if ("localizedString".equalsIgnoreCase(name)) return LOCALIZED_STRING;
		throw new IllegalArgumentException("unknown tag reader :" + name);
	}

	/** the text of the Value elements of the slot, null if the object has no such slot */
	public static List<String> slotValues(XdsObjBase obj, String slotName) {
		Element slot = obj.slot(slotName);
		if (slot == null) return null;
		List<String> values = new ArrayList<String>();
		for (Element vl : children(slot, "ValueList")) {
			for (Element v : children(vl, "Value")) {
				values.add(v.getTextContent().trim());
			}
		}
		return values;
	}

	private static List<String> codes(XdsObjBase obj, String scheme) {
		List<String> codes = new ArrayList<String>();
		for (Element e : children(obj.getXmlRef(), "Classification")) {
			if (scheme.equals(e.getAttribute("classificationScheme"))) {
				codes.add(e.getAttribute("nodeRepresentation"));
			}
		}
		return codes;
	}

	/** the child elements of parent with the given local name in the rim namespace */
	public static List<Element> children(Element parent, String localName) {
		List<Element> list = new ArrayList<Element>();
		if (parent == null) return list;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && localName.equals(n.getLocalName()) && XdsObjBase.NS_RIM.equals(n.getNamespaceURI())) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
