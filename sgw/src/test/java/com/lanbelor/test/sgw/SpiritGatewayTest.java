/*
 * Loads the shipped gateway configuration, moves every V2Server and the first SusiSoapServer to
 * free ports, and starts the SpiritGateway. It sends an ADT^A01 over MLLP to the V2Server keyed
 * "V2Server" and expects an AA acknowledgment. After stop, binding that port again must succeed.
 */
package com.lanbelor.test.sgw;

import static com.lanbelor.test.GatewayTestSupport.all;
import static com.lanbelor.test.GatewayTestSupport.configure;
import static com.lanbelor.test.GatewayTestSupport.first;
import static com.lanbelor.test.GatewayTestSupport.freePort;
import static com.lanbelor.test.GatewayTestSupport.msa;
import static com.lanbelor.test.GatewayTestSupport.sendMllp;
import static com.lanbelor.test.GatewayTestSupport.withKey;
import static org.junit.Assert.assertEquals;

import java.net.ServerSocket;

import org.junit.Test;

import com.lanbelor.sgw.SpiritGateway;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.hl7.v2.srv.V2Server;
import com.lanbelor.susi.soap.SusiSoapServer;
import com.lanbelor.test.GatewayTestSupport;
import com.lanbelor.translog.log.msg.STL;

/** the SpiritGateway of the shipped spiritCfg/SGW (servers on free ports) starts the services under it and stops them */
public class SpiritGatewayTest {

	@Test
	public void startsItsServicesAndStopsThem() throws Exception {
		SusiCfg cfg = GatewayTestSupport.shippedConfiguration();
		for (V2Server server : all(cfg.filter(), V2Server.class))
			configure(server, "port", String.valueOf(freePort()));
		configure(first(cfg.filter(), SusiSoapServer.class), "port", String.valueOf(freePort()));
		// The port is read after configure has set it, so the test reaches the listener it just
		// moved.
		int port = withKey(cfg.filter(), V2Server.class, "V2Server").getAttrValInt("port", 0);
		SpiritGateway sgw = first(cfg.filter(), SpiritGateway.class);
		STL stl = new STL(SpiritGatewayTest.class.getName());
		sgw.start(stl);
		try {
			String adt = "MSH|^~\\&|SNDAPP|SNDFAC|SGW|RCVFAC|20240101120000||ADT^A01|GW1|P|2.5\r"
					+ "EVN|A01|20240101120000\rPID|1||123456^^^DOM||Doe^John||19700101|M\r";
			// The second element of the parsed MSA segment is the acknowledgment code, which must
			// be AA.
			assertEquals("AA", msa(sendMllp(port, adt))[1]);
		} finally {
			sgw.stop(stl);
		}
		// Binding throws if the gateway's listener still holds the port, so this checks that stop
		// released it.
		new ServerSocket(port).close();
	}
}
