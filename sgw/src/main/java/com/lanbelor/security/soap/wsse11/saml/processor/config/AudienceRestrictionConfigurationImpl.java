/*
 * Configuration resource that collects its child Audience entries; getAudienceRestrictions
 * delegates to a generic filter over the child objects.
 */
package com.lanbelor.security.soap.wsse11.saml.processor.config;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.List;

public class AudienceRestrictionConfigurationImpl extends SusiResourceImpl implements AudienceRestrictions {

	/**
	 * Auto generated serial version UID 
	 */
	private static final long serialVersionUID = -9172551731431388433L;

	@Override
	public List<Audience> getAudienceRestrictions() {

		List<Audience> li = getResourceList(Audience.class);
		
		return li;
	}
	
	/**
	 * Returns the children that are instances of clazz and are active, in the order the child
	 * iterator yields them.
	 */
	protected <T> List<T> getResourceList(Class<T> clazz){
	
		// accepts active children of the requested type only
		COBIteratorFilter COB_FILTER = new  COBIteratorFilter () {
		    
		    public boolean matches(CodeObject c) {
	
			// A child without an "active" attribute counts as active, because the default passed
			// is true.
			return (clazz.isInstance(c) && c.getAttrValBool("active", true));
		    }
		};
	
		IteratorCOBImpl<T> retVal = new IteratorCOBImpl<T>(getChilds(), new COBIteratorFilter[] {COB_FILTER}) {
		    
		};
		
	
		return retVal.getList();
	    }
}
