package com.lanbelor.codesystem.access;

/**
 * Code object that is not indexed; it may repeat and may carry text content.
 */
public interface CodeProperty extends CodeObject {
}
