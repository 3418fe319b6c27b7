/*
 * Holds seven ERROR-level infos for the DTO and database layer: a null DTO, connection, commit and
 * rollback failures, creating and inserting the forward-queue DTO, and a refused delete of all
 * rows.
 */
package com.lanbelor.exception.info;

import com.lanbelor.translog.log.obj.STLLevel;

/** exception infos of the DTO / database access layer */
public class SExceptionInfoDTO extends SExceptionInfo {

	private static final long serialVersionUID = 1L;

	/**
	 * SExceptionInfoDtoTrs has a constant with the same name and code DTOTRS-0003, so references
	 * should be qualified by class to pick the right one.
	 */
	public static final SExceptionInfoDTO DTO_IS_NULL = new SExceptionInfoDTO("the DTO is null", "DTO-0001");
	public static final SExceptionInfoDTO ErrorCreatingBaseFwDto = new SExceptionInfoDTO("error creating the forward queue DTO", "DTO-0002");
	public static final SExceptionInfoDTO UnableToOpenConnection = new SExceptionInfoDTO("unable to open the database connection", "DTO-0003");
	public static final SExceptionInfoDTO UnableToCommit = new SExceptionInfoDTO("unable to commit the database transaction", "DTO-0004");
	public static final SExceptionInfoDTO UnableToRollback = new SExceptionInfoDTO("unable to roll back the database transaction", "DTO-0005");
	public static final SExceptionInfoDTO ErrorInsertingForwardDto = new SExceptionInfoDTO("error inserting the forward queue entry", "DTO-0006");
	public static final SExceptionInfoDTO DeleteAllNotAllowed = new SExceptionInfoDTO("deleting all rows is not allowed without the password", "DTO-0007");

	/**
	 * Fixes level ERROR, prefix DTO and the SERVER, NO, NO flags for every constant, so only text
	 * and code differ.
	 */
	private SExceptionInfoDTO(String text, String code) {
		super(STLLevel.ERROR, text, "DTO", code, ClientServer.SERVER, ExternReturnable.NO, ProtocolSpecificError.NO);
	}
}
