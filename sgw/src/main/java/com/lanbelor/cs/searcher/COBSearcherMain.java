/*
 * Searches one code system for code objects and prints them to the terminal, driven entirely by
 * positional arguments. The first argument becomes the reader's code system directory before the
 * named code system is loaded through CSAccess. Arguments three to seven then configure a
 * COBMatcher and the printing. Load time and search time are measured separately and reported with
 * the result count, and each printed result is styled with ANSI escape sequences.
 */
package com.lanbelor.cs.searcher;

import com.lanbelor.codesystem.access.CSAccess;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.model.COBMatcher;
import com.lanbelor.cs.reader.COBClassModelLoaderPolicy;
import com.lanbelor.cs.reader.CSReaderJDOM;
import com.lanbelor.generalpurpose.utils.SUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class COBSearcherMain {

    /**
     * Appended after each styled fragment so the terminal's color and style settings do not carry
     * into the text that follows.
     */
    public static final String ANSI_RESET = "\u001B[0m";

    public static void main(String[] args) throws Exception {

        // A lone "-" stands for the match-all pattern at any position. Because this also hits the
        // flag positions, "-" given for printAttributes becomes ".*", which Boolean.parseBoolean
        // reads as false rather than the default true.
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-")) {
                args[i] = ".*";
            }
        }

        // An argument list without both directory and code system name is rejected here.
        if (args.length < 2) {
            throw new Exception("no spiritCfg provide - need: " +
                    "spiritCfg, " +
                    "CSDirectory," +
                    " PathFilter," +
                    " keyFilter=valueFilter," +
                    " printAttributes=true/false," +
                    " printChildren=true/false " +
                    "");
        }

        System.out.println("Filter Input => " + SUtil.array2Str(args) + "\nstart filter for Code Objects ...\n");

        // The directory from args[0] is set before anything is loaded in this run.
        CSReaderJDOM.setSPIRIT_CODESYSTEM_DIR(args[0]);

        String csName = args[1];

        System.out.println("csName is :" + csName);

        int exitStatus = 0;
        try {
            long stop = System.currentTimeMillis();

            // Only this load is timed into "loaded"; the search below is timed separately into
            // "found".
            SpiritCodeSystem cs = new CSAccess<SpiritCodeSystem>(csName, null, new COBClassModelLoaderPolicy(false, true, true, true, COBClassModelLoaderPolicy.COBClassModelLoadStrategy.BASE_MODEL_ONLY_INSTANTIATION)).cs();

            long loaded = System.currentTimeMillis() - stop;

            stop = System.currentTimeMillis();

            String susiJoinPath = args.length > 2 ? args[2] : null;
            // Optional arguments fall back when missing, and an empty string counts as missing, so
            // "" for the filter yields null just as an absent fourth argument does. The path
            // itself is passed on even when empty.
            String susiJoinPathFilter = args.length > 3 && args[3].length() > 0 ? args[3] : null;
            boolean matchOnlyAtPathIndex = args.length > 6 && args[6].length() > 0 ? Boolean.parseBoolean(args[6]) : false;

            List<CodeObject> cobs = new COBMatcher<CodeObject>(susiJoinPath, susiJoinPathFilter, matchOnlyAtPathIndex, false).getMatchingChilds(cs);

            long found = System.currentTimeMillis() - stop;


            // Attributes print by default and children do not; any text other than "true" (case
            // ignored) switches a given flag off.
            boolean printAttributes = args.length > 4 && args[4].length() > 0 ? Boolean.parseBoolean(args[4]) : true;
            boolean printChilds = args.length > 5 && args[5].length() > 0 ? Boolean.parseBoolean(args[5]) : false;

            System.out.println("\nResult size => " + cobs.size() + ", loaded in :" + loaded + ".ms, searched in :" + found + ".ms\n");


            int maxPrintSize = 100;
            int printedSize = 0;

            //while preparing data may have same in different hierarchy levels - ensure we not print the same result twice or more
            Set<String> doublePrinted = new HashSet<String>();


            for (CodeObject cob : cobs) {

                // The check runs before the increment, so printing stops once 100 distinct results
                // are out.
                if (printedSize >= maxPrintSize) {
                    System.out.println("\033[33;41mmaxPrintSize reached '" + maxPrintSize + "' - stop printing results" + ANSI_RESET);
                    break;
                }

                // Duplicates are recognized by hashCode alone, and a skipped duplicate does not
                // count toward maxPrintSize.
                if (doublePrinted.contains(cob.hashCode() + "")) {
                    continue;
                }
                printedSize++;
                doublePrinted.add(cob.hashCode() + "");

                String s = "\033[7m" + cob.buildCfgHierarchyInfo() + ANSI_RESET;
                // Only the last name element of the data source path is shown, e.g. "/cs/a/b.xml"
                // gives "b.xml".
                s = s + " => " + new File(cob.getDatasourceInfo()).getName();

                if (printAttributes) {
                    s += "\n \033[04;35mAttributes:" + ANSI_RESET;
                    Set<String> attr = cob.getAttributes().keySet();
                    for (String a : attr) {
                        s += "\n     \033[7m\033[32m" + a + ANSI_RESET + "=\033[33m" + cob.getAttributes().get(a) + ANSI_RESET;
                    }
                }

                if (printChilds) {
                    List<CodeObject> childs = cob.getChilds();
                    // A null child list prints no Children header, while an empty list prints the
                    // header with nothing under it.
                    if (childs != null) {
                        s += "\n \033[04;35mChildren:" + ANSI_RESET;
                        for (CodeObject child : childs) {
                            s += "\n     \033[37m" + child.buildCfgHierarchyInfo() + ANSI_RESET;
                        }
                    }
                }

                System.out.println(s + "\n");
            }
        } catch (Throwable e) {
            e.printStackTrace();
            exitStatus = 1;
        } finally {
            // Ends the JVM with status 1 after an error and 0 otherwise, and stops any threads still
            // running.
            System.exit(exitStatus);
        }
    }
}
