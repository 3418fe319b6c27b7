/*
 * Registers TRSV2Service and TRSV2Transaction, each with a name and a description text, in the
 * COBClassModel singleton from a static initializer. That block runs once per class loader, when
 * the class is first initialized. It first calls the init methods of COBClassModelDTO,
 * COBClassModelMelsaTix and SchemeSetSystemImpl, so those classes are initialized before the two
 * definitions are added.
 */
package com.lanbelor.trs.v2;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.hl7.v2.srv.COBClassModelMelsaTix;
import com.lanbelor.trs.v2.service.TRSV2Service;
import com.lanbelor.trs.v2.transaction.TRSV2Transaction;
import com.lanbelor.valueset.model.impl.SchemeSetSystemImpl;
import com.melvitro.dto.susi.COBClassModelDTO;

public class COBClassModelBELMEFEN {
    static {
        COBClassModelDTO.init();
        COBClassModelMelsaTix.init();
        // the SchemeSets trsContactTypes / trsIdentityMethods of a TRSV2Service are value set elements
        SchemeSetSystemImpl.init();
        COBClassModel.instance().addClassDef("TRSV2Service", TRSV2Service.class,"The TRSV2Service is extended from the V2Service and offers contact specific configuration options like trsContactTypes" +
                " and trsIdentityMethods and an DtoDatasourceTRS,DtoDatasource resolvedHierarchical.");
        COBClassModel.instance().addClassDef("TRSV2Transaction", TRSV2Transaction.class,"Multiple V2Transaction instances can be added either to a V2Server or V2Service instance. All Filters like for V2Server or V2Service instances can also be used for the V2Transaction. The used filters must select exactly one instance for the received message.");
    }
    /**
     * Empty on purpose: calling it is just a way to make the JVM run the static block above.
     */
    public static void init(){}
}
