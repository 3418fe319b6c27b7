/*
 * Holds XML namespace URIs as string constants: the ebXML registry schemas (rs, rim, lcm, query),
 * IHE ITI and RAD namespaces, and OASIS WS-Notification URIs.
 */
package com.lanbelor.xds.namespace;

public class NamespaceConstants
{
  /**
   * Each value is a compile-time constant, so it is inlined where used; the three bw-2 URIs end
   * with a slash and OASIS_WSN does not, which matters when joining them with a local name.
   */
  public final static String
  EBXML_RS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0"
  , EBXML_RIM = "urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0"
  , EBXML_LCM = "urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0"
  , EBXML_QUERY = "urn:oasis:names:tc:ebxml-regrep:xsd:query:3.0"
  , ITI_2007 = "urn:ihe:iti:2007"
  , ITI_2009 = "urn:ihe:iti:2009"
  , ITI_2010 = "urn:ihe:iti:2010"
  , ITI_2011 = "urn:ihe:iti:2011"
  , ITI_XDSB = "urn:ihe:iti:xds-b:2007"
  , ITI_DSUB = "urn:ihe:iti:dsub:2009"
  , RAD_2009 = "urn:ihe:rad:2009"
  , RAD_2011 = "urn:ihe:rad:2011"
  , RAD_XDSIB_2009 = "urn:ihe:rad:xdsi-b:2009"
  , RAD_XDSIB_2011 = "urn:ihe:rad:xdsi-b:2011"

  , OASIS_NOTIFICATION_PRODUCER = "http://docs.oasis-open.org/wsn/bw-2/NotificationProducer/"
  , OASIS_NOTIFICATION_CONSUMER = "http://docs.oasis-open.org/wsn/bw-2/NotificationConsumer/"
  , OASIS_SUBSCRIPTION_MANAGER = "http://docs.oasis-open.org/wsn/bw-2/SubscriptionManager/"
  , OASIS_WSN = "http://docs.oasis-open.org/wsn/b-2"
  ;
}
