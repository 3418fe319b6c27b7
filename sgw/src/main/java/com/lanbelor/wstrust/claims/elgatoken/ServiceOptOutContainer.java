package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one ServiceOptOut entry of an {@link ElgaTokenContainer}.
 */
public class ServiceOptOutContainer
{
}
