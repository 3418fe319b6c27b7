package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one SignedDocument entry of an {@link ElgaTokenContainer}.
 */
public class SignedDocumentContainer
{
}
