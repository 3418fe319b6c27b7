package com.lanbelor.atna.client;

import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.susi.AuditInstance;
import com.lanbelor.atna.client.susi.COBClassModelAuditClient;
import com.lanbelor.audit.client.AuditAccess;
import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.audit.client.AuditInstanceBase;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoATNA;
import com.lanbelor.generalpurpose.stl.STLGenUtils;
import com.lanbelor.translog.log.msg.STL;

/**
 * Static entry points look up code objects in the "audits" code system. The instance methods adapt
 * them to the AuditAccess interface.
 */
public class AuditFac implements AuditAccess {

	static {
		// Runs once, when the class is first used, before any lookup below.
		COBClassModelAuditClient.init();
	}


	/**
	 * Looks up the audit for the given key in the "audits" code system.
	 *
	 * @param auditKey the key to look up
	 * @return the audit instance, or null if the entry is inactive
	 * @throws SException if the code system cannot be loaded
	 */
	public static AuditInstanceBase audit(
		AUDIT auditKey
	) throws SException {

    try {
      // A new CSAccess is built on every call, so lookups are not cached here.
      CSAccess access = new CSAccess("audits", null);
      CodeObject cob = access.cs().getCI(auditKey.name());
      if (cob == null || !cob.isActive()) {
				return null;
			}
			// The entry must be an AuditInstanceBase, otherwise the cast throws
			// ClassCastException.
			return (AuditInstanceBase)cob;
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoATNA.UnableToLoadAuditsCodeSystem, "audits", e);
		}
	}
	
	/**
	 * Looks up the audit for the given key in the "audits" code system.
	 * @param auditKeyStr the key in the code system to look up
	 * @return AuditInstance, or null if the entry is inactive
	 * @throws SException on failure
	 */
	public static AuditInstance audit(
			String auditKeyStr
	) throws SException {

	    try {
	      CSAccess access = new CSAccess("audits", null);
	      CodeObject cob = access.cs().getCI(auditKeyStr);
	      if (cob == null || !cob.isActive()) {
				return null;
			}
			return (AuditInstance)cob;
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoATNA.UnableToLoadAuditsCodeSystem, "audits", e);
		}
	}

	/**
	 * Creates a new Audit from the configured audit instance.
	 *
	 * @param auditKey
	 * @param stl
	 *
	 * @return Audit, or null if the audit is inactive
	 *
	 * @throws SException
	 *
	 */
	public static Audit create (
		AUDIT auditKey
	,	STL   stl
	) throws SException {
		// The enum constant's name is used as the code system key, so renaming a constant changes
		// which entry is found.
		return AuditFac.create(auditKey.name(), stl);
	}

	/**
	 * Creates a new Audit from the configured audit instance.
	 *
	 * @param auditKey
	 * @param stl
	 *
	 * @return Audit, or null if the audit is inactive
	 *
	 * @throws SException
	 */
	public static Audit create (
		String auditKey
	,	STL    stl
	) throws SException {
		AuditInstance auditInstance = AuditFac.audit(auditKey);
		// An inactive entry yields null rather than an exception, so callers must check the
		// result.
		if (auditInstance != null) return auditInstance.create(stl);
		return null;
	}

	/**
	 * Looks up the audit client for the given key in the "audits" code system.
	 *
	 * @param auditClientKey the key to look up
	 * @return the audit client
	 * @throws SException if the audit client cannot be loaded
	 */
	public static AuditClient client(
		String auditClientKey
	) throws SException {

		try {
  		CSAccess access = new CSAccess("audits", null);
			// Unlike audit(), no active check is made; the entry is fetched with getCINotNull.
			return (AuditClient)access.cs().getCINotNull(auditClientKey);
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoATNA.UnableToLoadAuditClient, "audits", e);
		}
	}

	/**
	 * Looks up the default audit client in the "audits" code system.
	 *
	 * @return the audit client
	 * @throws SException if the audit client cannot be loaded
	 */
	public static AuditClient client(
	) throws SException {

		try {
	  	CSAccess access = new CSAccess("audits", null);
			// The default client is stored under the fixed key "AuditClient".
			return (AuditClient)access.cs().getCINotNull("AuditClient");
		}
		catch (CodeSystemException e) {
			throw new SException(SExceptionInfoATNA.UnableToLoadAuditClient, "audits", e);
		}
	}

	public AuditBase createBase(
		AuditAccess.AUDIT identifier
	,	STLGenUtils       stlGenUtils
	) throws Exception {
		// The passed STLGenUtils must be an STL, otherwise the cast throws ClassCastException. The
		// result is null for an inactive audit.
		return create(identifier, (STL)stlGenUtils);
	}

	public AuditBase createBase(
		String      identifier
	,	STLGenUtils stlGenUtils
	) throws Exception {
		return create(identifier, (STL)stlGenUtils);
	}

}
