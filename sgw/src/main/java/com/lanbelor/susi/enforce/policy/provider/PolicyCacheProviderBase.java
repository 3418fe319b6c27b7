package com.lanbelor.susi.enforce.policy.provider;

import com.lanbelor.cache.MemCacheProvider;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.model.COBIteratorFilter;
import com.lanbelor.translog.log.msg.STL;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**<pre>
 * base of the XACML policy caches (a memory cache): at each start of the service the cache is cleared and the policies
 * are loaded ({@link #loadPolicies(STL)}), each cached under its PolicyId/PolicySetId, and kept as list ({@link #policies()}).
 * </pre>
 */
public abstract class PolicyCacheProviderBase extends MemCacheProvider {

   private static final long serialVersionUID = 1L;

   public static final COBIteratorFilter COB_FILTER_POLICY_CACHE = new COBIteratorFilter() {
      @Override
      public boolean matches(CodeObject c) {
         return c instanceof PolicyCacheProviderBase;
      }
   };

   private transient List<Element> policies = new ArrayList<Element>();

   /** @return the loaded policies, each added to this cache */
   protected abstract List<Element> loadPolicies(STL stl) throws Throwable;

   @Override
   protected void serviceStart(STL stl) throws Throwable {
      super.serviceStart(stl);
      clear(stl);
      policies = loadPolicies(stl);
   }

   /** the policies loaded at the start */
   public List<Element> policies() {
      return policies;
   }

   /** the PolicySetId or PolicyId of the policy, else the name of its file */
   public String getPolicyID(Element policy, File f) {
      String id = policy.getAttribute("PolicySetId");
      if (id.length() == 0) id = policy.getAttribute("PolicyId");
      return id.length() == 0 ? f.getName() : id;
   }
}
