package com.lanbelor.susi.enforce.pep;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.susi.core.service.handler.callback.SusiHandlerExecutionCallBack;
import com.lanbelor.susi.core.service.transaction.SusiTransactionInstance;
import com.lanbelor.susi.enforce.EnforceUtil;
import com.lanbelor.susi.enforce.cfg.EnforcementCfg;
import com.lanbelor.susi.enforce.policy.provider.PolicyCacheProviderBase;

import com.lanbelor.saml.OpenSAML2Bootstrap;
import org.opensaml.xacml.ctx.RequestType;
import org.opensaml.xml.Configuration;
import org.w3c.dom.Element;

/**<pre>
 * base of the handlers enforcing XACML policies: the EnforcementCfg is resolved hierarchically from the handler;
 * OpenSAML 2 (whose XACML builders make the request) is bootstrapped if it is not yet;
 * the EnforceUtil of the handler is made on first use, with every policy of the EnforcementCfg's policy cache deployed.
 * </pre>
 */
public abstract class PEPHandler<T extends SusiTransactionInstance> extends SusiHandlerExecutionCallBack<T> {

   private EnforcementCfg cfg;
   private EnforceUtil enforceUtil;

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();
      this.cfg = handler().filter().resolveHierarchical(EnforcementCfg.COB_FILTER_ENFORCE_CFG);
      if (cfg == null)
         throw new CodeSystemException("no EnforcementCfg found hierarchical starting from :" + handler().buildCfgHierarchyInfo());
      try {
         if (Configuration.getBuilderFactory().getBuilder(RequestType.DEFAULT_ELEMENT_NAME) == null)
            OpenSAML2Bootstrap.bootstrap();
      } catch (Exception e) {
         throw new CodeSystemException("unable to bootstrap OpenSAML :" + e, e);
      }
   }

   public synchronized EnforceUtil enforceUtil(T trans) throws SException {
      if (enforceUtil == null) {
         EnforceUtil util = new EnforceUtil(cfg, trans.stl());
         if (cfg.cacheProvider() != null)
            for (Element policy : ((PolicyCacheProviderBase) cfg.cacheProvider()).policies())
               util.policy((Element) policy.cloneNode(true), trans.stl());
         enforceUtil = util;
      }
      return enforceUtil;
   }

   public SException internalException(SExceptionInfo info, String text) {
      return new SException(info, text, handler().buildCfgHierarchyInfo());
   }
}
