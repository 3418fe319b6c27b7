package com.lanbelor.codesystem.model;

import com.lanbelor.codesystem.access.CodeObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** <p>
 * Matches child COBs of a COB based on a given path of element names separated by "/" and an optional matcher of the form <i>attributeName=regex</i>.
 * 
 * If matchOnlyAtPathIndex is TRUE only COBs matching the last path element are collected. If FALSE every COB matching its path element is collected.<br>
 * <br>
 * 
 * <ul>
 * <li>CollectPath: <b>.*</b> ; Matcher: <b>attributeName=regex</b> -> will search for the given attributename and its value with given regex. Only children where the value matches the regex will be returned</li>
 * <li>CollectPath: <b>*</b> ; Matcher: <b>attributeName=regex</b> -> same as before</li>
 * <li>Matcher: <b>*=regex</b> or <b>.*=regex</b> -> matches if any attribute value of the child matches the regex.</li>
 * <li>CollectPath: <b>.*</b> ; Matcher: <b>null</b> -> returns the childs of the given parent.</li>
 * <li>CollectPath: <b>*</b> ; Matcher: <b>null</b> -> returns the childs of the given parent (same as preceded)</li>
 * </ul>
 * </p> <p>
 * <br>
 * <b>Special characters / wild cards:</b><br>
 * <li>elementName[attributeName=attributeValue] for a path element - in this case the attribute value has to match too</li>
 *
 */
public class COBMatcher<A extends CodeObject> {

    private String[] pathes = null;
    private MatchingFilter matchingFilters = null;
    private boolean matchOnlyAtPathIndex = true;
    private boolean caseSensitive = true;// NOSONAR
    private boolean matchAllPathes = false;// NOSONAR

    /**
     * Collects childs using the pathes and filters.
     * 
     * @param collectPath
     * @param matcher
     */
    public COBMatcher(String collectPath, String matcher) {/// NOSONAR

        if (collectPath == null) {
            throw new IllegalArgumentException("Given CollectPath for the COBMatcher is NULL!");
        }

        if (matcher != null) {

            if (matcher.length() == 0) {
                throw new IllegalArgumentException("Given Matcher for the COBMatcher is EMPTY!");
            }

            if (!matcher.contains("=")) {
                throw new IllegalArgumentException("Given Matcher for the COBMatcher is INVALID! It must have following structure 'AttributeName=AttributeValue'");
            }
        }

        this.pathes = collectPath.split("/");
        if (pathes.length == 1) {
            if (pathes[0].equals("*") || pathes[0].equals(".*")) {
                this.matchAllPathes = true;
            }
        }
        this.matchingFilters = new MatchingFilter(matcher);
    }

    public COBMatcher(String collectPath, String matcher, boolean matchOnlyAtPathIndex, boolean caseSensitive) {/// NOSONAR

        this.matchOnlyAtPathIndex = matchOnlyAtPathIndex;
        this.caseSensitive = caseSensitive;

        if (collectPath == null) {
            throw new IllegalArgumentException("Given CollectPath for the COBMatcher is NULL!");
        }

        if (matcher != null) {

            if (matcher.length() == 0) {
                throw new IllegalArgumentException("Given Matcher for the COBMatcher is EMPTY!");
            }

            if (!matcher.contains("=")) {
                throw new IllegalArgumentException("Given Matcher for the COBMatcher is INVALID! It must have following structure 'AttributeName=AttributeValue'");
            }
        }

        this.pathes = collectPath.split("/");
        if (pathes.length == 1) {
            if (pathes[0].equals("*") || pathes[0].equals(".*")) {
                this.matchAllPathes = true;
            }
        }
        this.matchingFilters = new MatchingFilter(matcher);
    }

    public List<A> getMatchingChilds(CodeObject cob) {
        ArrayList<A> result = new ArrayList<A>();
        getMatchingChilds(cob.getChilds(), 0, result);
        return result;
    }

    // recursive call to search in tree
    @SuppressWarnings("unchecked")
    private void getMatchingChilds(ArrayList<CodeObject> childs, int pathIndex, ArrayList<A> result) {

        if (childs == null || (!matchAllPathes && pathIndex + 1 > pathes.length)) {
            return;
        }

        String path = null;
        if (matchAllPathes) {
            path = ".*";
        } else {
            path = pathes[pathIndex];
        }
        String pathKey = null;
        String pathValue = null;
        
        int i = path.indexOf("[");
        if (i != -1) {
            int eq = path.indexOf("=");
            pathKey = path.substring(i + 1, eq);
            pathValue = path.substring(eq + 1, path.indexOf("]"));
            path = path.substring(0, i);
        }

        for (CodeObject c : childs) {
            
            if (matches(c.getElemName(), path)) {
            
                if (pathKey != null) {
                    String attrVal = c.getAttrVal(pathKey, "");
                    if (!matches(attrVal, pathValue)) {
                        continue;
                    }
                }

                if (!matchOnlyAtPathIndex || pathIndex + 1 == pathes.length) {
                    if (matchingFilters.attribute == null) {
                        result.add((A) c);

                    } else if (matchingFilters.attribute.equals(".*") || matchingFilters.attribute.equals("*")) {

                        Iterator<String> it = c.getAttributes() == null ? Collections.<String>emptyIterator()
                                : c.getAttributes().keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            String value = c.getAttrVal(key) + "";
                            if (matches(value, matchingFilters.regex)) {
                                result.add((A) c);
                                break;
                            }
                        }

                    } else {

                        String value = c.getAttrVal(matchingFilters.attribute);
                        if (value != null && matches(value, matchingFilters.regex)) {
                            result.add((A) c);
                        }
                    }
                }

                getMatchingChilds(c.getChilds(), pathIndex + 1, result);
            }
        }
    }

    public boolean matches(String v, String regex) {
        if (caseSensitive) {
            return v.matches(regex);
        }
        return v.toLowerCase().matches(regex.toLowerCase());
    }

    class MatchingFilter {

        private String attribute = null;
        private String regex = null;

        // attributeName=regex
        MatchingFilter(String filter) {

            if (filter != null) {
                String wheres[] = filter.split("=", 2);
                if (wheres.length > 1) {
                    attribute = wheres[0];
                    regex = wheres[1];
                }
            }
        }
    }
}
