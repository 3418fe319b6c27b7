package com.lanbelor.susi.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemItemNotFoundException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.domain.Domains;

/**<pre>
 * lookups of a SUSI configuration object (returned by filter()):
 *  resolveHierarchical - by key or filter in the object and then its parents (see CodeObject.resolveHierarchical)
 *  resource            - a resolveHierarchical by key that may be mandatory
 *  findObject(s)       - children matching a filter
 * </pre>
 */
public class SusiCOBFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final CodeObject cob;

	public SusiCOBFilter(CodeObject cob) {
		this.cob = cob;
	}

	@SuppressWarnings("unchecked")
	public <T> T resolveHierarchical(String key) throws CodeSystemException {
		return (T) cob.resolveHierarchical(key);
	}

	@SuppressWarnings("unchecked")
	public <T> T resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException {
		return (T) cob.resolveHierarchical(filter);
	}

	/** like resolveHierarchical(key), none found is an error */
	public <T> T resolveHierarchicalNN(String key) throws CodeSystemException {
		return resolveHierarchicalNN(new String[] { key });
	}

	/** the object of the first key found, none found is an error */
	@SuppressWarnings("unchecked")
	public <T> T resolveHierarchicalNN(String[] keys) throws CodeSystemException {
		for (String key : keys) {
			CodeObject o = cob.resolveHierarchical(key);
			if (o != null) return (T) o;
		}
		throw new CodeSystemItemNotFoundException("none of " + java.util.Arrays.toString(keys) + " found hierarchical starting from :" + cob.buildCfgHierarchyInfo());
	}

	/** the resource with the given key (hierarchical), none found is an error */
	public <T> T resource(String key) throws CodeSystemException {
		return resource(key, true);
	}

	@SuppressWarnings("unchecked")
	public <T> T resource(String key, boolean mandatory) throws CodeSystemException {
		CodeObject o = cob.resolveHierarchical(key);
		if (o == null && mandatory)
			throw new CodeSystemItemNotFoundException("resource '" + key + "' not found hierarchical starting from :" + cob.buildCfgHierarchyInfo());
		return (T) o;
	}

	/** the web service endpoint with the given key (hierarchical) or null */
	public <T> T wsEndoint(String key) throws CodeSystemException {
		return resource(key, false);
	}

	/** the domain list with the given key (hierarchical) or null */
	public Domains resolveDomains(String key) throws CodeSystemException {
		return resource(key, false);
	}

	/** all children (and their descendants) matching the filter */
	public List<CodeObject> findObjects(COBIteratorFilter filter) throws CodeSystemException {
		List<CodeObject> result = new ArrayList<CodeObject>();
		cob.findObjects(filter, result, true);
		return result;
	}

	/**
	 * the child matching the filter or null
	 * @param recursive also the descendants of the children
	 * @param firstFound true: the first of several, false: several are an error
	 */
	public CodeObject findObject(COBIteratorFilter filter, boolean recursive, boolean firstFound) throws CodeSystemException {
		List<CodeObject> result = new ArrayList<CodeObject>();
		cob.findObjects(filter, result, recursive);
		if (result.isEmpty()) return null;
		if (result.size() > 1 && !firstFound)
			throw new CodeSystemException("found '" + result.size() + "' objects for " + filter + " in :" + cob.buildCfgHierarchyInfo() + ", expected one");
		return result.get(0);
	}

	/** the one child of the given class; several are an error, none an error if mandatory */
	@SuppressWarnings("unchecked")
	public <T> T singleChildObject(Class<T> c, boolean mandatory) throws CodeSystemException {
		CodeObject o = findObject(new COBIteratorFilterClass(c), false, false);
		if (o == null && mandatory)
			throw new CodeSystemItemNotFoundException("no child of class " + c.getName() + " in :" + cob.buildCfgHierarchyInfo());
		return (T) o;
	}
}
