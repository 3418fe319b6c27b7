package com.lanbelor.susi.enforce.cfg;

/** an attribute of the XACML request that takes all values of its values resolver (a list) */
public abstract class EnforceAttributeListBase<T> extends EnforceAttributeBase<T> {

   private static final long serialVersionUID = 1L;
}
