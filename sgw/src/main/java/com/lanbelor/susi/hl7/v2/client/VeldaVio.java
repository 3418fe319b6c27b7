package com.lanbelor.susi.hl7.v2.client;

import com.lanbelor.susi.tcpe.client.TCPETransport;

/**
 * The HL7 v2 client ("V2Client"): the TCP endpoint of an HL7 v2 peer that messages are forwarded
 * to over MLLP. Like other SUSI objects it may carry filters that select it among several clients.
 */
public class VeldaVio extends TCPETransport {

  private static final long serialVersionUID = 1L;
}
