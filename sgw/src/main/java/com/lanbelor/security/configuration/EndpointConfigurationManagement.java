/*
 * Looks up endpoint configurations by URL. Unknown URLs fall back to the default configuration
 * wrapped with the requested URL.
 */
package com.lanbelor.security.configuration;

import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.exception.SException;
import com.lanbelor.susi.core.resource.endpoint.WSEWrapped;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public interface EndpointConfigurationManagement {

    WSE getDefaultEndpointConfiguration();

    List<WSE> getEndpointConfigurationList();

    /**
     * Rebuilt on every call and returns null when the list is null. Collectors.toMap throws
     * IllegalStateException if two endpoints share a url().
     */
    default Map<String, WSE> getEndpointConfigurationMapping() {
        Map<String, WSE> ret = null;

        if (getEndpointConfigurationList() != null) {
            ret = getEndpointConfigurationList().stream().collect(Collectors.toMap(x -> x.url(), Function.identity()));
        }

        return ret;

    }

    default WSE getEndpointByUrl(String url) throws SException {
        WSE ret = null;

        if (url != null) {
            Map<String, WSE> map = getEndpointConfigurationMapping();

            if (map != null) {
                ret = map.get(url);

            }
        }

        // A null URL or one with no match yields a wrapper of the default configuration carrying
        // that URL, which may itself be null, so callers never receive null here.
        if (ret == null) {
            ret = new WSEWrapped(getDefaultEndpointConfiguration(), url);
        }

        return ret;
    }

}
