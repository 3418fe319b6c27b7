/*
 * Checks document metadata in submit requests and query responses against configured value
 * validators, and removes each document that fails. Document filters found among the handler's
 * child configuration select which documents are checked at all; the validator list itself comes
 * from the superclass. Submit requests pass throwException true to the validators and query
 * responses pass false. Any validator exception is rethrown as a registry or repository metadata
 * error, depending on whether the request is multipart.
 */
package com.lanbelor.xds.handler;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IteratorCOBImpl;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.susi.core.filter.ValueValidator;
import com.lanbelor.susi.core.service.handler.HandlerTerminationCondition;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.filter.XdsDocFilter;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsContainerBase;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

import java.util.Iterator;
import java.util.List;

 /**
 * This handler is used to filter document meta data attributes using 'ValueValidators'.
 */
public final class XdsDocMetadataValidator extends XdsMetadataValidator
{
   private List<XdsDocFilter> documentFilters = null;

   @Override
   public void classLoaded() throws CodeSystemException {
      super.classLoaded();
      // Collects the child configuration objects of type XdsDocFilter; an empty list means every
      // document is validated.
      documentFilters = new  IteratorCOBImpl<XdsDocFilter>(XdsDocFilter.class,handler().getChilds()).getList();
   }

   @Override protected HandlerTerminationCondition executeQueryRsp(XdsTransactionInstance trans) throws SException
   {
      // Query responses pass throwException false; isReg is true when the request is not
      // multipart.
      validate(trans.queryResponseParser(),trans.stl(),false,!trans.isMultiplartRequest());
      return HandlerTerminationCondition.CONTINUE;
   }

   @Override protected HandlerTerminationCondition executeSubmitRq(XdsTransactionInstance trans) throws SException
   {
      // Submit requests pass throwException true, so a validator may abort the whole request
      // instead of a single document being pruned.
      validate(trans.submitRequestParser(),trans.stl(),true,!trans.isMultiplartRequest());
      return HandlerTerminationCondition.CONTINUE;
   }

   private void validate(XdsSubmitRqQueryRspParser parser,STL l, boolean throwException, boolean isReg) throws SException {
      checkOneContainer(parser,parser.getDocs(),documentValidators,l,throwException,isReg);
   }


   /**
    * Walks the container with its own iterator so the parser can delete the current object through
    * it while iterating.
    */
   private void checkOneContainer(XdsSubmitRqQueryRspParser parser,XdsContainerBase<?> container, List<ValueValidator> tags2Validate, STL l, boolean throwException, boolean isReg) throws SException {
      if ( tags2Validate.size() > 0 ) {
         if ( l.shouldLog().debug() ) l.debug("start to validate '"+tags2Validate.size()+"' tags of object :"+SUtil.classNameFromClass(container.getClass())+", object list size :"+container.size());
         Iterator<?> it = container.iterator();
         while ( it.hasNext() ) {
            XdsObjBase obj = (XdsObjBase)it.next();
            // only documents matching all document filters are validated
            boolean validateDoc = true;
            // Every filter is evaluated even after one fails; the flag only records that at least
            // one filter did not match, and then the document is left untouched.
            for ( XdsDocFilter vv : documentFilters )
            {
               Object val = getObject(obj,vv.attribute());
               // Filters are called with throwException false, so a non-matching document is
               // skipped rather than raising an error.
               if ( !vv.validate(val,l,false)  ) {
                  validateDoc = false;
                  l.trace("no not validate this document - XdsDocFilter did not match");
               }
            }
            if ( validateDoc ) {
               for ( ValueValidator vv : tags2Validate ) {
                  Object val = getObject(obj,vv.attribute());

                  boolean valid = false;
                  try
                  {
                     valid = vv.validate(val,l,throwException);
                  } catch ( SException e ) {
                     // Wraps the original exception; isReg true (non-multipart request) yields the
                     // registry metadata error, false the repository one.
                     throw new SException(isReg ? SExceptionInfoXDS.IHE_XDSRegistryMetadataError : SExceptionInfoXDS.IHE_XDSRepositoryMetadataError,e.toString(),l.getActIdent().toString(),e);
                  }
                  if ( !valid )
                  {
                     if ( l.shouldLog().debug() ) l.debug("value '"+val+"' is not valid - remove '"+ SUtil.classNameFromClass(obj.getClass())+"' with id :"+obj.getId()+" from xml");
                     // Removal goes through the parser with the live iterator, and the break
                     // leaves the validator loop because the object is gone, so later validators
                     // are not evaluated for it.
                     parser.remove(obj,it);
                     break;
                  }
               }
            }
         }
      } else {
         if ( l.shouldLog().trace() ) l.debug("NO configured tags to validate for object :"+SUtil.classNameFromClass(container.getClass()));
      }
   }

}
