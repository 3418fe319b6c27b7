package com.lanbelor.config.interfaces.xds;

import com.lanbelor.config.interfaces.WSE;

/** a configured XDS repository */
public interface XdsRepositoryResource {

	WSE wse();
}
