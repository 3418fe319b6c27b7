/*
 * Translates character set names between Java charset names, DICOM terms and HL7 names, using
 * three fixed two-way tables that the static initializer fills once. Each lookup trims its
 * argument and upper-cases it before the lookup, so callers may pass any case with surrounding
 * blanks. A null argument throws a NullPointerException from trim. Forward conversions call get on
 * a table and the opposite direction calls rget on the same table, so one table serves both
 * directions.
 */
package com.lanbelor.susi.hl7.v2.llp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Utility class to provide static mapping for various character sets (Java, DICOM, HL7).
 */
public class CharsetMapper {

    /**
     * Keys are Java names and values are DICOM terms, all stored upper case because every lookup
     * upper-cases its input.
     */
    static DoubleMap<String, String> JavDcmMap = new DoubleMap<String, String>();
    static DoubleMap<String, String> JavHl7Map = new DoubleMap<String, String>();
    static DoubleMap<String, String> DcmHl7Map = new DoubleMap<String, String>();

    static {

        // Java - DICOM
        JavDcmMap.put("ISO-8859-1", "ISO_IR 100");
        JavDcmMap.put("ISO-8859-2", "ISO_IR 101");
        JavDcmMap.put("ISO-8859-3", "ISO_IR 109");
        JavDcmMap.put("ISO-8859-4", "ISO_IR 110");
        JavDcmMap.put("ISO-8859-5", "ISO_IR 144");
        JavDcmMap.put("ISO-8859-6", "ISO_IR 127");
        JavDcmMap.put("ISO-8859-7", "ISO_IR 126");
        JavDcmMap.put("ISO-8859-8", "ISO_IR 138");
        JavDcmMap.put("ISO-8859-9", "ISO_IR 148");
        JavDcmMap.put("JIS_X0201", "ISO_IR 13");
        JavDcmMap.put("TIS-620", "ISO_IR 166");

        // Java - HL7
        JavHl7Map.put("US-ASCII", "ASCII"); // 7-bit Latin 1 (ASCII)
        JavHl7Map.put("ISO-8859-1", "8859/1"); // 8-bit Latin 1
        JavHl7Map.put("ISO-8859-2", "8859/2"); // 8-bit Latin 2
        JavHl7Map.put("ISO-8859-3", "8859/3"); // 8-bit Latin 3
        JavHl7Map.put("ISO-8859-4", "8859/4"); // 8-bit Latin 4
        JavHl7Map.put("ISO-8859-5", "8859/5"); // Cyrillic
        JavHl7Map.put("ISO-8859-6", "8859/6"); // Arabic
        JavHl7Map.put("ISO-8859-7", "8859/7"); // Greek
        JavHl7Map.put("ISO-8859-8", "8859/8"); // Hebrew
        JavHl7Map.put("ISO-8859-9", "8859/9"); // 8-bit Latin 5
        JavHl7Map.put("JIS_X0201", "ISO IR13"); // JIS X0201 <-- NOTE: NO HYPHEN
        JavHl7Map.put("X-JIS0208", "ISO IR87"); // JIS X0208 <-- NOTE: NO HYPHEN
        JavHl7Map.put("BIG5", "BIG-5"); // 16 bit Chinese
        JavHl7Map.put("UTF-8", "UNICODE UTF-8");
        JavHl7Map.put("UTF-16", "UNICODE UTF-16");

        // DICOM - HL7
        DcmHl7Map.put("ISO_IR 100", "8859/1");
        DcmHl7Map.put("ISO_IR 101", "8859/2");
        DcmHl7Map.put("ISO_IR 109", "8859/3");
        DcmHl7Map.put("ISO_IR 110", "8859/4");
        DcmHl7Map.put("ISO_IR 144", "8859/5");
        DcmHl7Map.put("ISO_IR 127", "8859/6");
        DcmHl7Map.put("ISO_IR 126", "8859/7");
        DcmHl7Map.put("ISO_IR 138", "8859/8");
        DcmHl7Map.put("ISO_IR 148", "8859/9");
        DcmHl7Map.put("ISO_IR 13", "JIS X 0201-1976");
    }

    private CharsetMapper() {
    }

    /**
     * Example: " iso-8859-5 " becomes "ISO-8859-5" and maps to "ISO_IR 144".
     */
    public static String java2dicom(String javacharset) {
        return JavDcmMap.get(javacharset.trim().toUpperCase());
    }

    public static String dicom2java(String dicomcharset) {
        return JavDcmMap.rget(dicomcharset.trim().toUpperCase());
    }

    public static String java2hl7(String javacharset) {
        return JavHl7Map.get(javacharset.trim().toUpperCase());
    }

    public static String hl72java(String hl7charset) {
        // The test runs on the trimmed argument before upper-casing. The rewritten value is then
        // resolved in JavHl7Map, where "UNICODE UTF-8" is paired with UTF-8.
        if (hl7charset.trim().equals("UNICODE")) {
            // plain UNICODE does not tell which UTF size is meant;
            // UTF-8 is assumed.
            hl7charset = "UNICODE UTF-8";
        }
        // The rewritten "ASCII" is paired with US-ASCII in JavHl7Map.
        if (hl7charset.trim().equals("ISO IR6")) {
            // ISO IR6 is treated as ASCII.
            hl7charset = "ASCII"; 
        }

        return JavHl7Map.rget(hl7charset.trim().toUpperCase());
    }

    public static String dicom2hl7(String dicomcharset) {
        return DcmHl7Map.get(dicomcharset.trim().toUpperCase());
    }

    public static String hl72dicom(String hl7charset) {
        return DcmHl7Map.rget(hl7charset.trim().toUpperCase());
    }

    /**
     * The names come from the keys of the DICOM-HL7 table, so ISO_IR 166, which is present only in
     * the Java-DICOM table, is not listed.
     */
    public static String[] getdicomcharsets() {
        List<String> list = new ArrayList<String>(DcmHl7Map.keySet());
        Collections.sort(list);
        return list.toArray(new String[0]);
    }

    /**
     * The names are taken from the Java-DICOM table only, so names such as UTF-8, US-ASCII or
     * BIG5, which exist only in the Java-HL7 table, are not returned.
     */
    public static String[] getjavacharsets() {
        List<String> list = new ArrayList<String>(JavDcmMap.keySet());
        Collections.sort(list);
        return list.toArray(new String[0]);
    }

    /**
     * The names are the values of the DICOM-HL7 table, so HL7 names without a DICOM pairing, such
     * as "UNICODE UTF-8" or "ASCII", are left out. Sorting follows String order, so "8859/1" comes
     * before "JIS X 0201-1976".
     */
    public static String[] gethl7charsets() {
        List<String> list = new ArrayList<String>(DcmHl7Map.valueSet());
        Collections.sort(list);
        return list.toArray(new String[0]);
    }

}
