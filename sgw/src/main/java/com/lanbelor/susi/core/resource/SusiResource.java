package com.lanbelor.susi.core.resource;

/** a configured resource */
public interface SusiResource {

	boolean active();

	String buildCfgHierarchyInfo();
}
