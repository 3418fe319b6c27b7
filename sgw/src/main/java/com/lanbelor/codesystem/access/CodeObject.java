/*
 * Declares the node type of a code-system tree. Each object has a type, key, element name, display
 * text, value, string attributes, a parent and child objects, and can look up related code items,
 * lists and properties by key. The value readers in this package rely on a few of these:
 * getAttrVal, getAttrValStrgA and getAttrValStrgList to read one node, and getChilds and getParent
 * to walk the tree. Paired getters either take a default or end in NotNull, and the NotNull
 * variants declare CodeSystemException.
 */
package com.lanbelor.codesystem.access;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COB;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.COBReference;
import com.lanbelor.codesystem.model.COBType;
import com.lanbelor.codesystem.model.IteratorCOB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public interface CodeObject {
	
	/**
	 * @return the type
	 */
	public COBType getType();
	/**
	 * @return the key
	 */
	public String getKey();
	/**
	 * @return the elname
	 */
	public String getElemName();
	
	/**
	 * @return the display
	 */
	public String getDisplay();
	/**
	 * @return the value
	 */
	public String getValue();
	
	/**
	 * The parent resolver in COBCfgValueBase climbs through this until it returns null, so the
	 * root has to report null for the walk to end.
	 */
	public CodeObject getParent();
	
	public HashMap<String, String> getAttributes();
	
	public void setAttribute(String key,String val);
	public String getAttrVal(String attrName);
	/**
	 * The readers in this package pass null as the default, so a missing attribute comes back as
	 * null and the search moves on.
	 */
	public String getAttrVal(String attrName, String defaultVal);
	public Boolean getAttrValBool(String attrName);
	public Boolean getAttrValBool(String attrName, boolean defaultVal);	
	public Integer getAttrValInt(String attrName);
	public Integer getAttrValInt(String attrName, int defaultVal);
	/**
	 * AttrCfgStrList reads through getAttrValStrgA, and AttrCfgStrArray reads through
	 * getAttrValStrgList.
	 */
	public String[] getAttrValStrgA(String attrName);	
	public List<String> getAttrValStrgList(String attrName, String defaultVal);
	
	
	public String getAttrValNotNull(String attrName) throws CodeSystemException;
	public Boolean getAttrValBoolNotNull(String attrName) throws CodeSystemException;	
	public Integer getAttrValIntNotNull(String attrName) throws CodeSystemException;
	public String[] getAttrValStrgANotNull(String attrName) throws CodeSystemException;
	
	public CodeItem getCI(String key) throws CodeSystemException;
	public CodeItem getCINotNull(String key) throws CodeSystemException;	
	public CodeList getCL(String key) throws CodeSystemException;
	public CodeList getCLNotNull(String key) throws CodeSystemException;
	/**
	 * T is inferred from the assignment target, so callers choose the CodeProperty subtype without
	 * writing a cast.
	 */
	public <T extends CodeProperty> T getCP(String key) throws CodeSystemException;
	public <T extends CodeProperty> T getCPNotNull(String key) throws CodeSystemException;
	public ArrayList<CodeProperty> getCPs(String key) throws CodeSystemException;
	
	public String getCPText(String key) throws CodeSystemException;
	public String getCPText(String key, String defaultText) throws CodeSystemException;
	
	
	public SpiritCodeSystem getCS();
	
	
	public IteratorCOB<CodeProperty> iteratorCP();
	public IteratorCOB<CodeItem> iteratorCI();
	public IteratorCOB<CodeList> iteratorCL();
	public IteratorCOB<CodeObject> iteratorChilds();
	
	
	public String toStringShort();
	
	@Override
	public String toString();

    public COBReference getReference();
    
    public boolean isClone();
    
    /**
     * Both the readers' one-level child loops and the child resolver iterate over this list, and
     * each of them checks it for null first.
     */
    public ArrayList<CodeObject> getChilds();
    public ArrayList<?> getChildCOBs();
    public String getDatasourceInfo();
    public String getElementClassRef();
    public CodeObject filterKey(String key, String value) throws CodeSystemException;
    public CodeObject filterValue(String key, int value) throws CodeSystemException;
    public boolean clExists(String key) throws CodeSystemException;
    public boolean clIsLoaded(String key) throws CodeSystemException;
    public boolean ciExists(String key) throws CodeSystemException;
    public boolean ciActive(String key) throws CodeSystemException;
    public boolean isActive();
    public boolean isAfterInitCsCalled();
    public void afterInitCS() throws CodeSystemException;
    
    public String buildCfgHierarchyInfo();
    
    
    public void selfIndex(String key,CodeObject cob) throws CodeSystemException;
    public CodeObject getSelfIndexed(String key);

	public CodeObject resolveHierarchical(String key) throws CodeSystemException;
	public CodeObject resolveHierarchical(COBIteratorFilter filter) throws CodeSystemException;
	public CodeObject resolveHierarchicalByElemName(String elemName) throws CodeSystemException;

	public Object functionValue(COB.COBFunctions function, Object param) throws CodeSystemException;
	public Object functionValue(String key) throws CodeSystemException;
	/**
	 * Matches are added to the supplied result list rather than returned.
	 */
	public void findObjects(COBIteratorFilter filter,List result,boolean recursiv) throws CodeSystemException;
	
	public StringBuffer printPathes();

}
