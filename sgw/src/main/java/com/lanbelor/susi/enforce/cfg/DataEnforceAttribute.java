package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.susi.core.resolver.SusiValuesResolver;

/** an attribute of the XACML request whose value the values resolver reads from the transaction data */
public class DataEnforceAttribute extends EnforceAttributeBase<SusiValuesResolver> {

   private static final long serialVersionUID = 1L;
}
