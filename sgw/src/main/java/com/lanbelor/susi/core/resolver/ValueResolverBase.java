package com.lanbelor.susi.core.resolver;

import java.util.ArrayList;
import java.util.List;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CP;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * base of the value resolvers (configured as properties of handlers/resources):
 *  mandatory        true: checkMandatory fails for a missing value (default false)
 *  mappingResource  key of an object (resolved hierarchical) whose children map a value:
 *                   the child with key = value gives its attribute "value" (no such child: the value is kept)
 * </pre>
 */
public abstract class ValueResolverBase<T> extends CP implements SusiValuesResolver {

	private static final long serialVersionUID = 1L;

	private transient ValueMapping mapping;

	/** maps values through the children of a configured object */
	public static class ValueMapping {
		private final CodeObject resource;

		public ValueMapping(CodeObject resource) {
			this.resource = resource;
		}

		/** the configured object holding the mapping children */
		public CodeObject mappingResource() {
			return resource;
		}

		public String map(String value) {
			if (value == null || resource.getChilds() == null) return value;
			for (CodeObject c : resource.getChilds())
				if (value.equals(c.getKey())) return c.getAttrVal("value", value);
			return value;
		}
	}

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		String key = getAttrVal("mappingResource", null);
		if (key != null) {
			CodeObject res = resolveHierarchical(key);
			if (res == null)
				throw new CodeSystemException("mappingResource '" + key + "' not found hierarchical starting from :" + buildCfgHierarchyInfo());
			mapping = new ValueMapping(res);
		}
	}

	/** the configured mapping or null */
	public ValueMapping mappingResource() {
		return mapping;
	}

	/** the mapped value (unchanged without mapping) */
	public String mapValue(String value, STL stl) {
		if (mapping == null) return value;
		String mapped = mapping.map(value);
		if (stl.shouldLog().trace()) stl.trace(buildCfgHierarchyInfo() + " mapped '" + value + "' to '" + mapped + "'");
		return mapped;
	}

	/** the value; a missing value of a mandatory resolver is an SException */
	public String checkMandatory(String value) throws SException {
		if ((value == null || value.length() == 0) && getAttrValBool("mandatory", false))
			throw new SException(SExceptionInfo.UnableToResolveValue, "mandatory value is missing", buildCfgHierarchyInfo());
		return value;
	}

	/** default: the single value of resolveValue as list (empty if null) */
	@Override
	public List<String> resolveValueList(SusiTransactionData data, Object instanceMap, STL stl) throws SException {
		List<String> l = new ArrayList<String>();
		String v = resolveValue(data, instanceMap, stl);
		if (v != null) l.add(v);
		return l;
	}
}
