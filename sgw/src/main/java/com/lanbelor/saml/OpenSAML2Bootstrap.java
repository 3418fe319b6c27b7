package com.lanbelor.saml;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLClassLoader;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.opensaml.DefaultBootstrap;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLConfigurator;
import org.w3c.dom.Document;

/**
 * Bootstraps OpenSAML 2 (WS-Trust claims, XACML, STS client) beside OpenSAML 3 (the security library and WSS4J).
 * Both keep their XMLObject provider configurations under the same names at the class path root and OpenSAML 3,
 * which is first on the class path, reads them from there; so OpenSAML 2's configurations and their schema are
 * read from its own jars here.
 * Otherwise as {@link DefaultBootstrap#bootstrap()}; runs once.
 */
public class OpenSAML2Bootstrap extends DefaultBootstrap {

	private static boolean bootstrapped = false;

	protected OpenSAML2Bootstrap() {
	}

	public static synchronized void bootstrap() throws ConfigurationException {
		if (bootstrapped)
			return;
		initializeXMLSecurity();
		try (URLClassLoader openSAML2Jars = new URLClassLoader(new URL[] { jarOf(org.opensaml.xml.Configuration.class),
				jarOf(org.opensaml.Configuration.class), jarOf(org.opensaml.ws.soap.soap11.Envelope.class) }, null)) {
			final Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
					.newSchema(openSAML2Jars.getResource("schema/xmltooling-config.xsd"));
			XMLConfigurator configurator = new XMLConfigurator() {
				@Override
				protected void validateConfiguration(Document config) throws ConfigurationException {
					try {
						schema.newValidator().validate(new DOMSource(config));
					} catch (Exception e) {
						throw new ConfigurationException("Configuration file does not validate against schema", e);
					}
				}
			};
			Field configs = DefaultBootstrap.class.getDeclaredField("xmlToolingConfigs");
			configs.setAccessible(true);
			for (String config : (String[]) configs.get(null)) {
				try (InputStream in = openSAML2Jars.getResourceAsStream(config.substring(1))) {
					configurator.load(in);
				}
			}
		} catch (ConfigurationException e) {
			throw e;
		} catch (Exception e) {
			throw new ConfigurationException("Unable to load the OpenSAML 2 configurations", e);
		}
		initializeArtifactBuilderFactories();
		initializeGlobalSecurityConfiguration();
		initializeParserPool();
		initializeESAPI();
		initializeHttpClient();
		bootstrapped = true;
	}

	private static URL jarOf(Class<?> c) {
		return c.getProtectionDomain().getCodeSource().getLocation();
	}
}
