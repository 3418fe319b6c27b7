package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

/**
 * an XDS repository of a community: key = its repositoryUniqueId, its WSE child the endpoint
 */
public class XdsRepositoryCfg extends SusiResourceImpl implements XdsRepositoryResource {

   private static final long serialVersionUID = 1L;

   public WSE wse() {
      if (getChilds() != null)
         for (CodeObject c : getChilds())
            if (c instanceof WSE) return (WSE) c;
      return null;
   }
}
