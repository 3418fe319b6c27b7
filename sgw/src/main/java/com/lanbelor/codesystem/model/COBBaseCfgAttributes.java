package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.AttrCfgStr;
import com.lanbelor.codesystem.access.COBCfg;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CodeObject;

import java.util.List;

/**
 * Collects the static configuration descriptors for attributes and child lists that any CodeObject
 * can carry; each is built once at class load and shared by all users. The attribute descriptors
 * all name "CodeObject" as owner, use the COB_ONLY resolver, pass null as the fourth argument and
 * false for both flags. They differ only in name, value type and help text. String-valued ones are
 * AttrCfgStr and the yes/no switches are AttrCfgBool. The three COBCfg entries instead describe
 * lists of children, each selected by a filter object and resolved with COB_AND_CHILD.
 */
public class COBBaseCfgAttributes {

    /**
     * 'display' and 'value' form the front of the fallback chain given in the display help text,
     * with the 'key' descriptor from CI or CL as its last step.
     */
    public static final AttrCfgStr ATTR_DISPLAY = new AttrCfgStr("display", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'display' represents a display value / name for the COB. The getDisplay method of the COB will return the display attribute if not null - if null it returns the value attribute - if null the key attribute will be returned as display value. If a specific language is used the display value is used for translation purposes.");
    public static final AttrCfgStr ATTR_VALUE = new AttrCfgStr("value", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "the value attribute can be used from all COBs to represent a value of a COB");
    /**
     * The four linking descriptors come in pairs. 'link' and 'reference' act on one COB, while
     * 'linkChilds' and 'referenceChilds' act on all of its children, and in each pair only the
     * reference form clones.
     */
    public static final AttrCfgStr ATTR_LINK = new AttrCfgStr("link", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'link' usually used within the COB Link is linking one already existing COB Instance without creation of a new one (no clone). If no key element is used the linked cob will be indexed in the parent COB of the COB where the link attribute is used using the original key of the linked COB. If also key attribute is specified the linked COB will be indexed using this key attribute. The linked COB will replace the COB where the link attribute is used in the CS.");
    public static final AttrCfgStr ATTR_LINKCHILDS = new AttrCfgStr("linkChilds", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'linkChilds' usually used within the COB Link is linking all existing COB Instance of the linked COB without creation of a new one (no clone). All child COBs of the linked COB will replace the COB using the attribute 'linkChilds'.");
    public static final AttrCfgStr ATTR_REFERENCE = new AttrCfgStr("reference", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'reference' works identical like the 'link' attribute except that reference will clone the referenced COB and link will use the same COB instance. Take care using reference since the memory of the CS will increase dramatically based on the deep cloning of referenced COBs");
    public static final AttrCfgStr ATTR_REFERENCECHILDS = new AttrCfgStr("referenceChilds", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'referenceChilds' works identical like the 'linkChilds' attribute except that reference will clone the referenced COBs and link will use the same COB instance. Take care using reference since the memory of the CS will increase dramatically based on the deep cloning of referenced COBs");
    /**
     * 'collect' is the only linking-style attribute here without a cloning twin.
     */
    public static final AttrCfgStr ATTR_COLLECT = new AttrCfgStr("collect", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'collect' works similar to linkChilds with the difference that collect is working with the element names and not with the key values of the COBs and also some expressions can be used.");

    /**
     * Declared as AttrCfgBool, so 'active' is handled as a boolean switch rather than free text,
     * like 'onDemand' and 'ignoreUnknownCOB' further down.
     */
    public static final AttrCfgBool ATTR_ACTIVE = new AttrCfgBool("active", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'active' indicates if this COB is active or not. Except some filters and iterators the core CS implementation does not consider this property but does only delegate its existence to upper level CS implementations like STL or SUSI. A typical use case is to flag instances of services or transactions to be active or not.");
    /**
     * 'unloadAfter' and 'onDemand' work as a pair: the first is a string set on the CodeSystem COB
     * and bounds how long a list flagged by the second may stay idle.
     */
    public static final AttrCfgStr ATTR_UNLOAD_AFTER = new AttrCfgStr("unloadAfter", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'unloadAfter' defines after what time period onDeman CodeLists (e.g Language) if they are not actively used should be unloaded. The attribute is defined on the CodeSystem COB.");
    public static final AttrCfgBool ATTR_ONDEMAND = new AttrCfgBool("onDemand", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'onDemand' defines a codeList to be loaded only if it is accessed (not at startup) and also to be unloaded again after not used for >  'unloadAfter'.");
    public static final AttrCfgStr ATTR_LANGREF = new AttrCfgStr("langRef", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "The attribute 'langRef' enables to use specific language CodeLists for the translation of this COB. The used language is added to the langRef - in this example if the requested language is EN the COB and the child COBs will be translated using the Language CodeList with the key ConfidentialityCode_EN.");
    public static final AttrCfgBool ATTR_IGNOREUNKNOWNCOB = new AttrCfgBool("ignoreUnknownCOB", "CodeObject", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, false, false,
            "if the attribute \u2018ignoreUnknownCOB\u2019 is true (default false) no exception is thrown if the COB xml elmement name is unkown to the ClassPath. The COB is simple ignored and not created.");

    /**
     * Child descriptor owned by the "Language" element. Its filter is built on CodeObject.class,
     * and it uses COB_AND_CHILD where the attribute descriptors use COB_ONLY.
     */
    public static final COBCfg<List<CodeObject>> LanguageChilds = new COBCfg<List<CodeObject>>(new COBIteratorFilterClass(CodeObject.class), "Language", COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, null, false,
            false, "a list of child CodeObjects for the Language list");

    /**
     * Selects children through COBIteratorFilterElementName, so a COBDictionary lists only
     * children whose element name equals "COBElement" exactly, case included.
     */
    public static final COBCfg<List<CodeObject>> COBDictionaryElements = new COBCfg<List<CodeObject>>(new COBIteratorFilterElementName("COBElement"),
            "COBDictionary", COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, null, false, false, "a list of COBElement children");

    /**
     * The only descriptor here whose owner is given as a class, COB.class, rather than as a name
     * string.
     */
    public static final COBCfg<List<CodeObject>> COBCHILDS = new COBCfg<List<CodeObject>>(new COBIteratorFilterClass(CodeObject.class), COB.class, COBCfgValueBase.COBCfgValueResolver.COB_AND_CHILD, null, false, false, "any COB child can be added to a CodeObject");
}
