package com.lanbelor.susi.tcpe.client;

import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.susi.core.COBClassModelSusi;

/** instance this is the class model for this component and library
 * 
 * @see COBClassModel
 */
public class COBClassModelTCPE
{
  static
  {
    COBClassModelSusi.init();

    COBClassModel.instance().addClassDef("TCPETransport", TCPETransport.class, "a TCP endpoint (host, port, connectTimeout, readTimeout) a request is sent to and its response read from over one connection");
  }

  public static void init()
  {
    // nothing to do
  }
}
