package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditInstanceBase;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

/**
 * A configured audit ("Audit" element of the "audits" code system).
 */
public interface AuditInstance extends AuditInstanceBase {

	/** a new audit message of this configuration, event time = now */
	public Audit create(STL stl) throws SException;
}
