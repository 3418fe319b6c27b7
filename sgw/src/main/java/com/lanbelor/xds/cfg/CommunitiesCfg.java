/*
 * Finds Community children of this configuration resource, either by community ID or by the local
 * flag. Each lookup scans the children in order and skips any child that is not a Community. The
 * NN variants throw instead of returning null.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.Communities;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * the configured communities: its Community children, one of them the local one (local="true")
 */
public class CommunitiesCfg extends SusiResourceImpl implements Communities {

   private static final long serialVersionUID = 1L;

   public Community communityNN(String communityID) throws SException {
      if (getChilds() != null)
         for (CodeObject c : getChilds())
            if (c instanceof Community && ((Community) c).communityID().equals(communityID)) return (Community) c;
      // Reached when no child matches, including when the resource has no children at all.
      throw new SException(SExceptionInfoXDS.UnableToLocateCommunityForID, "no community with ID :" + communityID, buildCfgHierarchyInfo());
   }

   /**
    * If several children are flagged local, the first one in child order wins.
    */
   public Community localCommunity() {
      if (getChilds() != null)
         for (CodeObject c : getChilds())
            if (c instanceof Community && ((Community) c).localCommunity()) return (Community) c;
      return null;
   }

   public Community localCommunityNN() throws SException {
      Community c = localCommunity();
      // Turns the null result of localCommunity() into a NoLocalCommunityConfigured exception that
      // carries the configuration path.
      if (c == null) throw new SException(SExceptionInfoXDS.NoLocalCommunityConfigured, buildCfgHierarchyInfo());
      return c;
   }
}
