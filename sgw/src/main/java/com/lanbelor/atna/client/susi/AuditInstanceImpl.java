/*
 * Turns one configured Audit element into audit messages. afterInitCS reads the serializer, the
 * missing-value behavior and the encoding once. Each create call then sorts the element's children
 * by type into fresh lists and wraps them, together with a new event identification, in an
 * AuditImpl. If afterInitCS has not run, create uses the field defaults.
 */
package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.AuditClientImpl;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.objects.AuditEventIdentificationImpl;
import com.lanbelor.atna.client.objects.AuditImpl;
import com.lanbelor.audit.client.AuditActiveParticipant;
import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditSourceIdentification;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.CI;
import com.lanbelor.exception.SException;
import com.lanbelor.translog.log.msg.STL;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**<pre>
 * element "Audit" of the "audits" code system: one configured audit message.
 * attributes: key, serializer (AuditBase.AuditSerializers, IHE_XML), valueNotFound (ERROR|NOTICE|IGNORE, ERROR),
 * encoding (UTF-8)
 * children: EventIdentification, ActiveParticipant*, AuditSourceIdentification*, ParticipantObjectIdentification*,
 * Resource* (A2R2 AuditEventData)
 * values may hold "{ADM_...}" placeholders, resolved when the audit is serialized.
 * </pre>
 */
public class AuditInstanceImpl extends CI implements AuditInstance {

	private static final long serialVersionUID = 1L;

	private AuditBase.AuditSerializers serializer = AuditBase.AuditSerializers.IHE_XML;
	/**
	 * These defaults double as the fallback values passed to getAttrVal in afterInitCS.
	 */
	private AuditClientImpl.AuditResolverValueNotFound valueNotFound = AuditClientImpl.AuditResolverValueNotFound.ERROR;
	private String encoding = "UTF-8";

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		// valueOf matches the configured name exactly, so a misspelt or lower-case value throws an
		// IllegalArgumentException instead of falling back to the default.
		serializer = AuditBase.AuditSerializers.valueOf(getAttrVal("serializer", serializer.name()));
		valueNotFound = AuditClientImpl.AuditResolverValueNotFound.valueOf(getAttrVal("valueNotFound", valueNotFound.name()));
		encoding = getAttrVal("encoding", encoding);
	}

	@Override
	public Audit create(STL stl) throws SException {
		// Stays null when there is no EventIdentification child, and that null is passed on to the
		// AuditImpl.
		AuditEventIdentificationImpl event = null;
		List<AuditSourceIdentification> sources = new ArrayList<AuditSourceIdentification>();
		List<AuditActiveParticipant> participants = new ArrayList<AuditActiveParticipant>();
		List<AuditParticipantObjectIdentification> objects = new ArrayList<AuditParticipantObjectIdentification>();
		List<AuditResource> resources = new ArrayList<AuditResource>();
		if (getChilds() != null) {
			for (CodeObject child : getChilds()) {
				// Checked first, and the last match is kept: with two EventIdentification
				// children, the second overwrites the first. The event time is taken here on each
				// create call, so every message gets its own timestamp.
				if (child instanceof AuditEventIdentificationCfg) {
					event = ((AuditEventIdentificationCfg) child).create(new Date());
				} else if (child instanceof AuditSourceIdentification) {
					sources.add((AuditSourceIdentification) child);
				} else if (child instanceof AuditActiveParticipant) {
					participants.add((AuditActiveParticipant) child);
				} else if (child instanceof AuditParticipantObjectIdentification) {
					objects.add((AuditParticipantObjectIdentification) child);
				} else if (child instanceof AuditResource) {
					resources.add((AuditResource) child);
				}
			}
		}
		// buildCfgHierarchyInfo becomes the message's configPath, which appears in error and debug
		// texts.
		return new AuditImpl(serializer, valueNotFound, buildCfgHierarchyInfo(), encoding, event, sources, participants, objects, resources);
	}
}
