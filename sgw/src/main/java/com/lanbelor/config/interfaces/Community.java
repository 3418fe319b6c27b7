package com.lanbelor.config.interfaces;

import com.lanbelor.config.interfaces.domain.Domains;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;

import java.util.List;
import java.util.Map;

/**
 * Configuration view of one community: its XDS repositories, domains, properties and the web
 * service endpoints used to reach it.
 */
public interface Community {
	
	/**
	 * Returns the list of the XDS repositories for the existing community
	 * @return a listof XdsRepositoryResource opjects
	 */
	List<XdsRepositoryResource> repositories();
	
	/**
	 * Returns the XDS repository for the given name
	 * @param 	 repositoryName The name of the repository
	 * @return an XdsRepositoryResource object
	 */
	XdsRepositoryResource repository(String repositoryName);
	
	/**
	 * @return a String.
	 */
	String communityID();
	
	String display();
	
	Domains domains();
	
	/**
	 * @return a Web Service Endpoint.
	 */
	WSE  xcaRspWSE();
	
	/**
	 * @return a Web Service Endpoint.
	 */
	WSE xcaRspBridgeWSE() ;
	
	WSE  xdsRegistryWSE();
	
	WSE pixManagerWSE();
	
	WSE  pdqSupplierWSE();
	
	/**
	 * @return a String
	 */
	@Override
	String toString();
	
	/**
	 * @return a boolean result
	 */
	boolean localCommunity();
	
	/**
	 * Gets the list of all properties
	 *
	 * @return a map of all properties in the particular community
	 */
	Map<String, Object> properties();

	/**
	 * Get the Object with the <code>name</code> parameter.
	 *
	 * @param 	name property name
	 * @return a particular property
	 */
	Object property(String name);

	/**
	 * Get the country for the particular community
	 *
	 * @return the country
	 */
	String country();

	String language();
	
	/**
	 * Returns a String, whereas property returns an Object.
	 */
	String propertyValue(String p) ;

	/**
	 * Declared to throw any checked Exception, so every caller must catch or declare it.
	 */
	boolean hasApplication(String name) throws Exception;

}
