package com.lanbelor.atna.client.objects;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.atna.client.AuditClientImpl;
import com.lanbelor.atna.client.serializer.AuditSerializer;
import com.lanbelor.audit.client.AuditActiveParticipant;
import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.audit.client.AuditEventIdentification;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditResource;
import com.lanbelor.audit.client.AuditSourceIdentification;

import java.util.List;
import java.util.Map;

/**
 * One audit message created from a configured audit (AuditInstance.create). Configured values may hold
 * "{ADM_...}" placeholders; the serializer resolves them from {@link #valuesResolver()} and {@link #dataMap()},
 * which the audit user fills before the audit is sent.
 */
public interface Audit extends AuditBase {

	/** a serializer set by the audit user, or null: then {@link #serializer()} decides */
	public AuditSerializer usedSerializerImpl();

	public AuditBase.AuditSerializers serializer();

	public AuditClientImpl.AuditResolverValueNotFound valueNotFoundBehavior();

	/** values for the "{ADM_...}" placeholders, key without the braces (e.g. "ADM_PAT") */
	public Map<String, Object> dataMap();

	/** resolvers asked (in order) for the "{ADM_...}" placeholders before the data map */
	public List<KeyValuesResolver> valuesResolver();

	/** configuration path of the audit (for messages) */
	public String configPath();

	public AuditEventIdentification getEventIdentification();

	public List<AuditSourceIdentification> getSourceIdentifications();

	public List<AuditActiveParticipant> getActiveParticipants();

	public List<AuditParticipantObjectIdentification> getParticipantObjectIndentifications();

	/** A2R2 AuditEventData resources */
	public List<AuditResource> resources();

	/** encoding of the serialized audit */
	public String bufferEncoding();
}
