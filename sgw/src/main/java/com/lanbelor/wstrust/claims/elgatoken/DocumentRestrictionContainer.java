package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one DocumentRestriction entry of an {@link ElgaTokenContainer}.
 */
public class DocumentRestrictionContainer
{
}
