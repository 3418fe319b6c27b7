/*
 * Keeps one shared registry that maps the element names used in code system definitions to the
 * implementation class to load, and keeps per class the element names bound to it, its superclass
 * chain and its COBType. The static instance is filled by the protected constructor with the
 * built-in names, and further names are added through the addClassDef overloads. Each of these
 * rejects a name already bound to a different class and ignores a repeat with the same class.
 * Every addition to the name map goes through elementInfoCreate, which keeps classesMap in step
 * with it. Lookups go through classForElementName, whose strategy decides whether the full name
 * map or the smaller base model map is searched.
 */
package com.lanbelor.codesystem.define;

import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.exception.COBModelClassNotFound;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBType;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;
import com.lanbelor.generalpurpose.utils.map.UnmodifiableMap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class COBClassModel extends UnmodifiableMap<String, COBClassModel.COBElementInfo> {

	private static final long serialVersionUID = -5648908836077828034L;
	/**
	 * Created during class initialization, so the built-in names are registered before instance()
	 * can return it.
	 */
	private static COBClassModel instance = new COBClassModel();

	/**
	 * Per class data, kept in classesMap under the class name. One entry is shared by every
	 * element name bound to that class, so Item, CodeItem and Properties all see the same elements
	 * list and superclass chain.
	 */
	public class COBClassInfo implements Serializable {
		private static final long serialVersionUID = -6120454064486419460L;

		private COBType type;
		private List<String> elements = new ArrayList<String>();
		/**
		 * Superclass names from the direct parent upward, ending with java.lang.Object; filled
		 * once by insertSuperClasses and left empty for classes registered only by a class name
		 * string.
		 */
		private List<String> classTree = new ArrayList<String>();
		private List<COBCfgValueBase<?>> cfgValues = new ArrayList<COBCfgValueBase<?>>();

		public COBType type() {
			return type;
		}

		public List<String> classTree() {
			return classTree;
		}

		public List<String> elements() {
			return elements;
		}
		
		public List<COBCfgValueBase<?>> cfgValues() {
			return cfgValues;
		}
		/**
		 * Adds the value only if no equal value is already listed, so registering the same value
		 * again keeps one entry. Past 100 entries every call prints a warning and a stack trace,
		 * but the value is still kept and nothing is thrown. Returns the live list.
		 */
		public List<COBCfgValueBase<?>> addCfgValues(COBCfgValueBase<?> cfgValue) {
			if(!this.cfgValues.contains(cfgValue)) {
				this.cfgValues.add(cfgValue);
			}
			if(this.cfgValues.size()>100) {
				System.err.println("cfgValues size of :"+this.toString()+", increased to :"+this.cfgValues.size());
				new Exception("cfgValues size of :"+this.toString()+", increased to :"+this.cfgValues.size()+" - do NOT create cfgValues dynamically - "+cfgValue).printStackTrace();
				
			}
			return cfgValues;
		}

	}

	private Map<String, COBClassInfo> classesMap = new HashMap<String, COBClassModel.COBClassInfo>();
	/**
	 * Element name to info for the BASE_MODEL_ONLY_INSTANTIATION strategy: the built-in names plus
	 * ValueSet and SchemeSet, which are not in the name map itself.
	 */
	private Map<String, COBElementInfo> baseModelClasses = new HashMap<String, COBElementInfo>();

	public Map<String, COBClassInfo> classesMap() {
		return classesMap;
	}

	public class COBElementInfo implements Serializable {

		private static final long serialVersionUID = 7342517713933501487L;
		private String elemName;
		private String classToLoad;
		private String description;
		private String classTree;
		private COBType type;
		/**
		 * Separate from the list in COBClassInfo: values added here belong to this element name
		 * only, not to other names bound to the same class.
		 */
		private List<COBCfgValueBase<?>> cfgValues = new ArrayList<COBCfgValueBase<?>>();

		public COBElementInfo(String elemName, String classToLoad, String description) {
			super();
			this.elemName = elemName;
			this.classToLoad = classToLoad;
			this.description = description;
		}

		public COBElementInfo(COBType type, String elemName, String classToLoad, String description, String classTree) {
			super();
			this.type = type;
			this.elemName = elemName;
			this.classToLoad = classToLoad;
			this.description = description;
		}

		public List<COBCfgValueBase<?>> cfgValues() {
			return cfgValues;
		}
		public List<COBCfgValueBase<?>> addCfgValues(COBCfgValueBase<?> cfgValue) {
			if(!this.cfgValues.contains(cfgValue)) {
				this.cfgValues.add(cfgValue);
			}
			if(this.cfgValues.size()>100) {
				System.err.println("cfgValues size of :"+this.toString()+", increased to :"+this.cfgValues.size());
				new Exception("cfgValues size of :"+this.toString()+", increased to :"+this.cfgValues.size()+" - do NOT create cfgValues dynamically - "+cfgValue).printStackTrace();
			}
			return cfgValues;
		}

		public String classToLoad() {
			return classToLoad;
		}

		public String description() {
			return description;
		}

		public String elemName() {
			return elemName;
		}

		public void cobType(COBType type) {
			this.type = type;
		}

		public COBType cobType() {
			return type;
		}

		@Override
		public String toString() {
			// Requires that this info was registered through addClassDef, since only then does its
			// class have the classesMap entry that supplies the chain and element list printed
			// here.
			COBClassInfo info = COBClassModel.this.classInfo(this.classToLoad);
			return "COBElement <" + this.elemName + "> of type '" + this.type + "' with class [" + classToLoad()
					+ "] extended from:" + info.classTree() + ", elements :" + info.elements();
		}

	}

	/**
	 * Used as a set of class names: the values put are always null and only containsKey is read.
	 */
	private Map<String, COBElementInfo> prioInitClasses = new HashMap<String, COBElementInfo>();

	/**
	 * Every built-in name is flagged as a base class, so each also lands in baseModelClasses.
	 * Several names share one class, such as the six bound to CI, and only the first of them
	 * builds that class's superclass chain.
	 */
	protected COBClassModel() {
		this.addClassDef("CodeObject", com.lanbelor.codesystem.model.COB.class, "Base class of all other COBs - cannot be used within the CS.xml", true); // Class base Impl
		this.addClassDef("Language", com.lanbelor.codesystem.model.Language.class, 
				"The Language COB is extended from the CodeList and using the onDemand = true property to handle language specific CodeLists. If the CS is loaded with a specific language, specific language CodeLists are loaded and the display attribute of the COBs in the CS is set to the correct language. A complete new instance of the full CS is loaded for each language and unloaded onDemand if not used for a configurable time. Per default all keys of the CS will be translated using a flat language list - e.g LANG_EN for EN. This behaviour can be changed using the langRef property in the COB that should be translated.", true); // CodeList Impl
		this.addClassDef("Item", com.lanbelor.codesystem.model.CI.class, "Item is equivalent to CodeItem", true); // CodeItem Impl
		this.addClassDef("COBDictionary", com.lanbelor.codesystem.model.CL.class, "knowledge base COB - a code list holding information about the COB elements and classes", true); // COBDictionary Impl
		this.addClassDef("COBClass", com.lanbelor.codesystem.model.CI.class, "knowledge base COB - includes information about one COB element", true); // COBClass Impl
		this.addClassDef("COBElement", com.lanbelor.codesystem.model.CI.class, "knowledge base COB - includes information about one COB element", true); // COBElement Impl
		this.addClassDef("COBLink", com.lanbelor.codesystem.model.CI.class, "knowledge base COB - includes information about linkage from this element to configValues", true); // COBLink Impl
		this.addClassDef("CodeItem", com.lanbelor.codesystem.model.CI.class, 
				"The CodeItem (CI) is a parent COB wide indexed COB and can only exists once in a COB with the same key. The key attribute is used to uniquely identify the CodeItem within its parent COB. Therefore the CodeItem is only indexed in its parent COB and also only available there using the key attribute. In contrast to the CodeList a CodeItem can exist with the same key in different parent COB within the same CS.", true); // CodeItem Impl
		this.addClassDef("Properties", com.lanbelor.codesystem.model.CI.class, "Properties is equivalent to CodeItem", true); // CodeItem Impl
		this.addClassDef("List", com.lanbelor.codesystem.model.CL.class, "List is equivalent to CodeList", true); 		// List equivalent to CodeList
		this.addClassDef("CodeList", com.lanbelor.codesystem.model.CL.class, 
				"The CodeList (CL) is an code system wide indexed COB and can only exists once in a CS with the same key. The key attribute is used to uniquely identify the CodeList. Regardless where the CodeList is added within the CS/XML structure it is indexed CS wide on the root level of the CS but it will still be present at the correct point (parent child relation) in the CS. The CodeList also supports on demand load and unload for big redundant CodeLists within one CS - examples are language CodeLists", true); // CodeList Impl
		this.addClassDef("CodeProperty", com.lanbelor.codesystem.model.CP.class, 
				"The CodeProperty (CP) is a not indexed COB class that can exists multiple times with the same or without key within one parent COB. The CodeProperty is not indexed within the parent COB but can still be filtered for a list of CPs or even unique CPs using the COB filter methods. A typical use case for CPs is to have a list of ordered COBs where no index for each individual COB is needed e.g a list of values to be validated.", true); // CodeProperty Impl
		this.addClassDef("Property", com.lanbelor.codesystem.model.CP.class, "Property is equivalent to CodeProperty", true); // CodeProperty Impl
		this.addClassDef("SpiritCodeSystem", com.lanbelor.codesystem.model.CS.class, 
				"The CodeSystem (CS) is extended from the CodeList and can only exists once in a model. All other COBs of the CS will be added into the designated place/hierarchy of the CS. A CodeSystem COB can only be used as root node in any CS.xml. If different CodeSystem COBs are used in different files of the same CS all subsequent COBs of CodeSystems will be added to the first instantiated CodeSystem of the CS. Also if not implemented as singleton a CodeSystem will result up in a single instance within a CS.", true); // CodeSystem Impl
		
		// Registered by class name string, so the class is not loaded and no superclass chain is
		// built. Its type comes from the constructor argument and is copied to the class entry by
		// elementInfoCreate.
		this.addClassDef(new COBElementInfo(COBType.CodeItem, "Inherit", "com.lanbelor.cs.model.ext.Inherit", 
				"The Inherit COB can be used to inherit other CS or parts of other CS. The inherit COB will be read and processed before any other COB is created. The watchFile attribute can be used to watch the inherited CS for reload triggers - this will also reload the CS inheriting the watched CS.", "com.lanbelor.codesystem.model.CI,com.lanbelor.codesystem.model.COB,java.lang.Object"), 
				true); // Extension Inherit
		this.addClassDef("Link", com.lanbelor.codesystem.model.Link.class, 
				"The Link is a placeholder in the CS.xml for a specific instance linked to this place within the CS while the CS is loaded. A Link does NOT create a new instance of the linked COB but does reuse the exact linked instance. A link exists as COB and also as attribute 'link' that points to the instance that should be linked to this point of the CS. If the Link does not use a key attribute the linked COB is indexed in the parent of the Link with the key of the linked COB. If a key attribute is used the linked COB is indexed with the provided key attribute. The 'linkChilds' attribute is not only using one specific COB element but all child COBs of the given COB element path.", true); // Link Impl
		
		
		// Added only to the base model map, so these names resolve under
		// BASE_MODEL_ONLY_INSTANTIATION but throw COBModelClassNotFound under the default
		// strategy.
		baseModelClasses.put("ValueSet", new COBElementInfo("ValueSet", com.lanbelor.codesystem.model.CI.class.getName(), ""));
		baseModelClasses.put("SchemeSet", new COBElementInfo("SchemeSet", com.lanbelor.codesystem.model.CL.class.getName(), ""));

	}
	
	/**
	 * Puts the info passed in, not the one already registered, into the base model map, even when
	 * the name was registered earlier with the same class.
	 */
	private void addClassDef(COBElementInfo info, boolean isBaseCOBModelClass) {
		this.addClassDef(info);
		if(isBaseCOBModelClass) {
			baseModelClasses.put(info.elemName(), info);
		}
	}

	/**
	 * A name already bound to a different class name throws IllegalArgumentException. A repeat
	 * with the same class keeps the first info and discards this one.
	 */
	public void addClassDef(COBElementInfo info) {
		synchronized (this) {

			COBElementInfo existing = this.get(info.elemName());
			if(existing != null && !existing.classToLoad().equals(info.classToLoad())) {
				throw new IllegalArgumentException("COB element with name '"+info.elemName()+"' already registered for class '"+existing+"', new class :"+info.classToLoad());
			}
			if(existing==null) {
				this.put(info.elemName(), info);
				this.elementInfoCreate(info);
			}
		}

	}

	/**
	 * The superclass walk runs only while the class's tree is empty, which means for the first
	 * name bound to that class. For example, Item is registered before CodeItem, so only the Item
	 * info gets its cobType set by the walk, while the shared class entry carries the type for
	 * both.
	 */
	public void addClassDef(String name, Class<?> c, String dsc) {
		synchronized (this) {
			COBElementInfo existing = this.get(name);
			if (existing != null && !existing.classToLoad().equals(c.getName())) {
				throw new IllegalArgumentException("COB element with name '" + name
						+ "' already registered for class '" + existing + "', new class :" + c);
			}

			if (existing == null) {
				COBElementInfo info = new COBElementInfo(name, c.getName(), dsc);
				this.put(name, info);
				this.elementInfoCreate(info);

				COBClassInfo cInfo = this.classInfo(c.getName());
				if (cInfo.classTree().size() == 0) {
					insertSuperClasses(c, info, cInfo);
				}
			}
		}
	}

	/**
	 * Works like the three argument form and also records the class name for isPrioInitClass. The
	 * flag has no effect when the name was already registered, even with the same class.
	 */
	public void addClassDef(String name, Class<?> c, boolean prioInitClass, String dsc) {
		synchronized (this) {
			COBElementInfo existing = this.get(name);
			if(existing != null && !existing.classToLoad().equals(c.getName())) {
				throw new IllegalArgumentException("COB element with name '"+name+"' already registered for class '"+existing+"', new class :"+c);
			}
			if(existing==null) {
				COBElementInfo info = new COBElementInfo(name, c.getName(), dsc);
				this.put(name, info);
				this.elementInfoCreate(info);

				COBClassInfo cInfo = this.classInfo(c.getName());
				if(cInfo.classTree().size()==0) {
					insertSuperClasses(c, info, cInfo);
				}
				if(prioInitClass) {
					prioInitClasses.put(c.getName(), null);
				}
			}
		}
	}

	/**
	 * Reads the name back through classForElementName with the default strategy. The info stored
	 * in the base model map is therefore the one held in the name map, which may come from an
	 * earlier registration with the same class.
	 */
	private void addClassDef(String name, java.lang.Class<?> c, String dsc, boolean isBaseClass) {
		this.addClassDef(name, c, dsc);
		if(isBaseClass) {
			try {
				baseModelClasses.put(name, this.classForElementName(name, true,
						COBClassModelLoaderPolicy.COBClassModelLoadStrategy.IMPL_CLASS_INSTANTIATION));
			} catch (COBModelClassNotFound e) {
				throw new RuntimeException(e); // should not happen at this point!
			}
		}
	}

	/**
	 * Takes the class only by name, so nothing is loaded. No superclass chain is built and no type
	 * is set, leaving classTree() empty and type() null unless another registration fills them.
	 */
	public void addClassDef(String name, String c, String dsc) {
		synchronized (this) {
			COBElementInfo existing = this.get(name);
			if(existing != null && !existing.classToLoad().equals(c)) {
				throw new IllegalArgumentException("COB element with name '"+name+"' already registered for class '"+existing+"', new class :"+c);
			}
			if(existing==null) {

				COBElementInfo info = new COBElementInfo(name, c, dsc);
				this.put(name, info);
				this.elementInfoCreate(info);
			}
		}
	}

	public COBElementInfo elementInfo(String name) {
		return this.get(name);
	}

	/**
	 * Creates the class entry on first use and appends the element name once. The class type is
	 * taken from the first element that brings a non-null type, and later types are ignored.
	 */
	private void elementInfoCreate(COBElementInfo infoE) {
		COBClassInfo info = classesMap.get(infoE.classToLoad());
		if (info == null) {
			info = new COBClassInfo();
			classesMap.put(infoE.classToLoad(), info);
		}
		if (!info.elements().contains(infoE.elemName())) {
			info.elements().add(infoE.elemName());
		}
		if (infoE.cobType() != null && info.type() == null) {
			info.type = infoE.cobType();
		}
	}

	public COBClassInfo classInfo(String c) {
		return classesMap.get(c);
	}

	/**
	 * A null strategy behaves like IMPL_CLASS_INSTANTIATION and searches the full name map.
	 * BASE_MODEL_ONLY_INSTANTIATION searches only the base model map and falls back to the
	 * CodeProperty entry, so an unknown name such as Foo still resolves to the CP class. Any other
	 * strategy throws. With allowCOB false, a name bound to COB itself, such as CodeObject, is
	 * refused.
	 */
	public COBElementInfo classForElementName(String name, boolean allowCOB, COBClassModelLoaderPolicy.COBClassModelLoadStrategy strategy)
			throws COBModelClassNotFound {

		COBElementInfo found;
		if (strategy==null || strategy.equals(COBClassModelLoaderPolicy.COBClassModelLoadStrategy.IMPL_CLASS_INSTANTIATION)) { // fast check first - try default pattern
			found = this.get(name);
		} else { // read based on given strategy (default strategy overwritten)
			if (strategy.equals(COBClassModelLoaderPolicy.COBClassModelLoadStrategy.BASE_MODEL_ONLY_INSTANTIATION)) {
				found = baseModelClasses.get(name);
				if (found == null) { // fallback to CodeProperty
					found = this.get("CodeProperty");
				}
			} else {
				throw new COBModelClassNotFound("unknown COBClassModelLoadStrategy :" + strategy);
			}
		}

		if (found == null) {
			throw new COBModelClassNotFound("COBClassModel - no full class name found for name '" + name
					+ "' - element not registered in COBClassModel - call 'COBClassModel.instance().addClassDef(...' in your CS impl");
		}
		if (!allowCOB && found.classToLoad().equals(COB.class.getName())) {
			throw new COBModelClassNotFound(
					"COBClassModel - COB and CodeObject is abstract and cannot be used in the CS.xml");
		}
		return found;
	}

	public static COBClassModel instance() {
		return instance;
	}

	/**
	 * Matches the exact runtime class name, so a subclass of a registered class is not matched;
	 * obj must not be null.
	 */
	public boolean isPrioInitClass(Object obj) {
		return prioInitClasses.containsKey(obj.getClass().getName());
	}

	/**
	 * Recurses up getSuperclass and appends each superclass name, so the chain ends with
	 * java.lang.Object and stays empty for Object itself or an interface. The first of CI, CS, CL
	 * or CP met on the way, starting with c, sets the type on both infos, because later steps skip
	 * once info has a type. For example, a class extending CL gets CodeList at the step where c is
	 * CL.
	 */
	public void insertSuperClasses(java.lang.Class<?> c, COBElementInfo info, COBClassInfo cInfo) {
		Class<?> superClass = c.getSuperclass();
		if (superClass != null) {
			cInfo.classTree().add(superClass.getName());
			if (info.cobType() == null) {
				if (c.equals(com.lanbelor.codesystem.model.CI.class)) {
					info.type = COBType.CodeItem;
					cInfo.type = info.cobType();
				} else if (c.equals(com.lanbelor.codesystem.model.CS.class)) {
					info.type = COBType.CodeSystem;
					cInfo.type = info.cobType();
				} else if (c.equals(com.lanbelor.codesystem.model.CL.class)) {
					info.type = COBType.CodeList;
					cInfo.type = info.cobType();
				} else if (c.equals(com.lanbelor.codesystem.model.CP.class)) {
					info.type = COBType.CodeProperty;
					cInfo.type = info.cobType();
				}
			}
			insertSuperClasses(superClass, info, cInfo);
		}
	}

	/**
	 * Puts the delimiter between elements but not after the last, so a, b, c with ";" gives
	 * "a;b;c". A null or empty list gives an empty string, and a null delimiter means a comma.
	 */
	public static String list2Str(List array, String delimiter) {
		if(array==null) return "";
		if(delimiter==null) {
			delimiter=",";
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < array.size(); i++) {
			if (i < array.size()-1) {
				buffer.append(array.get(i) + delimiter);
			} else {
				buffer.append(array.get(i));
			}
		}
		return buffer.toString();
	}
}
