/*
 * Holds one audit message built by AuditInstanceImpl.create. The configured parts arrive through
 * the constructor and are kept as given, while the data map and resolver list start empty and
 * belong to this instance alone. The serializer reads everything back through the accessors. The
 * audit user fills dataMap() and valuesResolver() before sending, because placeholders are
 * resolved only at serialization.
 */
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An audit message: the configured parts (shared, read only) plus its own event identification, data map and
 * resolvers.
 */
public class AuditImpl implements Audit {

	/**
	 * Null from construction; with null, the Audit contract leaves the choice of serializer to
	 * serializer().
	 */
	private AuditSerializer usedSerializerImpl = null;
	private final AuditBase.AuditSerializers serializer;
	private final AuditClientImpl.AuditResolverValueNotFound valueNotFound;
	private final String configPath;
	private final String bufferEncoding;
	private final AuditEventIdentification eventIdentification;
	private final List<AuditSourceIdentification> sourceIdentifications;
	private final List<AuditActiveParticipant> activeParticipants;
	private final List<AuditParticipantObjectIdentification> participantObjects;
	private final List<AuditResource> resources;
	/**
	 * Created per instance and handed out by reference, so the entries the caller puts in are the
	 * ones the serializer later reads.
	 */
	private final Map<String, Object> dataMap = new HashMap<String, Object>();
	/**
	 * Starts empty; callers add resolvers through the returned reference, since this class has no
	 * method for adding them.
	 */
	private final List<KeyValuesResolver> valuesResolver = new ArrayList<KeyValuesResolver>();

	/**
	 * Stores every argument by reference, without copying or null checks. AuditInstanceImpl.create
	 * passes fresh lists on each call whose elements are the shared configuration objects. The
	 * lists therefore belong to this message while their elements are shared with the
	 * configuration.
	 */
	public AuditImpl(
		AuditBase.AuditSerializers serializer
	,	AuditClientImpl.AuditResolverValueNotFound valueNotFound
	,	String configPath
	,	String bufferEncoding
	,	AuditEventIdentification eventIdentification
	,	List<AuditSourceIdentification> sourceIdentifications
	,	List<AuditActiveParticipant> activeParticipants
	,	List<AuditParticipantObjectIdentification> participantObjects
	,	List<AuditResource> resources
	) {
		this.serializer = serializer;
		this.valueNotFound = valueNotFound;
		this.configPath = configPath;
		this.bufferEncoding = bufferEncoding;
		this.eventIdentification = eventIdentification;
		this.sourceIdentifications = sourceIdentifications;
		this.activeParticipants = activeParticipants;
		this.participantObjects = participantObjects;
		this.resources = resources;
	}

	@Override
	public AuditSerializer usedSerializerImpl() {
		return usedSerializerImpl;
	}

	@Override
	public AuditBase.AuditSerializers serializer() {
		return serializer;
	}

	@Override
	public AuditClientImpl.AuditResolverValueNotFound valueNotFoundBehavior() {
		return valueNotFound;
	}

	@Override
	public Map<String, Object> dataMap() {
		// The live map, not a copy, so entries the caller puts in are visible to the serializer.
		return dataMap;
	}

	@Override
	public List<KeyValuesResolver> valuesResolver() {
		return valuesResolver;
	}

	@Override
	public String configPath() {
		return configPath;
	}

	@Override
	public AuditEventIdentification getEventIdentification() {
		return eventIdentification;
	}

	@Override
	public List<AuditSourceIdentification> getSourceIdentifications() {
		return sourceIdentifications;
	}

	@Override
	public List<AuditActiveParticipant> getActiveParticipants() {
		return activeParticipants;
	}

	@Override
	public List<AuditParticipantObjectIdentification> getParticipantObjectIndentifications() {
		return participantObjects;
	}

	@Override
	public List<AuditResource> resources() {
		return resources;
	}

	@Override
	public String bufferEncoding() {
		return bufferEncoding;
	}
}
