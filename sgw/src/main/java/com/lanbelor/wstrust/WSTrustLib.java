/*
 * Makes the custom WS-Trust claim and token elements usable by the OpenSAML 2 XML object
 * framework, which finds a builder, marshaller and unmarshaller for an element by its QName in
 * process-wide registries. init first runs the shared OpenSAML bootstrap. It then registers, for
 * each element, a builder in the global builder factory and an object provider holding that
 * element's builder, marshaller and unmarshaller. Last, it swaps in a custom builder for the
 * standard CancelTarget element. That builder is a single static instance created when the class
 * loads, so it already exists when either public method runs. init must finish before any code
 * builds, marshalls or unmarshalls these elements, because lookups for a QName that was never
 * registered do not produce these types.
 */
package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.ActAs;
import com.lanbelor.wstrust.claims.ActAsBuilder;
import com.lanbelor.wstrust.claims.ActAsMarshaller;
import com.lanbelor.wstrust.claims.ActAsUnmarshaller;
import com.lanbelor.wstrust.claims.ClaimType;
import com.lanbelor.wstrust.claims.ClaimTypeBuilder;
import com.lanbelor.wstrust.claims.ClaimTypeMarshaller;
import com.lanbelor.wstrust.claims.ClaimTypeUnmarshaller;
import com.lanbelor.wstrust.claims.ClaimValue;
import com.lanbelor.wstrust.claims.ClaimValueBuilder;
import com.lanbelor.wstrust.claims.ClaimValueMarshaller;
import com.lanbelor.wstrust.claims.ClaimValueUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletion;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionBuilder;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionList;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentDeletionUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestriction;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionBuilder;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionList;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.DocumentRestrictionUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ElgaToken;
import com.lanbelor.wstrust.claims.elgatoken.ElgaTokenBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ElgaTokenMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ElgaTokenUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.IsOptOut;
import com.lanbelor.wstrust.claims.elgatoken.IsOptOutBuilder;
import com.lanbelor.wstrust.claims.elgatoken.IsOptOutMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.IsOptOutUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestriction;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionList;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ProviderRestrictionUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletion;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionList;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceDeletionUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOut;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutList;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceOptOutUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestriction;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionList;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.ServiceRestrictionUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocData;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocDataBuilder;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocDataMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocDataUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocument;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentBuilder;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentList;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentListBuilder;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentListMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentListUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.SignedDocumentUnmarshaller;
import com.lanbelor.wstrust.claims.elgatoken.StateID;
import com.lanbelor.wstrust.claims.elgatoken.StateIDBuilder;
import com.lanbelor.wstrust.claims.elgatoken.StateIDMarshaller;
import com.lanbelor.wstrust.claims.elgatoken.StateIDUnmarshaller;
import com.lanbelor.wstrust.claims.policies.GeneratedPolicies;
import com.lanbelor.wstrust.claims.policies.GeneratedPoliciesBuilder;
import com.lanbelor.wstrust.claims.policies.GeneratedPoliciesMarshaller;
import com.lanbelor.wstrust.claims.policies.GeneratedPoliciesUnmarshaller;
import com.lanbelor.wstrust.claims.policies.IndividualRequestPolicy;
import com.lanbelor.wstrust.claims.policies.IndividualRequestPolicyBuilder;
import com.lanbelor.wstrust.claims.policies.IndividualRequestPolicyMarshaller;
import com.lanbelor.wstrust.claims.policies.IndividualRequestPolicyUnmarshaller;
import com.lanbelor.wstrust.claims.policies.IndividualResponsePolicy;
import com.lanbelor.wstrust.claims.policies.IndividualResponsePolicyBuilder;
import com.lanbelor.wstrust.claims.policies.IndividualResponsePolicyMarshaller;
import com.lanbelor.wstrust.claims.policies.IndividualResponsePolicyUnmarshaller;
import com.lanbelor.wstrust.claims.tr.CommunityEndpoint;
import com.lanbelor.wstrust.claims.tr.CommunityEndpointBuilder;
import com.lanbelor.wstrust.claims.tr.CommunityEndpointMarshaller;
import com.lanbelor.wstrust.claims.tr.CommunityEndpointUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ConsentQuery;
import com.lanbelor.wstrust.claims.tr.ConsentQueryBuilder;
import com.lanbelor.wstrust.claims.tr.ConsentQueryMarshaller;
import com.lanbelor.wstrust.claims.tr.ConsentQueryUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ConsentRetrieve;
import com.lanbelor.wstrust.claims.tr.ConsentRetrieveBuilder;
import com.lanbelor.wstrust.claims.tr.ConsentRetrieveMarshaller;
import com.lanbelor.wstrust.claims.tr.ConsentRetrieveUnmarshaller;
import com.lanbelor.wstrust.claims.tr.IdentMethod;
import com.lanbelor.wstrust.claims.tr.IdentMethodBuilder;
import com.lanbelor.wstrust.claims.tr.IdentMethodMarshaller;
import com.lanbelor.wstrust.claims.tr.IdentMethodUnmarshaller;
import com.lanbelor.wstrust.claims.tr.PatientID;
import com.lanbelor.wstrust.claims.tr.PatientIDBuilder;
import com.lanbelor.wstrust.claims.tr.PatientIDMarshaller;
import com.lanbelor.wstrust.claims.tr.PatientIDUnmarshaller;
import com.lanbelor.wstrust.claims.tr.PolicyId;
import com.lanbelor.wstrust.claims.tr.PolicyIdBuilder;
import com.lanbelor.wstrust.claims.tr.PolicyIdMarshaller;
import com.lanbelor.wstrust.claims.tr.PolicyIdUnmarshaller;
import com.lanbelor.wstrust.claims.tr.PolicyIdList;
import com.lanbelor.wstrust.claims.tr.PolicyIdListBuilder;
import com.lanbelor.wstrust.claims.tr.PolicyIdListMarshaller;
import com.lanbelor.wstrust.claims.tr.PolicyIdListUnmarshaller;
import com.lanbelor.wstrust.claims.tr.PolicyQuery;
import com.lanbelor.wstrust.claims.tr.PolicyQueryBuilder;
import com.lanbelor.wstrust.claims.tr.PolicyQueryMarshaller;
import com.lanbelor.wstrust.claims.tr.PolicyQueryUnmarshaller;
import com.lanbelor.wstrust.claims.tr.PolicySetId;
import com.lanbelor.wstrust.claims.tr.PolicySetIdBuilder;
import com.lanbelor.wstrust.claims.tr.PolicySetIdMarshaller;
import com.lanbelor.wstrust.claims.tr.PolicySetIdUnmarshaller;
import com.lanbelor.wstrust.claims.tr.PolicySetIdList;
import com.lanbelor.wstrust.claims.tr.PolicySetIdListBuilder;
import com.lanbelor.wstrust.claims.tr.PolicySetIdListMarshaller;
import com.lanbelor.wstrust.claims.tr.PolicySetIdListUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ReturnAll;
import com.lanbelor.wstrust.claims.tr.ReturnAllBuilder;
import com.lanbelor.wstrust.claims.tr.ReturnAllMarshaller;
import com.lanbelor.wstrust.claims.tr.ReturnAllUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ProviderDelegatedOID;
import com.lanbelor.wstrust.claims.tr.ProviderDelegatedOIDBuilder;
import com.lanbelor.wstrust.claims.tr.ProviderDelegatedOIDMarshaller;
import com.lanbelor.wstrust.claims.tr.ProviderDelegatedOIDUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ProviderOID;
import com.lanbelor.wstrust.claims.tr.ProviderOIDBuilder;
import com.lanbelor.wstrust.claims.tr.ProviderOIDMarshaller;
import com.lanbelor.wstrust.claims.tr.ProviderOIDUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ReturnConsentData;
import com.lanbelor.wstrust.claims.tr.ReturnConsentDataBuilder;
import com.lanbelor.wstrust.claims.tr.ReturnConsentDataMarshaller;
import com.lanbelor.wstrust.claims.tr.ReturnConsentDataUnmarshaller;
import com.lanbelor.wstrust.claims.tr.ReturnSignedDoc;
import com.lanbelor.wstrust.claims.tr.ReturnSignedDocBuilder;
import com.lanbelor.wstrust.claims.tr.ReturnSignedDocMarshaller;
import com.lanbelor.wstrust.claims.tr.ReturnSignedDocUnmarshaller;
import com.lanbelor.wstrust.claims.tr.TR;
import com.lanbelor.wstrust.claims.tr.TRBuilder;
import com.lanbelor.wstrust.claims.tr.TRDate;
import com.lanbelor.wstrust.claims.tr.TRDateBuilder;
import com.lanbelor.wstrust.claims.tr.TRDateMarshaller;
import com.lanbelor.wstrust.claims.tr.TRDateUnmarshaller;
import com.lanbelor.wstrust.claims.tr.TRID;
import com.lanbelor.wstrust.claims.tr.TRIDBuilder;
import com.lanbelor.wstrust.claims.tr.TRIDMarshaller;
import com.lanbelor.wstrust.claims.tr.TRIDUnmarshaller;
import com.lanbelor.wstrust.claims.tr.TRMarshaller;
import com.lanbelor.wstrust.claims.tr.TRStatus;
import com.lanbelor.wstrust.claims.tr.TRStatusBuilder;
import com.lanbelor.wstrust.claims.tr.TRStatusMarshaller;
import com.lanbelor.wstrust.claims.tr.TRStatusUnmarshaller;
import com.lanbelor.wstrust.claims.tr.TRType;
import com.lanbelor.wstrust.claims.tr.TRTypeBuilder;
import com.lanbelor.wstrust.claims.tr.TRTypeMarshaller;
import com.lanbelor.wstrust.claims.tr.TRTypeUnmarshaller;
import com.lanbelor.wstrust.claims.tr.TRUnmarshaller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.lanbelor.saml.OpenSAML2Bootstrap;
import org.opensaml.ws.wstrust.CancelTarget;
import org.opensaml.ws.wstrust.impl.CancelTargetBuilder;
import org.opensaml.ws.wstrust.impl.CancelTargetImpl;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.XMLObjectBuilderFactory;

/**
 * Utility class for basic initialization needed by library.
 *
 */
public class WSTrustLib {

	/**
	 * Initializes the library with the default implementations.
	 * @throws ConfigurationException in case of initialization problems.
	 */
	public static void init() throws ConfigurationException {
		// Runs before any registration, so the registrations below are made on the configuration
		// this call sets up. If it throws ConfigurationException, init stops here, and neither the
		// claim elements nor the CancelTarget builder get registered.
		OpenSAML2Bootstrap.bootstrap();
		// The factory is global to Configuration, so every registration made through bf is seen by
		// all later builder lookups in the process. A second init registers fresh instances under
		// the same QNames, replacing the first ones.
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// Each element gets a pair of calls keyed by its DEFAULT_ELEMENT_NAME QName. This first
		// call puts a builder in the factory, so
		// Configuration.getBuilderFactory().getBuilder(qname) returns it for code that creates the
		// object by hand.
		bf.registerBuilder(ActAs.DEFAULT_ELEMENT_NAME, new ActAsBuilder());
		// The object-provider call ties the QName to a builder, a marshaller and an unmarshaller
		// together. The marshaller turns the object into a DOM element, and the unmarshaller turns
		// a parsed element with that QName back into the typed object, so an element left out of
		// this sequence is not parsed into its own class.
		Configuration.registerObjectProvider(ActAs.DEFAULT_ELEMENT_NAME, new ActAsBuilder(), new ActAsMarshaller(), new ActAsUnmarshaller());
		// The tr package elements follow. Lookups go by QName only, so position in this sequence
		// matters only if two entries share a QName, in which case the later registration wins.
		bf.registerBuilder(TRID.DEFAULT_ELEMENT_NAME, new TRIDBuilder());
		Configuration.registerObjectProvider(TRID.DEFAULT_ELEMENT_NAME, new TRIDBuilder(), new TRIDMarshaller(), new TRIDUnmarshaller());
		// TR is registered alongside child elements such as TRID, TRDate and TRType. Marshalling a
		// parent walks its children and asks the marshaller factory for each child's QName, and
		// unmarshalling does the same with the unmarshaller factory, so a container whose children
		// are not registered cannot be fully written or read.
		bf.registerBuilder(TR.DEFAULT_ELEMENT_NAME, new TRBuilder());
		Configuration.registerObjectProvider(TR.DEFAULT_ELEMENT_NAME, new TRBuilder(), new TRMarshaller(), new TRUnmarshaller());
		bf.registerBuilder(IdentMethod.DEFAULT_ELEMENT_NAME, new IdentMethodBuilder());
		Configuration.registerObjectProvider(IdentMethod.DEFAULT_ELEMENT_NAME, new IdentMethodBuilder(), new IdentMethodMarshaller(), new IdentMethodUnmarshaller());
		bf.registerBuilder(ProviderOID.DEFAULT_ELEMENT_NAME, new ProviderOIDBuilder());
		Configuration.registerObjectProvider(ProviderOID.DEFAULT_ELEMENT_NAME, new ProviderOIDBuilder(), new ProviderOIDMarshaller(), new ProviderOIDUnmarshaller());
		bf.registerBuilder(PatientID.DEFAULT_ELEMENT_NAME, new PatientIDBuilder());
		Configuration.registerObjectProvider(PatientID.DEFAULT_ELEMENT_NAME, new PatientIDBuilder(), new PatientIDMarshaller(), new PatientIDUnmarshaller());
		bf.registerBuilder(TRDate.DEFAULT_ELEMENT_NAME, new TRDateBuilder());
		Configuration.registerObjectProvider(TRDate.DEFAULT_ELEMENT_NAME, new TRDateBuilder(), new TRDateMarshaller(), new TRDateUnmarshaller());
		bf.registerBuilder(ProviderDelegatedOID.DEFAULT_ELEMENT_NAME, new ProviderDelegatedOIDBuilder());
		Configuration.registerObjectProvider(ProviderDelegatedOID.DEFAULT_ELEMENT_NAME, new ProviderDelegatedOIDBuilder(), new ProviderDelegatedOIDMarshaller(), new ProviderDelegatedOIDUnmarshaller());
		bf.registerBuilder(TRType.DEFAULT_ELEMENT_NAME, new TRTypeBuilder());
		Configuration.registerObjectProvider(TRType.DEFAULT_ELEMENT_NAME, new TRTypeBuilder(), new TRTypeMarshaller(), new TRTypeUnmarshaller());
		bf.registerBuilder(TRStatus.DEFAULT_ELEMENT_NAME, new TRStatusBuilder());
		Configuration.registerObjectProvider(TRStatus.DEFAULT_ELEMENT_NAME, new TRStatusBuilder(), new TRStatusMarshaller(), new TRStatusUnmarshaller());
		// SignedDocData comes from the elgatoken package but is registered among the tr elements;
		// this has no effect on lookups, which are keyed by QName and not by position.
		bf.registerBuilder(SignedDocData.DEFAULT_ELEMENT_NAME, new SignedDocDataBuilder());
		Configuration.registerObjectProvider(SignedDocData.DEFAULT_ELEMENT_NAME, new SignedDocDataBuilder(), new SignedDocDataMarshaller(), new SignedDocDataUnmarshaller());
		// The policies package elements each need their own entry even when nested inside another,
		// because the parent's unmarshaller resolves every child element through the unmarshaller
		// factory by that child's own QName.
		bf.registerBuilder(GeneratedPolicies.DEFAULT_ELEMENT_NAME, new GeneratedPoliciesBuilder());
		Configuration.registerObjectProvider(GeneratedPolicies.DEFAULT_ELEMENT_NAME, new GeneratedPoliciesBuilder(), new GeneratedPoliciesMarshaller(), new GeneratedPoliciesUnmarshaller());
		bf.registerBuilder(IndividualRequestPolicy.DEFAULT_ELEMENT_NAME, new IndividualRequestPolicyBuilder());
		Configuration.registerObjectProvider(IndividualRequestPolicy.DEFAULT_ELEMENT_NAME, new IndividualRequestPolicyBuilder(), new IndividualRequestPolicyMarshaller(), new IndividualRequestPolicyUnmarshaller());
		bf.registerBuilder(IndividualResponsePolicy.DEFAULT_ELEMENT_NAME, new IndividualResponsePolicyBuilder());
		Configuration.registerObjectProvider(IndividualResponsePolicy.DEFAULT_ELEMENT_NAME, new IndividualResponsePolicyBuilder(), new IndividualResponsePolicyMarshaller(), new IndividualResponsePolicyUnmarshaller());
		bf.registerBuilder(ClaimType.DEFAULT_ELEMENT_NAME, new ClaimTypeBuilder());
		Configuration.registerObjectProvider(ClaimType.DEFAULT_ELEMENT_NAME, new ClaimTypeBuilder(), new ClaimTypeMarshaller(), new ClaimTypeUnmarshaller());
		bf.registerBuilder(ClaimValue.DEFAULT_ELEMENT_NAME, new ClaimValueBuilder());
		Configuration.registerObjectProvider(ClaimValue.DEFAULT_ELEMENT_NAME, new ClaimValueBuilder(), new ClaimValueMarshaller(), new ClaimValueUnmarshaller());
		// These are the query and retrieve elements plus their return flags and id lists. Both
		// each list element (PolicySetIdList, PolicyIdList) and its item element (PolicySetId,
		// PolicyId) are registered, so each level of the nesting can be marshalled and
		// unmarshalled.
		bf.registerBuilder(ConsentQuery.DEFAULT_ELEMENT_NAME, new ConsentQueryBuilder());
		Configuration.registerObjectProvider(ConsentQuery.DEFAULT_ELEMENT_NAME, new ConsentQueryBuilder(), new ConsentQueryMarshaller(), new ConsentQueryUnmarshaller());
		bf.registerBuilder(ConsentRetrieve.DEFAULT_ELEMENT_NAME, new ConsentRetrieveBuilder());
		Configuration.registerObjectProvider(ConsentRetrieve.DEFAULT_ELEMENT_NAME, new ConsentRetrieveBuilder(), new ConsentRetrieveMarshaller(), new ConsentRetrieveUnmarshaller());
		bf.registerBuilder(ReturnSignedDoc.DEFAULT_ELEMENT_NAME, new ReturnSignedDocBuilder());
		Configuration.registerObjectProvider(ReturnSignedDoc.DEFAULT_ELEMENT_NAME, new ReturnSignedDocBuilder(), new ReturnSignedDocMarshaller(), new ReturnSignedDocUnmarshaller());
		bf.registerBuilder(ReturnConsentData.DEFAULT_ELEMENT_NAME, new ReturnConsentDataBuilder());
		Configuration.registerObjectProvider(ReturnConsentData.DEFAULT_ELEMENT_NAME, new ReturnConsentDataBuilder(), new ReturnConsentDataMarshaller(), new ReturnConsentDataUnmarshaller());
		bf.registerBuilder(PolicyQuery.DEFAULT_ELEMENT_NAME, new PolicyQueryBuilder());
		Configuration.registerObjectProvider(PolicyQuery.DEFAULT_ELEMENT_NAME, new PolicyQueryBuilder(), new PolicyQueryMarshaller(), new PolicyQueryUnmarshaller());
		bf.registerBuilder(ReturnAll.DEFAULT_ELEMENT_NAME, new ReturnAllBuilder());
		Configuration.registerObjectProvider(ReturnAll.DEFAULT_ELEMENT_NAME, new ReturnAllBuilder(), new ReturnAllMarshaller(), new ReturnAllUnmarshaller());
		bf.registerBuilder(PolicySetIdList.DEFAULT_ELEMENT_NAME, new PolicySetIdListBuilder());
		Configuration.registerObjectProvider(PolicySetIdList.DEFAULT_ELEMENT_NAME, new PolicySetIdListBuilder(), new PolicySetIdListMarshaller(), new PolicySetIdListUnmarshaller());
		bf.registerBuilder(PolicySetId.DEFAULT_ELEMENT_NAME, new PolicySetIdBuilder());
		Configuration.registerObjectProvider(PolicySetId.DEFAULT_ELEMENT_NAME, new PolicySetIdBuilder(), new PolicySetIdMarshaller(), new PolicySetIdUnmarshaller());
		bf.registerBuilder(PolicyIdList.DEFAULT_ELEMENT_NAME, new PolicyIdListBuilder());
		Configuration.registerObjectProvider(PolicyIdList.DEFAULT_ELEMENT_NAME, new PolicyIdListBuilder(), new PolicyIdListMarshaller(), new PolicyIdListUnmarshaller());
		bf.registerBuilder(PolicyId.DEFAULT_ELEMENT_NAME, new PolicyIdBuilder());
		Configuration.registerObjectProvider(PolicyId.DEFAULT_ELEMENT_NAME, new PolicyIdBuilder(), new PolicyIdMarshaller(), new PolicyIdUnmarshaller());
		// ElgaToken is followed by the restriction, deletion, opt-out and signed-document
		// elements. Every ...List type is paired with its item type, for the same parent-child
		// lookup reason as the id lists above.
		bf.registerBuilder(ElgaToken.DEFAULT_ELEMENT_NAME, new ElgaTokenBuilder());
		Configuration.registerObjectProvider(ElgaToken.DEFAULT_ELEMENT_NAME, new ElgaTokenBuilder(), new ElgaTokenMarshaller(), new ElgaTokenUnmarshaller());
		bf.registerBuilder(DocumentRestriction.DEFAULT_ELEMENT_NAME, new DocumentRestrictionBuilder());
		Configuration.registerObjectProvider(DocumentRestriction.DEFAULT_ELEMENT_NAME, new DocumentRestrictionBuilder(), new DocumentRestrictionMarshaller(), new DocumentRestrictionUnmarshaller());
		bf.registerBuilder(DocumentRestrictionList.DEFAULT_ELEMENT_NAME, new DocumentRestrictionListBuilder());
		Configuration.registerObjectProvider(DocumentRestrictionList.DEFAULT_ELEMENT_NAME, new DocumentRestrictionListBuilder(), new DocumentRestrictionListMarshaller(), new DocumentRestrictionListUnmarshaller());
		bf.registerBuilder(DocumentDeletion.DEFAULT_ELEMENT_NAME, new DocumentDeletionBuilder());
		Configuration.registerObjectProvider(DocumentDeletion.DEFAULT_ELEMENT_NAME, new DocumentDeletionBuilder(), new DocumentDeletionMarshaller(), new DocumentDeletionUnmarshaller());
		bf.registerBuilder(DocumentDeletionList.DEFAULT_ELEMENT_NAME, new DocumentDeletionListBuilder());
		Configuration.registerObjectProvider(DocumentDeletionList.DEFAULT_ELEMENT_NAME, new DocumentDeletionListBuilder(), new DocumentDeletionListMarshaller(), new DocumentDeletionListUnmarshaller());
		bf.registerBuilder(IsOptOut.DEFAULT_ELEMENT_NAME, new IsOptOutBuilder());
		Configuration.registerObjectProvider(IsOptOut.DEFAULT_ELEMENT_NAME, new IsOptOutBuilder(), new IsOptOutMarshaller(), new IsOptOutUnmarshaller());
		bf.registerBuilder(ProviderRestriction.DEFAULT_ELEMENT_NAME, new ProviderRestrictionBuilder());
		Configuration.registerObjectProvider(ProviderRestriction.DEFAULT_ELEMENT_NAME, new ProviderRestrictionBuilder(), new ProviderRestrictionMarshaller(), new ProviderRestrictionUnmarshaller());
		bf.registerBuilder(ProviderRestrictionList.DEFAULT_ELEMENT_NAME, new ProviderRestrictionListBuilder());
		Configuration.registerObjectProvider(ProviderRestrictionList.DEFAULT_ELEMENT_NAME, new ProviderRestrictionListBuilder(), new ProviderRestrictionListMarshaller(), new ProviderRestrictionListUnmarshaller());
		bf.registerBuilder(ServiceOptOut.DEFAULT_ELEMENT_NAME, new ServiceOptOutBuilder());
		Configuration.registerObjectProvider(ServiceOptOut.DEFAULT_ELEMENT_NAME, new ServiceOptOutBuilder(), new ServiceOptOutMarshaller(), new ServiceOptOutUnmarshaller());
		bf.registerBuilder(ServiceOptOutList.DEFAULT_ELEMENT_NAME, new ServiceOptOutListBuilder());
		Configuration.registerObjectProvider(ServiceOptOutList.DEFAULT_ELEMENT_NAME, new ServiceOptOutListBuilder(), new ServiceOptOutListMarshaller(), new ServiceOptOutListUnmarshaller());
		bf.registerBuilder(ServiceDeletion.DEFAULT_ELEMENT_NAME, new ServiceDeletionBuilder());
		Configuration.registerObjectProvider(ServiceDeletion.DEFAULT_ELEMENT_NAME, new ServiceDeletionBuilder(), new ServiceDeletionMarshaller(), new ServiceDeletionUnmarshaller());
		bf.registerBuilder(ServiceDeletionList.DEFAULT_ELEMENT_NAME, new ServiceDeletionListBuilder());
		Configuration.registerObjectProvider(ServiceDeletionList.DEFAULT_ELEMENT_NAME, new ServiceDeletionListBuilder(), new ServiceDeletionListMarshaller(), new ServiceDeletionListUnmarshaller());
		bf.registerBuilder(ServiceRestriction.DEFAULT_ELEMENT_NAME, new ServiceRestrictionBuilder());
		Configuration.registerObjectProvider(ServiceRestriction.DEFAULT_ELEMENT_NAME, new ServiceRestrictionBuilder(), new ServiceRestrictionMarshaller(), new ServiceRestrictionUnmarshaller());
		bf.registerBuilder(ServiceRestrictionList.DEFAULT_ELEMENT_NAME, new ServiceRestrictionListBuilder());
		Configuration.registerObjectProvider(ServiceRestrictionList.DEFAULT_ELEMENT_NAME, new ServiceRestrictionListBuilder(), new ServiceRestrictionListMarshaller(), new ServiceRestrictionListUnmarshaller());
		bf.registerBuilder(SignedDocumentList.DEFAULT_ELEMENT_NAME, new SignedDocumentListBuilder());
		Configuration.registerObjectProvider(SignedDocumentList.DEFAULT_ELEMENT_NAME, new SignedDocumentListBuilder(), new SignedDocumentListMarshaller(), new SignedDocumentListUnmarshaller());
		bf.registerBuilder(SignedDocument.DEFAULT_ELEMENT_NAME, new SignedDocumentBuilder());
		Configuration.registerObjectProvider(SignedDocument.DEFAULT_ELEMENT_NAME, new SignedDocumentBuilder(), new SignedDocumentMarshaller(), new SignedDocumentUnmarshaller());
		bf.registerBuilder(StateID.DEFAULT_ELEMENT_NAME, new StateIDBuilder());
		Configuration.registerObjectProvider(StateID.DEFAULT_ELEMENT_NAME, new StateIDBuilder(), new StateIDMarshaller(), new StateIDUnmarshaller());
		// A new claim element needs both calls in this sequence. Registering only the builder
		// would let code create the object but would leave the marshaller and unmarshaller
		// factories with nothing for its QName.
		bf.registerBuilder(CommunityEndpoint.DEFAULT_ELEMENT_NAME, new CommunityEndpointBuilder());
		Configuration.registerObjectProvider(CommunityEndpoint.DEFAULT_ELEMENT_NAME, new CommunityEndpointBuilder(), new CommunityEndpointMarshaller(), new CommunityEndpointUnmarshaller());		

		// Runs after the bootstrap and after all claim registrations, so its CancelTarget builder
		// is the last one registered under that QName and is not replaced by a builder registered
		// earlier in init.
		registerOpenSamlFix();
	}

	/**
	 * Registers a CancelTarget builder whose objects keep and return their unknown child element.
	 */
	public static void registerOpenSamlFix() {
		// Uses the same global factory as init. If this method is called on its own before the
		// OpenSAML bootstrap, its registration could later be overwritten by whatever builder the
		// bootstrap registers for CancelTarget.
		XMLObjectBuilderFactory bf = Configuration.getBuilderFactory();
		// Only the builder is replaced; the CancelTarget marshaller and unmarshaller stay as
		// configured elsewhere. The unmarshaller obtains new CancelTarget objects through this
		// factory lookup, so parsed CancelTarget elements become instances of the subclass defined
		// below.
		bf.registerBuilder(CancelTarget.ELEMENT_NAME, myCancelBuilder);
	}

	/**
	 * A single shared anonymous CancelTargetBuilder, created during class initialization. Because
	 * the same instance is registered on every call, repeating the registration changes nothing
	 * after the first time.
	 */
	private static CancelTargetBuilder myCancelBuilder = new CancelTargetBuilder() {
		// Overridden so that the no-argument form also produces the subclass. It passes the
		// standard element name, and the QName overload delegates to the three-argument method
		// below.
		@Override
		public CancelTarget buildObject() {
			return buildObject(CancelTarget.ELEMENT_NAME);
		}
		// Every build path ends here, so each CancelTarget this builder makes is the anonymous
		// subclass that stores its one unknown child itself.
		@Override
		public CancelTarget buildObject(String namespaceURI,
				String localName, String namespacePrefix) {
			// The object takes the given namespace, local name and prefix as its element name. The
			// subclass overrides the accessors for the unknown child and the child listing.
			return new CancelTargetImpl(namespaceURI, localName, namespacePrefix) {
				// Holds the single child element of the CancelTarget. It is null until a value is
				// set, and goes back to null when the setter is given null.
				XMLObject unknownChild;

				@Override
				public void setUnknownXMLObject(XMLObject unknownObject) {
					// prepareForAssignment makes this object the parent of the new child and
					// detaches the old child. When the value changes, it also drops any cached
					// DOM, so the next marshalling rebuilds the element instead of reusing stale
					// DOM. For example, setting child A and then child B leaves B as the only
					// child and A with no parent. A child that already has another parent is
					// rejected with IllegalArgumentException.
					unknownChild = prepareForAssignment(unknownChild, unknownObject);
				}

				// Returns exactly the object stored by the setter, or null if none was set. It
				// reads this subclass's field, not any storage of the parent class.
				public XMLObject getUnknownXMLObject(){
					return unknownChild;
				}

				@Override
				public List<XMLObject> getOrderedChildren() {
					// Built fresh from the field on each call, so the list holds one element when
					// a child is set and is empty otherwise. The marshaller writes children in
					// this order, so that child becomes the CancelTarget's only content.
					ArrayList children = new ArrayList();
					// Null is skipped, so an empty CancelTarget reports no children instead of a
					// list holding null, which code walking the tree would otherwise try to
					// marshall.
					if (unknownChild != null) {
						children.add(unknownChild);
					}	
					// A read-only view: callers cannot add or remove children through it. The
					// child can change only through the setter, which keeps the parent link in
					// step.
					return Collections.unmodifiableList(children);
				}
			}; 
		}
	};
}
