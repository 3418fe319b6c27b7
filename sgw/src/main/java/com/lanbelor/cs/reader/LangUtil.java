package com.lanbelor.cs.reader;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeList;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.access.SpiritCodeSystem;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBAttribute;
import com.lanbelor.codesystem.model.CSFactory;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.Language;

import java.util.HashMap;

/**
 * Translation of the display values of a code system: the Language list LANG_&lt;LANG&gt; holds a code item per
 * translated key; a COB with 'langRef' is translated with the list &lt;langRef&gt;_&lt;LANG&gt; instead.
 */
public class LangUtil {

	/**
	 * The Language list for the language (for the langRef of cob if cob is given and has one), or null.
	 */
	public static Language getLangList(SpiritCodeSystem cs, CodeObject cob, String lang) throws CodeSystemException {
		String ref = cob != null ? cob.getAttrVal(COBAttribute.langRef.name()) : null;
		CodeList cl = cs.getCL((ref != null ? ref : "LANG") + "_" + lang.toUpperCase());
		return cl instanceof Language ? (Language) cl : null;
	}

	/**
	 * Sets the display of each COB (and of their children) that has a translation; each COB is translated once
	 * ('seen' holds the ones done), Language lists are left as they are.
	 */
	public static void switchLangInChilds(IteratorCOB<CodeObject> childs, Language langList, String lang, HashMap<String, String> seen)
			throws CodeSystemException {
		for (CodeObject c = childs.next(); c != null; c = childs.next()) {
			String id = Integer.toHexString(System.identityHashCode(c));
			if (c instanceof Language || seen.put(id, id) != null)
				continue;
			Language list = langList;
			if (c.getAttrVal(COBAttribute.langRef.name()) != null) {
				Language l = getLangList(c.getCS(), c, lang);
				if (l != null)
					list = l;
			}
			CodeItem t = list.getCI(c.getKey());
			if (t != null && t.getAttrVal(COBAttribute.display.name()) != null)
				CSFactory.replaceAttributeValue(c, COBAttribute.display, t.getAttrVal(COBAttribute.display.name()));
			switchLangInChilds(c.iteratorChilds(), list, lang, seen);
		}
	}
}
