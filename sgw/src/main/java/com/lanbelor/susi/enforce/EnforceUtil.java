/*
 * Runs a herasaf-based XACML decision for one enforcement configuration: a policy is deployed, a
 * request is built from the transaction, the decision is evaluated and its obligations are
 * handled. Deployment first inlines policies named by PolicySetIdReference or PolicyIdReference
 * elements, taken from a cache provider. It then strips Policy or PolicySet elements whose IDs are
 * listed for removal, and hands the result to the EnforcePolicyHerasaf engine held by the
 * instance. Requests are assembled with OpenSAML XACML builders from the configured subjects,
 * environment and target, each attribute's values coming from its resolver, and are converted to a
 * DOM element. Enforcement passes that element to the instance's PEP and then runs a handler
 * callback for each returned obligation.
 */
package com.lanbelor.susi.enforce;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.saml.SAML2Utilities;
import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.susi.core.resolver.SusiValuesResolver;
import com.lanbelor.susi.core.service.handler.callback.SusiExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionData;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.enforce.cfg.EnforceAttributeBase;
import com.lanbelor.susi.enforce.cfg.EnforceAttributeListBase;
import com.lanbelor.susi.enforce.cfg.EnforceEnvironment;
import com.lanbelor.susi.enforce.cfg.EnforceSubject;
import com.lanbelor.susi.enforce.cfg.EnforceTarget;
import com.lanbelor.susi.enforce.cfg.EnforcementCfg;
import com.lanbelor.susi.enforce.cfg.ObligationHandlers;
import com.lanbelor.susi.enforce.cfg.SAMLEnforceAttribute;
import com.lanbelor.susi.enforce.cfg.SAMLEnforceAttributeList;
import com.lanbelor.susi.enforce.obligation.ObligationIgnore;
import com.lanbelor.susi.enforce.policy.provider.PolicyCacheProviderBase;
import com.lanbelor.susi.security.cfg.resolver.SAMLResolverRq;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.translog.soap.contents.STLXmlElemContent;
import com.lanbelor.xacml.pep.EnforcePolicy;
import com.lanbelor.xacml.pep.EnforcePolicyHerasaf;
import com.lanbelor.xacml.pep.PEP;
import com.lanbelor.xacml.pep.PEPResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.herasaf.xacml.core.SyntaxException;
import org.opensaml.xacml.ctx.AttributeType;
import org.opensaml.xacml.ctx.AttributeValueType;
import org.opensaml.xacml.ctx.EnvironmentType;
import org.opensaml.xacml.ctx.RequestType;
import org.opensaml.xacml.ctx.ResourceType;
import org.opensaml.xacml.ctx.SubjectType;
import org.opensaml.xacml.ctx.impl.AttributeTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.AttributeValueTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.EnvironmentTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.RequestTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.ResourceTypeImplBuilder;
import org.opensaml.xacml.ctx.impl.SubjectTypeImplBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * EnforceUtil allows policy enforcement with herasaf
 *
 */
public class EnforceUtil 
{

	public static final String CONTACT_DATE_AGO = "urn:elga:bes:2013:kbs";
	public static final String CONTACT_TYPE = "urn:elga:bes:kbtype";

	public static final String CALLING_SERVICE = "CallingService";
	public static final String CALLING_ACTION = "CallingAction";
	public static final String CALLING_FACADE = "CallingFacade";
	
	
	/**
	 * OpenSAML builder factory, fetched once in the constructor and used for every request,
	 * subject, environment, resource, attribute and value object built here.
	 */
	private XMLObjectBuilderFactory bf;

	private EnforcementCfg cfg;
	/**
	 * Created once per instance and reused by every enforce call.
	 */
	private PEP pep;
	/**
	 * Given instead of the resource object to the resolvers of SAML attributes; built from the
	 * configuration's two input-assertion flags, with its last two arguments null.
	 */
	private SAMLResolverRq samlResolverRq;
	/**
	 * IDs of Policy or PolicySet elements stripped from each deployed policy; null skips the
	 * removal step.
	 */
	private String[] removePolicyIDsBeforeEnforcement;
	/**
	 * The herasaf engine that policies are deployed into and that the PEP decides against;
	 * policy() casts it back to EnforcePolicyHerasaf.
	 */
	private EnforcePolicy evaluatable;
	
	/**
	 * Optional handler list, null until setObligationHandlers is called; when set, it is asked for
	 * an obligation's callback before the configuration's own handlers.
	 */
	private ObligationHandlers obligationHandlers;
	
	public EnforceUtil(EnforcementCfg cfg, STL stl)
	{
		this(cfg, null, stl);
	}
	
	/**
	 * Builds the SAML resolver request and the herasaf engine from cfg, so cfg must not be null;
	 * the nested STL parts 'init' and 'initEnforcePolicyHerasaf' are both closed before it
	 * returns.
	 */
	public EnforceUtil(EnforcementCfg cfg, String[] removePolicyIDsBeforeEnforcement, STL stl)
	{
		bf = Configuration.getBuilderFactory();
		this.cfg = null;
		this.pep = new PEP();
		this.samlResolverRq = null;
		this.removePolicyIDsBeforeEnforcement = null;
		this.obligationHandlers = null;
		this.evaluatable = null;

		stl.startPart(getClass(), "init");
		
		this.cfg = cfg;
		this.removePolicyIDsBeforeEnforcement = removePolicyIDsBeforeEnforcement;
		this.samlResolverRq = new SAMLResolverRq(cfg.allowInputAssertionReceivedFromSTS(), cfg.allowInputAssertionUnvalidated(), null, null);
		
		stl.startPart(getClass(), "initEnforcePolicyHerasaf");
		
		this.evaluatable = new EnforcePolicyHerasaf(cfg.validateWriting(), cfg.validateParsing(), cfg.decisionHandling());
		
		stl.stopActPart();
		
		// The cache provider's hierarchy info is only built when a provider is configured;
		// otherwise null is logged.
		if(stl.shouldLog().debug())
			stl.debug("create new EnforceUtil with decisionHandling :" + cfg.decisionHandling() + ", allowInputAssertionReceivedFromSTS :" + cfg.allowInputAssertionReceivedFromSTS() + ", allowInputAssertionUnvalidated :" + cfg.allowInputAssertionUnvalidated()
					+ ", usedCacheProvider :" + (cfg.cacheProvider()!=null ? cfg.cacheProvider().buildCfgHierarchyInfo() : null));
		
		stl.stopActPart();
	}
	
	/**
	 * A null policy throws before any STL part is opened. The element is changed in place:
	 * references are replaced by inlined copies and listed IDs are removed before deployment.
	 */
	public void policy(Element policy, STL stl) throws SException
	{
		if(policy == null) throw new SException(SExceptionInfoEnforce.NoPolicyPassedForEnforcement, cfg.buildCfgHierarchyInfo());
		
		stl.startPart(getClass(), "deployPolicy");
		try {
		
			try {
		        stl.startPart(getClass(), "resloveReferencedPolicies");
		        
		        resloveReferencedPolicies(policy, cfg.cacheProvider(), stl);
			}
			finally { stl.stopActPart(); }
			
			// Removal runs after reference resolution, so policies that only arrive through an
			// inlined reference can be removed by ID too.
			if(removePolicyIDsBeforeEnforcement != null)
			{
		        stl.startPart(getClass(), "removePolicyOrSet");
		        
		        removePolicyOrSet(policy, removePolicyIDsBeforeEnforcement, stl);
		        
		        stl.stopActPart();
			}
			
			if(stl.shouldLog().debugContent()) stl.debug(new STLXmlElemContent(policy, "XACML-Policy"));
	        
			// The engine deploys a list; here that list holds only the one prepared policy.
			List<Element> policies = new ArrayList<Element>();
			policies.add(policy);

	        try
			{
				stl.startPart(getClass(), "deploy");
				
				((EnforcePolicyHerasaf)evaluatable).deployPolicies(policies);
		        
		        stl.stopActPart();
			}
			catch (SyntaxException e) { 
				// The 'deploy' part is closed here because the exception skips the close inside
				// the try; the outer finally then closes 'deployPolicy'.
				stl.stopActPart();
				
				throw new SException(SExceptionInfoEnforce.UnableToDeployPolicy, e.getMessage(), cfg.buildCfgHierarchyInfo(), e); 
			}
		}
		finally {
			stl.stopActPart(); 
		}

	}
	
    /**
     * Builds one XACML Subject per configured subject, one Environment and one Resource, with
     * attributes in configuration order. For example, two subjects with three and one attributes
     * give two Subject elements holding three and one Attribute. resourceObject goes to every
     * non-SAML attribute resolver.
     */
    public Element buildRequest(SusiTransactionData data, STL stl, Object resourceObject) throws SException
    {

		Element elem;
		
		stl.startPart(getClass(), "buildRequest");
		try 
		{
			if(stl.shouldLog().trace()) stl.trace("start to build the XACML request - build subjects, environment and resources");
			
			RequestTypeImplBuilder rtib = (RequestTypeImplBuilder) bf.getBuilder(org.opensaml.xacml.ctx.RequestType.DEFAULT_ELEMENT_NAME);
	    	RequestType rq = rtib.buildObject();
	    	
	    	if(stl.shouldLog().trace()) stl.trace("having '" + cfg.subjects().size() + "' subject to add to request");
	    	
	    	for(EnforceSubject subj : cfg.subjects())
	    	{
	    		if(stl.shouldLog().debug()) stl.debug("add EnforceSubject :" + subj.buildCfgHierarchyInfo() + " - build SubjectType and start to add attributes");
	    		
	    		SubjectTypeImplBuilder stib = (SubjectTypeImplBuilder) bf.getBuilder(SubjectType.DEFAULT_ELEMENT_NAME);
	    		SubjectType subject = stib.buildObject();
	    		
	    		for(EnforceAttributeBase<?> attr : subj.attributes())
	    			subject.getAttributes().add(createAttribute(attr, data, stl, resourceObject));
	    		
	    		rq.getSubjects().add(subject);
	    	}
	
	    	EnvironmentTypeImplBuilder etib = (EnvironmentTypeImplBuilder) bf.getBuilder(EnvironmentType.DEFAULT_ELEMENT_NAME);
	    	EnvironmentType environment = etib.buildObject();
	    	
	    	EnforceEnvironment env = cfg.environment();
	    	
	    	if(stl.shouldLog().debug()) stl.debug("add EnforceEnvironment :" + env.buildCfgHierarchyInfo() + " - build EnvironmentType and start to add attributes");
	    	
	    	for(EnforceAttributeBase<?> attr : env.attributes())
	    		environment.getAttributes().add(createAttribute(attr, data, stl, resourceObject));
	    	
	    	rq.setEnvironment(environment);
	    	
	    	ResourceTypeImplBuilder resb = (ResourceTypeImplBuilder) bf.getBuilder(ResourceType.DEFAULT_ELEMENT_NAME);
	    	ResourceType resource = resb.buildObject();
	    	
	    	EnforceTarget target = cfg.target();
	    	
	    	if(stl.shouldLog().debug()) stl.debug("add EnforceTarget :" + target.buildCfgHierarchyInfo() + " - build ResourceType and start to add attributes");
			
			for(EnforceAttributeBase<?> attr : target.attributes())
				resource.getAttributes().add(createAttribute(attr, data, stl, resourceObject));
			
			rq.getResources().add(resource);
			
			try
			{
				elem = SAML2Utilities.toElement(rq);
				
				if(stl.shouldLog().debug()) stl.debug("converted herasaf RequestType to w3c Element");
				if(stl.shouldLog().traceContent()) stl.trace(new STLXmlElemContent(elem, "XACML-Request"));
			}
			catch (GeneralSAMLException e) { throw new SException(SExceptionInfoEnforce.UnableToCreateXacmlRqFromSAMLObj, e.getMessage(), cfg.buildCfgHierarchyInfo(), e); }
		}
		finally { stl.stopActPart(); }
	    	
    	return elem;
    }
    
	/**
	 * The policy is deployed into this instance's engine before the request is built, so the
	 * decision is made against it; no resource object is passed to the resolvers.
	 */
	public PEPResponse deployPolicyBuildRequestAndEnforce(SusiTransactionInstance trans, Element policy) throws SException
	{
		policy(policy, trans.stl());
		return enforce(buildRequest(trans.data(), trans.stl(), null), trans);
	}
	
	public PEPResponse deployPolicyBuildRequestAndEnforce(SusiTransactionInstance trans, Element policy, Object resourceObject) throws SException
	{
		policy(policy, trans.stl());
		return enforce(buildRequest(trans.data(), trans.stl(), resourceObject), trans);
	}
	
	/**
	 * Skips deployment and decides against whatever the engine already has deployed.
	 */
	public PEPResponse buildRequestAndEnforce(SusiTransactionInstance trans) throws SException 
	{
		return enforce(buildRequest(trans.data(), trans.stl(), null), trans);
	}
	
	public PEPResponse buildRequestAndEnforce(SusiTransactionInstance trans, Object resourceObject) throws SException 
	{
		return enforce(buildRequest(trans.data(), trans.stl(), resourceObject), trans);
	}

	/**
	 * A null request throws XacmlRqIsNull directly. Any Throwable from the decision or from
	 * handleObligations, including an SException, is rewrapped as
	 * ExceptionWhilePerformingEnforcement with the original as its cause; the 'enforce' part is
	 * closed in every case.
	 */
	public PEPResponse enforce(Element request, SusiTransactionInstance trans) throws SException 
	{
		try
		{
			trans.stl().startPart(getClass(), "enforce");
			
			if(request == null)
				throw new SException(SExceptionInfoEnforce.XacmlRqIsNull, cfg.buildCfgHierarchyInfo());

			try
			{
				PEPResponse rsp = pep.decide(evaluatable, request);
				
				trans.stl().debug(rsp);
				
				handleObligations(rsp, trans);
				
				return rsp;
			}		
			catch (Throwable t)
			{
				throw new SException(SExceptionInfoEnforce.ExceptionWhilePerformingEnforcement, t.getMessage(), cfg.buildCfgHierarchyInfo(), t);
			}
		}
		finally { trans.stl().stopActPart(); }
	}
	
	/**
	 * handles the configured obligations
	 * the obligations are stored in a HashMap in the transaction as "ObligationsMap" with key {obligationHandler.hashCode + ""} as String
	 * and the obligation as value
	 * 
	 * @param rsp
	 * @param trans
	 * @throws SException
	 */
	public void handleObligations(PEPResponse rsp, SusiTransactionInstance trans) throws SException
	{
		try
		{
			trans.stl().startPart(getClass(), "handleObligations");
			
			boolean debug = trans.stl().shouldLog().debug();
			
			if(debug) trans.stl().debug("having '" + rsp.obligations().size() + "' to handle");
			
			// A new map is stored under "ObligationsMap" on each call, before the loop, so it is
			// stored even when the response has no obligations.
			Map<String, PEPResponse.XACMLObligation> map = new HashMap<String, PEPResponse.XACMLObligation>();
			
			trans.data().storeCachedObject("ObligationsMap", map);

			
			for(PEPResponse.XACMLObligation o : rsp.obligations())
			{
				if(debug) trans.stl().debug("handle obligation :" + o);
				
				SusiExecutionCallBack<SusiTransactionInstance> callBack = null;
				
				// Lookup order is the optional handler list first, then the configuration's own
				// handlers; the first non-null callback is used.
				if(obligationHandlers!=null)
					callBack = cfg.obligationHandler(obligationHandlers, o);
				
				if(callBack==null)
					callBack = cfg.obligationHandler(o);
				
				// With no callback found, the obligation is either skipped or an exception is
				// thrown; a throw ends the loop, so callbacks of later obligations are not run.
				if(callBack==null) {
					// The fulfillOn comparison ignores case. Only this obligation is skipped.
					if (cfg.ignoreMissingPermitObligation() && o.fulfillOn().toLowerCase().equals("permit")) {
						if (debug) trans.stl().debug("fulfillOn is permit and ignore missing permit obligation is true - do not throw an exception because of null obligation callBack");
						continue;
					} else
						throw new SException(SExceptionInfoEnforce.NoObligationHandlerAvailableForObligation, o.toString(), cfg.buildCfgHierarchyInfo());
				}

				// Keys are the callback's hashCode as a decimal string, so 12345 becomes "12345".
				// Two obligations served by the same callback share a key, and the later one
				// overwrites the earlier; skipped obligations get no entry.
				map.put(callBack.hashCode() + "", o);

				// ObligationIgnore callbacks run without an STL part of their own. Every other
				// callback gets a part named after its class, closed even if execute throws.
				if(!(callBack instanceof ObligationIgnore)) trans.stl().startPart(getClass(), callBack.getClass().getSimpleName());
				try {
					callBack.execute(trans);
				}
				finally { if(!(callBack instanceof ObligationIgnore)) trans.stl().stopActPart(); }
			}
		}
		finally { trans.stl().stopActPart(); }
	}
	
    /**
     * The attribute is returned even when no value was resolved, so it is added to the request
     * with an empty value list rather than left out.
     */
    private AttributeType createAttribute(EnforceAttributeBase<?> attr, SusiTransactionData data, STL stl, Object resourceObject) throws SException
    {
		AttributeTypeImplBuilder attributeTypeImplBuilder = (AttributeTypeImplBuilder) bf.getBuilder(org.opensaml.xacml.ctx.AttributeType.DEFAULT_ELEMENT_NAME);
		AttributeType att = attributeTypeImplBuilder.buildObject();
		
		att.setAttributeID(attr.attribute());
		att.setDataType(attr.dataType());
		
		// Resolvers of SAML attributes receive the SAML resolver request; all others receive the
		// caller's resource object, which may be null.
		Object rq = (attr instanceof SAMLEnforceAttribute ||
			attr instanceof SAMLEnforceAttributeList)? samlResolverRq: resourceObject;
		
		if(attr instanceof EnforceAttributeListBase)
		{
			// Each list entry becomes its own AttributeValue, in list order; ["a", "b"] yields two
			// values.
			List<String> values = ((SusiValuesResolver)attr.valuesResolver()).resolveValueList(data, rq, stl);
			
			for(String s : values) addAttributeValue(s, att, stl);
			
			if(values.size() == 0) stl.debug("NO values found for attribute '" + att.getAttributeID() + "' - list size is 0");
		}
		else
		{
			String value = ((SusiValuesResolver)attr.valuesResolver()).resolveValue(data, rq, stl);
			
			// Null and empty strings are treated alike: neither adds a value.
			if(value != null && value.length()>0) addAttributeValue(value, att, stl);
			else stl.debug("NO values found for attribute '" + att.getAttributeID() + "' - value null or empty");
		}

		return att;
    }

    private void addAttributeValue(String value, AttributeType att, STL stl)
    {
		AttributeValueTypeImplBuilder avtib = (AttributeValueTypeImplBuilder) bf.getBuilder(AttributeValueType.DEFAULT_ELEMENT_NAME);
		AttributeValueType valueType = avtib.buildObject();
		
		valueType.setValue(value);
		
		if(stl.shouldLog().debug())
			stl.debug("added attribute '" + att.getAttributeID() + "' with dataType '" + att.getDataType() + "' and value '" + valueType.getValue() + "'");
		
		att.getAttributeValues().add(valueType);
    }
    
	/**
	 * Resolves references in every listed policy first, and only then removes the replaced
	 * reference elements, in one pass for the whole list.
	 */
	public static void resloveReferencedPolicies(List<Element> policies, PolicyCacheProviderBase cache, STL stl) throws SException
	{
		List<Element> toBeDeleted = new ArrayList<Element>();
		
		for(Element policy : policies) resloveReferencedPolicies(policy, toBeDeleted, cache, stl);
		
		for(Element e : toBeDeleted) e.getParentNode().removeChild(e);
	}
	
	/**
	 * Single-policy form of the list method; it is also called on each inlined copy, so nested
	 * references are resolved at any depth.
	 */
	public static void resloveReferencedPolicies(Element policy, SusiBaseCacheProvider cache, STL stl) throws SException
	{
		List<Element> toBeDeleted = new ArrayList<Element>();
		
		resloveReferencedPolicies(policy, toBeDeleted, cache, stl);
		
		for(Element e : toBeDeleted) e.getParentNode().removeChild(e);
	}
	
	/**
	 * Replaces each reference element in the tree with an inlined copy and only queues the
	 * reference in toBeDeleted. The DOM returns live NodeLists, so removing references during the
	 * loops would shift the indices being iterated.
	 */
	private static void resloveReferencedPolicies(Element policy, List<Element> toBeDeleted, SusiBaseCacheProvider cache, STL stl) throws SException
	{
		NodeList nlPs = policy.getElementsByTagNameNS("urn:oasis:names:tc:xacml:2.0:policy:schema:os", "PolicySetIdReference");
		int lenPs = 0;
		NodeList nlP = policy.getElementsByTagNameNS("urn:oasis:names:tc:xacml:2.0:policy:schema:os", "PolicyIdReference");
		int lenP = 0;
		
		if(nlPs != null) lenPs = nlPs.getLength();
		if(nlP != null) lenP = nlP.getLength();
		
		if(lenPs==0 && lenP==0)
		{
			if(stl.shouldLog().trace()) stl.trace("found NO referenced policies");
			
			return;
		}
		
		// A missing cache is only an error when at least one reference has to be loaded.
		if(cache == null)
			throw new SException(SExceptionInfoEnforce.PolicyCacheIsNullUnableToLoadRefPolicies, stl.getActIdent().toString());
		
		// Set references are handled before policy references. Inserted copies hold no reference
		// elements, because theirs were already resolved and removed, so the live lists keep their
		// length during both loops.
		for(int i=0; i<lenPs; i++)
			setReferencedPolicy((Element) nlPs.item(i), toBeDeleted, cache, stl);

		for(int i=0; i<lenP; i++)
			setReferencedPolicy((Element) nlP.item(i), toBeDeleted, cache, stl);
	}
	
	private static void setReferencedPolicy(Element elemRef, List<Element> toBeDeleted, SusiBaseCacheProvider cache, STL stl) throws SException
	{
		// The element's whole text content is the cache key, used without trimming.
		String ref = elemRef.getTextContent();
		
		if(stl.shouldLog().trace()) stl.trace("found referenced policy :" + ref);
		
		Element referencedPolicy;

		try { referencedPolicy = (Element) cache.getNN(ref, stl); }
		catch (SException e) { throw new SException(SExceptionInfoEnforce.ReferencedPolicyNotFoundInPolicyCache, e.getMessage(), stl.getActIdent().toString(), e); }
		
		// importNode makes a deep copy owned by this document. Its nested references are resolved
		// and removed in the copy, so the cached policy stays as it is and the copy inserted below
		// already contains its inlined policies. Inserting it before the reference keeps the
		// referenced policy at the reference's position.
		Element copy = (Element) elemRef.getOwnerDocument().importNode(referencedPolicy, true);
		resloveReferencedPolicies(copy, cache, stl);
		elemRef.getParentNode().insertBefore(copy, elemRef);
		
		toBeDeleted.add(elemRef);
	}
	
	/**
	 * Matches Policy elements first and PolicySet elements second, and removes the matches only
	 * after both searches, because the searched NodeLists are live.
	 */
	public static void removePolicyOrSet(Element policy, String[] toRemove, STL stl)
	{
		List<Element> list2Remove = new ArrayList<Element>();

		removePolicyOrSet(policy, toRemove, stl, list2Remove, "Policy");
		removePolicyOrSet(policy, toRemove, stl, list2Remove, "PolicySet");
		
		for(Element elem2Remove : list2Remove) elem2Remove.getParentNode().removeChild(elem2Remove);
	}

	private static void removePolicyOrSet(Element policy, String[] toRemove, STL stl, List<Element> list2Remove, String elementName)
	{
		// A null or empty ID list returns before the tree is searched.
		if(toRemove == null || toRemove.length <= 0) return;
		
		if(stl.shouldLog().trace()) stl.trace("EnforceUtil - having '" + toRemove.length + "' " + elementName + " to remove");

		NodeList nl = policy.getElementsByTagNameNS("urn:oasis:names:tc:xacml:2.0:policy:schema:os", elementName);
		int len = 0;
		
		if(nl != null) len = nl.getLength();
		
		Element elem;
		
		for(int i=0; i<len; i++)
		{
			elem = (Element) nl.item(i);
			
			// An element's ID is its PolicySetId, or its PolicyId when that is empty; elements
			// with neither are never removed. DOM getAttribute returns an empty string for an
			// absent attribute.
			String id = elem.getAttribute("PolicySetId");
			
			if(id == null || id.length() == 0) id = elem.getAttribute("PolicyId");
			if(id == null || id.length() == 0) continue;
			
			for(String id2rem : toRemove)
			{
				// Both sides are trimmed, so " P1 " in the list matches PolicyId="P1"; the
				// comparison is case-sensitive.
				if(id2rem.trim().equals(id.trim()))
				{
					if(stl.shouldLog().debug()) stl.debug("Remove '" + elementName + "' '" + id + "' from request policy");
					
					list2Remove.add(elem);
				}
			}
		}
	}
	
	/**
	 * Sets the handler list that handleObligations asks first; with null, only the configuration's
	 * handlers are used.
	 */
	public void setObligationHandlers(ObligationHandlers obligationHandlers)
	{
		this.obligationHandlers = obligationHandlers;
	}

}
