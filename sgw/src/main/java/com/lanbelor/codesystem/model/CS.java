/*
 * Represents a whole code system as a CodeList of type CodeSystem, so it inherits the
 * load-on-access lookups from CL. Besides its name and directory it keeps a list of watched files,
 * a duplicate-free listener list and COB statistics. cobCreated counts each created COB by type
 * and attribute count, setCountStat records totals computed elsewhere, and toCountString reports
 * them. Reloading and loading of single lists are passed to the reader from getReader, and
 * afterInitCS stamps the load time.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.AttrCfgBool;
import com.lanbelor.codesystem.access.COBCfgValueBase;
import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class CS extends CL implements SpiritCodeSystem, Serializable {

    private static final long serialVersionUID = -7967965227009704699L;

    private ArrayList<String> filesToWatch = new ArrayList<>();
    private ArrayList<CSListener> listeners = new ArrayList<>();
    private String csName;
    private String csDir;

    private int totalCount;
    private int ciCount;
    private int clCount;
    private int cpCount;
    private int atrCount;
    private int inherits;
    private int references;
    private int variables;

    /** The default language used in the CS */
    public static final AttrCfgBool ATTR_LANG = new AttrCfgBool("lang", "SpiritCodeSystem", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, false, "The attribute 'lang' defines the default language for the used CS (the language of the display values used in the CS). It must only be used once in one CS.xml within the CodeSystem class.");

    public static final AttrCfgBool ATTR_INITTIME = new AttrCfgBool("initTime", "SpiritCodeSystem", COBCfgValueBase.COBCfgValueResolver.COB_ONLY, null, true, false, "Internal attribute set from the CS if it is loaded");

    private COBClassModelLoaderPolicy loaderPolicy = null;

    public CS() {
        super(COBType.CodeSystem);
    }

    /**
     * Stores the current time in the 'initTime' attribute, creating the attribute map if needed.
     */
    @Override
    public void afterInitCS() throws CodeSystemException {

        // A COB without attributes may have a null map, so it is created here to keep the
        // following put from failing.
        if (this.getAttributes() == null) {
            this.setAttributes(new HashMap<String, String>());
        }
        // Stores milliseconds since the epoch as a decimal string, overwriting any earlier
        // 'initTime' value.
        this.getAttributes().put("initTime", new Date().getTime() + "");
    }

    @Override
    public ArrayList<String> filesWatched() {
        // Returns the field itself, not a copy, so paths added by callers go straight into this
        // CS's watch list.
        return filesToWatch;
    }

    @Override
    public String getName() {
        return csName;
    }

    public void setName(String csName) {
        this.csName = csName;
    }

    @Override
    public String getCsDir() {
        return this.csDir;
    }

    public void setCsDir(String csDir) {
        this.csDir = csDir;
    }

    public SpiritCodeSystem reload() throws CodeSystemException {
        return super.getReader().reloadCS(this);
    }

    void loadCL(CodeList cl) throws CodeSystemException {
        super.getReader().loadCL(cl, this);
    }

    @Override
    public String getLanguage() {
        return getAttrVal(COBAttribute.lang.name());
    }

    @Override
    public Object unload() {
        // Produces no unload data: unload returns null, and the loaded and reloadError callbacks
        // below do nothing.
        return null;
    }

    @Override
    public void loaded(Object data) {
    }

    @Override
    public void reloadError(CodeSystemException e) {
    }

    @Override
    public boolean useOldInstanceOnReloadError() {
        return this.getAttrValBool("useOldInstanceOnReloadError", true);
    }

    @Override
    public void addListener(final CSListener listener) {
        // contains compares with equals, so registering the same listener twice keeps only one
        // entry.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public ArrayList<CSListener> listeners() {
        return this.listeners;
    }

    public void cobCreated(COB cb) {
        // Each call counts one COB. Only CodeItem, CodeList and CodeProperty have their own
        // counters; other types add to totalCount only. Example: a CodeItem with 3 attributes
        // raises totalCount and ciCount by 1 and atrCount by 3.
        totalCount++;

        if (cb.getType() == COBType.CodeItem) {
            ciCount++;
        } else if (cb.getType() == COBType.CodeList) {
            clCount++;
        } else if (cb.getType() == COBType.CodeProperty) {
            cpCount++;
        }

        if (cb.getAttributes() != null) {
            atrCount += cb.getAttributes().size();
        }
    }

    /**
     * Overwrites the three totals rather than adding to them. The assignments run in a different
     * order from the parameters, but each value lands in its same-named field.
     */
    public void setCountStat(int inherits, int references, int variables) {
        this.inherits = inherits;
        this.variables = variables;
        this.references = references;
    }

    public String toCountString() {
        return "CS <" + getName() + "> COBs '" + totalCount + "', CLs '" + clCount + "', CIs '" + ciCount + "', CPs '" + cpCount + "', ATRs '" + atrCount + "', inherits '" + inherits + "', references '" + references // NOSONAR
                + "', variables '" + variables + "'";
    }
}
