/*
 * Filters CodeObjects by a lightweight pattern instead of a real regex: '|' separates alternatives
 * and '*' separates parts that must appear in order. Both constructors lowercase the pattern and
 * split it once into matches. The matches method then lowercases each chosen attribute value and
 * returns true on the first one that isAndMatching accepts.
 */
package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

public class COBIteratorFilterIndexOf extends COBIteratorFilter {

    private Object[] matches = null;// NOSONAR
    private String[] keys = null;

    public COBIteratorFilterIndexOf(String regex, boolean matchKey, boolean matchDisplay) {

        // Chooses which attributes to test: key alone, display and value, or all three. At least
        // one flag must be set.
        if (matchKey && matchDisplay) {
            keys = new String[] { "key", "display", "value" };
        } else if (matchKey) {
            keys = new String[] { "key" };
        } else if (matchDisplay) {
            keys = new String[] { "display", "value" };
        } else {
            throw new IllegalArgumentException("matchKey and matchDisplay is FALSE!");
        }

        if (regex == null) {
            throw new IllegalArgumentException("Given Regex to use for filter is NULL!");
        }

        // Example: "Lab|Rad*T" becomes the alternatives "lab" and "rad*t", giving matches
        // {["lab"], ["rad","t"]}; each row is a String[] stored in an Object[].
        String ors[] = regex.toLowerCase().split("\\|");
        matches = new String[ors.length][0];
        for (int i = 0; i < ors.length; i++) {
            matches[i] = ors[i].split("\\*");
        }
    }

    public COBIteratorFilterIndexOf(String regex, String... keys) {

        // Keys are taken as given; with no keys, matches returns false for every object.
        this.keys = keys;
        if (regex == null) {
            throw new IllegalArgumentException("Given Regex to use for filter is NULL!");
        }

        String ors[] = regex.toLowerCase().split("\\|");
        matches = new String[ors.length][0];
        for (int i = 0; i < ors.length; i++) {
            matches[i] = ors[i].split("\\*");
        }
    }

    @Override
    public boolean matches(CodeObject c) {

        boolean matched = false;

        for (String key : keys) {
            String value = c.getAttrVal(key);
            if (value != null) {
                if (isAndMatching(value.toLowerCase())) {
                    return true;
                }
            }
        }
        return matched;
    }

    /**
     * Returns true if for at least one of the alternatives separated by "|" all its parts separated by "*" are found in the given string in order, using
     * "indexOf" of String.
     * 
     * @param in
     * @return
     */
    public boolean isAndMatching(String in) {

        boolean found = true;

        for (int i = 0; i < matches.length; i++) {

            int lastIndex = 0;
            String[] ands = (String[]) matches[i];

            // Each part is searched from the index where the previous part was found, not after
            // it, and a miss sets lastIndex to -1, which ends this alternative. Example: "rad*t"
            // on "radiant" finds "rad" at 0 and then "t" at 6, so it matches.
            for (int j = 0; j < ands.length && lastIndex >= 0; j++) {
                lastIndex = in.indexOf(ands[j], lastIndex);
                found = lastIndex != -1;
            }

            if (found) {
                return true;
            }
        }

        return found;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + "?matches=" + matches + ", keys=" + keys;
    }

    public static void main(String[] args) {// NOSONAR
        System.out.println(new COBIteratorFilterIndexOf("Lab|Rad", true, true).isAndMatching("labrat"));
        System.out.println(new COBIteratorFilterIndexOf("Lab|Rad", true, true).isAndMatching("rad"));
    }
}
