/*
 * Turns the settings held in a WSTrustContext into a WS-Trust RequestSecurityToken element. It
 * builds each piece with builders taken from OpenSAML's global Configuration builder factory. Each
 * optional piece is added only when the context supplies it, and RequestType is the one piece that
 * is required. The renew, cancel and validate targets are plain Objects, and their runtime type
 * picks which child element is built for them. The finished object tree is then turned into a DOM
 * Element by WSTrustUtilities.
 */
package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ActAs;
import com.lanbelor.wstrust.claims.ActAsBuilder;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocument;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentBuilder;
import com.lanbelor.wstrust.claims.tr.ConsentQuery;
import com.lanbelor.wstrust.claims.tr.ConsentQueryBuilder;
import com.lanbelor.wstrust.claims.tr.ConsentRetrieve;
import com.lanbelor.wstrust.claims.tr.ConsentRetrieveBuilder;
import com.lanbelor.wstrust.claims.tr.PatientID;
import com.lanbelor.wstrust.claims.tr.PatientIDBuilder;
import com.lanbelor.wstrust.claims.tr.PolicyId;
import com.lanbelor.wstrust.claims.tr.PolicyIdBuilder;
import com.lanbelor.wstrust.claims.tr.PolicyIdContainer;
import com.lanbelor.wstrust.claims.tr.PolicyIdList;
import com.lanbelor.wstrust.claims.tr.PolicyIdListBuilder;
import com.lanbelor.wstrust.claims.tr.PolicyQuery;
import com.lanbelor.wstrust.claims.tr.PolicyQueryBuilder;
import com.lanbelor.wstrust.claims.tr.PolicySetId;
import com.lanbelor.wstrust.claims.tr.PolicySetIdBuilder;
import com.lanbelor.wstrust.claims.tr.PolicySetIdContainer;
import com.lanbelor.wstrust.claims.tr.PolicySetIdList;
import com.lanbelor.wstrust.claims.tr.PolicySetIdListBuilder;
import com.lanbelor.wstrust.claims.tr.ReturnAll;
import com.lanbelor.wstrust.claims.tr.ReturnAllBuilder;
import com.lanbelor.wstrust.claims.tr.ReturnConsentData;
import com.lanbelor.wstrust.claims.tr.ReturnConsentDataBuilder;
import com.lanbelor.wstrust.claims.tr.ReturnSignedDoc;
import com.lanbelor.wstrust.claims.tr.ReturnSignedDocBuilder;
import com.lanbelor.wstrust.claims.tr.TRID;
import com.lanbelor.wstrust.claims.tr.TRIDBuilder;

import java.util.List;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.ws.wsaddressing.Address;
import org.opensaml.ws.wsaddressing.EndpointReference;
import org.opensaml.ws.wsaddressing.impl.AddressBuilder;
import org.opensaml.ws.wsaddressing.impl.EndpointReferenceBuilder;
import org.opensaml.ws.wspolicy.AppliesTo;
import org.opensaml.ws.wspolicy.impl.AppliesToBuilder;
import org.opensaml.ws.wssecurity.Created;
import org.opensaml.ws.wssecurity.Expires;
import org.opensaml.ws.wssecurity.Reference;
import org.opensaml.ws.wssecurity.SecurityTokenReference;
import org.opensaml.ws.wssecurity.impl.CreatedBuilder;
import org.opensaml.ws.wssecurity.impl.ExpiresBuilder;
import org.opensaml.ws.wssecurity.impl.ReferenceBuilder;
import org.opensaml.ws.wssecurity.impl.SecurityTokenReferenceBuilder;
import org.opensaml.ws.wstrust.CancelTarget;
import org.opensaml.ws.wstrust.Claims;
import org.opensaml.ws.wstrust.Lifetime;
import org.opensaml.ws.wstrust.RenewTarget;
import org.opensaml.ws.wstrust.RequestType;
import org.opensaml.ws.wstrust.TokenType;
import org.opensaml.ws.wstrust.ValidateTarget;
import org.opensaml.ws.wstrust.impl.CancelTargetBuilder;
import org.opensaml.ws.wstrust.impl.ClaimsBuilder;
import org.opensaml.ws.wstrust.impl.LifetimeBuilder;
import org.opensaml.ws.wstrust.impl.RenewTargetBuilder;
import org.opensaml.ws.wstrust.impl.RequestSecurityTokenBuilder;
import org.opensaml.ws.wstrust.impl.RequestTypeBuilder;
import org.opensaml.ws.wstrust.impl.TokenTypeBuilder;
import org.opensaml.ws.wstrust.impl.ValidateTargetBuilder;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.XMLObjectBuilderFactory;
import org.opensaml.xml.schema.XSBooleanValue;
import org.w3c.dom.Element;

/**
 * Holds no state of its own beyond the context, so the output of buildDOM depends only on what the
 * context returns at the moment it is called.
 */
public class RequestSecurityToken {

    /**
     * Every value written into the request is read from this context during buildDOM, so changes
     * made to the context after construction still show up in the next build.
     */
    private final WSTrustContext ctx;
    

    /**
     * Nothing is checked here; a null context fails with a NullPointerException at the first
     * getter call in buildDOM.
     */
    public RequestSecurityToken(WSTrustContext ctx) {
        this.ctx = ctx;
    }

    /**
     * Builds a new request tree on every call and appends children in the order of the steps
     * below, so that order is the element order of the output. It throws GeneralWSTrustException
     * only when RequestType is missing.
     */
    public Element buildDOM() throws GeneralWSTrustException {
        XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
        // Each builder lookup is cast to its concrete OpenSAML builder class, so a different
        // builder registered for that element name would raise a ClassCastException.
        RequestSecurityTokenBuilder rstb = (RequestSecurityTokenBuilder) bf.getBuilder(org.opensaml.ws.wstrust.RequestSecurityToken.ELEMENT_NAME);
        org.opensaml.ws.wstrust.RequestSecurityToken rst = rstb.buildObject();
        // Context is written as an attribute of the request, not as a child element, using the
        // ASCII string form of the context value.
        if (ctx.getContext() != null) {
            rst.setContext(ctx.getContext().toASCIIString());
        }
        if (ctx.getTokenType() != null) {
            TokenTypeBuilder ttb = (TokenTypeBuilder) bf.getBuilder(TokenType.ELEMENT_NAME);
            TokenType tt = ttb.buildObject();
            tt.setValue(ctx.getTokenType().toASCIIString());
            // Children go into the unknown-objects list, which keeps insertion order; TokenType
            // therefore always comes before RequestType when both are present.
            rst.getUnknownXMLObjects().add(tt);
        }
        /* Request Type is a MUST */
        if (ctx.getRequestType() == null) {
            // The exception is thrown before any Element exists, so the caller never receives a
            // request without RequestType; the earlier Context and TokenType work is simply
            // dropped.
            throw new GeneralWSTrustException("The Request Type Element MUST be present");
        } else {
            RequestTypeBuilder rtb = (RequestTypeBuilder) bf.getBuilder(RequestType.ELEMENT_NAME);
            RequestType rt = rtb.buildObject();
            rt.setValue(ctx.getRequestType().toASCIIString());
            rst.getUnknownXMLObjects().add(rt);
        }
        // One AppliesTo holds one EndpointReference per list entry, each with an Address set to
        // that URI; for two URIs the result is AppliesTo with two EndpointReference children. An
        // empty list still adds an empty AppliesTo.
        if (ctx.getAppliesToList() != null) {
            int size = ctx.getAppliesToList().size();
            AppliesToBuilder appliesToBuilder = (AppliesToBuilder) bf.getBuilder(AppliesTo.ELEMENT_NAME);
            AppliesTo appliesTo = appliesToBuilder.buildObject();
            for (int i = 0; i < size; i++) {
                EndpointReferenceBuilder erb = (EndpointReferenceBuilder) bf.getBuilder(EndpointReference.ELEMENT_NAME);
                EndpointReference er = erb.buildObject();
                AddressBuilder ab = (AddressBuilder) bf.getBuilder(Address.ELEMENT_NAME);
                Address a = ab.buildObject();
                a.setValue(ctx.getAppliesToList().get(i).toASCIIString());
                er.setAddress(a);
                appliesTo.getUnknownXMLObjects().add(er);
            }
            rst.getUnknownXMLObjects().add(appliesTo);
        }
        // The dialect is copied from the context as is. prepareXMLObject is invoked on each build
        // before the claim objects are read, and every object it then returns becomes a child of
        // Claims.
        if (ctx.getClaims() != null) {
            ClaimsBuilder cb = (ClaimsBuilder) bf.getBuilder(Claims.ELEMENT_NAME);
            Claims cla = cb.buildObject();
            cla.setDialect(ctx.getDialect());
            ctx.getClaims().prepareXMLObject();
            int size = ctx.getClaims().getXMLObject().size();
            for(int i = 0; i< size;i++){
                cla.getUnknownXMLObjects().add(ctx.getClaims().getXMLObject().get(i));
            }
            rst.getUnknownXMLObjects().add(cla);
        }
        // Lifetime is created only when at least one timestamp exists, and the two blocks below
        // test the same getters before calling lt, so lt is not null when used. With only Expires
        // set, the result is a Lifetime holding just an Expires child.
        Lifetime lt = null;
        if ((ctx.getCreated()) != null || ((ctx.getExpires()) != null)) {
            LifetimeBuilder lb = (LifetimeBuilder) bf.getBuilder(Lifetime.ELEMENT_NAME);
            lt = lb.buildObject();
        }
        if (ctx.getCreated() != null) {
            CreatedBuilder cb = (CreatedBuilder) bf.getBuilder(Created.ELEMENT_NAME);
            Created c = cb.buildObject();
            c.setDateTime(ctx.getCreated());
            lt.setCreated(c);
        }
        if (ctx.getExpires() != null) {
            ExpiresBuilder cb = (ExpiresBuilder) bf.getBuilder(Expires.ELEMENT_NAME);
            Expires c = cb.buildObject();
            c.setDateTime(ctx.getExpires());
            lt.setExpires(c);
        }
        // The same condition repeats here so that Lifetime is appended once, after both optional
        // children have been attached.
        if ((ctx.getCreated()) != null || ((ctx.getExpires()) != null)) {
            rst.getUnknownXMLObjects().add(lt);
        }
        // ActAs wraps a wsse SecurityTokenReference holding one Reference whose URI is the act-as
        // reference; unlike the target references below, no ValueType is set here.
        if (ctx.getActAsWSSEReference() != null) {
            SecurityTokenReferenceBuilder builderwsse  = (SecurityTokenReferenceBuilder) bf.getBuilder(SecurityTokenReference.ELEMENT_NAME);
            SecurityTokenReference str = builderwsse.buildObject();
            ReferenceBuilder refBuilder = (ReferenceBuilder)bf.getBuilder(Reference.ELEMENT_NAME);
            Reference reference = refBuilder.buildObject();
            reference.setURI(ctx.getActAsWSSEReference().toASCIIString());
             
            str.getUnknownXMLObjects().add(reference);
            ActAsBuilder aab =(ActAsBuilder) bf.getBuilder(ActAs.DEFAULT_ELEMENT_NAME);
            ActAs aa = aab.buildObject();
            aa.setSecurityTokenReference(str);
            rst.getUnknownXMLObjects().add(aa);
        }

        // Only an Assertion or a TokenReference fills RenewTarget; any other non-null object still
        // produces an empty RenewTarget element.
        Object renewTarget = ctx.getRenewTarget();
        if (renewTarget != null) {
            RenewTargetBuilder rtb1 = (RenewTargetBuilder) bf.getBuilder(RenewTarget.ELEMENT_NAME);
            RenewTarget rt1 = rtb1.buildObject();
            if (renewTarget instanceof Assertion) {
                // The context's Assertion object itself becomes the child; no new assertion is
                // built.
                rt1.setUnknownXMLObject((Assertion) renewTarget);
            }
            // A TokenReference becomes a SecurityTokenReference whose Reference carries the
            // token's reference string as URI and its token type as ValueType.
            if (renewTarget instanceof TokenReference) {
                SecurityTokenReferenceBuilder builderwsse = (SecurityTokenReferenceBuilder) bf.getBuilder(SecurityTokenReference.ELEMENT_NAME);
                SecurityTokenReference str = builderwsse.buildObject();
                ReferenceBuilder refBuilder = (ReferenceBuilder)bf.getBuilder(Reference.ELEMENT_NAME);
                TokenReference tokRef = (TokenReference) renewTarget;
                Reference reference = refBuilder.buildObject();
                reference.setURI(tokRef.getReference());
                reference.setValueType(tokRef.getTokenType());
                
                str.getUnknownXMLObjects().add(reference);
                rt1.setUnknownXMLObject(str);
            }
            rst.getUnknownXMLObjects().add(rt1);
        }
        // CancelTarget accepts three kinds of object: a TRString becomes a TRID element with that
        // string, an Assertion is placed directly, and a TokenReference becomes a
        // SecurityTokenReference as in RenewTarget. Any other type gives an empty CancelTarget.
        Object cancelTarget = ctx.getCancelTarget();
        if (cancelTarget != null) {
            CancelTargetBuilder ctb = (CancelTargetBuilder) bf.getBuilder(CancelTarget.ELEMENT_NAME);
            CancelTarget ct = ctb.buildObject();
            if (cancelTarget instanceof TRString) {
                TRIDBuilder tib = (TRIDBuilder) bf.getBuilder(TRID.DEFAULT_ELEMENT_NAME);
                TRID tr = tib.buildObject();
                tr.setValue(((TRString) ctx.getCancelTarget()).getStringTrId());
                ct.setUnknownXMLObject(tr);
            }
            if (cancelTarget instanceof Assertion) {
                ct.setUnknownXMLObject((Assertion) cancelTarget);
            }
            if (cancelTarget instanceof TokenReference) {
                SecurityTokenReferenceBuilder builderwsse = (SecurityTokenReferenceBuilder) bf.getBuilder(SecurityTokenReference.ELEMENT_NAME);
                SecurityTokenReference str = builderwsse.buildObject();
                ReferenceBuilder refBuilder = (ReferenceBuilder)bf.getBuilder(Reference.ELEMENT_NAME);
                TokenReference tokRef = (TokenReference) cancelTarget;
                Reference reference = refBuilder.buildObject();
                reference.setURI(tokRef.getReference());
                reference.setValueType(tokRef.getTokenType());
                
                str.getUnknownXMLObjects().add(reference);
                ct.setUnknownXMLObject(str);
            }
            rst.getUnknownXMLObjects().add(ct);
        }
        // The context's assertion is added directly under the request, after the targets built so
        // far and before ValidateTarget.
        if (ctx.getAssertion() != null) {
            rst.getUnknownXMLObjects().add(ctx.getAssertion());
        }
        // ValidateTarget accepts six kinds of object: TRPatientID, ConsentQueryAdapter,
        // ConsentRetrieveAdapter, PolicyQueryAdapter, TokenReference and Assertion. Each one fills
        // the single child slot, and any other type still adds an empty ValidateTarget.
        Object validateTarget = ctx.getValidateTarget();
        if (validateTarget != null) {
            ValidateTargetBuilder vtb = (ValidateTargetBuilder) bf.getBuilder(ValidateTarget.ELEMENT_NAME);
            ValidateTarget vt = vtb.buildObject();
            if (validateTarget instanceof TRPatientID) {
                PatientIDBuilder tib = (PatientIDBuilder) bf.getBuilder(PatientID.DEFAULT_ELEMENT_NAME);
                PatientID tr = tib.buildObject();
                tr.setValue(((TRPatientID) ctx.getValidateTarget()).getPid());
                vt.setUnknownXMLObject(tr);
            }
            // ConsentQuery always carries a PatientID and both flag elements, even when a flag is
            // false. For example, consent data true and signed document false gives
            // ReturnConsentData true and ReturnSignedDoc false.
            if (validateTarget instanceof ConsentQueryAdapter) {
                ConsentQueryAdapter cqa = (ConsentQueryAdapter) validateTarget;
                ConsentQueryBuilder cqb = (ConsentQueryBuilder) bf.getBuilder(ConsentQuery.DEFAULT_ELEMENT_NAME);
                PatientIDBuilder tib = (PatientIDBuilder) bf.getBuilder(PatientID.DEFAULT_ELEMENT_NAME);
                ReturnConsentDataBuilder rcdb = (ReturnConsentDataBuilder) bf.getBuilder(ReturnConsentData.DEFAULT_ELEMENT_NAME);
                ReturnSignedDocBuilder rsdb = (ReturnSignedDocBuilder) bf.getBuilder(ReturnSignedDoc.DEFAULT_ELEMENT_NAME);
                ConsentQuery cq = cqb.buildObject();
                PatientID pid = tib.buildObject();
                ReturnConsentData rcd = rcdb.buildObject();
                ReturnSignedDoc rsd = rsdb.buildObject();
                pid.setValue(cqa.getPatientId_ForConsentQuery());
                // Each flag is wrapped in its own XSBooleanValue instance, so the two elements do
                // not share a value object.
                XSBooleanValue xbv = new XSBooleanValue();
                xbv.setValue(cqa.isReturnConsentData());
                rcd.setValue(xbv);
                XSBooleanValue xbv1 = new XSBooleanValue();
                xbv1.setValue(cqa.isReturnSignedDoc());
                rsd.setValue(xbv1);
                cq.setPatientID(pid);
                cq.setReturnConsentData(rcd);
                cq.setReturnSignedDoc(rsd);

                vt.setUnknownXMLObject(cq);
            }
           
            // ConsentRetrieve pairs the patient id with a SignedDocument that carries only the
            // signed document id.
            if(validateTarget instanceof ConsentRetrieveAdapter)
            {
                ConsentRetrieveAdapter objAdapter = (ConsentRetrieveAdapter) validateTarget;
                ConsentRetrieveBuilder objConsentRBuilder = (ConsentRetrieveBuilder) bf.getBuilder(ConsentRetrieve.DEFAULT_ELEMENT_NAME);
                PatientIDBuilder objPatIDBuilder = (PatientIDBuilder) bf.getBuilder(PatientID.DEFAULT_ELEMENT_NAME);
                SignedDocumentBuilder objSignedDocBuilder = (SignedDocumentBuilder) bf.getBuilder(SignedDocument.DEFAULT_ELEMENT_NAME);
                
                ConsentRetrieve objConsentRetrieve = objConsentRBuilder.buildObject();
                PatientID objPatID = objPatIDBuilder.buildObject();
                SignedDocument objSignedDoc = objSignedDocBuilder.buildObject();
                
                objPatID.setValue(objAdapter.getPatientId());
                objSignedDoc.setId(objAdapter.getSignedDocId());
                
                objConsentRetrieve.setPatientID(objPatID);
                objConsentRetrieve.setSignedDocument(objSignedDoc);
                vt.setUnknownXMLObject(objConsentRetrieve);
            }
            // ReturnAll is always written. Each id list is written only when it is non-empty, and
            // both lists must be non-null because size() is called on them directly.
            if(validateTarget instanceof PolicyQueryAdapter){
                
                PolicyQueryAdapter objPolQAdapter = (PolicyQueryAdapter) validateTarget;
                PolicyQueryBuilder objPolQBuilder = (PolicyQueryBuilder) bf.getBuilder(PolicyQuery.DEFAULT_ELEMENT_NAME);
                ReturnAllBuilder objReturnAllBuilder = (ReturnAllBuilder) bf.getBuilder(ReturnAll.DEFAULT_ELEMENT_NAME);
                
                PolicyQuery objPolicyQ = objPolQBuilder.buildObject();
                ReturnAll objReturnAll = objReturnAllBuilder.buildObject();
       
               
                XSBooleanValue objXSBoolValue = new XSBooleanValue();
                objXSBoolValue.setValue(objPolQAdapter.isReturnAll());
                objReturnAll.setValue(objXSBoolValue);
                objPolicyQ.setReturnAll(objReturnAll);
                
               
                 /* construct the PolicySetIDList object if present */
                
                List<PolicySetIdContainer> objPolSetIdList = objPolQAdapter.getPolicySetIdList();
                
                int intSize;
               
               
                intSize = objPolSetIdList.size();
             
                
                // With two PolicySetIdContainer entries the result is a PolicySetIdList with two
                // PolicySetId children, each copying its container's id and return-history flag.
                // With zero entries the element is left out.
                if (intSize > 0) {
                    
                    int k;
                    PolicySetIdListBuilder objPolSetIdListBuilder = (PolicySetIdListBuilder) bf.getBuilder(PolicySetIdList.DEFAULT_ELEMENT_NAME);
                    PolicySetIdList objPolicySetIdList = objPolSetIdListBuilder.buildObject();
                    PolicySetIdBuilder objPolSetIdBuilder;
                    PolicySetId objPolSetId;
                    PolicySetIdContainer container;
                    
                    // One builder serves every entry, but each loop pass builds a separate
                    // PolicySetId, so entries never share an element.
                    objPolSetIdBuilder = (PolicySetIdBuilder) bf.getBuilder(PolicySetId.DEFAULT_ELEMENT_NAME);
                    
                    for (k=0; k < intSize; k++) {
                        container = objPolSetIdList.get(k);
                        objPolSetId = objPolSetIdBuilder.buildObject();
                        
                        objPolSetId.setId(container.getId());
                        objPolSetId.setReturnHistory(container.isReturnHistory());
                        objPolicySetIdList.getUnknownXMLObjects().add(objPolSetId);
                    }
                    objPolicyQ.setPolicySetIdList(objPolicySetIdList);
                }
                /* construct the PolicyIDList object if present */
                List<PolicyIdContainer> objPolIdList = objPolQAdapter.getPolicyIdList();
                intSize = objPolIdList.size();
               
                // Follows the same rule as the policy set list: the PolicyIdList is created only
                // for a non-empty list, with one PolicyId per container in list order.
                if (intSize > 0) {
                    
                    int k;
                    PolicyIdListBuilder objPolIdListBuilder = (PolicyIdListBuilder) bf.getBuilder(PolicyIdList.DEFAULT_ELEMENT_NAME);
                    PolicyIdList objPolicyIdList = objPolIdListBuilder.buildObject();
                    PolicyIdBuilder objPolIdBuilder;
                    PolicyId objPolId;
                    PolicyIdContainer container;
                    
                    objPolIdBuilder = (PolicyIdBuilder) bf.getBuilder(PolicyId.DEFAULT_ELEMENT_NAME);
                    
                    for (k=0; k < intSize; k++) {
                        container = objPolIdList.get(k);
                        objPolId = objPolIdBuilder.buildObject();
                        
                        objPolId.setId(container.getId());
                        objPolId.setReturnHistory(container.isReturnHistory());
                        objPolicyIdList.getUnknownXMLObjects().add(objPolId);
                    }
                    objPolicyQ.setPolicyIdList(objPolicyIdList);
                }
    
                // The finished PolicyQuery, holding only the id lists that had entries, becomes
                // the ValidateTarget child.
                vt.setUnknownXMLObject(objPolicyQ);
                
            }
            // Builds the same SecurityTokenReference shape as the renew and cancel targets, with
            // the reference string as URI and the token type as ValueType.
            if (validateTarget instanceof TokenReference) {
                SecurityTokenReferenceBuilder builderwsse = (SecurityTokenReferenceBuilder) bf.getBuilder(SecurityTokenReference.ELEMENT_NAME);
                SecurityTokenReference str = builderwsse.buildObject();
                ReferenceBuilder refBuilder = (ReferenceBuilder)bf.getBuilder(Reference.ELEMENT_NAME);
                TokenReference tokRef = (TokenReference) validateTarget;
                Reference reference = refBuilder.buildObject();
                reference.setURI(tokRef.getReference());
                reference.setValueType(tokRef.getTokenType());
                str.getUnknownXMLObjects().add(reference);
                vt.setUnknownXMLObject(str);
            }
            if (validateTarget instanceof Assertion) {
                vt.setUnknownXMLObject((Assertion) validateTarget);
            }
            // ValidateTarget is appended last, so it is always the final child of the request.
            rst.getUnknownXMLObjects().add(vt);
        }

        // The complete object tree is passed to WSTrustUtilities.toElement, and the Element it
        // returns is what the caller receives.
        Element el = WSTrustUtilities.toElement(rst);
         
        return el;
    }
}
