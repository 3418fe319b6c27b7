/*
 * Requests treatment assertions for the patient of the current request and records them on the
 * transaction. It caches the request patient ID, requires an AssertionExtractionBaseHandler that
 * already ran, and picks either the configured fixed community list or the action's communities
 * before calling requestCommunityAssertions. Each returned assertion gets the treatment type and,
 * when one is known for that type, its values resolver, and the global patient ID is read from the
 * first assertion. When configured, a single returned assertion that actually contains a SAML
 * assertion is also added to the main assertion container.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.susi.security.cfg.SAMLAssertionIdentification;
import com.lanbelor.susi.security.handler.AssertionExtractionBaseHandler;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

public final class XdsRqElgaTreatmentAssertion extends XdsHandlerElga
{

	/**
	 * A null or blank value means the communities come from communities4Action instead.
	 */
	private String fixedCommunities = null;
	private boolean addToAssertionContainer=false;
	
	@Override
	public void classLoaded() throws CodeSystemException
	{
		super.classLoaded();
		this.fixedCommunities=this.handler().getAttrVal("fixedCommunities", null);
		this.addToAssertionContainer=this.handler().getAttrValBool("addToAssertionContainer", false);
	}
	
	@Override
	public HandlerTerminationCondition execute(final XdsTransactionInstance trans) throws SException
	{
		trans.stl().debug("start to handle request ELGA treatment assertions via RST");

		final String rqPatID = patIDFromRequest(trans.rqParserForAction(),trans.service(),"GlobalPatientID");
		
		// we store the patient ID from the request
		trans.data().storeCachedObject("RqPatientID", rqPatID);
		
		// This earlier handler maps the treatment assertion type to its identification, so without
		// it the values resolver cannot be chosen.
		final AssertionExtractionBaseHandler<?> extrHandler=trans.executedHandler(AssertionExtractionBaseHandler.class);
		if(extrHandler==null)
		{
			throw new SException(SExceptionInfo.RequiredPreExecHandlerNotFound,"AssertionExtractionBaseHandler",this.handler().buildCfgHierarchyInfo());
		}
		
		String communityIDs=this.fixedCommunities;
		
		// A value of only spaces counts as unset, because it is trimmed before the length test.
		if(communityIDs==null || communityIDs.trim().length()==0)
		{
			// no fixed communities configured => use the ones for the action
			communityIDs=communities4Action(trans);
			trans.stl().debug("use communities4Action list :" + communityIDs);
		}
		else trans.stl().debug("use fixedCommunities list :" + communityIDs);
		
		final RequestTreatmentAssertionRsp communityAssertions = requestCommunityAssertions(trans, rqPatID, communityIDs);
		final String treatmentType=communityAssertions.inputAssertion().valuesResolverValueNN("TreatmentAssertionType",trans.data());
		// This can be null; then no values resolver is added and the log reports 0.
		final SAMLAssertionIdentification assIdent = extrHandler.assertionIdentForType(treatmentType);
		trans.stl().info("Received '" + communityAssertions.assertions().size() + "' '"+treatmentType+"' assertions from STS for patient :" + rqPatID+", valuesResolver :"+(assIdent==null?"0":assIdent.valuesResolver().size()));
		
		String globalPatID=null;
		
		// we add the values resolver to all wrapped assertions that we got
		for(final WrappedSAMLAssertion wa:communityAssertions.assertions())
		{
			wa.type(treatmentType);
			if(assIdent!=null)
			{
				wa.addValuesResolver(assIdent.valuesResolver());
			}
			// This runs on the first iteration, since globalPatID then holds the value read from
			// element 0; with an empty list no GlobalPatientID is cached.
			if(globalPatID==null)
			{
				// we try to retrieve the global patient id from the first assertion
				globalPatID = communityAssertions.assertions().get(0).valuesResolverValueNN("GlobalPatientID",trans.data());
				trans.data().storeCachedObject("GlobalPatientID", globalPatID);
			}
		}

		// store the received assertions
		trans.data().storeCachedObject("TreatmentAssertions", communityAssertions.assertions());
		
		// Only exactly one assertion is added: zero logs a notice and more than one logs a
		// warning.
		if(this.addToAssertionContainer)
		{
			if(communityAssertions.assertions().size()>0)
			{
				if(communityAssertions.assertions().size()>1)
				{
					trans.stl().warn("addToAssertionContainer is TRUE but did receive multiple treatment assertions - unable to add to assertion container");
				}
				else
				{
					final WrappedSAMLAssertion wa=communityAssertions.assertions().get(0);
					if(!wa.includesAssertion())
					{
						// RSTR received without an assertion => nothing to add
						trans.stl().trace("Did not receive any treatment assertion but received the RSTR - unable to add to assertion container");
					}
					else
					{
						wa.type(communityAssertions.inputAssertion().valuesResolverValueNN("TreatmentAssertionType",trans.data()));
						trans.stl().debug("add single treatement assertion with type '"+wa.type()+"' to the assertion container");
						// single assertion - add to the main assertion container
						trans.assertionContainerNN().add(wa);
					}
				}
			}
			else
			{
				trans.stl().notice("Did not receive any treatment assertion - unable to add to assertion container");
			}
		}
		
		return HandlerTerminationCondition.CONTINUE;
	}
	
}
