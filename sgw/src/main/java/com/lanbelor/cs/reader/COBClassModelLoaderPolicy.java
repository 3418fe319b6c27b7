package com.lanbelor.cs.reader;

import java.io.Serializable;

/**
 * include, link and reference failures and impl class instantiations can be ignored with this object
 */
public class COBClassModelLoaderPolicy implements Serializable {
	private static final long serialVersionUID = -4924739975298212706L;

	/**
	 * strategies for loading class models
	 */
	public enum COBClassModelLoadStrategy {
		/**load repository with Impl classes*/
		IMPL_CLASS_INSTANTIATION,
		/**load repository only with generic elements and Lists eg. CI, CP, CL, CS*/
		BASE_MODEL_ONLY_INSTANTIATION,
		/**load as knowledge base*/
		KNOWLEDGE_BASE_INSTANTIATION
	}

	/**
	 * All settings are final and fixed at construction.
	 */
	final COBClassModelLoadStrategy loadStrategy;
	final boolean allowLoadClassFile;
	final boolean ignoreFailedLinks;
	final boolean ignoreFailedIncludes;
	final boolean ignoreFailedCOBRef;

	/**
	 * use default settings for loader: loadStrategy = IMPL_CLASS_INSTANTIATION, loadClassFiles=true,
	 * ignoreLinkFailures = false
	 */
	public COBClassModelLoaderPolicy() {
		// Defaults: class files allowed, no failure ignored, impl class instantiation.
		this(true, false, false, false, COBClassModelLoadStrategy.IMPL_CLASS_INSTANTIATION);
	}

	/**
	 * The parameter order differs from the field order. The four booleans are positional and
	 * easily swapped.
	 */
	public COBClassModelLoaderPolicy(boolean allowLoadClassFile, boolean ignoreFailedLinks,
			boolean ignoreFailedIncludes, boolean ignoreFailedCOBRef, COBClassModelLoadStrategy loadStrategy) {
		super();
		this.allowLoadClassFile = allowLoadClassFile;
		this.ignoreFailedIncludes = ignoreFailedIncludes;
		this.loadStrategy = loadStrategy;
		this.ignoreFailedLinks = ignoreFailedLinks;
		this.ignoreFailedCOBRef = ignoreFailedCOBRef;

	}

	public boolean ignoreFailedCOBRef() {
		return ignoreFailedCOBRef;
	}

	public boolean ignoreFailedIncludes() {
		return ignoreFailedIncludes;
	}

	public boolean ignoreFailedLinks() {
		return ignoreFailedLinks;
	}

	public COBClassModelLoadStrategy loadStrategy() {
		return loadStrategy;
	}

	public boolean allowLoadClassFile() {
		return allowLoadClassFile;
	}
}
