/*
 * Community configuration resource whose accessors read its attributes or search its children.
 * Only communityID is cached, in afterInitCS. Every other accessor reads the attributes or scans
 * the children on each call. Children are matched by type, and WSE children also by key. The first
 * match wins.
 */
package com.lanbelor.xds.cfg;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.susi.core.resource.SusiResourceImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**<pre>
 * a community:
 *  communityID  its home community id (mandatory), display, local (true: the local community), country, language,
 *               applications (comma separated)
 *  children: WSE with key xdsRegistryWSE, xcaRspWSE, xcaRspBridgeWSE, pixManagerWSE, pdqSupplierWSE;
 *            XdsRepository (key = repositoryUniqueId); Domains
 * </pre>
 */
public class CommunityCfg extends SusiResourceImpl implements Community {

   private static final long serialVersionUID = 1L;

   private String communityID;

   @Override
   public void afterInitCS() throws CodeSystemException {
      super.afterInitCS();
      // Until this has run, communityID() and toString() see a null ID.
      communityID = getAttrValNotNull("communityID");
   }

   /**
    * Builds a new list on every call, in child order. The list is empty when there are no
    * children.
    */
   public List<XdsRepositoryResource> repositories() {
      List<XdsRepositoryResource> l = new ArrayList<XdsRepositoryResource>();
      if (getChilds() != null)
         for (CodeObject c : getChilds())
            if (c instanceof XdsRepositoryResource) l.add((XdsRepositoryResource) c);
      return l;
   }

   /**
    * Matches on the child's configuration key, which for a repository is its repositoryUniqueId.
    * Returns null when no key matches.
    */
   public XdsRepositoryResource repository(String repositoryName) {
      for (XdsRepositoryResource r : repositories())
         if (((CodeObject) r).getKey().equals(repositoryName)) return r;
      return null;
   }

   public String communityID() {
      return communityID;
   }

   public String display() {
      // Falls back to the resource key when no display attribute is set.
      return getAttrVal("display", getKey());
   }

   public Domains domains() {
      // A null key makes the first Domains child match, whatever its key.
      return child(Domains.class, null);
   }

   public WSE xcaRspWSE() {
      return child(WSE.class, "xcaRspWSE");
   }

   public WSE xcaRspBridgeWSE() {
      return child(WSE.class, "xcaRspBridgeWSE");
   }

   public WSE xdsRegistryWSE() {
      return child(WSE.class, "xdsRegistryWSE");
   }

   public WSE pixManagerWSE() {
      return child(WSE.class, "pixManagerWSE");
   }

   public WSE pdqSupplierWSE() {
      return child(WSE.class, "pdqSupplierWSE");
   }

   /** the first child of the class (with the key, if given) or null */
   private <T> T child(Class<T> c, String key) {
      if (getChilds() != null)
         for (CodeObject o : getChilds())
            if (c.isInstance(o) && (key == null || key.equals(o.getKey()))) return c.cast(o);
      return null;
   }

   @Override
   public String toString() {
      return "Community " + getKey() + " (" + communityID + (localCommunity() ? ", local" : "") + ")";
   }

   public boolean localCommunity() {
      // An absent local attribute counts as false.
      return getAttrValBool("local", false);
   }

   public Map<String, Object> properties() {
      // Copies the attributes into a new HashMap, so adding or removing entries in the result does
      // not change the configuration.
      return new HashMap<String, Object>(getAttributes());
   }

   public Object property(String name) {
      return getAttrVal(name);
   }

   public String country() {
      return getAttrVal("country");
   }

   public String language() {
      return getAttrVal("language");
   }

   public String propertyValue(String p) {
      return getAttrVal(p);
   }

   public boolean hasApplication(String name) throws Exception {
      // Each name must equal a whole list entry. If the attribute is absent, the empty-string
      // default is used.
      return getAttrValStrgList("applications", "").contains(name);
   }
}
