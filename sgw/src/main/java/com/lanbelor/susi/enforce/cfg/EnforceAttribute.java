package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.susi.core.resolver.SusiValuesResolver;

/** an attribute of the XACML request whose value the values resolver reads from the resource object of the enforcement */
public class EnforceAttribute extends EnforceAttributeBase<SusiValuesResolver> {

   private static final long serialVersionUID = 1L;
}
