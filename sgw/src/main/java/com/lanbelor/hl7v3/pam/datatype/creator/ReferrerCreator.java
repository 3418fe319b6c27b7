/*
 * Builds a referrer participation for any generated message class implementing Referrer, from an
 * operator identifier and name. After reflective instantiation it appends the REF type code. It
 * then matches the instance against the known message classes and attaches an assigned entity made
 * by AssignedEntityCreator, in the assigned-entity model that class expects. Failures are rethrown
 * as InvalidFieldException.
 */
package com.lanbelor.hl7v3.pam.datatype.creator;

import com.lanbelor.hl7v3.datatype.creators.AssignedEntityCreator;
import com.lanbelor.hl7v3.exception.InvalidFieldException;
import com.lanbelor.hl7v3.ws.common.COCTMT090000UV01AssignedEntity;
import com.lanbelor.hl7v3.ws.common.COCTMT090003UV01AssignedEntity;
import com.lanbelor.hl7v3.ws.common.EN;
import com.lanbelor.hl7v3.ws.common.II;
import com.lanbelor.hl7v3.ws.common.PRPAMT401001UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT401002UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT401003UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT402001UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT402002UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT403001UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT403002UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT403003UV02Referrer;
import com.lanbelor.hl7v3.ws.common.PRPAMT412001UV02Referrer;
import com.lanbelor.hl7v3.ws.pam.interfaces.Referrer;

public class ReferrerCreator {

    /**
     * Returns null when clazz is null or when both operatorId and operatorName are null. One of
     * the two is enough to create a referrer, and the missing one is passed on as null.
     */
    public static <T extends Referrer> T createReferrer(II operatorId,
                                                        EN operatorName,
                                                        Class<T> clazz)
            throws InvalidFieldException {

        T ret = null;

        try {

            if(clazz != null && (operatorId != null || operatorName != null)) {

                // Needs an accessible no-argument constructor. The reflective exceptions are
                // caught below.
                ret = clazz.newInstance();

                // The type code is a list, so REF is appended to the list held by the new
                // instance.
                ret.getTypeCode().add("REF");

                // The 401 and 403 message types take a COCTMT090003UV01 assigned entity, and the
                // 402 types and 412001 take a COCTMT090000UV01 one. The class argument also fixes
                // the return type that each setter accepts. A class matching no branch keeps only
                // its type code.
                if(ret instanceof PRPAMT401001UV02Referrer) {
                    ((PRPAMT401001UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090003UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT401002UV02Referrer) {
                    ((PRPAMT401002UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090003UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT401003UV02Referrer) {
                    ((PRPAMT401003UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090003UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT402001UV02Referrer) {
                    ((PRPAMT402001UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090000UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT402002UV02Referrer) {
                    ((PRPAMT402002UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090000UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT403001UV02Referrer) {
                    ((PRPAMT403001UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090003UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT403002UV02Referrer) {
                    ((PRPAMT403002UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090003UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT403003UV02Referrer) {
                    ((PRPAMT403003UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090003UV01AssignedEntity.class));
                } else if(ret instanceof PRPAMT412001UV02Referrer) {
                    ((PRPAMT412001UV02Referrer) ret).setAssignedEntity(
                            AssignedEntityCreator.createAssignedEntity(operatorId, operatorName, COCTMT090000UV01AssignedEntity.class));
                }
            }
        } catch(Exception e) {
            // Reflection failures and anything thrown by AssignedEntityCreator end up here, kept
            // as the wrapped cause.
            throw new InvalidFieldException(e);
        }

        // Either null or a referrer with its type code set and, for the matched classes, its
        // assigned entity.
        return ret;
    }
}
