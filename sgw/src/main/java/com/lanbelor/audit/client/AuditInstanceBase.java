package com.lanbelor.audit.client;

import com.lanbelor.codesystem.access.CodeObject;

/**
 * A configured audit in the "audits" code system.
 */
public interface AuditInstanceBase extends CodeObject {
}
