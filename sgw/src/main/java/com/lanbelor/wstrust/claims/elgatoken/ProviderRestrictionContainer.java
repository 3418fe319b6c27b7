package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one ProviderRestriction entry of an {@link ElgaTokenContainer}.
 */
public class ProviderRestrictionContainer
{
}
