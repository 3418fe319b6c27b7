package com.lanbelor.cs.reader;

import com.lanbelor.codesystem.COBOnDemandCleanThread;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.codesystem.define.COBReferenceTypes;
import com.lanbelor.codesystem.exception.COBModelClassNotFound;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.exception.CodeSystemNotExistsException;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.COBReference;
import com.lanbelor.codesystem.model.COBType;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.codesystem.model.CSFactory;
import com.lanbelor.codesystem.reader.CSReader;
import com.lanbelor.xml.XmlHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a code system from the XML files of its directory &lt;SPIRIT_CODESYSTEM_DIR&gt;/&lt;name&gt;/*.xml (in name
 * order). Each file has the root element &lt;SpiritCodeSystem&gt;; the root of the first file becomes the code
 * system (its class from the root attribute 'class', else from the CodeSystemDef of the name), the roots of the
 * further files add their attributes and children to it. Every other element becomes a COB of the class the
 * COBClassModel gives for its element name; nesting is the parent/child relation. When all files are read the
 * references (link, linkChilds, reference, referenceChilds, collect) are resolved, ${name} in attribute values is
 * replaced by the system property or environment variable, and afterInitCS() is called on every COB (first on the
 * prio init classes, then on the rest, parents before children).
 */
public class CSReaderJDOM implements CSReader, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CSReaderJDOM.class.getName());

	private static String SPIRIT_CODESYSTEM_DIR = "spiritCfg";

	private static final Pattern VARIABLE = Pattern.compile("\\$\\{([^}]+)\\}");

	private final COBClassModelLoaderPolicy policy;

	public CSReaderJDOM(COBClassModelLoaderPolicy policy) {
		this.policy = policy;
	}

	public static void setSPIRIT_CODESYSTEM_DIR(String dir) {
		SPIRIT_CODESYSTEM_DIR = dir;
	}

	public static String getSPIRIT_CODESYSTEM_DIR() {
		return SPIRIT_CODESYSTEM_DIR;
	}

	@Override
	public COBClassModelLoaderPolicy classModelLoaderPolicy() {
		return policy;
	}

	@Override
	public boolean csExists(String key) {
		return xmlFiles(new File(SPIRIT_CODESYSTEM_DIR, key)).length > 0;
	}

	@Override
	public SpiritCodeSystem loadCS(String key) throws CodeSystemException {
		return load(key, new File(SPIRIT_CODESYSTEM_DIR, key));
	}

	/**
	 * Loads the code system of the directory; it is watched for changes (COBReloadThread) only while CSStoreImpl
	 * holds it, whatever add2ReloadMonitor says.
	 */
	@Override
	public SpiritCodeSystem loadCS(String absDir, boolean add2ReloadMonitor) throws CodeSystemException {
		File dir = new File(absDir);
		return load(dir.getName(), dir);
	}

	@Override
	public SpiritCodeSystem reloadCS(SpiritCodeSystem cs) throws CodeSystemException {
		return load(cs.getName(), new File(cs.getCsDir()));
	}

	/**
	 * Reads the children of the on-demand list from the element with its name and key in its file.
	 */
	@Override
	public void loadCL(CodeList cl, SpiritCodeSystem cs) throws CodeSystemException {
		File file = (File) CSFactory.getDataSrcRef(cl);
		if (file == null)
			throw new CodeSystemException("no file known to load the list " + cl.buildCfgHierarchyInfo());
		Element el;
		try {
			el = XmlHelper.getCL(parse(file), cl.getElemName(), cl.getKey(), cs.getLanguage());
		} catch (CodeSystemException e) {
			throw e;
		} catch (Exception e) {
			throw new CodeSystemException("unable to load list " + cl.buildCfgHierarchyInfo() + " from " + file, e);
		}
		// marked first, so that access from inside the build does not load again
		CSFactory.setLoaded(cl);
		try {
			Build b = new Build(cs);
			b.children(el, cl, file);
			b.finish();
		} catch (CodeSystemException | RuntimeException e) {
			cl.setLoaded(false);
			throw e;
		}
	}

	private static File[] xmlFiles(File dir) {
		File[] files = dir.listFiles((d, n) -> n.endsWith(".xml") && new File(d, n).isFile());
		if (files == null)
			return new File[0];
		Arrays.sort(files);
		return files;
	}

	private static Document parse(File file) throws CodeSystemException {
		try {
			return new SAXBuilder().build(file);
		} catch (Exception e) {
			throw new CodeSystemException("unable to read " + file + ": " + e.getMessage(), e);
		}
	}

	private SpiritCodeSystem load(String key, File dir) throws CodeSystemException {
		File[] files = xmlFiles(dir);
		if (files.length == 0)
			throw new CodeSystemNotExistsException("code system '" + key + "' not found: no *.xml in " + dir.getAbsolutePath());
		long start = System.currentTimeMillis();
		SpiritCodeSystem cs = null;
		Build b = null;
		for (File file : files) {
			Element root = parse(file).getRootElement();
			if (!root.getName().equals(ModelKnownXmlElementName.SpiritCodeSystem.toString()))
				throw new CodeSystemException("root element of " + file + " is <" + root.getName() + ">, not <"
						+ ModelKnownXmlElementName.SpiritCodeSystem + ">");
			if (cs == null) {
				cs = CSFactory.initCS(key, root.getAttributeValue("class"), this);
				CSFactory.setDataSrcRef(cs, file);
				((CS) cs).setCsDir(dir.getAbsolutePath());
				b = new Build(cs);
				b.initCS = true;
			}
			((CS) cs).filesWatched().add(file.getAbsolutePath());
			CSFactory.initCL(cs, XmlHelper.createJDOMAttributeMap(root, cs, b.variables), cs);
			b.children(root, cs, file);
		}
		b.finish();
		((CS) cs).setCountStat(0, b.references, b.variables.size());
		if (cs.getAttrVal(COBAttribute.unloadAfter.name()) != null)
			COBOnDemandCleanThread.instance().addLangCOB2Monitor(cs);
		if (logger.isDebugEnabled())
			logger.debug(((CS) cs).toCountString() + " loaded in " + (System.currentTimeMillis() - start) + ".ms");
		return cs;
	}

	/**
	 * One build of COBs: created COBs, pending references and variables, resolved in finish().
	 */
	private class Build {

		final SpiritCodeSystem cs;
		final List<CodeObject> created = new ArrayList<CodeObject>();
		final List<CodeObject> placeholders = new ArrayList<CodeObject>();
		final ArrayList<CodeObject> variables = new ArrayList<CodeObject>();
		int references = 0;
		boolean initCS = false;

		Build(SpiritCodeSystem cs) {
			this.cs = cs;
		}

		void children(Element el, CodeObject parent, File file) throws CodeSystemException {
			for (Object o : el.getChildren()) {
				element((Element) o, parent, file);
			}
		}

		private void element(Element el, CodeObject parent, File file) throws CodeSystemException {
			COBClassModel.COBElementInfo info;
			try {
				info = COBClassModel.instance().classForElementName(el.getName(), false, policy.loadStrategy());
			} catch (COBModelClassNotFound e) {
				if ("true".equals(el.getAttributeValue(COBAttribute.ignoreUnknownCOB.name())))
					return;
				throw new CodeSystemException(e.getMessage() + " - element <" + el.getName() + "> in " + file, e);
			}
			CodeObject cob = CSFactory.instantiate(info.classToLoad());
			if (cob.getType() == COBType.CodeSystem)
				throw new CodeSystemException("<" + el.getName() + "> is allowed only as root element - in " + file);
			HashMap<String, String> attrs = XmlHelper.createJDOMAttributeMap(el, cob, variables);
			if (cob.getType() == COBType.CodeProperty)
				CSFactory.initCP(cob, attrs, el.getTextTrim(), cs);
			else if (cob.getType() == COBType.CodeList)
				CSFactory.initCL(cob, attrs, cs);
			else
				CSFactory.initCI(cob, attrs, cs);
			CSFactory.setDataSrcRef(cob, file);
			CSFactory.addChild(parent, cob, cs);
			created.add(cob);
			if (cob.getReference() != null)
				placeholders.add(cob);
			if (cob.getType() == COBType.CodeList && CSFactory.isOnDemand(cob)) {
				// its children are read on first access
				((CodeList) cob).setLoaded(false);
				return;
			}
			children(el, cob, file);
		}

		void finish() throws CodeSystemException {
			// variables first, so the copies that references make carry the replaced values
			for (CodeObject c : variables)
				replaceVariables(c);
			for (CodeObject p : placeholders)
				resolve(p);
			Map<CodeObject, Boolean> done = new IdentityHashMap<CodeObject, Boolean>();
			for (CodeObject c : created) {
				if (COBClassModel.instance().isPrioInitClass(c))
					afterInitCS(c, done);
			}
			if (initCS)
				afterInitCS(cs, done);
			for (CodeObject c : created)
				afterInitCS(c, done);
		}

		private void afterInitCS(CodeObject c, Map<CodeObject, Boolean> done) throws CodeSystemException {
			if (done.put(c, Boolean.TRUE) == null)
				c.afterInitCS();
		}

		private void resolve(CodeObject p) throws CodeSystemException {
			COBReference ref = p.getReference();
			references++;
			if (ref.getType() == COBReferenceTypes.collect) {
				CSFactory.replaceCLR(p, null, cs, ref);
				created.remove(p);
				return;
			}
			// the key of a CodeItem or CodeList of the placeholder's parent or above, or a path of keys from there (A/B)
			String[] path = ref.getValue().split("/");
			CodeObject target = p.getParent() == null ? null : p.getParent().resolveHierarchical(path[0]);
			if (target == null)
				target = cs.getCL(path[0]);
			for (int i = 1; i < path.length && target != null; i++) {
				CodeObject next = target.getCI(path[i]);
				target = next != null ? next : target.getCL(path[i]);
			}
			if (target == null) {
				boolean ignore = ref.getType() == COBReferenceTypes.link || ref.getType() == COBReferenceTypes.linkChilds
						? policy.ignoreFailedLinks()
						: policy.ignoreFailedCOBRef();
				String msg = "'" + ref + "' of " + p.buildCfgHierarchyInfo() + " not found - in " + p.getDatasourceInfo();
				if (!ignore)
					throw new CodeSystemException(msg);
				logger.warn(msg + " - ignored");
				return;
			}
			if (ref.getType() == COBReferenceTypes.reference || ref.getType() == COBReferenceTypes.referenceChilds) {
				CodeObject copy = CSFactory.clone(target, true);
				if (ref.getType() == COBReferenceTypes.reference)
					CSFactory.mergeCOB(p, copy);
				target = copy;
			}
			CSFactory.replaceCLR(p, target, cs, ref);
			created.remove(p);
		}

		private void replaceVariables(CodeObject c) {
			for (Map.Entry<String, String> e : c.getAttributes().entrySet()) {
				Matcher m = VARIABLE.matcher(e.getValue());
				StringBuffer sb = new StringBuffer();
				while (m.find()) {
					String v = System.getProperty(m.group(1), System.getenv(m.group(1)));
					m.appendReplacement(sb, Matcher.quoteReplacement(v != null ? v : m.group()));
				}
				m.appendTail(sb);
				e.setValue(sb.toString());
			}
		}
	}
}
