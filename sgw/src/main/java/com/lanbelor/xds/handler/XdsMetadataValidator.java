/*
 * Applies configured value validators to the documents, submission sets, folders and associations
 * of a submit request or query response, and removes each object that fails one. classLoaded
 * routes each child validator to a per-type list by its attribute prefix. The two execute hooks
 * call validate, which walks all four containers through checkOneContainer, reading attributes via
 * getObject. Submit requests are validated with exceptions enabled and query responses without. A
 * failure maps to a registry or a repository metadata error depending on whether the request is
 * multipart.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOB;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.values.XdsValue;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XdsMetadataValidator extends XdsQueryRspSubmitRqHandler {
    /**
     * Visible to subclasses. Also receives every validator whose attribute has no recognized
     * prefix.
     */
    protected List<ValueValidator> documentValidators = new ArrayList();
    private List<ValueValidator> submissionValidators = new ArrayList();
    private List<ValueValidator> folderValidators = new ArrayList();
    private List<ValueValidator> assocValidators = new ArrayList();

    @Override
    public void classLoaded() throws CodeSystemException {
        super.classLoaded();
        IteratorCOB<ValueValidator> it = new IteratorCOBImpl<ValueValidator>(ValueValidator.COB_FILTER_VALUE_VALIDATORS, this.handler().getChilds()) {
        };
        List<ValueValidator> valuesToValidate = it.getList();
        for (ValueValidator vv : valuesToValidate) {
            // Prefixes match case-insensitively and are cut from the validator's own attribute, so
            // 'Doc.classCode' becomes 'classCode' in documentValidators. The validator object is
            // modified in place.
            if (vv.attribute().toLowerCase().startsWith("doc.")) {
                vv.attribute(vv.attribute().substring(4));
                this.documentValidators.add(vv);
                continue;
            }
            if (vv.attribute().toLowerCase().startsWith("subset.")) {
                vv.attribute(vv.attribute().substring(7));
                this.submissionValidators.add(vv);
                continue;
            }
            if (vv.attribute().toLowerCase().startsWith("folder.")) {
                vv.attribute(vv.attribute().substring(7));
                this.folderValidators.add(vv);
                continue;
            }
            if (vv.attribute().toLowerCase().startsWith("assoc.")) {
                vv.attribute(vv.attribute().substring(6));
                this.assocValidators.add(vv);
                continue;
            }
            // Attributes without a prefix default to document validation.
            this.documentValidators.add(vv);
        }
    }

    @Override
    protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException {
        // Query responses pass false for throwException. isReg is true unless the request is
        // multipart.
        this.validate(trans.queryResponseParser(), trans.stl(), false, !trans.isMultiplartRequest());
        return HandlerTerminationCondition.CONTINUE;
    }

    @Override
    protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException {
        this.validate(trans.submitRequestParser(), trans.stl(), true, !trans.isMultiplartRequest());
        return HandlerTerminationCondition.CONTINUE;
    }

    private void validate(XdsSubmitRqQueryRspParser parser, STL l, boolean throwException, boolean isReg) throws SException {
        // Containers are checked in a fixed order: documents, subsets, folders, associations.
        this.checkOneContainer(parser, (XdsContainerBase)parser.getDocs(), this.documentValidators, l, throwException, isReg);
        this.checkOneContainer(parser, (XdsContainerBase)parser.getSubSets(), this.submissionValidators, l, throwException, isReg);
        this.checkOneContainer(parser, (XdsContainerBase)parser.getFodlers(), this.folderValidators, l, throwException, isReg);
        this.checkOneContainer(parser, (XdsContainerBase)parser.getAssocs(), this.assocValidators, l, throwException, isReg);
    }

    private void checkOneContainer(XdsSubmitRqQueryRspParser parser, XdsContainerBase<?> container, List<ValueValidator> tags2Validate, STL l, boolean throwException, boolean isReg) throws SException {
        // An empty validator list skips the container entirely, without iterating it.
        if (tags2Validate.size() > 0) {
            if (l.shouldLog().debug()) {
                l.debug("start to validate '" + tags2Validate.size() + "' tags of object :" + SUtil.classNameFromClass(container.getClass()) + ", object list size :" + container.size());
            }

            Iterator it = container.iterator();

            while (it.hasNext()) {
                XdsObjBase obj = (XdsObjBase)it.next();
                for (ValueValidator vv : tags2Validate) {
                    Object val = this.getObject(obj, vv.attribute());
                    boolean valid = false;
                    try {
                        // Any SException from a validator is rethrown as the registry or
                        // repository metadata error that isReg selects, with the original as
                        // cause.
                        valid = vv.validate(val, l, throwException);
                    }
                    catch (SException e) {
                        throw new SException(isReg ? SExceptionInfoXDS.IHE_XDSRegistryMetadataError : SExceptionInfoXDS.IHE_XDSRepositoryMetadataError, e.toString(), l.getActIdent().toString(), e);
                    }
                    // A valid value moves on to the next validator for the same object.
                    if (valid) continue;
                    if (l.shouldLog().debug()) {
                        l.debug("value '" + val + "' is not valid - remove '" + (val != null ? SUtil.classNameFromClass(val.getClass()) : null) + "' with id :" + obj.getId() + " from xml");
                    }
                    // The parser gets the live iterator together with the object being removed; the
                    // object is gone, so its other validators are not run.
                    parser.remove(obj, it);
                    break;
                }
            }
        } else if (l.shouldLog().trace()) {
            l.debug("NO configured tags to validate for object :" + SUtil.classNameFromClass(container.getClass()));
        }
    }

    /**
     * Returns the attribute's key object, or null when the attribute or its value is missing. Any
     * exception from getValue is wrapped as UnableToReadMetadataAttribute, with the attribute name
     * in the message.
     */
    protected Object getObject(XdsObjBase obj, String attribute) throws SException {
        XdsValue value = null;
        try {
            value = obj.getValue(attribute);
        }
        catch (Exception e) {
            throw new SException(SExceptionInfoXDS.UnableToReadMetadataAttribute, "(" + attribute + ") :" + e.getMessage(), (Throwable)e);
        }
        Object objStr = value == null || value.value() == null ? null : value.toKeyObject();
        // An empty string is turned into null, so validators see null for both an empty and a
        // missing value.
        if (objStr instanceof String && ((String)objStr).length() == 0) {
            objStr = null;
        }
        return objStr;
    }
}
