/*
 * Registers the PDQ client, PIX client and II resource classes under their element names in the
 * shared COBClassModel instance, from a static initializer that runs once when the class is
 * loaded.
 */
package com.lanbelor.susi.hl7.client;

import com.lanbelor.codesystem.define.COBClassModel;

public class COBClassModelHl7Client
{
    public static final String Elem_PixV3Client = "PixClient";
    public static final String Elem_PdqV3Client = "PdqClient";

    /**
     * Has no body; calling it only forces class loading, which runs the static registrations
     * below.
     */
    public static void init()
    {}

    static {
        COBClassModel
            .instance()
            .addClassDef(
                Elem_PdqV3Client,
                PdqV3ClientResource.class,
                "configuration for a V3 PDQ client");

        COBClassModel
            .instance()
            .addClassDef(
                Elem_PixV3Client,
                PixV3ClientResource.class,
                "configuration for a V3 PIX client");

        COBClassModel
            .instance()
            .addClassDef(
                "IIResource",
                IIResource.class,
                "provides a mapping from the configuration to the V3 II Object");
    }
}
