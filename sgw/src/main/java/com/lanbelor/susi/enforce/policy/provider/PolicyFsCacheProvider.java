/*
 * Loads XACML policies from XML files under a configured directory into the policy cache. Each
 * file is parsed and keyed by its policy ID, then checked for a duplicate ID and validated by
 * unmarshalling. Only then is it added both to the cache and to the returned element list.
 */
package com.lanbelor.susi.enforce.policy.provider;

import com.lanbelor.cache.entry.ElementCacheEntry;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.herasaf.xacml.core.policy.PolicyMarshaller;
import org.herasaf.xacml.core.simplePDP.SimplePDPFactory;
import org.w3c.dom.Element;

public class PolicyFsCacheProvider extends PolicyCacheProviderBase {

   private static final long serialVersionUID = 1L;

   @Override
   protected List<Element> loadPolicies(STL stl) throws Throwable {
      // Without a policyDirectory attribute the directory name 'policies' is used, resolved
      // through cfgFileCore.
      File policyDir = cfgFileCore(getAttrVal("policyDirectory", "policies"));
      stl.info("PolicyFsCacheProvider - loadPolicies from directory :" + policyDir.getAbsolutePath());

      List<File> policies = new ArrayList<File>();
      FileSystemUtil.listFiles(policyDir, ".xml", policies, true);
      stl.info("found '" + policies.size() + "' policies to cache from directory :" + policyDir.getAbsolutePath());

      List<Element> policiesElem = new ArrayList<Element>();

      for (File f : policies) {
         Element policy = new XmlReader().read(f).getDocumentElement();
         String id = getPolicyID(policy, f);
         // An ID already in the cache, whether it came from an earlier file or not, stops the
         // whole load. Entries added for earlier files are not removed.
         if (exists(id, stl)) {
            throw new CodeSystemException("Duplicate policy ID '" + id + "' in cache '" + buildCfgHierarchyInfo() + "'");
         }

         SimplePDPFactory.getSimplePDP();

         stl.debug("add policy element '" + id + "' to cache :" + getKey());

         try {
            // The unmarshalled result is discarded, since the call only checks that the element is
            // a valid XACML policy. Any failure aborts loading with the parser's message.
            PolicyMarshaller.unmarshal(policy);
         } catch (Exception e) {
            throw new CodeSystemException(buildCfgHierarchyInfo() + " => Invalide XACML Policy :" + e.getMessage(), e);
         }
         add(new ElementCacheEntry(id, policy), stl);
         policiesElem.add(policy);
      }

      return policiesElem;

   }

}
