package com.lanbelor.config.interfaces;

import com.lanbelor.exception.SException;

/** the configured communities (the local one and remote ones by id) */
public interface Communities {

	/** the community with the given id; none is an error */
	Community communityNN(String communityID) throws SException;

	/** the local community or null */
	Community localCommunity();

	/** the local community; none is an error */
	Community localCommunityNN() throws SException;
}
