/*
 * Turns an Audit into bytes or writes it to a stream; the static serializer methods choose the
 * concrete subclass. The factory maps each AuditSerializers value to a subclass and copies in the
 * value-not-found policy. For the IHE and DCM variants it also attaches an IheDcmSpecializer
 * naming the code attribute. Subclasses call getDataMapValue to replace an {ADM_...} placeholder
 * in a configured value with a value from the audit's resolvers or data map. The policy decides
 * whether an unresolved placeholder throws or is logged.
 */
package com.lanbelor.atna.client.serializer;

import com.lanbelor.KeyValuesResolver;
import com.lanbelor.atna.client.AuditClientImpl;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditBase;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.translog.log.msg.STL;

import java.io.OutputStream;

public abstract class AuditSerializer {
	/**
	 * Flavour of the audit message produced by a serializer.
	 */
	public enum AuditSpecializer{
		IHE,
		DCM,
		SPIRIT}

	/**
	 * Defaults to ERROR, so a serializer built without the factory throws on unresolved
	 * placeholders.
	 */
	private AuditClientImpl.AuditResolverValueNotFound valueNotFound = AuditClientImpl.AuditResolverValueNotFound.ERROR;
	/**
	 * The factory leaves this null for the SPIRIT_XML serializer.
	 */
	private IheDcmSpecializer usedSpesializer;

	void valueNotFound(AuditClientImpl.AuditResolverValueNotFound valueNotFound) {
		this.valueNotFound = valueNotFound;
	}

	public abstract byte[] serialize2ByteA(Audit baseAudit, STL stl) throws SException;

	public abstract void serialize2Stream(Audit baseAudit, STL stl, OutputStream out) throws SException;

	/**
	 * Returns the serializer for the parameter "baseAudit".
	 *
	 * If the audit provides its own serializer via usedSerializerImpl(), that one is returned,
	 * otherwise a new serializer is created for the audit's configured AuditSerializers value.
	 *
	 * @param baseAudit baseAudit to serialize
	 * @return AuditSerializer
	 */
	public static AuditSerializer serializer(Audit baseAudit) {
		// A serializer supplied by the audit wins and is returned as is; the audit's
		// valueNotFoundBehavior is not applied to it.
		if (baseAudit.usedSerializerImpl() != null) {
			return baseAudit.usedSerializerImpl();
		}
		return AuditSerializer.serializer(baseAudit.serializer(), baseAudit.valueNotFoundBehavior());
	}

	public static AuditSerializer serializer(AuditBase.AuditSerializers serializer, AuditClientImpl.AuditResolverValueNotFound valueNotFound) {
		// IHE variants use the attribute name "code" and DCM variants use "csd-code"; each call
		// builds a new instance.
		if (serializer == AuditBase.AuditSerializers.IHE_XML) {
			AuditSerializerXml serializerI = new AuditSerializerXml();
			serializerI.valueNotFound(valueNotFound);
			serializerI.setUsedSpesializer(serializerI.new IheDcmSpecializer("code", AuditSpecializer.IHE));
			return serializerI;
		} else if (serializer == AuditBase.AuditSerializers.IHE_TXT) {
			AuditSerializerString serializerI = new AuditSerializerString();
			serializerI.valueNotFound(valueNotFound);
			serializerI.setUsedSpesializer(serializerI.new IheDcmSpecializer("code", AuditSpecializer.IHE));
			return serializerI;
		} else if (serializer == AuditBase.AuditSerializers.DCM_XML) {
			AuditSerializerXml serializerD = new AuditSerializerXml();
			serializerD.valueNotFound(valueNotFound);
			serializerD.setUsedSpesializer(serializerD.new IheDcmSpecializer("csd-code", AuditSpecializer.DCM));
			return serializerD;
		} else if (serializer == AuditBase.AuditSerializers.DCM_TXT) {
			AuditSerializerString serializerD = new AuditSerializerString();
			serializerD.valueNotFound(valueNotFound);
			serializerD.setUsedSpesializer(serializerD.new IheDcmSpecializer("csd-code", AuditSpecializer.DCM));
			return serializerD;

		} else if (serializer == AuditBase.AuditSerializers.SPIRIT_XML) {
			AuditSerializerA2R2 serializerF = new AuditSerializerA2R2();
			serializerF.valueNotFound(valueNotFound);
			return serializerF;
		}
		// SPIRIT_TXT and any other value, null included, end in IllegalArgumentException.
		if (serializer == AuditBase.AuditSerializers.SPIRIT_TXT) {
			throw new IllegalArgumentException("notImpl");
		}
		throw new IllegalArgumentException("serializer '" + serializer + "' not implemented");
	}

	String getDataMapValue(String valueOfAudit, Audit baseAudit, STL stl) throws SException {
		// Null, empty or blank input is returned unchanged, and so is a value without "{ADM_".
		if (valueOfAudit == null || valueOfAudit.trim().length() == 0) {
			return valueOfAudit;
		}
		int idxStart = valueOfAudit.indexOf("{ADM_");
		if (idxStart == -1) {
			return valueOfAudit;
		}
		// With neither source set, the placeholder can't be resolved; under NOTICE or IGNORE the
		// method returns null instead of the original string.
		if (baseAudit.dataMap() == null && baseAudit.valuesResolver() == null) {
			String errorMsg = "AuditSerializer - having ADM value '" + valueOfAudit + "' but no value set from audit user for ADM value :" + valueOfAudit + ", dataMap is null and valuesResolver is null";
			if (AuditClientImpl.AuditResolverValueNotFound.ERROR == valueNotFound) {
				throw new SException(SExceptionInfo.UnableToResolveValue, errorMsg, baseAudit.configPath());
			} else if (AuditClientImpl.AuditResolverValueNotFound.NOTICE == valueNotFound) {
				stl.notice(errorMsg);
			} else if (AuditClientImpl.AuditResolverValueNotFound.IGNORE == valueNotFound) {
				stl.debug(errorMsg);
			}
			return null;
		}
		// Only the first placeholder is replaced; e.g. "id-{ADM_PAT}-x" gives the key "ADM_PAT"
		// and the result "id-" + value + "-x".
		int idxEnd = valueOfAudit.indexOf("}", idxStart);
		String key = valueOfAudit.substring(idxStart + 1, idxEnd);


		String keyValue = null;
		// Resolvers are tried in order and the first non-null answer wins. A resolver that throws
		// is logged under NOTICE or IGNORE and the loop goes on; under ERROR the exception is
		// rethrown as SException.
		if (baseAudit.valuesResolver() != null) {
			for (KeyValuesResolver keyResolver : baseAudit.valuesResolver()) {
				try {
					keyValue = keyResolver.resolveKey(key);
				} catch (Exception e) {
					if (AuditClientImpl.AuditResolverValueNotFound.NOTICE == valueNotFound) {
						stl.notice(e.getMessage());
					} else if (AuditClientImpl.AuditResolverValueNotFound.IGNORE == valueNotFound) {
						stl.debug(e.getMessage());
					} else {
						throw new SException(SExceptionInfo.UnableToResolveValue, " for key :" + key + " - " + e.getMessage(), baseAudit.configPath(), e);
					}
				}
				if (keyValue != null) {
					break;
				}
			}
		}
		// The data map is read only when no resolver gave a value, so resolvers take precedence;
		// its value is cast to String.
		if (keyValue == null) {
			if (baseAudit.dataMap() != null) {
				keyValue = (String) baseAudit.dataMap().get(key);
				if (stl.shouldLog().trace()) {
					stl.trace("dataMap returned value '" + keyValue + "' for key :" + key);
				}
			}
		}

		// Returning null here drops the whole configured value, not just the placeholder.
		if (keyValue == null) {
			String errorMsg = "AuditSerializer - having ADM value '" + valueOfAudit + "' but no value set from audit user for ADM value :" + valueOfAudit;
			if (AuditClientImpl.AuditResolverValueNotFound.ERROR == valueNotFound) {
				throw new SException(SExceptionInfo.UnableToResolveValue, errorMsg, baseAudit.configPath());
			} else if (AuditClientImpl.AuditResolverValueNotFound.NOTICE == valueNotFound) {
				stl.notice(errorMsg);
			} else if (AuditClientImpl.AuditResolverValueNotFound.IGNORE == valueNotFound) {
				stl.debug(errorMsg);
			}
			return null;
		}
		String newValue = valueOfAudit.substring(0, idxStart) + keyValue + valueOfAudit.substring(idxEnd + 1, valueOfAudit.length());
		if (stl.shouldLog().trace()) {
			stl.trace("AuditSerializer - having value '" + (newValue != null && newValue.length() > 300 ? newValue.substring(0, 300) + "... " : newValue) + "' from dataMap for configured audit value :" + valueOfAudit);
		}
		return newValue;
	}

	/**
	 * Pairs the XML attribute name for code values with the message flavour; as an inner class it
	 * is created through a serializer instance.
	 */
	public class IheDcmSpecializer {
		private final String codeName;
		private final AuditSpecializer specializer;

		IheDcmSpecializer(String codeName, AuditSpecializer specializer) {
			this.codeName = codeName;
			this.specializer = specializer;
		}

		String getCodeValueAttribute() {
			return codeName;
		}

		AuditSpecializer specializer() {
			return specializer;
		}
	}

	/**
	 * Sets the IHE or DCM specializer used by this serializer.
	 * @param usedSpesializer the specializer to use
	 */
	protected void setUsedSpesializer(IheDcmSpecializer usedSpesializer) {
		this.usedSpesializer = usedSpesializer;
	}

	/*
	 * Returns the IHE or DCM specializer used by this serializer.
	 */
	protected IheDcmSpecializer getUsedSpesializer() {
		return usedSpesializer;
	}
}
