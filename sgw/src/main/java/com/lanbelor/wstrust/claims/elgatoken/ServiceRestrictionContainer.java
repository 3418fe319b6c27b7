package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one ServiceRestriction entry of an {@link ElgaTokenContainer}.
 */
public class ServiceRestrictionContainer
{
}
