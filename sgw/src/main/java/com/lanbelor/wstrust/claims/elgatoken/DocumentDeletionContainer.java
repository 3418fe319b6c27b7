package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one DocumentDeletion entry of an {@link ElgaTokenContainer}.
 */
public class DocumentDeletionContainer
{
}
