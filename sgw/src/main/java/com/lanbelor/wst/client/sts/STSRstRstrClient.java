/*
 * Builds WS-Trust request elements (issue, cancel, validate, renew) for a security token service.
 * Each request kind has a create...Context method that fills a fresh WSTrustContext with token
 * type, request type, claims, dialect and targets. A matching create...Elem method passes that
 * context to the inherited buildElementFromContext together with a request-specific error info.
 * The treatment, user2, mandate2 and generic-treatment requests all go through one private helper
 * and differ only in token type. The class keeps no fields of its own, so calls need no particular
 * order.
 */
package com.lanbelor.wst.client.sts;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoSTS;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.susi.security.saml.WrappedSAMLAssertion;
import com.lanbelor.susi.security.wst.client.RstRstrClient;
import com.lanbelor.wstrust.TokenReference;
import com.lanbelor.wstrust.WSTClaimTSConstants;
import com.lanbelor.wstrust.WSTrustContext;
import com.lanbelor.wstrust.claims.ElgaClaims;

import java.net.URI;
import java.net.URISyntaxException;

import org.joda.time.DateTime;
import org.opensaml.saml2.core.Assertion;
import org.w3c.dom.Element;

/**
 * STSRstRstrClient - in dieser Klasse werden konkrete WST Messages erzeugt, die an den STS geschickt werden koennen.
 * Die gecheckten Parameter fuehren zu entsprechenden SExceptions.
 */
public class STSRstRstrClient extends RstRstrClient {

    /**
     * allowNullValues wird an RstRstrClient weitergereicht.
     */
    public STSRstRstrClient(boolean allowNullValues) {
        // The flag is only handed to RstRstrClient; this class never reads it.
        super(allowNullValues);
    }

    public STSRstRstrClient() {
    }

    // IssueHCPRequest
    public Element createIssueHCPElem(String requestedRole, DateTime created, DateTime expires) throws SException {
        // Created and expires are optional: a null for either leaves that time unset on the
        // context.
        return buildElementFromContext(createIssueHCPContext(requestedRole, created, expires), SExceptionInfoSTS.UnableToCreateIssueHCPRST);
    }
    
	public Element createIssueHCPElem(String requestedRole) throws SException {
		// Passes null for both times, so the request carries neither a created nor an expires
		// value.
		return buildElementFromContext(createIssueHCPContext(requestedRole, null, null), SExceptionInfoSTS.UnableToCreateIssueHCPRST);
	}

    public WSTrustContext createIssueHCPContext(String requestedRole, DateTime created, DateTime expires) throws SException {

    	// The null guard below still decides what goes into the claims: if this check returns on a
    	// null role, the claim set stays empty.
    	checkNotNull( requestedRole,   "requestedRole",   SExceptionInfoSTS.RequestedRoleIsNull );
    	
        ElgaClaims claims = new ElgaClaims();

        if (requestedRole != null)
            claims.add(WSTClaimTSConstants.URI_RequestedRole, WSTClaimTSConstants.URI_DT_AnyURI, requestedRole);

        WSTrustContext wstCtx = new WSTrustContext();

        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_HCP);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        // Every issue request in this class sets this same claims dialect; cancel, validate and
        // renew set none.
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");


        if (created != null)
            wstCtx.setCreated(created);

        if (expires != null)
            wstCtx.setExpires(expires);

        return wstCtx;
    }

    /**
     * Unlike the typed issue methods, the caller chooses the token type here, and it goes straight
     * to the shared helper with its null check on tokenType.
     */
    public Element createIssueGenericTreatmentElem(String patientID, String callingService, String action, String callingFacade,
                                    String communities, URI tokenType, Object actAsReference) throws SException {

        return buildElementFromContext(createIssueTreatmentsContext(patientID, callingService, action,
                callingFacade, communities, tokenType, actAsReference), SExceptionInfoSTS.UnableToIssueGenericTreatmentAssertionRST);

    }

    // IssueTreatmentAssertionRequest
    public Element createIssueTreatmentElem(String patientID, String callingService, String action, String callingFacade,
                                    String communities, Object actAsReference) throws SException {

        return buildElementFromContext(createIssueTreatmentContext(patientID, callingService, action,
                callingFacade, communities, actAsReference), SExceptionInfoSTS.UnableToCreateIssueTreatmentRST);

    }

    public WSTrustContext createIssueTreatmentContext(String patientID, String callingService, String action, String callingFacade,
                                    String communities, Object actAsReference) throws SException {

        // Fixes the token type to the treatment assertion type; the other checks and claims come
        // from the shared helper.
        return createIssueTreatmentsContext(patientID, callingService, action, callingFacade, communities,
        		WSTClaimTSConstants.URI_TokenType_TREATMENT_ASSERTION, actAsReference);
    }

    // IssueUser2AssertionRequest
    public Element createIssueUser2Elem(String patientID, String callingService, String action, String callingFacade,
            String communities, Object actAsReference) throws SException {

        return buildElementFromContext(createIssueUser2Context(patientID, callingService, action,
                callingFacade, communities, actAsReference), SExceptionInfoSTS.UnableToCreateIssueUser2RST);

    }

    public WSTrustContext createIssueUser2Context(String patientID, String callingService, String action, String callingFacade,
                                    String communities, Object actAsReference) throws SException {
    	
    	// Identical to the treatment context apart from the user2 token type.
    	return createIssueTreatmentsContext(patientID, callingService, action, callingFacade, communities,
                WSTClaimTSConstants.URI_TokenType_USER2_ASSERTION, actAsReference);

    }

    // IssueMandate2AssertionRequest
    public Element createIssueMandate2Elem(String patientID, String callingService, String action, String callingFacade,
            String communities, Object actAsReference) throws SException {
        
		return buildElementFromContext(createIssueMandate2Context(patientID, callingService, action,
                callingFacade, communities, actAsReference), SExceptionInfoSTS.UnableToCreateIssueMandate2RST);

    }

    public WSTrustContext createIssueMandate2Context(String patientID, String callingService, String action, String callingFacade,
                                    String communities, Object actAsReference) throws SException {

    	// Identical to the treatment context apart from the mandate2 token type.
    	return createIssueTreatmentsContext(patientID, callingService, action, callingFacade, communities,
                WSTClaimTSConstants.URI_TokenType_MANDATE2_ASSERTION, actAsReference);

    }

    /**
     * Shared builder for act-as issue requests: four string inputs plus tokenType are checked, but
     * communities is optional and gets no check. Claims are added in a fixed order: patient ID,
     * calling service, action, calling facade, communities.
     */
    private WSTrustContext createIssueTreatmentsContext(String patientID, String callingService, String action, String callingFacade, String communities,
			URI tokenType, Object actAsReference) throws SException {

    	checkNotNull( patientID, "patientID", SExceptionInfoSTS.PatientIDIsNull );
    	checkNotNull( callingService, "callingService", SExceptionInfoSTS.CallingServiceIsNull );
    	checkNotNull( action, "action", SExceptionInfoSTS.ActionIsNull );
    	checkNotNull( callingFacade, "callingFacade", SExceptionInfoSTS.CallingFacadeIsNull );
    	checkNotNull( tokenType, "tokenType", SExceptionInfoWST.TokenTypeIsNull );

    	ElgaClaims claims = new ElgaClaims();

        // Patient ID and communities are typed as plain strings; service, action and facade claims
        // are typed as anyURI.
        if (patientID != null)
            claims.add(WSTClaimTSConstants.URI_PatientID, WSTClaimTSConstants.URI_DT_String, patientID);

        if (callingService != null)
            claims.add(WSTClaimTSConstants.URI_CallingService, WSTClaimTSConstants.URI_DT_AnyURI, callingService);

        if (action != null)
            claims.add(WSTClaimTSConstants.URI_Action, WSTClaimTSConstants.URI_DT_AnyURI, action);

        if (callingFacade != null)
            claims.add(WSTClaimTSConstants.URI_CallingFacade, WSTClaimTSConstants.URI_DT_AnyURI, callingFacade);
        
        if (communities != null)
        	claims.add(WSTClaimTSConstants.URI_Communities, WSTClaimTSConstants.URI_DT_String, communities);
        
        WSTrustContext wstCtx = new WSTrustContext();

        wstCtx.setTokenType(tokenType);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        
        // An invalid act-as reference throws from here, so no context is returned even though the
        // claims were already built.
        setActAssReference(wstCtx, actAsReference);

        return wstCtx;
	}
    
    /**
     * Accepts only a URI or a non-empty String as the act-as reference. It stores the result as a
     * WSSE reference on the context, or throws an SException naming the problem.
     */
    private void setActAssReference(WSTrustContext wstCtx, Object actAsReference) throws SException {
    	
    	// The && binds before the ||, so this rejects null or an empty String. A blank " " passes
    	// here and fails later when parsed as a URI.
    	if (actAsReference == null || actAsReference instanceof String && ((String) actAsReference).length() == 0) {
    		throw new SException(SExceptionInfoWST.ActAsAssertionReferenceIsNull, "STSRstClient");
    	}

        // Full assertions, wrapped or not, are refused for act-as even though cancel, validate and
        // renew accept them.
        if (actAsReference instanceof Assertion) {
        	
        	throw new SException(SExceptionInfoWST.WrongAssertionReferenceObjectType, 
					  actAsReference.getClass().getName() + " not support - only URI or String is allowed", 
					  "STSRstClient");
        	
        } else if (actAsReference instanceof WrappedSAMLAssertion) {
    		    
        	throw new SException(SExceptionInfoWST.WrongAssertionReferenceObjectType, 
        			  			 actAsReference.getClass().getName() + " not support - only URI or String is allowed", 
        			  			 "STSRstClient");           
        	
		} else if ( actAsReference instanceof URI ) {
			
			 // A URI is stored as given, with no further checks.
			 wstCtx.setActAsWSSEReference((URI)actAsReference);
			 
		} else if ( actAsReference instanceof String ) {		             		
            
			try {
				
				// The String is parsed with java.net.URI, so a value with an illegal character
				// such as a space throws URISyntaxException. That exception is rethrown as
				// WrongUriSyntaxForRSTR with the original as cause.
				wstCtx.setActAsWSSEReference( new URI((String)actAsReference));
				
			} catch (URISyntaxException e) {
				throw new SException(SExceptionInfoWST.WrongUriSyntaxForRSTR, e.getMessage(), "STSRstClient", e);
			}

		} else {
			// Any other type, for example an Integer, ends here with only its class name as
			// message.
			throw new SException(SExceptionInfoWST.WrongAssertionReferenceObjectType, actAsReference.getClass().getName(), "STSRstClient");
		}
	}

	// - kein weiteres wstExtensions eingefuegt
    public Element createIssueServiceAssertionElem() throws SException {

        // Building the context cannot fail, so any SException comes from building the element.
        return buildElementFromContext(createIssueServiceAssertionContext(),
                SExceptionInfoSTS.UnableToCreateIssueServiceRST);

    }

    /**
     * Takes no input and sets an empty claim set, so every service assertion request looks the
     * same.
     */
    public WSTrustContext createIssueServiceAssertionContext() {

        ElgaClaims claims = new ElgaClaims();
        WSTrustContext wstCtx = new WSTrustContext();

        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_SERVICE_ASSERTION);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");
        return wstCtx;
    }

    // Cancel
    public Element createCancelAssertionElem(URI tokenTypeToCancel, Object assertionToCancel) throws SException {

        return buildElementFromContext(createCancelAssertionContext(tokenTypeToCancel, assertionToCancel),
                SExceptionInfoSTS.UnableToCreateCancelAssertionRST);
    }

    public WSTrustContext createCancelAssertionContext(URI tokenTypeToCancel, Object assertionToCancel)
            throws SException {

        // Cancel sets no claims and no dialect, only the target, token type and request type.
        WSTrustContext wstCtx = new WSTrustContext();

        // A bare OpenSAML assertion is stored as the cancel target as it is.
        if (assertionToCancel instanceof org.opensaml.saml2.core.Assertion) {

            wstCtx.setCancelTarget(assertionToCancel);

        } else if (assertionToCancel instanceof WrappedSAMLAssertion) {

            // A wrapped assertion is unwrapped, so the target is always the inner assertion object
            // and never the wrapper.
            wstCtx.setCancelTarget(((WrappedSAMLAssertion) assertionToCancel).assertion());

        } else {

            // Any other value is cast to String and wrapped in a TokenReference, so the target
            // then names the assertion instead of carrying it.
            TokenReference assRef = new TokenReference();
            assRef.setReference((String) assertionToCancel);
            wstCtx.setCancelTarget(assRef);

        }

        // The token type is set as passed, with no null check, unlike the issue helper.
        wstCtx.setTokenType(tokenTypeToCancel);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeCancel);

        return wstCtx;
    }

    // Validate
    public Element createValidateAssertionElem(URI tokenTypeToValidate, Object assertionToValidate) throws SException {

        return buildElementFromContext(createValidateAssertionContext(tokenTypeToValidate, assertionToValidate),
                SExceptionInfoSTS.UnableToCreateValidateAssertionRST);

    }

    public WSTrustContext createValidateAssertionContext(URI tokenTypeToValidate, Object assertionToValidate)
            throws SException {

        // Follows the same three-way target selection as cancel, but stores the result as the
        // validate target.
        WSTrustContext wstCtx = new WSTrustContext();

        if (assertionToValidate instanceof org.opensaml.saml2.core.Assertion) {

            wstCtx.setValidateTarget(assertionToValidate);

        } else if (assertionToValidate instanceof WrappedSAMLAssertion) {

            wstCtx.setValidateTarget(((WrappedSAMLAssertion) assertionToValidate).assertion());

        } else {

            TokenReference assRef = new TokenReference();
            assRef.setReference((String) assertionToValidate);
            wstCtx.setValidateTarget(assRef);

        }

        wstCtx.setTokenType(tokenTypeToValidate);
        // The validate request type is what sets this context apart from a cancel or renew context
        // built the same way.
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeValidate);

        return wstCtx;
    }

    // Renew
    public Element createReNewAssertionElem(URI tokenTypeToRenew, Object assertionToRenew) throws SException {

        return buildElementFromContext(createReNewAssertionContext(tokenTypeToRenew, assertionToRenew),
                SExceptionInfoSTS.UnableToCreateReNewAssertionRST);

    }

    public WSTrustContext createReNewAssertionContext(URI tokenTypeToRenew, Object assertionToRenew) throws SException {

        // Same target selection as cancel and validate, stored as the renew target.
        WSTrustContext wstCtx = new WSTrustContext();

        if (assertionToRenew instanceof org.opensaml.saml2.core.Assertion) {

            wstCtx.setRenewTarget(assertionToRenew);

        } else if (assertionToRenew instanceof WrappedSAMLAssertion) {

            wstCtx.setRenewTarget(((WrappedSAMLAssertion) assertionToRenew).assertion());

        } else {

            TokenReference assRef = new TokenReference();
            assRef.setReference((String) assertionToRenew);
            wstCtx.setRenewTarget(assRef);

        }

        wstCtx.setTokenType(tokenTypeToRenew);
        // Renew sets neither a created nor an expires time; only the target and token type go into
        // the request.
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeRenew);

        return wstCtx;
    }

    // IssueUser1AssertionRequest
    public Element createIssueUser1AssertionElem() throws SException {

        // Creating the context cannot fail, so an SException here comes from building the element.
        return buildElementFromContext(createIssueUser1AssertionContext(),
                SExceptionInfoSTS.UnableToCreateIssueUser1RST);

    }

    public WSTrustContext createIssueUser1AssertionContext() {

        // The user1 request carries an empty claim set and only the user1 token type, like the
        // service assertion request.
        ElgaClaims claims = new ElgaClaims();
        WSTrustContext wstCtx = new WSTrustContext();

        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_USER1_ASSERTION);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");

        return wstCtx;
    }

    // IssueMandate1AssertionRequest
    public Element createIssueMandate1AssertionElem() throws SException {

        return buildElementFromContext(createIssueMandate1AssertionContext(),
                SExceptionInfoSTS.UnableToCreateIssueMandate1RST);
    }

    public WSTrustContext createIssueMandate1AssertionContext() {

        // Built the same way as the user1 context, differing only in the mandate1 token type.
        ElgaClaims claims = new ElgaClaims();
        WSTrustContext wstCtx = new WSTrustContext();

        wstCtx.setTokenType(WSTClaimTSConstants.URI_TokenType_MANDATE1_ASSERTION);
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");

        return wstCtx;
    }

    // generic Assertion
    public Element createIssueGenericElem(String tokenType, DateTime created, DateTime expires) throws SException {

        // The generic request has no separate context method: the context is built and turned into
        // an element in one call, with empty claims.
        ElgaClaims claims = new ElgaClaims();
        WSTrustContext wstCtx = new WSTrustContext();

        try {
        	
        	// The token type arrives as a String and must parse as a URI; for example "urn:a b"
        	// fails because of the space.
        	wstCtx.setTokenType(new URI(tokenType));
        	
        } catch (URISyntaxException e) {
        	
        	// A parse failure is reported with the general NOValidURIFormat info and the original
        	// exception as cause.
        	throw new SException(SExceptionInfo.NOValidURIFormat, e.getMessage(), "STSRstRstrClient", e);
        }
        
        wstCtx.setRequestType(WSTClaimTSConstants.URI_RequestTypeIssue);
        wstCtx.setClaims(claims);
        wstCtx.setDialect("urn:tiani-spirit:bes:2013:claims");

        // As in the HCP request, a null time leaves that field unset on the context.
        if (created != null)
            wstCtx.setCreated(created);

        if (expires != null)
            wstCtx.setExpires(expires);
        
        // Any failure while building the element is reported as UnableToCreateIssueGenericRST.
        return buildElementFromContext(wstCtx, SExceptionInfoSTS.UnableToCreateIssueGenericRST);
    }
}
