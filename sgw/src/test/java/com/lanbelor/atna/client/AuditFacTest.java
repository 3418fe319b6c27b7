/*
 * Builds an audit of type XDS_A2R2 and fills its data map. It serialises the audit to XML bytes
 * and parses them again with AuditEventParser. The test then checks that the event type and the
 * filled values come back as parser attributes. Last, it has the parser complete its document from
 * the audit's resources and checks the rebuilt bytes.
 */
package com.lanbelor.atna.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanbelor.a2r2.common.define.AuditEvent;
import com.lanbelor.a2r2.common.parser.AuditEventParser;
import com.lanbelor.atna.client.objects.Audit;
import com.lanbelor.atna.client.serializer.AuditSerializer;
import com.lanbelor.audit.client.AuditAccess;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.QuareTecSysOut;

import java.io.ByteArrayInputStream;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

/**
 * an audit of the "audits" code system (spiritCfg/audits) in A2R2 form, read back by AuditEventParser.
 */
public class AuditFacTest {

	private final STL stl = new QuareTecSysOut();

	/**
	 * Each value set here is read back through an attribute below, except the IPs, outcome, query
	 * id and request.
	 */
	private static void fill(Audit audit) {
		audit.dataMap().put("ADM_OUTCOME", "0");
		audit.dataMap().put("ADM_SOURCE_USER", "urn:oid:1.2.40.0.34.99.1");
		audit.dataMap().put("ADM_SOURCE_IP", "127.0.0.1");
		audit.dataMap().put("ADM_DEST_URL", "http://localhost:18080/xds/registry");
		audit.dataMap().put("ADM_DEST_IP", "127.0.0.1");
		audit.dataMap().put("ADM_XDS_QUERY_PAT_ID", "4711^^^&1.2.40.0.34.99.4&ISO");
		audit.dataMap().put("ADM_XDS_QUERY_ID", "urn:uuid:14d4debf-8f97-4251-9a74-a90016b0af0d");
		audit.dataMap().put("ADM_XDS_RQ_B64", "PHF1ZXJ5Lz4=");
		audit.dataMap().put("ADM_MSG_ID", "msg-1");
		audit.dataMap().put("ADM_TR_ID", "tr-1");
	}

	@Test
	public void a2r2AuditIsReadBackByAuditEventParser() throws Exception {
		Audit audit = AuditFac.create(AuditAccess.AUDIT.XDS_A2R2, stl);
		fill(audit);
		byte[] xml = AuditSerializer.serializer(audit).serialize2ByteA(audit, stl);

		AuditEventParser parser = new AuditEventParser(new ByteArrayInputStream(xml));
		// Copying into an EnumMap lets each attribute be looked up directly. A repeated attribute
		// keeps its last value.
		Map<AuditEvent.Attribute, String> attrs = new EnumMap<AuditEvent.Attribute, String>(AuditEvent.Attribute.class);
		for (Map.Entry<AuditEvent.Attribute, String> e : parser.getAttributes()) {
			attrs.put(e.getKey(), e.getValue());
		}
		// fill does not set the event type, so this value comes from the audit type passed to
		// AuditFac.create.
		assertEquals("ITI-18", attrs.get(AuditEvent.Attribute.eventType));
		assertEquals("4711^^^&1.2.40.0.34.99.4&ISO", attrs.get(AuditEvent.Attribute.patID));
		assertEquals("urn:oid:1.2.40.0.34.99.1", attrs.get(AuditEvent.Attribute.srcID));
		assertEquals("http://localhost:18080/xds/registry", attrs.get(AuditEvent.Attribute.destID));
		assertEquals("msg-1", attrs.get(AuditEvent.Attribute.msgID));
		assertEquals("tr-1", attrs.get(AuditEvent.Attribute.trID));

		// a parser read from a stream (no log) builds its document again
		parser.complete(audit.resources());
		// This checks that the document rebuilt by complete contains an element with key="action".
		assertTrue(new String(parser.byteData(), "UTF-8").contains("key=\"action\""));
	}
}
