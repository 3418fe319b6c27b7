package com.lanbelor.security.soap.wsse11.saml.processor.validation;

/**
 * Marks the validators of the parts of a SAML object (their validate methods differ).
 */
public interface BaseSAMLObjectValidator {
}
