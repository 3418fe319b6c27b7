/*
 * Registers in the shared COBClassModel which class stands for each element name of the audits
 * code system. Reading that configuration then turns each element into the matching audit client,
 * audit or audit part object. Registration happens in the static block, so it runs once per class
 * load no matter how often init() is called.
 */
package com.lanbelor.atna.client.susi;

import com.lanbelor.atna.client.AuditClientImpl;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.model.CP;

/**
 * The elements of the "audits" code system: the audit client and the configured audits with their parts.
 */
public class COBClassModelAuditClient
{
    /**
     * Empty on purpose: calling it loads the class, so the static block below registers the class
     * definitions once before they are looked up.
     */
    public static void init()
    {}

    static {
        COBClassModel.instance().addClassDef("AuditClient", AuditClientImpl.class,
                "sends audits as syslog messages to the audit repository (host, port, protocol UDP|TCP)");
        COBClassModel.instance().addClassDef("Audit", AuditInstanceImpl.class,
                "a configured audit message (serializer, valueNotFound, encoding)");
        COBClassModel.instance().addClassDef("EventIdentification", AuditEventIdentificationCfg.class,
                "EventIdentification of an audit (EventActionCode, EventOutcomeIndicator)");
        COBClassModel.instance().addClassDef("ActiveParticipant", AuditActiveParticipantCfg.class,
                "ActiveParticipant of an audit");
        COBClassModel.instance().addClassDef("AuditSourceIdentification", AuditSourceIdentificationCfg.class,
                "AuditSourceIdentification of an audit");
        COBClassModel.instance().addClassDef("ParticipantObjectIdentification", AuditParticipantObjectIdentificationCfg.class,
                "ParticipantObjectIdentification of an audit");
        // ParticipantObjectDetail and ResourceItem map to plain CP because their parent objects
        // read their attributes directly. For example, AuditResourceCfg.items reads the key and
        // value attributes of its ResourceItem children.
        COBClassModel.instance().addClassDef("ParticipantObjectDetail", CP.class,
                "ParticipantObjectDetail (type, value) of a ParticipantObjectIdentification");
        COBClassModel.instance().addClassDef("Resource", AuditResourceCfg.class,
                "A2R2 AuditEventData resource (type) of an audit");
        COBClassModel.instance().addClassDef("ResourceItem", CP.class,
                "item (key, value) of an A2R2 resource");
        // All five coded-value element names share AuditCodeValueCfg. A new coded element gets a
        // class definition here only if its name is added to this array.
        for (String code : new String[] { "EventID", "EventTypeCode", "RoleIDCode", "AuditSourceTypeCode", "ParticipantObjectIDTypeCode" }) {
            COBClassModel.instance().addClassDef(code, AuditCodeValueCfg.class,
                    "coded value (code, codeSystem, codeSystemName, displayName, originalText) of an audit");
        }
    }
}
