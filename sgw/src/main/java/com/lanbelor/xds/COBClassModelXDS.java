/*
 * Registers the XDS configuration classes in the shared class model under the element names the
 * configuration uses, each with a short description. A configured element name can then be
 * resolved to its Java class. All registration happens in the static initializer, which runs once
 * when the class is first loaded.
 */
package com.lanbelor.xds;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.xds.cache.XdsCacheItemCfg;
import com.lanbelor.xds.cfg.CommunitiesCfg;
import com.lanbelor.xds.cfg.CommunityCfg;
import com.lanbelor.xds.cfg.XdsRepositoryCfg;
import com.lanbelor.xds.cfg.XdsRefIdListValuesResolver;
import com.lanbelor.xds.cfg.XdsValuesResolver;
import com.lanbelor.xds.filter.XdsDocFilter;
import com.lanbelor.xds.service.XdsService;
import com.lanbelor.xds.transaction.XdsTransaction;

/**
 * The configuration elements of the XDS service (the handlers are configured by class name).
 */
public class COBClassModelXDS
{
    /**
     * Empty on purpose: calling it loads the class, so the static block below registers the class
     * definitions once before they are looked up.
     */
    public static void init()
    {}

    static {
        // Initializes the XDS exception infos first, within the same one-time static
        // initialization as the registrations that follow.
        SExceptionInfoXDS.init();
        COBClassModel.instance().addClassDef("XdsService", XdsService.class,
                "SOAP service for the XDS transactions (stored query, register, provide and register, retrieve)");
        COBClassModel.instance().addClassDef("XdsTransaction", XdsTransaction.class,
                "XDS transaction of an XdsService");
        COBClassModel.instance().addClassDef("XdsCacheItemCfg", XdsCacheItemCfg.class,
                "XDS metadata item stored in the metadata cache (type, key, assertionType, assertionValuesResolver, mandatory)");
        COBClassModel.instance().addClassDef("XdsDocFilter", XdsDocFilter.class,
                "filter selecting the documents an XdsDocMetadataValidator validates");
        COBClassModel.instance().addClassDef("XdsValuesResolver", XdsValuesResolver.class,
                "resolves a value of the XDS metadata of a transaction (attribute, type, dataType, returnFirst, objectType, rquestParser)");
        COBClassModel.instance().addClassDef("XdsRefIdListValuesResolver", XdsRefIdListValuesResolver.class,
                "resolves the referenceIdList value of an identifier type of a document");
        // The registered name is the configuration element name, not the Java class name:
        // "Communities" maps to CommunitiesCfg and "Community" to CommunityCfg.
        COBClassModel.instance().addClassDef("Communities", CommunitiesCfg.class,
                "the communities (Community children, one with local=\"true\")");
        COBClassModel.instance().addClassDef("Community", CommunityCfg.class,
                "a community: communityID, local; WSE children xdsRegistryWSE/xcaRspWSE/xcaRspBridgeWSE/pixManagerWSE/pdqSupplierWSE, XdsRepository children");
        COBClassModel.instance().addClassDef("XdsRepository", XdsRepositoryCfg.class,
                "an XDS repository (key = repositoryUniqueId) with its WSE child");
    }
}
