package com.lanbelor.hl7v3.datatype.creators;

import com.lanbelor.hl7v3.ws.common.CD;

/**
 * Helper Class to generate CD (HL7 Code) models
 *
 */
public class CodeCreator {

	/**
	 * Create a CD Code 
	 * @param code (optional)
	 * @param clazz the model type
	 * @return the created model instance with its code 
	 */
	public static <T extends CD> T createCode( String code, Class<T> clazz) {
		// Every other attribute is passed as null, so a null code yields a null result.
		return createCode(code, null, null, null, null, clazz);
	}


	/**
	 * Create a CD compliant Code object with its value
	 * @param code (optional)
	 * @param codeSystem (optional)
	 * @param clazz the model type
	 * @return the created model instance
	 */
	public static <T extends CD> T createCode( String code,String codeSystem, Class<T> clazz) {
		return createCode(code, codeSystem, null, null, null, clazz);
	}


	/**
	 * Create a CD compliant Code object with its value
	 * @param code (optional)
	 * @param codeSystem (optional)
	 * @param displayName (optional)
	 * @param clazz the model type
	 * @return the created model instance
	 */
	public static <T extends CD> T createCode( String code, String codeSystem, String displayName,  Class<T> clazz) {
		// displayName goes in fifth position; codeSystemName and codeSystemVersion stay null.
		return createCode(code, codeSystem, null, null, displayName, clazz);
	}

	/**
	 * Clone a CD Code into another Code instance. 
	 * @param code the CD code or instance extending CD to fill the returned object
	 * @param clazz the model type
	 * @return the created model instance
	 */
	public static <T extends CD> T createCode( CD code ,Class<T> clazz) {
		// Copying rather than casting lets a CD or any subtype fill a different CD subclass; only
		// the five code attributes are copied.
		T ret = null;

		if(code != null && clazz != null){
			try {
				ret = clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				// Reflective failures become an unchecked IllegalArgumentException here, whereas
				// the other creators throw InvalidFieldException.
				throw new IllegalArgumentException(e);
			}

			setAttribues(ret, code.getCode(), code.getCodeSystem(), code.getCodeSystemName(), code.getCodeSystemVersion(), code.getDisplayName()); 
		}

		return ret;
	}


	/** Create a (HL7 V3) Code with the given parameters
	 * 
	 * @param code 
	 * @param codeSystem
	 * @param codeSystemName
	 * @param codeSystemVersion
	 * @param displayName
	 * @param clazz the model type
	 * @return the code instance
	 */
	public static <T extends CD> T createCode( String code, String codeSystem, String codeSystemName,
			String codeSystemVersion, String displayName, Class<T> clazz) {
		T ret = null;

		// Null when all five attributes are null, so an all-null call never yields an empty code.
		if(  (code != null || codeSystem != null || codeSystemName != null || codeSystemVersion !=null ||  displayName != null)
				&& clazz != null){
			try {
				ret = clazz.newInstance();
			} catch (InstantiationException | IllegalAccessException e) {
				throw new IllegalArgumentException(e);
			}

			setAttribues(ret, code, codeSystem, codeSystemName, codeSystemVersion, displayName); 
		}

		return ret;
	}

	/**
	 * Create a CD compliant Code object (the code is also used as code system)
	 * @param code (optional)
	 * @return the corresponding code (CD)
	 */
	public static CD createCode( String code) {
		// The code string doubles as the code system: createCode("X") gives code X and codeSystem
		// X.
		return createCode(code, code, null, null,  null);
	}

	/**
	 * Create a CD compliant Code object with its value
	 * @param code (optional)
	 * @param codeSystem (optional)
	 * @return the corresponding code (CD)
	 */
	public static CD createCode( String code,String codeSystem) {
		return createCode(code, codeSystem, null, null, null);
	}

	/**
	 * Create a CD compliant Code object with its value
	 * @param code (optional)
	 * @param codeSystem (optional)
	 * @param displayName (optional)
	 * @return the corresponding code (CD)
	 */
	public static CD createCode( String code, String codeSystem, String displayName) {
		return createCode(code, codeSystem, null, null, displayName);
	}


	/** Create a (HL7 V3) Code with the given parameters
	 * 
	 * @param code 
	 * @param codeSystem
	 * @param codeSystemName
	 * @param codeSystemVersion
	 * @param displayName
	 * @return the code (CD) instance
	 */
	public static CD createCode( String code, String codeSystem, String codeSystemName,
			String codeSystemVersion, String displayName ) {
		// Unlike the generic overloads, this always builds a plain CD.
		CD ret = null;

		if( code != null || codeSystem != null || codeSystemName != null || codeSystemVersion !=null ||  displayName != null){
			ret = new CD();
			setAttribues(ret, code, codeSystem, codeSystemName, codeSystemVersion, displayName);
		}

		return ret;
	}



	/**
	 * All five setters run, so a null argument overwrites any value already held by the instance.
	 */
	private static void setAttribues(CD cd, String code, String codeSystem, String codeSystemName, String codeSystemVersion, String displayName){
		if(cd != null){
			cd.setCode(code);
			cd.setCodeSystem(codeSystem);
			cd.setCodeSystemName(codeSystemName);
			cd.setCodeSystemVersion(codeSystemVersion);
			cd.setDisplayName(displayName);
		}
	}

}
