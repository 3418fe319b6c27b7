package com.lanbelor.saml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.xml.parsers.ParserConfigurationException;

import net.shibboleth.utilities.java.support.xml.XMLParserException;

import org.opensaml.core.config.InitializationException;
import org.apache.wss4j.common.saml.OpenSAMLUtil;
import org.opensaml.core.xml.XMLObject;
import org.opensaml.core.xml.config.XMLObjectProviderRegistrySupport;
import org.opensaml.core.xml.io.MarshallingException;
import org.opensaml.core.xml.io.UnmarshallingException;
import org.opensaml.saml.common.SAMLObject;
import org.opensaml.saml.common.SAMLVersion;
import org.opensaml.saml.saml2.core.Assertion;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

import com.lanbelor.saml.assertion.builders.GeneralSAMLException;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

/**
 * SAML 2.0 helpers: DOM to OpenSAML object and back, certificate reading, core checks.
 */
public class SAML2Utilities
{
	/**
	 * Unmarshals a DOM element to its OpenSAML (3) object; the element stays its cached DOM.
	 */
	public static XMLObject fromElement(Element element) throws GeneralSAMLException
	{
		try
		{
			init();
			return XMLObjectProviderRegistrySupport.getUnmarshallerFactory().getUnmarshaller(element).unmarshall(element);
		}
		catch (UnmarshallingException | InitializationException | RuntimeException e)
		{
			throw new GeneralSAMLException("Unable to unmarshal " + element.getLocalName(), e);
		}
	}

	private static boolean initialized = false;

	/**
	 * initializes OpenSAML (3) once, through WSS4J without its XACML part: the XACML configurations at the class
	 * path root are OpenSAML 2's (see OpenSAML2Bootstrap); WSS4J then skips its own initialization
	 */
	public static synchronized void init() throws InitializationException
	{
		if (!initialized)
		{
			OpenSAMLUtil.initSamlEngine(false);
			initialized = true;
		}
	}

	/**
	 * Marshals an OpenSAML (2) object, e.g. an XACML request, to a DOM element.
	 */
	public static Element toElement(org.opensaml.xml.XMLObject object) throws GeneralSAMLException
	{
		try
		{
			if (org.opensaml.xml.Configuration.getMarshallerFactory().getMarshaller(object) == null)
			{
				com.lanbelor.saml.OpenSAML2Bootstrap.bootstrap();
			}
			return org.opensaml.xml.Configuration.getMarshallerFactory().getMarshaller(object).marshall(object);
		}
		catch (Exception e)
		{
			throw new GeneralSAMLException("Unable to marshal " + object.getElementQName(), e);
		}
	}

	/**
	 * Gives the assertion a DOM of its own document: its XML is written out and read back, so
	 * that adding it to another document keeps the signed content and its namespaces as they were.
	 */
	public static void performWorkaround(Assertion assertion) throws XMLParserException, GeneralSAMLException, IOException, SAXException
	{
		Element dom;
		try
		{
			dom = XMLObjectProviderRegistrySupport.getMarshallerFactory().getMarshaller(assertion).marshall(assertion);
		}
		catch (MarshallingException e)
		{
			throw new GeneralSAMLException("Unable to marshal the assertion", e);
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		new XmlSerializer().serialize(dom, baos);
		try
		{
			assertion.setDOM(new XmlReader().read(baos.toByteArray()).getDocumentElement());
		}
		catch (ParserConfigurationException e)
		{
			throw new XMLParserException(e);
		}
	}

	public static X509Certificate readX509(InputStream in) throws CertificateException
	{
		return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
	}

	/**
	 * Required parts of the core schema: an assertion has an ID, a version, an issue instant and
	 * an issuer.
	 */
	public static void validateCoreSchema(SAMLObject object) throws ValidationException
	{
		if (object instanceof Assertion)
		{
			Assertion a = (Assertion) object;
			if (a.getID() == null || a.getID().isEmpty())
			{
				throw new ValidationException("ID is required attribute");
			}
			if (a.getVersion() == null)
			{
				throw new ValidationException("Version is required attribute");
			}
			if (a.getIssueInstant() == null)
			{
				throw new ValidationException("IssueInstant is required attribute");
			}
			if (a.getIssuer() == null)
			{
				throw new ValidationException("Issuer is required element");
			}
		}
	}

	/**
	 * Core specification: version 2.0, and an assertion without statements has a subject.
	 */
	public static void validateCoreSpec(SAMLObject object) throws ValidationException
	{
		if (object instanceof Assertion)
		{
			Assertion a = (Assertion) object;
			if (a.getVersion() != null && !SAMLVersion.VERSION_20.equals(a.getVersion()))
			{
				throw new ValidationException("Wrong SAML Version");
			}
			if (a.getStatements().isEmpty() && a.getSubject() == null)
			{
				throw new ValidationException("Subject is required when Statements are absent");
			}
		}
	}
}
