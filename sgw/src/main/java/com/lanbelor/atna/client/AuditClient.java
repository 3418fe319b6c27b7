package com.lanbelor.atna.client;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

/**
 * Sends audits to the audit repository configured for it in the "audits" code system.
 */
public interface AuditClient extends CodeObject {

	/** serializes the audit (its configured serializer) and sends it to the audit repository */
	public void send(Audit audit, STL stl) throws SException;
}
