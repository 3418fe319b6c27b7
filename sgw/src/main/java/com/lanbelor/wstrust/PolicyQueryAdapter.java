package com.lanbelor.wstrust;

import com.lanbelor.wstrust.claims.tr.PolicyIdContainer;
import com.lanbelor.wstrust.claims.tr.PolicySetIdContainer;

import java.util.List;

/**
 * A validate target of this type makes RequestSecurityToken emit a PolicyQuery. Both lists must be
 * non-null; an empty list leaves its element out.
 */
public interface PolicyQueryAdapter {

    boolean isReturnAll();

    List<PolicySetIdContainer> getPolicySetIdList();

    List<PolicyIdContainer> getPolicyIdList();
}
