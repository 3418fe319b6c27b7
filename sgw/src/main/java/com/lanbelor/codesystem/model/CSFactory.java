package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.CodeProperty;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBReferenceTypes;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.reader.CSReader;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * static factory for all Code Object Model instances
 */
public abstract class CSFactory {

	/**
	 * instantiates a code object of the given class
	 * 
	 * @param fullQName
	 * @return
	 * @throws CodeSystemException
	 */
	@SuppressWarnings("unchecked")
	public static CodeObject instantiate(String fullQName) throws CodeSystemException {
		// A null or blank class name yields null, not an exception.
		if (fullQName == null || fullQName.trim().length() == 0) return null;
		try {
			@SuppressWarnings("rawtypes")
			Class clazz = Class.forName(fullQName);
			// The class needs a public no-arg constructor and must extend COB; any other failure,
			// including a failed cast, is wrapped in CodeSystemException.
			COB cob = (COB) clazz.newInstance();
			// Records the requested class name on the new instance.
			cob.setElementClassRef(fullQName);
			return cob;
		} catch (IllegalArgumentException ilex) {
			// IllegalArgumentException is rethrown as is, so the generic catch below does not wrap
			// it.
			throw ilex;
		} catch (Exception e) {
			throw new CodeSystemException("Unable to instantiate :" + fullQName, e);
		}
	}

	/**
	 * initialize an existing COB instance as CodeItem, or create a new CI
	 * 
	 * @param cob an existing COB instance
	 * @param attributes the existing key value pairs
	 * @param cs for cf reference
	 * @return CodeItem
	 */
	public static CodeItem initCI(CodeObject cob, HashMap<String, String> attributes, SpiritCodeSystem cs) {
		if (cob != null) {
			((COB) cob).init(attributes, null, null, cs);
			return (CodeItem) cob;
		}
		return new CI(attributes, cs);
	}

	/**
	 * initialize an existing COB instance as CodeProperty, or create a new CP
	 * 
	 * @param cob an existing COB instance
	 * @param attributes the existing key value pairs
	 * @param content the text content
	 * @param cs for cf reference
	 * @return CodeProperty
	 */
	public static CodeProperty initCP(CodeObject cob, HashMap<String, String> attributes, String content,
			SpiritCodeSystem cs) {
		if (cob != null) {
			((COB) cob).init(attributes, content, null, cs);
			return (CodeProperty) cob;
		}
		return new CP(attributes, content, cs);
	}

	/**
	 * initialize an existing COB instance as CodeList, or create a new CL
	 * 
	 * @param cob an existing COB instance
	 * @param attributes the existing key value pairs
	 * @param cs for cf reference
	 * @return CodeList
	 */
	public static CodeList initCL(CodeObject cob, HashMap<String, String> attributes, SpiritCodeSystem cs) {
		// Unlike initCI and initCP, a missing instance is created empty and then goes through the
		// same init path as a passed-in one.
		if (cob == null) cob = new CL();
		((COB) cob).init(attributes, null, null, cs);
		return (CodeList) cob;
	}

	/**
	 * initialize CodeSystem
	 * 
	 * @param key
	 * @param implClass
	 * @param reader
	 * @return SpiritCodeSystem
	 * @throws CodeSystemException
	 */
	public static SpiritCodeSystem initCS(final String key, String implClass, final CSReader reader)
			throws CodeSystemException {
		// Without an impl class, the CodeSystemDef of the key gives it; an unknown key gets a plain CS.
		if (implClass == null) {
			CodeSystemDef cs = CodeSystemDef.valueOf(key);
			implClass = cs.getImplClass();
		}
		SpiritCodeSystem cob;
		// Only these two strategies are handled here; KNOWLEDGE_BASE_INSTANTIATION reaches the
		// exception.
		if (reader.classModelLoaderPolicy().loadStrategy().equals(
				COBClassModelLoaderPolicy.COBClassModelLoadStrategy.IMPL_CLASS_INSTANTIATION))
			cob = (SpiritCodeSystem) CSFactory.instantiate(implClass);
		else if (reader.classModelLoaderPolicy().loadStrategy().equals(
				COBClassModelLoaderPolicy.COBClassModelLoadStrategy.BASE_MODEL_ONLY_INSTANTIATION))
			cob = new CS();
		else
			throw new CodeSystemException("unknown COBClassModelLoadStrategy :"
					+ reader.classModelLoaderPolicy().loadStrategy());
		((COB) cob).initCS(key, reader);
		return cob;
	}

	/**
	 * clone a CodeObject
	 * 
	 * @param cob
	 * @param clearCsBeforeClone
	 * @return
	 */
	public static CodeObject clone(CodeObject cob, boolean clearCsBeforeClone) {
		return ((COB) cob).cloneMe(clearCsBeforeClone);
	}

	/**
	 * add a child to the given parent; a CodeList without reference is also added to the code system unless the
	 * parent is the code system itself
	 * 
	 * @param parent
	 * @param child
	 * @param cs
	 */
	public static void addChild(CodeObject parent, CodeObject child, SpiritCodeSystem cs)
			throws CodeSystemException {
		// A null parent or child is ignored silently.
		if (parent == null || child == null) return;
		if (child instanceof CodeList) {
			// An unreferenced CodeList under any other parent is also added to the code system.
			// The recursive call has the code system as parent, so it does not recurse again.
			if (child.getReference() == null && !(parent instanceof SpiritCodeSystem)) {
				CSFactory.addChild(cs, child, cs);
			}
		}
		((COB) parent).addChild(child);
	}

	/**
	 * replace a reference object in its parent depending on the reference type
	 * 
	 * @param toBeReplaced
	 * @param replacer
	 * @param cs
	 * @param ref
	 * @throws CodeSystemException
	 */
	public static void replaceCLR(final CodeObject toBeReplaced, final CodeObject replacer,
			final SpiritCodeSystem cs, final COBReference ref) throws CodeSystemException {
		// toBeReplaced must already have a parent.
		COB parent = (COB) toBeReplaced.getParent();
		if (ref.getType() == COBReferenceTypes.collect) {
			// For collect, the matches are appended at the end of the parent's children, not at
			// the placeholder's position.
			parent.removeChild(toBeReplaced);
			List<CodeObject> matches = new COBMatcher<CodeObject>(toBeReplaced
					.getAttrValNotNull("collect"), toBeReplaced
					.getAttrVal("where")).getMatchingChilds(cs);
			for (CodeObject c : matches) {
				parent.addChild(c);
			}
		} else if (ref.getType() == COBReferenceTypes.link) {
			// The index is taken before removal so the replacer takes the placeholder's position.
			int indexToSet = parent.getChilds().indexOf(toBeReplaced);
			if (indexToSet == -1) {
				for (CodeObject cob : parent.getChilds()) {
					System.err.println(cob.buildCfgHierarchyInfo());
				}
				throw new CodeSystemException("toBeReplaced '" + toBeReplaced.toStringShort()
						+ "' NOT found in parent COB :" + parent.buildCfgHierarchyInfo());
			}
			parent.removeChild(toBeReplaced);
			CodeObject orgParent = replacer.getParent();
			String orgKey = replacer.getKey();
			// The replacer's key is changed only for the addChild call below; its key and parent
			// are restored afterwards, so the object keeps its original owner.
			if (toBeReplaced.getKey().equals(toBeReplaced.getAttrVal("link"))) {
				/* key equals link: the replacer is added under its own key */
				replacer.getAttributes().put("key", orgKey);
			} else {
				replacer.getAttributes().put("key", toBeReplaced.getKey());
			}

			parent.addChild(replacer, true, indexToSet);
			((COB) replacer).setParent(orgParent);
			replacer.getAttributes().put("key", orgKey);
		} else if (ref.getType() == COBReferenceTypes.reference) {
			int indexToSet = parent.getChilds().indexOf(toBeReplaced);
			if (indexToSet == -1)
				throw new CodeSystemException("toBeReplaced '" + toBeReplaced.getKey() + "' NOT found in :"
						+ parent.buildCfgHierarchyInfo());
			parent.removeChild(toBeReplaced);
			parent.addChild(replacer, true, indexToSet);
		} else if (ref.getType() == COBReferenceTypes.linkChilds) {
			parent.removeChild(toBeReplaced);
			// Children are appended straight to the list, bypassing addChild, so the index is
			// merged separately below. On equal index keys the replacer's entry wins.
			parent.getChilds().addAll(replacer.getChilds());
			// merge the replacer's index into the parent index
			if (((COB) replacer).getIndexMap() != null) {
				if (parent.getIndexMap() == null)
					parent.setIndexMap(new HashMap<>());
				parent.getIndexMap().putAll(((COB) replacer).getIndexMap());
			}
		} else {
			// Any other type: the placeholder is dropped and the replacer's children are appended
			// at the end.
			parent.removeChild(toBeReplaced);
			IteratorCOB<CodeObject> childs = replacer.iteratorChilds();
			// This iterator signals its end by returning null, not through hasNext.
			for (CodeObject co = childs.next(); co != null; co = childs.next()) {
				parent.addChild(co, true);
			}
		}
	}

	/**
	 * replace an attribute value
	 * 
	 * @param cob
	 * @param attribute
	 * @param newValue
	 */
	public static void replaceAttributeValue(CodeObject cob, COBAttribute attribute, String newValue) {
		((COB) cob).replaceAttrVal(attribute.name(), newValue);
	}

	/**
	 * copy the attributes of clrNew to cl; children existing in both are merged recursively, missing children are
	 * added to cl. No children are removed.
	 * 
	 * @param clrNew
	 * @param cl
	 */
	public static void mergeCOB(CodeObject clrNew, CodeObject cl) throws CodeSystemException {
		// Attributes from clrNew overwrite equal keys in cl; keys only in cl are kept.
		Iterator<String> ite = clrNew.getAttributes().keySet().iterator();
		while (ite.hasNext()) {
			String key = ite.next();
			cl.getAttributes().put(key, clrNew.getAttributes().get(key));
		}

		Iterator<CodeObject> it = clrNew.iteratorChilds();
		while (it.hasNext()) {
			CodeObject cpFromRef = it.next();
			/* if key value exists merge else add */
			CodeObject cpFromList = ((COB) cl).getChild(cpFromRef.getKey(), cpFromRef.getType());
			if (cpFromList != null) {
				/* child exists merge child */
				CSFactory.mergeCOB(cpFromRef, cpFromList);
			} else {
				/* add the child to cl, temporarily keyed by its index key in clrNew */
				String key = ((COB) clrNew).lookupIndexKeyforObject(cpFromRef);
				String orgKey = cpFromRef.getKey();
				// With no index key in clrNew, the child is added under its own key. Otherwise its
				// key is restored right after adding.
				if (key != null) cpFromRef.getAttributes().put("key", key);
				((COB) cl).addChild(cpFromRef, false);
				if (key != null) cpFromRef.getAttributes().put("key", orgKey);
			}
		}
	}

	/**
	 * sets the index map of newCS at oldCS
	 * 
	 * @param oldCS
	 * @param newCS
	 */
	public static void replaceIndexMap(SpiritCodeSystem oldCS, SpiritCodeSystem newCS) {
		((COB) oldCS).setIndexMap(((COB) newCS).getIndexMap());
	}

	/**
	 * markiert die CL als geladen
	 * 
	 * @param cl
	 */
	public static void setLoaded(CodeList cl) {
		((CL) cl).setLoaded(true);
	}

	/**
	 * setze eine referenz, direkte zuweisung ohne kopie
	 * 
	 * @param cob
	 * @param _xml
	 */
	public static void setDataSrcRef(CodeObject cob, File _xml) {
		((COB) cob).setDataSrcRef(_xml);
	}

	/**
	 * hole eine Codeliste; Diese wird nicht direkt geladen
	 * 
	 * @param cs
	 * @param key
	 * @return
	 * @throws CodeSystemException
	 */
	public static CodeList getCLNoLoad(SpiritCodeSystem cs, String key) throws CodeSystemException {
		return ((COB) cs).getCLNoLoad(key);
	}

	/**
	 * lade eine liste direkt nach in den Speicher
	 * 
	 * @param cl
	 * @param cs
	 * @throws CodeSystemException
	 */
	public static void loadCL(CodeList cl, SpiritCodeSystem cs) throws CodeSystemException {
		((CS) cs).loadCL(cl);
	}

	/**
	 * teste ob ein CL on demand ist
	 * 
	 * @param cl
	 * @return
	 */
	public static boolean isOnDemand(CodeObject cl) {
		return ((COB) cl).isOnDemand();
	}

	/**
	 * hole ein CodeObject ohne On demand loading
	 * 
	 * @param cob
	 * @param key
	 * @param keyCopbType
	 * @return
	 */
	public static CodeObject getCodeObject(CodeObject cob, String key, COBType keyCopbType) {
		// CodeProperty uses its own lookup. Other types try CodeItem first, so a CodeItem wins
		// over a CodeList with the same key.
		if (keyCopbType.equals(COBType.CodeProperty)) return ((COB) cob).getCP(key);
		CodeObject cb = ((COB) cob)._indexGet(COBType.CodeItem, key);
		if (cb == null) cb = ((COB) cob)._indexGet(COBType.CodeList, key);
		return cb;
	}

	public static boolean isReference(CodeObject cob) {
		COBReference ref = ((COB) cob).getReference();
		return ref != null;
	}

	/**
	 * return the data source reference of the given CodeObject
	 * 
	 * @param cob
	 * @return
	 */
	public static Object getDataSrcRef(CodeObject cob) {
		return ((COB) cob).getDataSrcRef();
	}
}
