package com.lanbelor.sgw;

import java.io.File;
import java.util.List;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.SUSICfgAccess;
import com.lanbelor.susi.core.SusiCfg;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;
import com.lanbelor.translog.log.msg.STL;

/**<pre>
 * the main/APP service of the SGW: starting it starts the services configured under it, stopping it stops them.
 *
 * main: java com.lanbelor.sgw.SpiritGateway [codeSystemDir]
 *  codeSystemDir (default "spiritCfg") holds log4j.xml and the code system "SGW" (&lt;codeSystemDir&gt;/SGW/*.xml,
 *  root class SGWCfgImpl); every SpiritGateway under its root is started and stopped again when the JVM ends (e.g. Ctrl-C).
 * </pre>
 */
public class SpiritGateway extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	public static void main(String[] args) throws Exception {
		String dir = args.length > 0 ? args[0] : "spiritCfg";
		File log4j = new File(dir, "log4j.xml");
		if (log4j.exists())
			DOMConfigurator.configure(log4j.getPath());
		else
			BasicConfigurator.configure();

		CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(dir);
		new CodeSystemDef("SGW", "com.lanbelor.sgw.SGWCfgImpl");
		SusiCfg cfg = new SUSICfgAccess("SGW").cs();

		final STL stl = new STL(SpiritGateway.class.getName());
		List<CodeObject> gateways = new IteratorCOBImpl<CodeObject>(SpiritGateway.class, cfg.getChilds()).getList();
		if (gateways.isEmpty())
			stl.error("NO SpiritGateway configured in code system SGW of :" + dir);
		try {
			for (CodeObject c : gateways) {
				final SpiritGateway sgw = (SpiritGateway) c;
				Runtime.getRuntime().addShutdownHook(new Thread("stop " + sgw.getKey()) {
					@Override
					public void run() {
						sgw.stop(stl);
					}
				});
				sgw.start(stl);
			}
		} catch (SException e) {
			stl.error("unable to start the SGW", e);
			System.exit(1);
		}
	}
}
