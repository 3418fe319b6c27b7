/*
 * Keeps a process-wide registry of named code system definitions, each pairing a name with the
 * name of its implementation class. Every call to the two argument constructor, including those
 * for the static constants, puts the new instance into the static map under its name. valueOf
 * reads that map and creates and registers a definition with the default CS class when the name is
 * unknown.
 */
package com.lanbelor.codesystem.define;

import com.lanbelor.codesystem.exception.CodeSystemException;

import java.io.Serializable;
import java.util.HashMap;

public class CodeSystemDef implements Serializable {

	private static final long serialVersionUID = 4549890598068154032L;
	/**
	 * Declared before the constants because static initializers run in textual order, and the
	 * constants' constructors put into this map.
	 */
	private static HashMap<String, CodeSystemDef> map = new HashMap<String, CodeSystemDef>();

	public final static CodeSystemDef ErrorCodes = new CodeSystemDef("ErrorCodes",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef A2R2Codes = new CodeSystemDef("A2R2Codes",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	/**
	 * Lookup is by the string name, not the field name, so this constant is found as "audits" and
	 * SpiritACS as "ACS".
	 */
	public final static CodeSystemDef Audits = new CodeSystemDef("audits",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef XdsCodes = new CodeSystemDef("XdsCodes",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef Base = new CodeSystemDef("Base",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef CDA = new CodeSystemDef("CDA",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef Config = new CodeSystemDef("Config", "com.lanbelor.translog.log.cfg.STLConfig");
	public final static CodeSystemDef STL = new CodeSystemDef("STL", "com.lanbelor.translog.log.cfg.STLConfig");

	public final static CodeSystemDef UserOrgs = new CodeSystemDef("UserOrgs",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef GeoAdminUnits = new CodeSystemDef("GeoAdminUnits",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef PatientDemographics = new CodeSystemDef("PatientDemographics",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef UserManagement = new CodeSystemDef("UserManagement",
			"com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef XDW = new CodeSystemDef("XDW", "com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");
	
	public final static CodeSystemDef PAP = new CodeSystemDef("PAP", "com.lanbelor.valueset.model.impl.SchemeSetSystemImpl");

	public final static CodeSystemDef AdminTasks = new CodeSystemDef("AdminTasks", "com.lanbelor.sadmin.srv.tasks.TaskSystem");
	
	public final static CodeSystemDef SpiritACS = new CodeSystemDef("ACS", "com.lanbelor.susi.core.SusiCfgImpl");
	
	public final static CodeSystemDef LIC = new CodeSystemDef("LIC", "com.lanbelor.susi.core.SusiCfgImpl");

	public final static CodeSystemDef CS_Example = new CodeSystemDef("CS_Example", null);
	
	/**
	 * Does not register the instance and leaves both fields null. The same holds after
	 * deserialization, since the static map is not serialized and this class's constructors are
	 * not run.
	 */
	public CodeSystemDef() {	}

	private String implClass;
	private String name;

	/**
	 * A later definition with the same name replaces the earlier one in the map, so valueOf then
	 * returns the newest.
	 */
	public CodeSystemDef(String name, String implClass) {
		super();
		if (implClass == null) {
			this.implClass = com.lanbelor.codesystem.model.CS.class.getName(); // default
		} else {
			this.implClass = implClass;
		}
		this.name = name;
		synchronized (CodeSystemDef.class) {
			map.put(name, this);
		}
	}

	public String getImplClass() {
		return implClass;
	}

	public void setImplClass(String implClass) {
		this.implClass = implClass;
	}

	public String name() {
		return this.name;
	}

	/**
	 * Never returns null: an unknown name yields a new definition with the default CS class, which
	 * registers itself, so later calls return that same instance.
	 */
	public static synchronized CodeSystemDef valueOf(String name) throws CodeSystemException {

		CodeSystemDef cs = map.get(name);
		if (cs == null) {
			return new CodeSystemDef(name, null);
		}
		return cs;
	}

	@Override
	public String toString() {
		// For example, "STL/com.lanbelor.translog.log.cfg.STLConfig".
		return this.name + "/" + this.implClass;
	}
}
