/*
 * Builds a SPIRIT A2R2 message from an Audit by copying chosen fields, one attribute at a time,
 * into an AuditEventParser, which then completes and yields the bytes. Each value goes through
 * getDataMapValue first, so {ADM_...} placeholders are resolved. The event type, outcome and time
 * come from the event identification, and the source type and site from the first source
 * identification. Source, destination and user come from the active participants by role code.
 * Message, transaction, error and patient IDs come from the participant objects.
 */
package com.lanbelor.atna.client.serializer;

import com.lanbelor.a2r2.common.define.AuditEvent;
import com.lanbelor.a2r2.common.parser.AuditEventParser;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.audit.client.AuditActiveParticipant;
import com.lanbelor.audit.client.AuditCodeValue;
import com.lanbelor.audit.client.AuditParticipantObjectDetail;
import com.lanbelor.audit.client.AuditParticipantObjectIdentification;
import com.lanbelor.audit.client.AuditSourceIdentification;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoSoap;
import com.lanbelor.generalpurpose.utils.time.TimeTool;
import com.lanbelor.translog.log.msg.STL;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

public class AuditSerializerA2R2 extends AuditSerializer {

	@Override
	public byte[] serialize2ByteA(Audit baseAudit, STL stl) throws SException {
		AuditEventParser a2r2Prsr = new AuditEventParser(stl);

		// Only the first event type code is used; the audit must carry at least one.
		String eventType = baseAudit.getEventIdentification().getEventTypeCodes().get(0).getCode();
		a2r2Prsr.setValue(AuditEvent.Attribute.eventType, getDataMapValue(eventType, baseAudit, stl));
		String result = baseAudit.getEventIdentification().getEventOutcomeIndicator();
		a2r2Prsr.setValue(AuditEvent.Attribute.result, getDataMapValue(result, baseAudit, stl));
		a2r2Prsr.setValue(AuditEvent.Attribute.datetime, TimeTool.date2StrgUTC(baseAudit.getEventIdentification().getEventDateTime()));

		// Only the first source identification is read, and it must have at least one source type
		// code.
		if (baseAudit.getSourceIdentifications().size() > 0) {
			AuditSourceIdentification sourceIdentification = baseAudit.getSourceIdentifications().get(0);
			String auditSrcType = sourceIdentification.getAuditSourceTypeCodes().get(0).getCode();
			a2r2Prsr.setValue(AuditEvent.Attribute.auditSrcType, getDataMapValue(auditSrcType, baseAudit, stl));
			String siteID = sourceIdentification.getAuditEnterpriseSiteID();
			a2r2Prsr.setValue(AuditEvent.Attribute.siteID, getDataMapValue(siteID, baseAudit, stl));
		}

		List<AuditActiveParticipant> actPars = baseAudit.getActiveParticipants();
		for (AuditActiveParticipant actPar : actPars) {
			if (actPar.getRoleIDCodes() != null) {
				for (com.lanbelor.audit.client.AuditCodeValue auditCodeValue : actPar.getRoleIDCodes()) {
					String roleIDCode = auditCodeValue.getCode();
					String usrID = getDataMapValue(actPar.getUserID(), baseAudit, stl);
					String nwkAccPointID = getDataMapValue(actPar.getNetworkAccessPointID(), baseAudit, stl);

					// Role code 110153 sets the source, and 110150 or 110152 set the destination;
					// break skips the participant's later role codes. A USR match keeps looping,
					// so a later source or destination code on the same participant is still
					// applied.
					if ("110153".equals(roleIDCode)) {// source, ignore further role codes of this participant
						a2r2Prsr.setValue(AuditEvent.Attribute.srcID, usrID);
						a2r2Prsr.setValue(AuditEvent.Attribute.srcIPAddrChain, nwkAccPointID);

						break;
					} else if ("110150".equals(roleIDCode) || "110152".equals(roleIDCode)) {// destination
						a2r2Prsr.setValue(AuditEvent.Attribute.destID, usrID);
						a2r2Prsr.setValue(AuditEvent.Attribute.destIPAddr, nwkAccPointID);

						break;
					} else if ("USR".equals(roleIDCode)) {// user participant
						a2r2Prsr.setValue(AuditEvent.Attribute.userID, usrID);
						a2r2Prsr.setValue(AuditEvent.Attribute.userRole, extractUsrRoles(baseAudit, actPar.getRoleIDCodes(), stl));
					}

				}
			}
		}

		List<AuditParticipantObjectIdentification> pObjIds = baseAudit.getParticipantObjectIndentifications();
		for (AuditParticipantObjectIdentification pObjId : pObjIds) {
			String pObjName = pObjId.getParticipantObjectName();
			String pObjectTypeCode = pObjId.getParticipantObjectTypeCode();
			String pObjectTypeCodeRole = pObjId.getParticipantObjectTypeCodeRole();
			String pObjectID = pObjId.getParticipantObjectID();

			// Objects named "Spirit" supply msgID, trID and errorMsg through their details; other
			// detail types are skipped.
			if ("Spirit".equals(pObjName)) { // vendor extension details
				List<AuditParticipantObjectDetail> pods = pObjId.getParticipantObjectDetails();
				for (AuditParticipantObjectDetail pod : pods) {
					String podType = pod.getType();
					String podValue = getDataMapValue(pod.getValue(), baseAudit, stl);

					/*
					 * <ParticipantObjectDetail type="a2r2-msgID" value="Mesg5"/>
					 * <ParticipantObjectDetail type="a2r2-trID" value="TR1"/>
					 * <ParticipantObjectDetail type="a2r2-errorMsg" value="Error msg "/>
					 */

					if ("a2r2-msgID".equals(podType)) {
						a2r2Prsr.setValue(AuditEvent.Attribute.msgID, podValue);
					} else if ("a2r2-trID".equals(podType)) {
						a2r2Prsr.setValue(AuditEvent.Attribute.trID, podValue);
					} else if ("a2r2-errorMsg".equals(podType)) {
						// The cut comes after placeholder resolution; e.g. a resolved
						// 100-character message keeps its first 64 characters.
						if (podValue != null && podValue.length() > 64) { // error message is limited to 64 characters
							podValue = podValue.substring(0, 64);
						}
						a2r2Prsr.setValue(AuditEvent.Attribute.errorMsg, podValue);
					}
				}

			} else if ("1".equals(pObjectTypeCode) && "1".equals(pObjectTypeCodeRole)) {
				a2r2Prsr.setValue(AuditEvent.Attribute.patID, getDataMapValue(pObjectID, baseAudit, stl));
			}
		}

		// complete is called with the audit's resources before byteData reads the result.
		a2r2Prsr.complete(baseAudit.resources());
		return a2r2Prsr.byteData();
	}

	@Override
	public void serialize2Stream(Audit baseAudit, STL stl, OutputStream out) throws SException {
		// The part is stopped in finally, so it closes whether the write succeeds or throws; an
		// IOException becomes an SException.
		stl.startPart(getClass(), "serialize2Stream");
		try {
			out.write(serialize2ByteA(baseAudit, stl));
		} catch (IOException e) {
			throw new SException(SExceptionInfoSoap.UnableToSerializeXMLElementToByteArray, e.getMessage(), stl.getActIdent().toString(), e);
		} finally {
			stl.stopActPart();
		}
	}

	/**
	 * Joins the resolved role codes, skipping "USR", with commas; e.g. [USR, ADMIN, {ADM_ROLE}]
	 * with ADM_ROLE set to "nurse" builds "ADMIN,nurse," before the last comma is cut.
	 */
	private String extractUsrRoles(Audit baseAudit, List<AuditCodeValue> list, STL stl) throws SException {
		String roles = "";
		for (AuditCodeValue roleIDCodeValues : list) {
			String roleIDCode = roleIDCodeValues.getCode();
			if ("USR".equals(roleIDCode)) {// marks the user participant, not a role
				continue;
			}
			roles += getDataMapValue(roleIDCode, baseAudit, stl) + ",";
		}
		// Each appended role ends in a comma, so dropping the last character removes it; when only
		// "USR" codes are present the string stays empty.
		if (roles.length() > 0 && roles.indexOf(",") != -1) { // drop the trailing comma
			roles = roles.substring(0, roles.length() - 1);
		}
		return roles;
	}

}
