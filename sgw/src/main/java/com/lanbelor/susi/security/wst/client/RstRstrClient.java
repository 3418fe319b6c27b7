package com.lanbelor.susi.security.wst.client;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.wstrust.GeneralWSTrustException;
import com.lanbelor.wstrust.RequestSecurityToken;
import com.lanbelor.wstrust.WSTrustContext;

import org.w3c.dom.Element;

/**
 * Base of the WS-Trust clients: turns a {@link WSTrustContext} into a RequestSecurityToken element
 * and checks the mandatory values of a request.
 */
public class RstRstrClient {

    private final boolean allowNullValues;

    public RstRstrClient() {
        this(false);
    }

    /**
     * @param allowNullValues true: {@link #checkNotNull} lets null values through
     */
    public RstRstrClient(boolean allowNullValues) {
        this.allowNullValues = allowNullValues;
    }

    protected Element buildElementFromContext(WSTrustContext ctx, SExceptionInfo onError) throws SException {
        try {
            return new RequestSecurityToken(ctx).buildDOM();
        } catch (GeneralWSTrustException e) {
            throw new SException(onError, e.getMessage(), getClass().getSimpleName(), e);
        } catch (RuntimeException e) {
            throw new SException(onError, e.toString(), getClass().getSimpleName(), e);
        }
    }

    protected void checkNotNull(Object value, String name, SExceptionInfo info) throws SException {
        if (value == null && !allowNullValues) {
            throw new SException(info, name + " is null", getClass().getSimpleName());
        }
    }
}
