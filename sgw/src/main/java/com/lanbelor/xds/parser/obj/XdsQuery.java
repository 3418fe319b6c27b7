package com.lanbelor.xds.parser.obj;

import com.lanbelor.xds.parser.obj.cfg.XdsObjFacCfg;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tagreader.XdsTagReader;
import com.lanbelor.xds.parser.tagreader.XdsTagReaderFac;
import com.lanbelor.xds.parser.tags.XdsTagBase;
import com.lanbelor.xds.parser.tags.XdsTagString;

import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Element;

/**
 * the AdhocQuery of a stored query request: every query parameter (Slot, e.g. "$XDSDocumentEntryPatientId")
 * is a tag; a single quoted value is read without its quotes, lists ("('a','b')") as written.
 */
public class XdsQuery extends XdsObjBase {

    private static final XdsTagReader PARAMETER = new XdsTagReader() {
        public XdsValue<?> read(XdsObjBase obj, XdsTagBase<?> tag) {
            List<String> values = XdsTagReaderFac.slotValues(obj, tag.getId());
            if (values == null || values.size() == 0) return null;
            return new XdsValueString(unquote(values.get(0)));
        }
    };

    private final HashMap<String, XdsTagBase> readerMap = new HashMap<String, XdsTagBase>();

    public XdsQuery(XdsObjFacCfg cfg, Element adhocQuery) {
        super(cfg, null, adhocQuery, TYPE_QUERY);
        readerMap.put(T_ID.getId(), T_ID);
        for (Element slot : XdsTagReaderFac.children(adhocQuery, "Slot")) {
            String name = slot.getAttribute("name");
            readerMap.put(name, new XdsTagString(name, name, PARAMETER));
        }
    }

    /** the value without the enclosing single quotes if it is one quoted value */
    public static String unquote(String v) {
        String t = v.trim();
        if (t.length() >= 2 && t.startsWith("'") && t.endsWith("'") && t.indexOf('\'', 1) == t.length() - 1) {
            return t.substring(1, t.length() - 1);
        }
        return t;
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderMap() {
        return readerMap;
    }

    @Override
    public HashMap<String, XdsTagBase> getReaderNameMap() {
        return readerMap;
    }
}
