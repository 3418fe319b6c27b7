/*
 * Picks the web service endpoint a transaction is forwarded to and, for cross-gateway actions, the
 * action name to forward it with. classLoaded reads the checkRepositoryUid flag and any configured
 * WSE once. execute uses that configured endpoint if there is one. Otherwise it branches on
 * whether the transaction is multipart: non-multipart traffic goes to the local community's
 * response bridge or its XDS registry, and multipart traffic goes to the bridge or to a repository
 * resolved from the request's repository unique ID. The chosen endpoint and any mapped action are
 * handed to setForwardTo, and the handler always returns CONTINUE.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.config.interfaces.Community;
import com.lanbelor.config.interfaces.WSE;
import com.lanbelor.config.interfaces.xds.XdsRepositoryResource;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.xds.parser.obj.XdsRetrieveItem;
import com.lanbelor.xds.transaction.XdsTransactionInstance;
import com.lanbelor.xds.util.XdsCheckUtil;

import java.util.Iterator;

public final class XdsLocalCommunityWseSetup extends XdsHandler {
    /**
     * Defaults to true when the attribute is absent. When false, submits skip the same-repository
     * check and the repository is resolved without a UID.
     */
    private boolean checkRepositoryUid = true;
    private WSE cfgWse = null;

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        this.checkRepositoryUid = this.handler().getAttrValBool("checkRepositoryUid", true);
        // Stays null when no WSE is found, which makes execute fall back to community-based
        // routing.
        this.cfgWse = (WSE) this.handler().filter().findObject(new COBIteratorFilterClass(WSE.class), false, true);
    }

    @Override
    public HandlerTerminationCondition execute(XdsTransactionInstance trans) throws SException {
        WSE wse = null;
        String forwardAction = null;
        if (this.cfgWse != null) {
            trans.stl().debug("use configured WSE :" + this.cfgWse.url());
            // A configured endpoint bypasses all routing and action mapping, so forwardAction
            // stays null.
            wse = this.cfgWse;
        } else {
            Community localCommunity = this.localCommunityNN();
            WSE rspBridge = localCommunity.xcaRspBridgeWSE();
            if (trans.stl().shouldLog().debug()) {
                trans.stl().debug("handle action :" + trans.data().soapActionRqStr() + " for local community :" + localCommunity);
            }

            if (!trans.shouldBeMultiplartTransaction()) {
                // Without a bridge, a cross-gateway query is rewritten to a registry stored query
                // and wse stays null, so the registry below is chosen. With a bridge the original
                // action is kept.
                if (trans.data().soapActionRqStr().equals("urn:ihe:iti:2007:CrossGatewayQuery")) {
                    if (rspBridge == null) {
                        forwardAction = "urn:ihe:iti:2007:RegistryStoredQuery";
                        if (trans.stl().shouldLog().debug()) {
                            trans.stl().debug("map action from 'urn:ihe:iti:2007:CrossGatewayQuery' <TO> 'urn:ihe:iti:2007:RegistryStoredQuery'");
                        }
                    } else {
                        if (trans.stl().shouldLog().debug()) {
                            trans.stl().debug("is NO multipart transaction - xcaRspBridge configured - bridge cross gateway query");
                        }

                        wse = rspBridge;
                    }
                }

                // Reached for every non-multipart action except a bridged cross-gateway query.
                if (wse == null) {
                    if (trans.stl().shouldLog().debug()) {
                        trans.stl().debug("is NO multipart transaction - NO xcaRspBridge configured - forward to XDS registry of local community");
                    }

                    wse = this.xdsRegistryWSELocalCommunityNN();
                }
            } else {
                if (trans.stl().shouldLog().debug()) {
                    trans.stl().debug("IS multipart transaction - forward to XDS repository of local community");
                }

                // Same mapping as for queries: with no bridge a cross-gateway retrieve becomes a
                // retrieve document set, and wse stays null so a repository is resolved below.
                if (trans.data().soapActionRqStr().equals("urn:ihe:iti:2007:CrossGatewayRetrieve")) {
                    if (rspBridge == null) {
                        forwardAction = "urn:ihe:iti:2007:RetrieveDocumentSet";
                        if (trans.stl().shouldLog().debug()) {
                            trans.stl().debug("map action from 'urn:ihe:iti:2007:CrossGatewayRetrieve' <TO> 'urn:ihe:iti:2007:RetrieveDocumentSet'");
                        }
                    } else {
                        if (trans.stl().shouldLog().debug()) {
                            trans.stl().debug("is multipart transaction - xcaRspBridge configured - bridge cross gateway retrieve");
                        }

                        wse = rspBridge;
                    }
                }

                String repoUid = null;
                XdsRepositoryResource r;
                Iterator itemIterator;
                // For retrieves, repoUid ends as the single UID shared by all items, or stays null
                // when there are no items. For example, items with UIDs A, A, B throw at the third
                // item with 'A / B'. This check runs even when the bridge was already chosen.
                if (trans.isRetrieveAction()) {
                    // all items of one retrieve request must address the same repository
                    itemIterator = trans.retrieveRequestParser().items().iterator();

                    while(itemIterator.hasNext()) {
                        XdsRetrieveItem item = (XdsRetrieveItem)itemIterator.next();
                        if (repoUid == null) {
                            repoUid = item.repoUid();
                        } else if (!repoUid.equals(item.repoUid())) {
                            throw new InternalExternalException(new SException(SExceptionInfoXDS.ReceivedDifferentRepoUidsInOneRetrieveRq, repoUid + " / " + item.repoUid(), this.handler().buildCfgHierarchyInfo()), SExceptionInfoXDS.IHE_XDSRepositoryError);
                        }
                    }
                } else if (trans.isSubmitAction()) {
                    // A bridge that is already chosen needs no repository lookup, so the submit
                    // UID check is skipped in that case.
                    if (!this.checkRepositoryUid || wse != null) {
                        trans.stl().debug("checkRepositoryUid is false or rspGwBridge is used - forward request to singel repository or to rspGwBridge");
                    } else {
                        repoUid = trans.submitRequestParser().repositoryUid();
                        trans.stl().debug("submit - checkRepositoryUid is true - repoUid is :" + repoUid);
                        XdsCheckUtil.checkSameRepositoryUid(trans.submitRequestParser(), trans);
                    }
                }

                if (wse == null) {
                    // When checkRepositoryUid is false, no UID is passed, even if a retrieve
                    // collected one.
                    r = this.resolveXdsRepository(trans, this.checkRepositoryUid ? repoUid : null);
                    wse = r.wse();
                }
            }
        }

        trans.stl().info("WSE to forward transaction '" + trans.data().soapActionRqStr() + "' is :" + wse.toString());
        trans.setForwardTo(wse, forwardAction, null, null);
        return HandlerTerminationCondition.CONTINUE;
    }
}
