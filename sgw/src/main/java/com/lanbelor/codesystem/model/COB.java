package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBReferenceTypes;
import com.lanbelor.codesystem.exception.CSMandatoryValueIsNullException;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.exception.CodeSystemUniqueAttributeConstraintViolation;
import com.lanbelor.codesystem.reader.CSReader;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every code object: attributes, ordered children, the index of the keyed children (CodeItems by key within
 * the parent, CodeLists by key within the whole code system), the parent and the code system.
 */
public abstract class COB implements CodeObject, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Values a COB computes, see {@link #functionValue(COBFunctions, Object)}.
	 */
	public enum COBFunctions {
		/** number of children */
		childCount,
		/** the path of the COB, see buildCfgHierarchyInfo */
		hierarchyInfo
	}

	private COBType type;
	private HashMap<String, String> attributes = new HashMap<String, String>();
	private String content;
	private ArrayList<CodeObject> childs = new ArrayList<CodeObject>();
	/** index of the keyed children: indexKey(type, key) -> child */
	private Map<String, CodeObject> indexMap = new HashMap<String, CodeObject>();
	private HashMap<String, CodeObject> selfIndexMap;
	private CodeObject parent;
	private SpiritCodeSystem cs;
	private COBReference reference;
	private Object dataSrcRef;
	private String elementClassRef;
	private volatile boolean loaded = true;
	private boolean touched = false;
	private boolean afterInitCsCalled = false;
	private transient CSReader reader;

	protected COB(COBType type) {
		this.type = type;
	}

	protected COB(COBType type, HashMap<String, String> attributes, SpiritCodeSystem cs) {
		this.type = type;
		init(attributes, null, null, cs);
	}

	/**
	 * Sets what the reader found for this COB; the reference (link, reference, ...) is taken from the attributes.
	 */
	void init(HashMap<String, String> attributes, String content, CodeObject parent, SpiritCodeSystem cs) {
		if (attributes != null)
			this.attributes = attributes;
		this.content = content;
		if (parent != null)
			this.parent = parent;
		if (cs != null)
			this.cs = cs;
		this.reference = null;
		for (COBReferenceTypes t : COBReferenceTypes.values()) {
			String v = this.attributes.get(t.name());
			if (v != null) {
				this.reference = new COBReference(t, v);
				break;
			}
		}
		if (cs instanceof CS && cs != this)
			((CS) cs).cobCreated(this);
	}

	/**
	 * Makes this COB the root of the code system 'key', read by 'reader'.
	 */
	void initCS(String key, CSReader reader) throws CodeSystemException {
		this.reader = reader;
		this.cs = (SpiritCodeSystem) this;
		attributes.put(COBAttribute.key.name(), key);
		attributes.put(COBAttribute.elemName.name(), "SpiritCodeSystem");
		if (this instanceof CS)
			((CS) this).setName(key);
	}

	protected CSReader getReader() {
		if (reader == null && cs != null && cs != this)
			return ((COB) cs).getReader();
		return reader;
	}

	/**
	 * The name of a core attribute of the code system, or null if the name is none.
	 */
	public static COBAttribute COBCoreAttribute(String attrName) {
		try {
			return COBAttribute.valueOf(attrName);
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- attributes

	@Override
	public COBType getType() {
		return type;
	}

	@Override
	public String getKey() {
		return attributes.get(COBAttribute.key.name());
	}

	@Override
	public String getElemName() {
		return attributes.get(COBAttribute.elemName.name());
	}

	/**
	 * display, else value, else key
	 */
	@Override
	public String getDisplay() {
		String d = attributes.get(COBAttribute.display.name());
		if (d == null)
			d = getValue();
		return d != null ? d : getKey();
	}

	@Override
	public String getValue() {
		return attributes.get(COBAttribute.value.name());
	}

	@Override
	public CodeObject getParent() {
		return parent;
	}

	void setParent(CodeObject parent) {
		this.parent = parent;
	}

	@Override
	public HashMap<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(HashMap<String, String> attributes) {
		this.attributes = attributes;
	}

	@Override
	public void setAttribute(String key, String val) {
		if (attributes == null)
			attributes = new HashMap<String, String>();
		attributes.put(key, val);
	}

	void replaceAttrVal(String key, String val) {
		setAttribute(key, val);
	}

	@Override
	public String getAttrVal(String attrName) {
		return attributes == null ? null : attributes.get(attrName);
	}

	@Override
	public String getAttrVal(String attrName, String defaultVal) {
		String v = getAttrVal(attrName);
		return v != null ? v : defaultVal;
	}

	@Override
	public Boolean getAttrValBool(String attrName) {
		String v = getAttrVal(attrName);
		return v == null ? null : Boolean.valueOf(v.trim());
	}

	@Override
	public Boolean getAttrValBool(String attrName, boolean defaultVal) {
		Boolean b = getAttrValBool(attrName);
		return b != null ? b : defaultVal;
	}

	@Override
	public Integer getAttrValInt(String attrName) {
		String v = getAttrVal(attrName);
		return v == null ? null : Integer.valueOf(v.trim());
	}

	@Override
	public Integer getAttrValInt(String attrName, int defaultVal) {
		Integer i = getAttrValInt(attrName);
		return i != null ? i : defaultVal;
	}

	/**
	 * The attribute split at ',' with the parts trimmed; null if the attribute is missing.
	 */
	@Override
	public String[] getAttrValStrgA(String attrName) {
		String v = getAttrVal(attrName);
		if (v == null)
			return null;
		String[] parts = v.split(",");
		for (int i = 0; i < parts.length; i++)
			parts[i] = parts[i].trim();
		return parts;
	}

	@Override
	public List<String> getAttrValStrgList(String attrName, String defaultVal) {
		String[] a = getAttrValStrgA(attrName);
		if (a == null) {
			if (defaultVal == null)
				return null;
			a = new String[] { defaultVal };
		}
		return new ArrayList<String>(Arrays.asList(a));
	}

	private CSMandatoryValueIsNullException missing(String attrName) {
		return new CSMandatoryValueIsNullException("attribute '" + attrName + "' missing in " + buildCfgHierarchyInfo());
	}

	@Override
	public String getAttrValNotNull(String attrName) throws CodeSystemException {
		String v = getAttrVal(attrName);
		if (v == null)
			throw missing(attrName);
		return v;
	}

	@Override
	public Boolean getAttrValBoolNotNull(String attrName) throws CodeSystemException {
		return Boolean.valueOf(getAttrValNotNull(attrName).trim());
	}

	@Override
	public Integer getAttrValIntNotNull(String attrName) throws CodeSystemException {
		try {
			return Integer.valueOf(getAttrValNotNull(attrName).trim());
		} catch (NumberFormatException e) {
			throw new CodeSystemException("attribute '" + attrName + "' is no number in " + buildCfgHierarchyInfo(), e);
		}
	}

	@Override
	public String[] getAttrValStrgANotNull(String attrName) throws CodeSystemException {
		getAttrValNotNull(attrName);
		return getAttrValStrgA(attrName);
	}

	/**
	 * Keys of the attributes tried in turn when an element has no 'key' attribute; null means "id".
	 */
	public List<String> keyAttributes() {
		return alternativeKeyAttribute();
	}

	protected List<String> alternativeKeyAttribute() {
		return null;
	}

	// ---------------------------------------------------------------- children and index

	private static String indexKey(COBType type, String key) {
		return type + ":" + key;
	}

	Map<String, CodeObject> getIndexMap() {
		return indexMap;
	}

	void setIndexMap(Map<String, CodeObject> indexMap) {
		this.indexMap = indexMap;
	}

	CodeObject _indexGet(COBType type, String key) {
		return indexMap == null ? null : indexMap.get(indexKey(type, key));
	}

	/**
	 * The key under which the object is indexed here, or null.
	 */
	String lookupIndexKeyforObject(CodeObject cob) {
		if (indexMap != null) {
			for (Map.Entry<String, CodeObject> e : indexMap.entrySet()) {
				if (e.getValue() == cob)
					return e.getKey().substring(e.getKey().indexOf(':') + 1);
			}
		}
		return null;
	}

	public void addChild(CodeObject child) throws CodeSystemException {
		addChild(child, true);
	}

	void addChild(CodeObject child, boolean checkUnique) throws CodeSystemException {
		addChild(child, checkUnique, -1);
	}

	/**
	 * Appends the child (or inserts it at 'index' if &gt;= 0), makes this its parent and indexes it if it is a
	 * CodeItem or CodeList; a placeholder (a COB with a reference, replaced when the tree is built) is not indexed.
	 * With checkUnique a key already indexed for another object throws.
	 */
	void addChild(CodeObject child, boolean checkUnique, int index) throws CodeSystemException {
		COBType t = child.getType();
		if ((t == COBType.CodeItem || t == COBType.CodeList) && child.getReference() == null) {
			if (indexMap == null)
				indexMap = new HashMap<String, CodeObject>();
			String ik = indexKey(t, child.getKey());
			CodeObject existing = indexMap.get(ik);
			if (checkUnique && existing != null && existing != child) {
				throw new CodeSystemUniqueAttributeConstraintViolation(t + " with key '" + child.getKey() + "' exists twice in "
						+ buildCfgHierarchyInfo() + ": " + existing.buildCfgHierarchyInfo() + " and " + child.getElemName() + " of "
						+ child.getDatasourceInfo());
			}
			indexMap.put(ik, child);
		}
		if (childs == null)
			childs = new ArrayList<CodeObject>();
		if (index >= 0 && index <= childs.size())
			childs.add(index, child);
		else
			childs.add(child);
		if (child instanceof COB)
			((COB) child).parent = this;
	}

	/**
	 * Removes the child from the children and from the index.
	 */
	void removeChild(CodeObject child) {
		if (childs != null)
			childs.remove(child);
		if (indexMap != null)
			indexMap.values().removeIf(v -> v == child);
	}

	CodeObject getChild(String key, COBType type) {
		if (type == COBType.CodeProperty)
			return getCP(key);
		return _indexGet(type, key);
	}

	@Override
	public ArrayList<CodeObject> getChilds() {
		return childs;
	}

	@Override
	public ArrayList<?> getChildCOBs() {
		return childs;
	}

	@Override
	public CodeItem getCI(String key) throws CodeSystemException {
		return (CodeItem) _indexGet(COBType.CodeItem, key);
	}

	@Override
	public CodeItem getCINotNull(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		if (ci == null)
			throw new CodeSystemItemNotFoundException("CodeItem '" + key + "' not found in " + buildCfgHierarchyInfo());
		return ci;
	}

	/**
	 * The code list from this COB's index or else from the code system's; an on-demand list is loaded first.
	 */
	@Override
	public CodeList getCL(String key) throws CodeSystemException {
		CodeList cl = getCLNoLoad(key);
		if (cl != null) {
			cl.setTouched(true);
			if (!cl.isLoaded()) {
				synchronized (cl) {
					if (!cl.isLoaded())
						CSFactory.loadCL(cl, cl.getCS() != null ? cl.getCS() : getCS());
				}
			}
		}
		return cl;
	}

	CodeList getCLNoLoad(String key) throws CodeSystemException {
		CodeObject o = _indexGet(COBType.CodeList, key);
		if (o == null && cs != null && cs != this)
			o = ((COB) cs)._indexGet(COBType.CodeList, key);
		return (CodeList) o;
	}

	@Override
	public CodeList getCLNotNull(String key) throws CodeSystemException {
		CodeList cl = getCL(key);
		if (cl == null)
			throw new CodeSystemItemNotFoundException("CodeList '" + key + "' not found in " + buildCfgHierarchyInfo());
		return cl;
	}

	/**
	 * The first CodeProperty child with the key, or null.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends CodeProperty> T getCP(String key) {
		if (childs != null) {
			for (CodeObject c : childs) {
				if (c.getType() == COBType.CodeProperty && key.equals(c.getKey()))
					return (T) c;
			}
		}
		return null;
	}

	@Override
	public <T extends CodeProperty> T getCPNotNull(String key) throws CodeSystemException {
		T cp = getCP(key);
		if (cp == null)
			throw new CodeSystemItemNotFoundException("CodeProperty '" + key + "' not found in " + buildCfgHierarchyInfo());
		return cp;
	}

	@Override
	public ArrayList<CodeProperty> getCPs(String key) throws CodeSystemException {
		ArrayList<CodeProperty> l = new ArrayList<CodeProperty>();
		if (childs != null) {
			for (CodeObject c : childs) {
				if (c.getType() == COBType.CodeProperty && key.equals(c.getKey()))
					l.add((CodeProperty) c);
			}
		}
		return l;
	}

	/**
	 * The text content of the CodeProperty with the key, or null.
	 */
	@Override
	public String getCPText(String key) throws CodeSystemException {
		CodeProperty cp = getCP(key);
		return cp == null ? null : ((COB) cp).content;
	}

	@Override
	public String getCPText(String key, String defaultText) throws CodeSystemException {
		String t = getCPText(key);
		return t != null ? t : defaultText;
	}

	@Override
	public SpiritCodeSystem getCS() {
		return cs;
	}

	@Override
	public IteratorCOB<CodeProperty> iteratorCP() {
		return new IteratorCOBImpl<CodeProperty>(CodeProperty.class, childs);
	}

	@Override
	public IteratorCOB<CodeItem> iteratorCI() {
		return new IteratorCOBImpl<CodeItem>(CodeItem.class, childs);
	}

	@Override
	public IteratorCOB<CodeList> iteratorCL() {
		return new IteratorCOBImpl<CodeList>(CodeList.class, childs);
	}

	@Override
	public IteratorCOB<CodeObject> iteratorChilds() {
		return new IteratorCOBImpl<CodeObject>(CodeObject.class, childs);
	}

	@Override
	public CodeObject filterKey(String key, String value) throws CodeSystemException {
		if (childs != null) {
			for (CodeObject c : childs) {
				if (value != null && value.equals(c.getAttrVal(key)))
					return c;
			}
		}
		return null;
	}

	@Override
	public CodeObject filterValue(String key, int value) throws CodeSystemException {
		return filterKey(key, String.valueOf(value));
	}

	@Override
	public boolean clExists(String key) throws CodeSystemException {
		return getCLNoLoad(key) != null;
	}

	@Override
	public boolean clIsLoaded(String key) throws CodeSystemException {
		CodeList cl = getCLNoLoad(key);
		return cl != null && cl.isLoaded();
	}

	@Override
	public boolean ciExists(String key) throws CodeSystemException {
		return getCI(key) != null;
	}

	@Override
	public boolean ciActive(String key) throws CodeSystemException {
		CodeItem ci = getCI(key);
		return ci != null && ci.isActive();
	}

	@Override
	public boolean isActive() {
		return getAttrValBool(COBAttribute.active.name(), true);
	}

	// ---------------------------------------------------------------- state

	@Override
	public COBReference getReference() {
		return reference;
	}

	@Override
	public boolean isClone() {
		return getAttrValBool(COBAttribute.clone.name(), false);
	}

	boolean isOnDemand() {
		return getAttrValBool(COBAttribute.onDemand.name(), false);
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public boolean isTouched() {
		return touched;
	}

	public void setTouched(boolean touched) {
		this.touched = touched;
	}

	/**
	 * Drops the children of this COB if it is a loaded on-demand code list, and of the loaded on-demand code lists
	 * indexed in it (for a code system: all of them); they are loaded again on the next access.
	 */
	public void unLoadOnDemand() {
		if (type == COBType.CodeList && isOnDemand()) {
			synchronized (this) {
				if (isLoaded()) {
					childs = new ArrayList<CodeObject>();
					indexMap = new HashMap<String, CodeObject>();
					setLoaded(false);
				}
			}
			return;
		}
		if (indexMap == null)
			return;
		for (CodeObject o : new ArrayList<CodeObject>(indexMap.values())) {
			if (o instanceof COB && o.getType() == COBType.CodeList)
				((COB) o).unLoadOnDemand();
		}
	}

	void setDataSrcRef(File file) {
		this.dataSrcRef = file;
	}

	Object getDataSrcRef() {
		return dataSrcRef;
	}

	/**
	 * The file this COB was read from (or its parent's); "" if none.
	 */
	@Override
	public String getDatasourceInfo() {
		if (dataSrcRef != null)
			return dataSrcRef.toString();
		return parent != null ? parent.getDatasourceInfo() : "";
	}

	@Override
	public String getElementClassRef() {
		return elementClassRef;
	}

	void setElementClassRef(String elementClassRef) {
		this.elementClassRef = elementClassRef;
	}

	@Override
	public boolean isAfterInitCsCalled() {
		return afterInitCsCalled;
	}

	/**
	 * Called once on every COB after the code system tree is built; subclasses read their attributes here.
	 */
	@Override
	public void afterInitCS() throws CodeSystemException {
		afterInitCsCalled = true;
	}

	// ---------------------------------------------------------------- search

	/**
	 * Path of element names and keys from the root, e.g. "Demo/CodeList[Gender]/CodeItem[M]".
	 */
	@Override
	public String buildCfgHierarchyInfo() {
		String key = getKey();
		String name = getElemName();
		if (parent == null && this instanceof SpiritCodeSystem)
			return key;
		String me = key == null || key.equals(name) ? name : name + "[" + key + "]";
		return parent == null ? me : parent.buildCfgHierarchyInfo() + "/" + me;
	}

	@Override
	public void selfIndex(String key, CodeObject cob) throws CodeSystemException {
		if (selfIndexMap == null)
			selfIndexMap = new HashMap<String, CodeObject>();
		selfIndexMap.put(key, cob);
	}

	@Override
	public CodeObject getSelfIndexed(String key) {
		return selfIndexMap == null ? null : selfIndexMap.get(key);
	}

	/**
	 * The CodeItem, else the CodeList with the key indexed in this COB or in the nearest parent that has one.
	 */
	@Override
	public CodeObject resolveHierarchical(String key) throws CodeSystemException {
		for (CodeObject c = this; c != null; c = c.getParent()) {
			CodeObject o = ((COB) c)._indexGet(COBType.CodeItem, key);
			if (o == null && ((COB) c)._indexGet(COBType.CodeList, key) != null)
				o = ((COB) c).getCL(key);
			if (o != null)
				return o;
		}
		return cs != null && cs != this ? cs.getCL(key) : null;
	}

	/**
	 * The first of this COB and its children that matches, else the same on the parent and up.
	 */
	@Override
	public CodeObject resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException {
		for (CodeObject c = this; c != null; c = c.getParent()) {
			if (filter.matches(c))
				return c;
			if (c.getChilds() != null) {
				for (CodeObject child : c.getChilds()) {
					if (filter.matches(child))
						return child;
				}
			}
		}
		return null;
	}

	@Override
	public CodeObject resolveHierarchicalByElemName(String elemName) throws CodeSystemException {
		return resolveHierarchical(new COBIteratorFilterElementName(elemName));
	}

	@Override
	public Object functionValue(COBFunctions function, Object param) throws CodeSystemException {
		switch (function) {
		case childCount:
			return childs == null ? 0 : childs.size();
		case hierarchyInfo:
			return buildCfgHierarchyInfo();
		default:
			throw new CodeSystemException("function not supported :" + function);
		}
	}

	@Override
	public Object functionValue(String key) throws CodeSystemException {
		try {
			return functionValue(COBFunctions.valueOf(key), null);
		} catch (IllegalArgumentException e) {
			throw new CodeSystemException("unknown function '" + key + "' in " + buildCfgHierarchyInfo(), e);
		}
	}

	/**
	 * Adds the children matching the filter to result, with recursiv also those of all descendants.
	 */
	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void findObjects(COBIteratorFilter filter, List result, boolean recursiv) throws CodeSystemException {
		if (childs == null)
			return;
		for (CodeObject c : childs) {
			if (filter.matches(c) && !result.contains(c))
				result.add(c);
			if (recursiv)
				c.findObjects(filter, result, true);
		}
	}

	@Override
	public StringBuffer printPathes() {
		StringBuffer sb = new StringBuffer();
		sb.append(buildCfgHierarchyInfo()).append('\n');
		if (childs != null) {
			for (CodeObject c : childs)
				sb.append(c.printPathes());
		}
		return sb;
	}

	@Override
	public String toStringShort() {
		return getElemName() + "[" + getKey() + "]";
	}

	@Override
	public String toString() {
		return buildCfgHierarchyInfo() + " " + attributes;
	}

	// ---------------------------------------------------------------- clone

	/**
	 * Deep copy of the whole tree of this code system (e.g. for a language variant).
	 */
	public Object cloneMe() {
		return cloneMe(true);
	}

	/**
	 * Deep copy of this COB and its children. The copy has no parent; with clearCsBeforeClone a copied code system
	 * becomes the code system of all copied COBs, else they keep the code system of the original.
	 */
	CodeObject cloneMe(boolean clearCsBeforeClone) {
		IdentityHashMap<CodeObject, COB> done = new IdentityHashMap<CodeObject, COB>();
		COB copy = _clone(done);
		if (copy instanceof SpiritCodeSystem && clearCsBeforeClone) {
			for (COB c : done.values())
				c.cs = (SpiritCodeSystem) copy;
		}
		copy.parent = null;
		return copy;
	}

	private COB _clone(IdentityHashMap<CodeObject, COB> done) {
		COB copy = done.get(this);
		if (copy != null)
			return copy;
		try {
			Constructor<? extends COB> ctor = this.getClass().getDeclaredConstructor();
			ctor.setAccessible(true);
			copy = ctor.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("unable to clone " + buildCfgHierarchyInfo() + " - no constructor without arguments", e);
		}
		done.put(this, copy);
		copy.type = type;
		copy.attributes = attributes == null ? null : new HashMap<String, String>(attributes);
		copy.content = content;
		copy.cs = cs;
		copy.reference = reference;
		copy.dataSrcRef = dataSrcRef;
		copy.elementClassRef = elementClassRef;
		copy.loaded = loaded;
		copy.reader = reader;
		if (this instanceof CS) {
			((CS) copy).setName(((CS) this).getName());
			((CS) copy).setCsDir(((CS) this).getCsDir());
		}
		if (childs != null) {
			copy.childs = new ArrayList<CodeObject>(childs.size());
			for (CodeObject c : childs) {
				COB cc = ((COB) c)._clone(done);
				if (c.getParent() == this)
					cc.parent = copy;
				copy.childs.add(cc);
			}
		}
		if (indexMap != null) {
			copy.indexMap = new HashMap<String, CodeObject>();
			for (Map.Entry<String, CodeObject> e : indexMap.entrySet())
				copy.indexMap.put(e.getKey(), ((COB) e.getValue())._clone(done));
		}
		return copy;
	}
}
