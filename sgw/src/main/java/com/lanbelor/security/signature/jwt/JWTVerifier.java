package com.lanbelor.security.signature.jwt;

import com.auth0.jwt.JWT;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;
import com.auth0.jwt.interfaces.Verification;

import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.List;

/**
 * Json Web Token
 *
 */
public class JWTVerifier {

    /**
     * Claim names shared with JWTCreator. PatientID_KEY is the standard "sub" claim that carries a
     * SubjectValue string.
     */
    public static final String TimeZone = new String("TimeZone");
    public static final String HomeCommunityID = new String("HomeCommunityID");
    public static final String PurposeOfUse_KEY = new String("PurposeOfUse");
    public static final String PatientID_KEY = new String("sub");

    
    private final Verification verifier;
    private final Algorithm algorithm;
    
    /**
     * Set only when a verify call returns. Every getter throws until then and afterwards reads the
     * token from that call.
     */
    private DecodedJWT decoder = null;
    
    // as the ID Token will be signed using RS256
    public JWTVerifier(List<X509Certificate> trustedCerts) {
        // Tokens are accepted only if RS256-signed by a key whose kid equals the decimal serial of
        // one of trustedCerts.
        algorithm = Algorithm.RSA256(new JWTRSAVerifierKeyProvider(trustedCerts));
        verifier = JWT.require(algorithm);
    }
    
    /**
     * Checks the signature, aud against CovidStatusUrl, iss, the PurposeOfUse array and the time
     * claims, allowing leeway seconds of clock skew. Any mismatch throws from the library.
     */
    public void verify(String token, String CovidStatusUrl, String issuer, PurposeOfUse pop, long leeway) {
        if (CovidStatusUrl == null || CovidStatusUrl.length() == 0) {
            throw new RuntimeException("JWT: Missing parameter CovidStatusUrl.");
        }
        if (issuer == null || issuer.length() == 0) {
            throw new RuntimeException("JWT: Missing parameter issuer.");
        }
        if (pop == null) {
            throw new RuntimeException("JWT: Missing parameter PurposeOfUse.");
        }
        pop.check();
        
        verifier.withAudience(CovidStatusUrl);
        verifier.withIssuer(issuer);
        
        // Same order as JWTCreator (code, codeSystem, display), and the whole array must match.
        verifier.withArrayClaim(PurposeOfUse_KEY, new String[] { pop.getCode(), pop.codeSystem, pop.getDisplay() });
        
        verifier.acceptLeeway(leeway);
        decoder = verifier.build().verify(token);
    }


    /**
     * Zeitstempel bei vergangenen Token müssen ignoriert werden
     * @param pop PurposeOfUse
     */
    public void verifyWitoutExpiresAtCheck(String token, String CovidStatusUrl, String issuer, PurposeOfUse pop) {
        // Unlike verify, this method does no null or empty checks; a null pop throws
        // NullPointerException.
        verifier.withAudience(CovidStatusUrl);
        verifier.withIssuer(issuer);
        verifier.withArrayClaim(PurposeOfUse_KEY, new String[] { pop.getCode(), pop.codeSystem, pop.getDisplay() });
        
        com.auth0.jwt.JWTVerifier v = verifier.build();
        verifier.withClaim("exp", (String)null); // remove as it may be a token from the past
        decoder = v.verify(token);
    }
    
    private String _getClaimHeaderValue(String key) throws Exception {
        if (decoder == null) {
            throw new Exception("The Token have to be verified first -> use one of the verify methods.");
        }
        // Yields null when the claim is absent or not a string.
        Claim claim = decoder.getHeaderClaim(key);
        return claim != null ? claim.asString() : null;
    }
    
    private String _getClaimPayloadValue(String key) throws Exception {
        if (decoder == null) {
            throw new Exception("The Token have to be verified first -> use one of the verify methods.");
        }
        Claim claim = decoder.getClaim(key);
        return claim != null ? claim.asString() : null;
    }
    
    public Date getExpiresAt() throws Exception {
        if (decoder == null) {
            throw new Exception("The Token have to be verified first -> use one of the verify methods.");
        }
        // Null when the token carries no exp, e.g. one created with a negative expTimeInHours.
        return decoder.getExpiresAt();
    }
    
    public Date getIssuedAt() throws Exception {
        if (decoder == null) {
            throw new Exception("The Token have to be verified first -> use one of the verify methods.");
        }
        return decoder.getIssuedAt();
    }
    
    public String getHomeCommunityID() throws Exception {
        return _getClaimPayloadValue(HomeCommunityID);
    }
    
    
    public SubjectValueType getSubjectValueType() throws Exception {
        // Each subject getter re-reads and re-parses "sub"; a missing or malformed value throws
        // from SubjectValue.parse.
        String tmp = _getClaimPayloadValue(PatientID_KEY);
        return SubjectValue.parse(tmp).getType();
    }
    
    public String getSubjectField1() throws Exception {
        String tmp = _getClaimPayloadValue(PatientID_KEY);
        return SubjectValue.parse(tmp).getField1();
    }
    public String getSubjectField2() throws Exception {
        String tmp = _getClaimPayloadValue(PatientID_KEY);
        return SubjectValue.parse(tmp).getField2();
    }
    
    public SubjectValue getSubjectValue() throws Exception {
        String tmp = _getClaimPayloadValue(PatientID_KEY);
        return SubjectValue.parse(tmp);
    }

    
    public String getKeyID(DecodedJWT jwt) throws Exception {
        // Reads kid from the header of the last verified token.
        return _getClaimHeaderValue("kid");
    }
    
    
    /**
     Value of the ‘sub’ (subject) claim of the ID Token.
     
     It holds the identifier scheme (type) and one or two fields, see {@link #getSubjectValue()}.
     */
     public static class SubjectValue {
        
        /**
         type = identifier scheme
         
         -1. XADPID
         -2. XADPIT_DocumentUniqueID = multiValue attribute<br>
         first value: identifier scheme<br>
         second value: document id
         -3. SourcePatientID_DocumentUniqueID = multiValue attribute first value: identifier scheme<br>
         second value: document id
         -4. EMAIL_DocumentUniqueID = multiValue attribute<br>
         first value: email<br>
         second value: document id
         5. SourcePatientID
         */
        private final SubjectValueType type; // identifier scheme
        
        /**
         field1<br>
         
         -1. XADPID<br> 
         = country-2-letter code (ISO 3166-1, alpha-2) and ID (country code and value in one string). 
         -2. XADPIT_DocumentUniqueID<br>
         = ADPIT Identifier
         -3. SourcePatientID_DocumentUniqueID<br>
         = SourcePatientID
         -4. EMAIL_DocumentUniqueID<br>
         = EMAIL
         -5. SourcePatientID<br>
         = unique patient name
         */
        private final String field1;
        
        /**
         -1. XADPID = empty<br>
         -2. XADPIT_DocumentUniqueID = DocumentUniqueID<br>
         -3. SourcePatientID_DocumentUniqueID = DocumentUniqueID<br>
         -4. EMAIL_DocumentUniqueID = DocumentUniqueID<br>
         5. SourcePatientID = empty<br>
        */
        private final String field2;

        /**
         constructor
         @param type the identifier scheme
         @param field1  required
         @param field2  required if the type defines two values, otherwise ignored
         */
        public SubjectValue(SubjectValueType type, String field1, String field2) {
            // type must be non-null. Blank means empty after trimming. For one-value types field2
            // is stored as null whatever is passed, so getSubjectValue adds no "#" part.
            this.type = type;

            if (field1 == null || field1.trim().length() == 0) {
                throw new RuntimeException("JWT.SubjectValue: Missing parameter field1.");
            }
            if (type.getDefinedAmountOfValues() == 2 && (field2 == null || field2.trim().length() == 0)) {
                throw new RuntimeException("JWT.SubjectValue: Missing parameter field2.");
            }
            
            this.field1 = field1;
            if (type.getDefinedAmountOfValues() == 2) {
                this.field2 = field2;
            } else {
                this.field2 = null;
            }
            
        }
        
        
        
        /**
         split a String at the first occurrence of the specified character.
         
         empty values will be null
         @param source the string to be split
         @param delim the delimiting character
         @return the chunks array without delimiters
         */
        private static String[] _splitString(String source, char delim) {
            // a missing claim is rejected
            if (source == null) {
                throw new RuntimeException("JWT:empty Claim ["+JWTVerifier.PatientID_KEY+"]");
            }
            
            // Splits at the first '#' only: "a#b#c" gives ["a", "b#c"], "a#" and "a" give ["a",
            // null], and "#b" gives ["", "b"], which the constructor rejects.
            int index = source.indexOf(delim);
            
            String[] dest = new String[2];
            dest[0] = index == -1 ? source : source.substring(0, index);
            dest[1] = (index == -1 || index + 1 == source.length()) ? null : source.substring(index + 1);
            
            return dest;
        }
        
        public static SubjectValue parse(String SubjectValue1) {
            String tmp = SubjectValue1.substring(0, 2);
            int t = Integer.parseInt(tmp);
            final String s[] = _splitString(SubjectValue1.substring(2), '#');
            return new SubjectValue(SubjectValueType.valueOf(t), s[0], s[1]);
        }
        
        
        public SubjectValueType getType() {
            return type;
        }
        
        public String getField1() {
            return field1;
        }
        
        public String getField2() {
            return field2;
        }
        
        /**
         pseudonymous patient identifier Value
         @return the two-digit type followed by field1 and, if present, "#" and field2, e.g. “04field1#field2”
         */
        public String getSubjectValue() {
            // Zero-padded to two digits so parse can read it back, e.g. SourcePatientID gives
            // "05". The round trip holds only if field1 contains no "#".
            final String tmp = (type.getType() < 10 ? "0" + type.getType() : "" + type.getType());
            return field2 == null ? (tmp + field1) : (tmp + field1 + "#" + field2);
        }
        
        
        @Override
        public String toString() {
            return  (getField2() == null
                    ? " type:" + getType() + " field1:" + getField1()
                    : " type:" + getType() + " field1:" + getField1()
                            + " field2:" + getField2());
        }
    }
    
    /**
     identifier scheme of the subject value
     */                     
    public enum SubjectValueType {
        
        /**
         * The first number is the two-digit sub prefix, the second the number of fields (1 or 2).
         * Prefixes must stay unique and below 100.
         */
        XADPID(1, 1),
        XADPIT_DocumentUniqueID(2, 2),
        SourcePatientID_DocumentUniqueID(3, 2),
        EMAIL_DocumentUniqueID(4, 2),
        SourcePatientID(5, 1);
        
        private final int type;
        
        /**
         * amount of values which have to be used
         */
        private final int valueCnt;
        
        /**
         * constructor
         * @param type  the type
         * @param valueCnt  amount of values which have to be used
         */
        SubjectValueType(int type, int valueCnt) {
            this.type = type;
            this.valueCnt = valueCnt;
        }
        
        /**
         * Getter for the type
         * @return the type
         */
        public int getType() {
            return type;
        }
        
        /**
         * finds the proper identifier scheme for the type
         * @param t the type specified in the token
         * @return the identifier scheme
         * @throws java.lang.RuntimeException if you provide an unknown type
         */
        public static SubjectValueType valueOf(int t) {
            // An int overload beside the generated valueOf(String); unknown numbers throw.
            for (SubjectValueType m : values()) {
                if (m.getType() == t) {
                    return m;
                }
            }
            throw new RuntimeException("JWT.SubjectValueType: unknown type [" + t + "]");
        }
        
        public int getDefinedAmountOfValues() {
            return valueCnt;
        }
        
    }
    
    
    /**
     * The constructor accepts anything; check() enforces non-empty fields and runs in both create
     * and verify.
     */
    public static class PurposeOfUse {
        
        private String code;
        private String codeSystem;
        private String display;
        
        public PurposeOfUse(String code, String codeSystem, String display) {
            this.code = code;
            this.codeSystem = codeSystem;
            this.display = display;
        }
        
        public String getCode() {
            return code;
        }

        public String getCodeSystem() {
            return codeSystem;
        }

        public String getDisplay() {
            return display;
        }

        public void check() {
            if (code == null || code.length() == 0) {
                throw new RuntimeException("JWT.PurposeOfUse: Missing parameter code.");
            }
            if (codeSystem == null || codeSystem.length() == 0) {
                throw new RuntimeException("JWT.PurposeOfUse: Missing parameter codeSystem.");
            }
            if (display == null || display.length() == 0) {
                throw new RuntimeException("JWT.PurposeOfUse: Missing parameter display.");
            }
        }
        
    }
    
}
