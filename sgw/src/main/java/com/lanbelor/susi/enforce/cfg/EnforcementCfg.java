/*
 * Holds the enforcement settings of one configuration node and decides which callback handles an
 * XACML obligation. Once the code system has initialised the node, afterInitCS reads the flag and
 * decision attributes and resolves a policy cache up the hierarchy. It also collects the child
 * subjects, at most one target, at most one environment and at most one ObligationHandlers group.
 * The accessors then return these values as stored. obligationHandler first looks a handler up by
 * obligation ID, then falls back to matching the fulfillOn or obligationID attributes of each
 * child handler.
 */
package com.lanbelor.susi.enforce.cfg;

import com.lanbelor.cache.SusiBaseCacheProvider;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBFilter;
import com.lanbelor.codesystem.model.IteratorClassType;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoEnforce;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.susi.core.service.handler.SusiHandler;
import com.lanbelor.susi.core.service.handler.callback.SusiExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.enforce.policy.provider.PolicyCacheProviderBase;
import com.lanbelor.xacml.pep.PEPResponse;

import java.util.ArrayList;
import java.util.List;

public class EnforcementCfg extends SusiResourceImpl {

   private static final long serialVersionUID = 1L;

   /**
    * Accepts any code object that is an EnforcementCfg or a subclass of it, for use with code
    * system iterators and hierarchical lookups.
    */
   public static final COBIteratorFilter COB_FILTER_ENFORCE_CFG = new COBIteratorFilter() {

      @Override
      public boolean matches(CodeObject c) {
         return (c instanceof EnforcementCfg);
      }
   };

   private EnforceEnvironment environment = null;
   private EnforceTarget      target      = null;
   private List<EnforceSubject> subjects  = new ArrayList<>();

   private boolean validateParsing = false;
   private boolean validateWriting = false;
   private boolean ignoreMissingPermitObligation = false;
   /**
    * Applies when the decisionHandling attribute is absent, because afterInitCS passes this
    * default's name as the fallback.
    */
   private PEPResponse.PEPAuthorizationDecision decisionHandling = PEPResponse.PEPAuthorizationDecision.DenyBiasedPEP;
   private boolean allowInputAssertionUnvalidated    = false;
   private boolean allowInputAssertionReceivedFromSTS = false;

   private SusiBaseCacheProvider cacheProvider = null;

   private ObligationHandlers obligationHandlers = null;

   @Override
   public void afterInitCS() throws CodeSystemException {
      super.afterInitCS();

      // option to validate incoming/outgoing xml payload
      this.validateWriting = getAttrValBool("validateWriting", false);
      this.validateParsing = getAttrValBool("validateParsing", false);
      this.ignoreMissingPermitObligation = getAttrValBool("ignoreMissingPermitObligation", false);
      // Enum valueOf needs the attribute to equal a constant name exactly, case included. Any
      // other text throws IllegalArgumentException, so a misspelt value fails initialisation.
      this.decisionHandling = PEPResponse.PEPAuthorizationDecision.valueOf(getAttrVal("decisionHandling", decisionHandling.name()));
      
      this.allowInputAssertionUnvalidated    = getAttrValBool("allowInputAssertionUnvalidated", false);
      this.allowInputAssertionReceivedFromSTS = getAttrValBool("allowInputAssertionReceivedFromSTS", false);

      // Searches this node and its ancestors for a policy cache. Because of the cast, a match must
      // be a PolicyCacheProviderBase.
      this.cacheProvider = (PolicyCacheProviderBase) filter().resolveHierarchical(PolicyCacheProviderBase.COB_FILTER_POLICY_CACHE);

      this.obligationHandlers = readObligationHandlersFromCfg(this);

      // Replaces the initial empty list with the EnforceSubject children.
      this.subjects = new IteratorCOBFilter(EnforceSubject.COB_FILTER_ENFORCE_SUBJECT, getChilds()).getList();

      List<EnforceTarget> targets = new IteratorCOBFilter(EnforceTarget.COB_FILTER_ENFORCE_TARGET, getChilds()).getList();
      // Zero targets leave the field null and one target is taken as is. Two or more abort
      // initialisation, with the node's hierarchy path in the message.
      if (targets.size() == 1)
         this.target = targets.get(0);
      if (targets.size() > 1)
         throw new CodeSystemException("Only one EnforceTarget can be used in the EnforcementCfg :" + buildCfgHierarchyInfo());

      List<EnforceEnvironment> envs = new IteratorCOBFilter(EnforceEnvironment.COB_FILTER_ENFORCE_ENVIRONMENT, getChilds()).getList();
      // Follows the same rule as the target: none leaves environment null, exactly one is kept,
      // more than one fails.
      if (envs.size() == 1)
         this.environment = envs.get(0);
      if (envs.size() > 1)
         throw new CodeSystemException("Only one EnforceEnvironment can be used in the EnforcementCfg :" + buildCfgHierarchyInfo());
   }

   public static ObligationHandlers readObligationHandlersFromCfg(CodeObject fromCOB) throws CodeSystemException {

      // Iterates fromCOB's children, filtered by the ObligationHandlers class.
      IteratorCOB<ObligationHandlers> obligations = new IteratorClassType(ObligationHandlers.class, fromCOB.getChilds());

      ObligationHandlers obligationHandlers = obligations.next();
      // A second element from the iterator means more than one ObligationHandlers child exists,
      // which is rejected; otherwise the first one found is returned.
      if (obligations.next() != null) {
         throw new CodeSystemException(fromCOB.buildCfgHierarchyInfo() + " => only one ObligationHandlers COB element is allowed");
      }

      return obligationHandlers;
   }

   public List<EnforceSubject> subjects() {
      return subjects;
   }

   public EnforceEnvironment environment() {
      return environment;
   }

   public EnforceTarget target() {
      return target;
   }

   public boolean validateWriting() {
      return validateWriting;
   }

   public boolean validateParsing() {
      return validateParsing;
   }

   public PEPResponse.PEPAuthorizationDecision decisionHandling() {
      return decisionHandling;
   }

   public boolean allowInputAssertionReceivedFromSTS() {
      return allowInputAssertionReceivedFromSTS;
   }

   public boolean allowInputAssertionUnvalidated() {
      return allowInputAssertionUnvalidated;
   }

   public SusiBaseCacheProvider cacheProvider() {
      return cacheProvider;
   }

   /**
    * Resolves against the group read in afterInitCS. Before initialisation that field is null, so
    * the result is null.
    */
   public SusiExecutionCallBack<SusiTransactionInstance> obligationHandler(PEPResponse.XACMLObligation obligation) throws SException {
      return obligationHandler(obligationHandlers, obligation);
   }

   public ObligationHandlers getObligationHandlers() {
      return obligationHandlers;
   }

   /**
    * Unlike the single-argument form, this resolves against the given ObligationHandlers group; a
    * null group yields null.
    */
   public SusiExecutionCallBack<SusiTransactionInstance> obligationHandler(ObligationHandlers obligationHandlers, PEPResponse.XACMLObligation obligation) throws SException {
      if (obligationHandlers == null) {
         return null;
      }

      try {
         // A direct lookup by the obligation ID through getCI is tried first, and the child scan
         // below runs only when it finds nothing.
         SusiHandler handler = (SusiHandler) obligationHandlers.getCI(obligation.obligationID());
         if ((handler == null) && (obligationHandlers.getChilds() != null)) {

            for (CodeObject h : obligationHandlers.getChilds()) {

               // lookup for FulFillOn
               String fulfillOn = h.getAttrVal("fulfillOn");
               // fulfillOn must equal the obligation's fulfillOn value ignoring case. A match on a
               // child after another child was already chosen raises
               // MultipleObligationHandlersFound.
               if (fulfillOn != null) {
                  if (obligation.fulfillOn().toLowerCase().equals(fulfillOn.toLowerCase())) {
                     if (handler != null) {
                        throw new SException(SExceptionInfoEnforce.MultipleObligationHandlersFound, "for obligation " + obligation, buildCfgHierarchyInfo());
                     } else {
                        handler = (SusiHandler) h;
                     }
                  }
               }

               // lookup for any obligation ID
               String obligationID = h.getAttrVal("obligationID");
               // The lowercased attribute is a regular expression that must match the whole
               // lowercased obligation ID; for example 'urn:log.*' matches 'URN:LOG:ACCESS'. A
               // child matching by both fulfillOn and obligationID counts once, and only a
               // different earlier match fails.
               if (obligationID != null) {
                  if (obligation.obligationID().toLowerCase().matches(obligationID.toLowerCase())) {
                     if (handler != null && handler != h) {
                        throw new SException(SExceptionInfoEnforce.MultipleObligationHandlersFound, "for obligation " + obligation, buildCfgHierarchyInfo());
                     } else {
                        handler = (SusiHandler) h;
                     }
                  }
               }

            }
         }

         if (handler == null) {
            return null;
         } else {
            // The chosen handler supplies its singleton execution callback, which is returned
            // instead of the handler itself.
            return handler.getSingletonExecutionClass();
         }

      } catch (SException e) {
         // SExceptions, including the multiple-handler error, pass through unchanged. Anything
         // else is wrapped as UnableToLoadObligationCallBack, such as a ClassCastException when a
         // matched child is not a SusiHandler.
         throw e;
      } catch (Exception e) {
         throw new SException(SExceptionInfoEnforce.UnableToLoadObligationCallBack, "for obligation " + obligation, buildCfgHierarchyInfo(), e);
      }
      
   }

   public boolean ignoreMissingPermitObligation() {
      return ignoreMissingPermitObligation;
   }

}
