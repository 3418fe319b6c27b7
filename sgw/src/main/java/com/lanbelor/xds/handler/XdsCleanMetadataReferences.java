/*
 * Prunes metadata from an XDS query response when it can no longer be resolved, before the
 * response continues down the handler chain. Three flags are read once when the class loads, and
 * each defaults to true. They decide which prune steps run. Relations are mapped first whenever
 * any flag is set. Then submission sets, associations and classifications are pruned in that
 * order, and the three counts are logged.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**Query only handler to remove all metadata references of a query response that cannot be resolved
 * (empty submission sets, associations and classifications).
 */
public final class XdsCleanMetadataReferences extends XdsQueryRspSubmitRqHandler
{
   private boolean removeEmtpyAssoc = false;
   private boolean removeEmtpySubset = false;
   private boolean removeEmtpyClassification = false;

   /**
    * Reads the flags from the handler configuration after the superclass has loaded; a missing
    * attribute counts as true.
    */
   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();
      removeEmtpyAssoc = handler().getAttrValBool("removeEmtpyAssoc",true);
      removeEmtpySubset = handler().getAttrValBool("removeEmtpySubset",true);
      removeEmtpyClassification = handler().getAttrValBool("removeEmtpyClassification",true);
   }

   /**Overwrite 'executeSubmitRq' to throw a 'SException' since this is a query only handler
    *
    */
   @Override protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
   {
      // Submit requests always fail here, so placing this handler on a submit path stops the
      // transaction with an unsupported-action error.
      throw new SException(SExceptionInfo.UnsupportedAction,"you cannot use a query only handler for submit request",handler().buildCfgHierarchyInfo());
   }

   /**Remove any metadata reference from the query response that cannot be resolved
    *
    */
   @Override protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException
   {
      int removedSubSets = 0;
      int removedAssocs = 0;
      int removedClassifications = 0;

      // Relations are mapped once, and only when at least one removal step follows; with all three
      // flags false nothing is mapped or removed and every count stays zero.
      if ( removeEmtpySubset || removeEmtpyAssoc || removeEmtpyClassification ) {
         trans.stl().debug("mapRelations");
         trans.queryResponseParser().mapRelations();
      }
      // The steps run in a fixed order, submission sets, then associations, then classifications,
      // and each returns how many objects it removed.
      if ( removeEmtpySubset ) {
         trans.stl().debug("start to remove all submissions having no more documents");
         removedSubSets = trans.queryResponseParser().removeEmptySubSets();
      }
      if ( removeEmtpyAssoc ) {
         trans.stl().debug("start to remove all associations having null target and source objects");
         removedAssocs = trans.queryResponseParser().removeAssocsIfEmpty();
      }
      if ( removeEmtpyClassification ) {
         trans.stl().debug("start to remove all classifications not pointing to any other available object");
         removedClassifications = trans.queryResponseParser().removeClassificationIfEmpty();
      }
      // A skipped step reports zero, e.g. with only associations enabled the line reads
      // removedSubSets :0 and removedClassifications :0.
      trans.stl().info("removedSubSets :"+removedSubSets+", removedAssocs :"+removedAssocs+", removedClassifications :"+removedClassifications);
      // Always continues, whatever was removed.
      return HandlerTerminationCondition.CONTINUE;
   }

}
