/*
 * Caches loaded code systems in one map, keyed by name for default instances and by name plus "_"
 * plus language for language variants. getCS loads a missing default through the CSReader on first
 * access and derives variants via setLanguageDisplays, which clones the default and switches its
 * children's displays. reloadCS drops a code system's variants, builds a fresh instance, swaps it
 * into the map and notifies listeners, falling back to the old instance on error when allowed. A
 * singleton is created at class load, and the static block starts the shared COBReloadThread,
 * recording any failure in initError.
 */
package com.lanbelor.cs.store;

import com.lanbelor.codesystem.COBOnDemandCleanThread;
import com.lanbelor.codesystem.access.CSListener;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.CS;
import com.lanbelor.codesystem.model.Language;
import com.lanbelor.codesystem.reader.CSReader;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.cs.reader.LangUtil;
import com.lanbelor.cs.thread.COBReloadThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class CSStoreImpl {

    /**
     * Maps a key to its code system; a variant for key "ABC" and language "de" requested through
     * getCS is stored under "ABC_DE". Every change this class makes to the map happens while
     * holding the map's monitor.
     */
    private HashMap<String, SpiritCodeSystem> _mapCS = new HashMap<String, SpiritCodeSystem>();

    private CSReader reader = new CSReaderJDOM(new COBClassModelLoaderPolicy());

    private static CSStoreImpl _instance = new CSStoreImpl();

    /**
     * Declared before the static block, so its null initializer runs first and the block's later
     * assignment is kept. While it is non-null, getCS and loadCS throw instead of loading.
     */
    private static Throwable initError = null;

    private final static Logger logger = Logger.getLogger(CSStoreImpl.class.getName());

    static {
        // A failure to start the reload thread is recorded rather than thrown, so the class still
        // initializes and the error surfaces on the first getCS or loadCS.
        try {
            instance();
            startReloadThread();
            initError = null;
        } catch (Throwable e) {
            initError = e;
            e.printStackTrace();
        }
    }

    /**
     * The new store has its own empty map and a reader with the given policy; it is not the
     * singleton returned by instance(), and the static block has already started the shared reload
     * thread.
     */
    public static CSStoreImpl newCsStoreImpl(COBClassModelLoaderPolicy classModelLoaderPolicy) {
        CSStoreImpl impl = new CSStoreImpl();
        impl.reader = new CSReaderJDOM(classModelLoaderPolicy);
        return impl;
    }

    public static void stopReloadThread() {
        COBReloadThread.instance().stop();
    }

    public static void startReloadThread() {
        COBReloadThread.instance().start();
    }

    /**
     * Looks only in the cache, while exists asks the reader, so a code system can exist without
     * being loaded.
     */
    public boolean loaded(String key) {
        return _mapCS.get(key) != null;
    }

    public boolean exists(String key) {
        return reader.csExists(key);
    }

    /**
     * Only cached entries are matched, with String.matches requiring the whole key to fit; "ABC.*"
     * matches both "ABC" and the variant "ABC_DE".
     */
    public ArrayList<SpiritCodeSystem> getMatchingCS(String regEx, String lang) throws CodeSystemException {

        if (regEx == null) {
            throw new IllegalArgumentException("Given Regex to get matching CodeSystems is NULL!");
        }

        ArrayList<SpiritCodeSystem> list = new ArrayList<SpiritCodeSystem>();

        synchronized (_mapCS) {
            Iterator<String> cs = _mapCS.keySet().iterator();

            while (cs.hasNext()) {
                String key = cs.next();
                if (key.matches(regEx)) {
                    list.add(_mapCS.get(key));
                }
            }
        }
        return list;
    }

    public SpiritCodeSystem getCS(String key, String lang) throws CodeSystemException {
        if (initError != null)
            throw new CodeSystemException("CCStoreImpl having initError :" + initError.getMessage(), initError);

        long stop = System.currentTimeMillis();

        // Variant keys use upper case, so "de" and "DE" find the same entry. With a null lang the
        // lookup key is "ABC_null", which misses unless such a key was stored.
        if (lang != null) {
            lang = lang.toUpperCase();
        }

        SpiritCodeSystem csLang = _mapCS.get(key + "_" + lang);

        if (csLang != null) {
            if (logger.isDebugEnabled())
                logger.debug("return LANG specific CS :" + key + "_" + lang + ", from cache in :" + (System.currentTimeMillis() - stop) + ".ms");
            return csLang;
        }

        SpiritCodeSystem cs = _mapCS.get(key);

        // The unlocked read is checked again under the lock so that only one thread loads a
        // missing code system; the others find the stored instance.
        if (cs == null) {
            synchronized (_mapCS) {

                cs = _mapCS.get(key);

                if (cs == null) {
                    if (logger.isDebugEnabled())
                        logger.debug("CS '" + key + "' is null - loadCS now");
                    cs = reader.loadCS(key);
                    _mapCS.put(key, cs);
                }
            }
        }

        if (lang == null) {
            if (logger.isDebugEnabled())
                logger.debug("NO language provided for access - return default CS '" + key + "' in :" + (System.currentTimeMillis() - stop) + ".ms");
            return cs;
        }

        // Requests for the default language are served by the default instance and create no
        // variant entry.
        if (lang.equals(cs.getLanguage())) {
            if (logger.isDebugEnabled())
                logger.debug("Default language '" + cs.getLanguage() + "' matches lang for access - return default CS '" + key + "' in :" + (System.currentTimeMillis() - stop) + ".ms");
            return cs;
        }

        return setLanguageDisplays(cs, lang, key, stop, true);
    }

    /**
     * Loads straight from the directory on every call and never stores the default instance; only
     * a variant is cached, keyed by the absolute path plus "_" plus lang. Unlike getCS, lang is
     * not upper-cased here.
     */
    public SpiritCodeSystem loadCS(File dir, String lang, boolean add2ReloadMonitor) throws CodeSystemException {
        if (initError != null)
            throw new CodeSystemException("CCStoreImpl having initError :" + initError.getMessage(), initError);

        long stop = System.currentTimeMillis();

        SpiritCodeSystem cs = reader.loadCS(dir.getAbsolutePath(), add2ReloadMonitor);

        if (lang == null) {
            if (logger.isDebugEnabled())
                logger.debug("NO language provided for access - return default CS '" + dir.getAbsolutePath() + "' in :" + (System.currentTimeMillis() - stop) + ".ms");
            return cs;
        }

        if (lang.equals(cs.getLanguage())) {
            if (logger.isDebugEnabled())
                logger.debug("Default language '" + cs.getLanguage() + "' matches lang for access - return default CS '" + dir.getAbsolutePath() + "' in :" + (System.currentTimeMillis() - stop) + ".ms");
            return cs;
        }

        return setLanguageDisplays(cs, lang, dir.getAbsolutePath(), stop, true);
    }

    /**
     * The cache is checked again under the lock because another thread may have built the same
     * variant since the caller's lookup.
     */
    private SpiritCodeSystem setLanguageDisplays(SpiritCodeSystem cs, String lang, String key, long stop, boolean clone) throws CodeSystemException {

        synchronized (_mapCS) {

            Language langList = LangUtil.getLangList(cs, null, lang);

            SpiritCodeSystem csLang = _mapCS.get(key + "_" + lang);

            if (csLang != null) {
                if (logger.isDebugEnabled())
                    logger.debug("CS for lang '" + key + "_" + lang + "' not NULL - return from cache in :" + (System.currentTimeMillis() - stop) + ".ms");
                return csLang;
            }

            // With no language list the default instance itself is stored under the variant key,
            // so later requests hit the cache instead of retrying.
            if (langList == null) {
                if (logger.isDebugEnabled())
                    logger.debug("NO language list found for '" + key + "_" + lang + "' use default :" + cs.getLanguage());
                csLang = cs;
            } else {
                if (logger.isDebugEnabled())
                    logger.debug("found language list '" + key + "_" + lang + "' init now");
                // Cloning keeps the default instance unchanged; without it, the attributes set and
                // displays switched below would alter the default itself.
                if (clone)
                    csLang = (SpiritCodeSystem) ((COB) cs).cloneMe();
                else
                    csLang = cs;

                csLang.getAttributes().put(COBAttribute.lang.name(), lang);
                // orgKey records the default's key, and reloadCS uses it to find the variants to
                // drop.
                csLang.getAttributes().put("orgKey", key);
                csLang.getAttributes().put(COBAttribute.key.name(), key + "_" + lang);

                // Only variants carrying an unloadAfter attribute are handed to the on-demand
                // clean thread.
                if (csLang.getAttrVal(COBAttribute.unloadAfter.name()) != null) {
                    COBOnDemandCleanThread.instance().addLangCOB2Monitor(csLang);
                }

                HashMap<String, String> hashCheckLang = new HashMap<String, String>();
                LangUtil.switchLangInChilds(csLang.iteratorChilds(), langList, lang, hashCheckLang);

                COBOnDemandCleanThread.instance().unloadLangLanguage(lang);
            }
            _mapCS.put(key + "_" + lang, csLang);

            if (logger.isDebugEnabled())
                logger.debug("load CS for language '" + key + "_" + lang + "' handled in :" + (System.currentTimeMillis() - stop) + ".ms");

            return csLang;
        }
    }

    public SpiritCodeSystem removeCS(String key) {
        synchronized (_mapCS) {
            return _mapCS.remove(key);
        }
    }

    public void addCS(String key, SpiritCodeSystem cs) {
        synchronized (_mapCS) {
            _mapCS.put(key, cs);
        }
    }

    public SpiritCodeSystem reloadCS(String key) throws CodeSystemException {

        // A code system not yet cached is simply loaded and marked loaded with null; no reload or
        // listener calls happen in that case.
        SpiritCodeSystem cs = _mapCS.get(key);

        if (cs == null) {
            cs = getCS(key, null);
            cs.loaded(null);
            return cs;
        }

        // The listeners are taken before unload, and the object unload returns is later passed to
        // loaded on whichever instance ends up in use.
        ArrayList<CSListener> listener = ((CS) cs).listeners();
        Object unloadObject = cs.unload();

        for (CSListener list : listener) {
            list.reloadStart(cs);
        }

        ArrayList<String> langRefs = new ArrayList<String>();
        HashMap<String, SpiritCodeSystem> mapCS;
        synchronized (_mapCS) {
            mapCS = new HashMap<String, SpiritCodeSystem>(_mapCS);
        }
        Set<String> keys = mapCS.keySet();

        for (String CSNameKey : keys) {
            SpiritCodeSystem ccs = mapCS.get(CSNameKey);
            // An entry is a variant of key when its orgKey equals key, or when its own key equals
            // key while it is stored under another map key, e.g. an entry under "ABC_DE" whose
            // getKey() is "ABC".
            if ((ccs.getAttrVal("orgKey") != null && ccs.getAttrVal("orgKey").equals(key)) || (ccs.getKey().equals(key) && !CSNameKey.equals(ccs.getKey()))) {
                System.out.println("reloadCS remove lang ref :" + ccs.getKey());
                langRefs.add(CSNameKey);
                ((CS) ccs).unLoadOnDemand();

            } else {
                System.out.println("NO lang relevant map :" + ccs.getKey());
            }
        }

        // The loop runs over a copy taken under the map's lock, and the map is changed only under
        // that lock, as getCS, loadCS, addCS and removeCS do.
        synchronized (_mapCS) {
            for (String k : langRefs)
                _mapCS.remove(k);
        }

        COBOnDemandCleanThread.instance().clearForReload(cs);

        SpiritCodeSystem csNew = null;

        try {
            // The map keeps the old instance under key until the new one is built, so readers
            // never find the key empty during a reload.
            csNew = ((CS) cs).reload();
            System.out.println("reload CS - add :" + key + ", with :" + csNew.buildCfgHierarchyInfo());
            synchronized (_mapCS) {
                _mapCS.put(key, csNew);
            }
            ((CS) cs).unLoadOnDemand();
            cs = null;
            csNew.loaded(unloadObject);

            for (CSListener list : listener) {
                list.reloadFinihsed(csNew);
            }

            return csNew;
        } catch (CodeSystemException e) {
            // Unless useOldInstanceOnReloadError is set to false, the old instance stays in the
            // map and is returned; its variants are already gone and are rebuilt on the next getCS
            // with a language.
            if (cs.getAttrValBool("useOldInstanceOnReloadError", true)) {
                System.err.println("Reload CS :" + key + ", failed with error:" + e.getMessage() + " - reuse OLD instance");
                cs.reloadError(e);
                cs.loaded(unloadObject);
                return cs;
            }
            // Otherwise the error is recorded on the old instance, which also stays in the map,
            // and the exception goes to the caller.
            cs.reloadError(e);
            throw e;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\n******************************* CodeSystemStore [" + _mapCS.size() + " CS's] *******************************" + "\n");
        Iterator<SpiritCodeSystem> it = _mapCS.values().iterator();
        while (it.hasNext()) {
            SpiritCodeSystem cs = it.next();
            sb.append(cs.toString());
        }
        sb.append("******************************* CodeSystemStore *******************************\n");

        return sb.toString();
    }

    public static CSStoreImpl instance() {
        return _instance;
    }

    /**
     * Returns the live map, not a copy, so changes made through it are seen by every method of
     * this store.
     */
    public HashMap<String, SpiritCodeSystem> getMapCS() {
        return _mapCS;
    }
}
