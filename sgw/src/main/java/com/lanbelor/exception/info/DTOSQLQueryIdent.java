package com.lanbelor.exception.info;

/** names of the DTO queries, logged with the statement a DTO filter builds */
public enum DTOSQLQueryIdent {
	SQL_CACHE_SELECT_PK_OR_LIST,
	SQL_KBS_LIST_CONTACT_FOR_PATIENTS,
	SQL_KBS_GET_LAST_CONTACT_FOR_STATE,
	SQL_KBS_GET_CONTACT_WITH_PK,
	SQL_KBS_GET_DELEGATED_CONTACTS_WITH_PK,
}
