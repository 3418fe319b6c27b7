/*
 * Fetches an OpenID discovery document with a single GET when constructed. It keeps the values
 * found for each OIDCAttribute key, and getValue then serves those cached values without further
 * network access.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.security.SSLConfigType;
import com.lanbelor.json.JSONObject;
import com.lanbelor.security.ssl.CustomSSLSocketFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;

public class OpenIdConfigurationRetriever {


    private Map<OIDCAttribute, String> attributes = null;

    /**
     * Any I/O, HTTP status or JSON failure propagates out of the constructor, so no instance
     * exists without a parsed document. The bytes are decoded with the platform default charset.
     */
    public OpenIdConfigurationRetriever(WSE endpoint) throws Exception {
        byte[] content = retrieveConfiguration(endpoint);

        JSONObject jsonObject = new JSONObject(new String(content));

        attributes = new HashMap<>();

        for (OIDCAttribute attribute : OIDCAttribute.values()) {

            // A key whose value is not a string throws ClassCastException. Absent keys are simply
            // left out of the map.
            String value = (String) jsonObject.get(attribute.configurationAttribute, false);

            if (value != null)
                attributes.put(attribute, value);

        }
    }

    /**
     * Returns null for any attribute the document did not contain.
     */
    public String getValue(OIDCAttribute attribute) {
        String ret = null;

        if (attributes != null)
            ret = attributes.get(attribute);

        return ret;

    }

    /**
     * The HttpsURLConnection cast assumes a secure endpoint's URL uses https. Timeouts come from
     * the endpoint configuration.
     */
    private static byte[] retrieveConfiguration(WSE endpoint) throws Exception {
        byte[] ret = null;

        URL url = new URL(endpoint.url());

        HttpURLConnection connection = (HttpURLConnection) url.openConnection();

        if (endpoint.isSecure()) {
            CustomSSLSocketFactory sslSocketFactory = new CustomSSLSocketFactory(endpoint.sslConfig(SSLConfigType.Client));

            ((HttpsURLConnection) connection).setSSLSocketFactory(sslSocketFactory);

        }

        connection.setRequestMethod("GET");

        connection.setConnectTimeout(endpoint.connecTimeout());

        connection.setReadTimeout(endpoint.readTimeout());

        try {
            int status = connection.getResponseCode();

            // Only status 200 is accepted. A 404, for example, throws with the status and any
            // error body text in the message.
            if (status == HttpURLConnection.HTTP_OK) {

                try (InputStream in = connection.getInputStream()) {
                    ret = IOUtils.toByteArray(in);
                }

                return ret;

            } else {

                byte[] error = new byte[0];
                InputStream errorStream = connection.getErrorStream();
                if (errorStream != null) {
                    try (InputStream in = errorStream) {
                        error = IOUtils.toByteArray(in);
                    }
                }

                throw new Exception("Unable to retrieve Configuration:" + status + " " + new String(error));

            }
        } finally {
            // Runs on both success and failure, after the body has already been read into memory.
            connection.disconnect();
        }

    }

}
