package com.lanbelor.codesystem.access;

/**
 * Code object indexed by its key within its parent.
 */
public interface CodeItem extends CodeObject {
}
