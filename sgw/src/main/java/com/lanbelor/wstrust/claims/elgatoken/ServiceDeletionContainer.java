package com.lanbelor.wstrust.claims.elgatoken;

/**
 * Holds one ServiceDeletion entry of an {@link ElgaTokenContainer}.
 */
public class ServiceDeletionContainer
{
}
