/*
 * Holds the URI constants for building WS-Trust messages; each is built with URI.create from one
 * of a few private prefixes when the class loads.
 */
package com.lanbelor.wstrust;

import java.net.URI;

/**
 * URIs of the WS-Trust request types, the token types the STS issues, the claims of an issue
 * request and the data types of the claim values.
 */
public class WSTClaimTSConstants {

    private static final String WST = "http://docs.oasis-open.org/ws-sx/ws-trust/200512/";
    private static final String TOKEN_TYPE = "urn:lanbelor:sts:tokentype:";
    private static final String CLAIM = "urn:lanbelor:sts:claim:";
    private static final String XSD = "http://www.w3.org/2001/XMLSchema#";

    /**
     * Request types are the WS-Trust namespace prefix, which ends in a slash, plus the type name,
     * so Validate ends in /200512/Validate.
     */
    public static final URI URI_RequestTypeIssue = URI.create(WST + "Issue");
    public static final URI URI_RequestTypeCancel = URI.create(WST + "Cancel");
    public static final URI URI_RequestTypeValidate = URI.create(WST + "Validate");
    public static final URI URI_RequestTypeRenew = URI.create(WST + "Renew");

    /**
     * Token types are the token type prefix plus a lowercase short name, such as "hcp" or
     * "treatment".
     */
    public static final URI URI_TokenType_HCP = URI.create(TOKEN_TYPE + "hcp");
    public static final URI URI_TokenType_TREATMENT_ASSERTION = URI.create(TOKEN_TYPE + "treatment");
    public static final URI URI_TokenType_USER1_ASSERTION = URI.create(TOKEN_TYPE + "user1");
    public static final URI URI_TokenType_USER2_ASSERTION = URI.create(TOKEN_TYPE + "user2");
    public static final URI URI_TokenType_MANDATE1_ASSERTION = URI.create(TOKEN_TYPE + "mandate1");
    public static final URI URI_TokenType_MANDATE2_ASSERTION = URI.create(TOKEN_TYPE + "mandate2");
    public static final URI URI_TokenType_SERVICE_ASSERTION = URI.create(TOKEN_TYPE + "service");

    /**
     * Claim URIs are the claim prefix plus the claim name in its given case, for example ending in
     * PatientID.
     */
    public static final URI URI_RequestedRole = URI.create(CLAIM + "RequestedRole");
    public static final URI URI_PatientID = URI.create(CLAIM + "PatientID");
    public static final URI URI_CallingService = URI.create(CLAIM + "CallingService");
    public static final URI URI_Action = URI.create(CLAIM + "Action");
    public static final URI URI_CallingFacade = URI.create(CLAIM + "CallingFacade");
    public static final URI URI_Communities = URI.create(CLAIM + "Communities");

    /**
     * Data types are the XML Schema namespace plus a fragment, for example #string.
     */
    public static final URI URI_DT_AnyURI = URI.create(XSD + "anyURI");
    public static final URI URI_DT_String = URI.create(XSD + "string");
}
