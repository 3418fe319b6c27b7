package com.lanbelor.susi.hl7.v2.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.tcpe.client.COBClassModelTCPE;

/** instance this is the class model for this component and library
 * 
 * @see COBClassModel
 */
public class COBClassModelVeldaVio
{
  /**
   * Runs once, when the class is first loaded. The TCPE class model is initialised first, so its
   * base classes are registered before this component's definitions.
   */
  static
  {
    // ********************************************************************
    // initialisation of base classes
    // ********************************************************************
    COBClassModelTCPE.init();

    // ********************************************************************
    // initialisation of this component
    // ********************************************************************
    COBClassModel.instance().addClassDef("V2Client", VeldaVio.class, "the HL7 Client is able to process HL7V2 messages using the TCPETransport");
    COBClassModel.instance().addClassDef("V2ValueValidator", V2ValueValidator.class, "the V2ValueValidator is able to validate HL7 v2 attributes like '/MSH-9-1' based on the ValueValidator functionality");
  }

  /**
   * Empty on purpose. Calling it only forces the class to load, and that runs the static
   * registration above.
   */
  public static void init()
  {
    // nothing to do
  }
}
