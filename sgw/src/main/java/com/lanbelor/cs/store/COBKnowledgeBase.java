/*
 * Serializes the process-wide COBClassModel into COB_KLB/dictionary.xml under the code system
 * directory. Writes are serialized inside the JVM by the static syncWriteAll monitor and also
 * guarded by a lock file, which is taken before any output and is marked and released in a finally
 * block. The document has a SpiritCodeSystem root holding one COBDictionary. That dictionary
 * receives a COBClass entry per class from classesMap() and then a COBElement entry per element
 * key of the model, each carrying one COBLink child per config value.
 */
package com.lanbelor.cs.store;

import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.define.COBClassModel;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.filesystem.SFileLock;

import java.io.File;
import java.io.FileWriter;
import java.util.Date;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class COBKnowledgeBase {

    /**
     * Static, so every instance in the JVM shares it and two calls of write2SchemeSet never build
     * or write the file at the same time.
     */
    public static final Object syncWriteAll = new Object();

    public void write2SchemeSet() throws Exception {
        synchronized (syncWriteAll) {

            File COB_KLB_DIR = new File(CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR() + File.separatorChar + "COB_KLB");

            // The lock file sits in the code system directory itself, not in COB_KLB, and is
            // created with the tag "COBKnowledgeBase".
            SFileLock fileLock = new SFileLock(new File(CSReaderJDOM.getSPIRIT_CODESYSTEM_DIR() + File.separatorChar + "allwrite.lock"), "COBKnowledgeBase");

            System.out.println("fileLock :" + fileLock.getFile().getAbsolutePath());

            // The lock is taken before the directory is created and the XML is written. The
            // finally block below releases it once the output has finished or failed.
            fileLock.lockFile("locked by COBKnowledgeBase " + new Date());

            try {

                // mkdirs returns false without error when the directory already exists; it has to
                // run before the FileWriter below opens a file inside it.
                COB_KLB_DIR.mkdirs();

                CodeItem dict = null;
                SpiritCodeSystem cobKlbCs = null;
                if (CSAccess.csExists("COB_KLB")) {
                    cobKlbCs = new CSAccess<>("COB_KLB", null).cs();
                    dict = cobKlbCs.getCI("");
                }

                Element cs = new Element("SpiritCodeSystem");

                Element di = new Element("COBDictionary");

                cs.addContent(di);

                Document doc = new Document(cs);

                // Entries appear in the iteration order of classesMap(), and each class info is
                // fetched again by its key.
                Iterator<String> cobClasses = COBClassModel.instance().classesMap().keySet().iterator();

                while (cobClasses.hasNext()) {

                    String cobClass = cobClasses.next();

                    COBClassModel.COBClassInfo info = COBClassModel.instance().classesMap().get(cobClass);

                    Element c = new Element("COBClass");

                    c.setAttribute("key", cobClass);
                    // Concatenating with "" turns each value into text, so a null object is
                    // written as the string "null" rather than the attribute being omitted.
                    c.setAttribute("type", info.type() + "");
                    c.setAttribute("elements", SUtil.list2Str(info.elements()));
                    c.setAttribute("classTree", SUtil.list2Str(info.classTree()));

                    // The link attributes here match those built for elements below, so both kinds
                    // of entry describe config values in one format.
                    for (COBCfgValueBase<?> cfgVal : info.cfgValues()) {

                        Element link = new Element("COBLink");

                        link.setAttribute("key", cfgVal.ident() + "");
                        link.setAttribute("resolver", cfgVal.resolver() + "");
                        link.setAttribute("mandatory", cfgVal.mandatory() + "");
                        link.setAttribute("cacheValue", cfgVal.cacheValue() + "");
                        link.setAttribute("defValue", cfgVal.defValue() + "");
                        link.setAttribute("display", cfgVal.description());

                        c.addContent(link);
                    }

                    di.addContent(c);
                }

                // The model itself maps element names to element infos; these entries go into the
                // same COBDictionary after all classes.
                Iterator<String> cobElems = COBClassModel.instance().keySet().iterator();

                while (cobElems.hasNext()) {

                    String cobElemName = cobElems.next();

                    COBClassModel.COBElementInfo info = COBClassModel.instance().get(cobElemName);

                    Element c = new Element("COBElement");

                    // The key written is the info's own elemName(), not the map key used to look
                    // it up.
                    c.setAttribute("key", info.elemName());
                    c.setAttribute("class", info.classToLoad());
                    c.setAttribute("type", info.cobType() + "");
                    c.setAttribute("display", info.description());

                    for (COBCfgValueBase<?> cfgVal : info.cfgValues()) {

                        Element link = new Element("COBLink");

                        link.setAttribute("key", cfgVal.ident() + "");
                        link.setAttribute("resolver", cfgVal.resolver() + "");
                        link.setAttribute("mandatory", cfgVal.mandatory() + "");
                        link.setAttribute("cacheValue", cfgVal.cacheValue() + "");
                        link.setAttribute("defValue", cfgVal.defValue() + "");
                        link.setAttribute("display", cfgVal.description());

                        c.addContent(link);
                    }

                    di.addContent(c);
                }

                XMLOutputter xmlOutput = new XMLOutputter();
                xmlOutput.setFormat(Format.getPrettyFormat());

                // The writer replaces any existing dictionary.xml and is closed by
                // try-with-resources before the finally block releases the lock.
                try (FileWriter out = new FileWriter(new File(COB_KLB_DIR, "dictionary.xml"))) {
                    xmlOutput.output(doc, out);
                }
            } finally {
                // Runs whether writing succeeded or threw: the release note is written into the
                // lock file and then the lock is given up.
                fileLock.writeFile(("released by COBKnowledgeBase " + new Date()).getBytes());
                fileLock.releaseFileLock();
            }
        }
    }
}
