package com.lanbelor.dto.trs.access;

import com.lanbelor.codesystem.access.CodeItem;
import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.IntStringKey;
import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.dto.trs.TRSDtoHandle;
import com.lanbelor.exception.InternalExternalException;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.DTOSQLQueryIdent;
import com.lanbelor.exception.info.SExceptionInfo;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.exception.info.SExceptionInfoDtoTrs;
import com.lanbelor.exception.info.SExceptionInfoWST;
import com.lanbelor.generalpurpose.utils.SUtil;
import com.lanbelor.generalpurpose.utils.id.IDGenerator;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorException;
import com.lanbelor.generalpurpose.utils.id.IDGeneratorGUID;
import com.lanbelor.susi.core.resource.SusiResourceImpl;
import com.lanbelor.translog.log.obj.STLContentString;
import com.lanbelor.translog.log.obj.STLException;
import com.lanbelor.translog.log.obj.STLLevel;
import com.lanbelor.valueset.model.interfaces.IntCode;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.cldto.base.DtoSorter;
import com.melvitro.dto.db.DtoConnect;
import com.melvitro.dto.db.DtoSqlFetcher;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.filter.FilterElement;
import com.melvitro.dto.filter.FilterGroup;
import com.melvitro.dto.filter.FilterValue;
import com.melvitro.dto.susi.STLContentDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

/**
 * TRSDatabaseAccess
 *
 * This class handles the database access to the DTO TRSDto.
 *
 * <b>Fields</b>
 * <ul>
 *     <li><code>typeSet</code>The value set defining the possible values for the contact type</li>
 *     <li><code>identMethodSet</code>The value set defining the possible values for the ident method</li>
 *     <li><code>c</code>The database connection; it is opened and closed by the methods if not already open</li>
 *     <li><code>handle</code>The TRSDtoHandle object used for all database queries</li>
 * </ul>
 */
public class TRSDBAccess {

    /**
     * Values are read from configuration by name through valueOf, so renaming a constant breaks
     * configurations that use the old name.
     */
    enum SubsequentTypeHandling {
        /**
         * The contact is stored with the state it already has.
         */
        store,
        /**
         * The contact is not stored; insertNewContact returns it with primary key "IGNORED".
         */
        ignore,
        /**
         * The contact is stored as INACTIVE, so the last active contact of provider and patient
         * stays active.
         */
        inactive,
        /**
         * The new contact is stored, but in state IGNORED.
         */
        storeIgnored,
        /**
         * If the user tries to store a contact for this type - an exception is thrown.
         */
        error
    }

    /**
     * Only SET_TO_INACTIVE also makes invalidating an active contact reactivate the newest
     * INACTIVE one, see checkReactivationOfLastInactive.
     */
    public enum LastActiveContactHandling {
        /**
         * Just change the state of the old last active contact from ACTIVE to INACTIVE
         */
        SET_TO_INACTIVE,
        /**
         * Just delete the old last active contact from database
         */
        DELETE_LAST_CONTACT,
        /**
         * ALLOW that there can be multiple active contacts for provider and patient.<br>
         * So no need to deactivate the last active contact.
         */
        MULTIPLE_ACTIVE_CONTACTS
    }

    /**
     * States the object is in.
     */
    private static final SusiResourceImpl STATES = new SusiResourceImpl("TRSStates");

    /**
     * The contact is the actual active (valid) contact for provider and patient.
     */
    public static final IntStringKey STATE_ACTIVE = new IntStringKey(0, "ACTIVE");

    /**
     * The contact is valid for this point in time - it was not irrelevant during this time.
     */
    public static final IntStringKey STATE_INACTIVE = new IntStringKey(1, "INACTIVE");

    /**
     * The contact is invalidated by user or was invalid before it was created.
     */
    public static final IntStringKey STATE_INVALIDATED = new IntStringKey(2, "INVALIDATED");

    /**
     * The contact is stored but ignored (NOT regarded as active contact)
     */
    public static final IntStringKey STATE_IGNORED = new IntStringKey(3, "IGNORED");

    /**
     * The contact is the valid contact for a patient and for ELGA cross practitioner access.
     */
    public static final IntStringKey STATE_ELGA_ACTIVE = new IntStringKey(4, "ELGA_ACTIVE");

    /**
     * The contact is valid for this point in time - it was not irrelevant during this time for the ELGA cross practitioner access.
     */
    public static final IntStringKey STATE_ELGA_INACTIVE = new IntStringKey(5, "ELGA_INACTIVE");

    /**
     * The contact is invalidated by user or was invalid before it was created for the ELGA cross practitioner access.
     */
    public static final IntStringKey STATE_ELGA_INVALIDATED = new IntStringKey(6, "ELGA_INVALIDATED");

    static {
        // Only the states added here can be resolved by state4. A CodeSystemException becomes a
        // RuntimeException, which fails class initialisation and leaves the class unusable.
        try {
            STATES.addChild(STATE_ACTIVE);
            STATES.addChild(STATE_ELGA_ACTIVE);
            STATES.addChild(STATE_INACTIVE);
            STATES.addChild(STATE_INVALIDATED);
            STATES.addChild(STATE_IGNORED);
        } catch (CodeSystemException e) {
            throw new RuntimeException(e);
        }
    }

    private DtoConnect c;
    private IDGenerator pkIDGen;
    private SchemeSet typeSet;
    private SchemeSet identMethodSet;
    private TRSDtoHandle handle = new TRSDtoHandle();
    /**
     * behavior of the access regarding the last active contact when inserting a contact.
     */
    private LastActiveContactHandling lastActiveContactHandling = null;
    /**
     * Name of the child item on a contact type code that holds the rules for contacts stored after
     * a contact of that type.
     */
    private static final String CFG_TAG_SUBSEQUENT_TYPE_HANDLING = "subsequentTypeHandling";

    /**
     * Creates the database access for contacts.
     *
     * If no IDGenerator was provided, a GUID generator is used to create IDs for new contacts.
     *
     * @param c DtoConnect the db connection to use
     * @param pkIDGen IDGenerator The IDGenerator to use to generate IDs for new entries, can be null than an GUIDIDGenerator is used.
     * @param typeSet SchemeSet the contactTypes value set to use
     * @param identMethodSet SchemeSet the identificationMethods value set to use
     * @param handling LastActiveContactHandling the handling of the last active contact on insert
     * @throws SException
     */
    public TRSDBAccess(DtoConnect c, IDGenerator pkIDGen, SchemeSet typeSet, SchemeSet identMethodSet, LastActiveContactHandling handling)
            throws SException{
        // handling may be null; insertNewContact then still fetches the last active contact for
        // the subsequent-type check but neither deletes nor deactivates it.
        this.c = c;
        this.lastActiveContactHandling = handling;
        this.pkIDGen = pkIDGen;
        // A null generator falls back to GUIDs.
        if (this.pkIDGen == null)
            this.pkIDGen = IDGeneratorGUID.instance();
        if (typeSet == null)
            throw new SException(SExceptionInfoDtoTrs.ValueSetIsNull, "contactTypes", "TRSDatabaseAccess");
        this.typeSet = typeSet;
        if (identMethodSet == null)
            throw new SException(SExceptionInfoDtoTrs.ValueSetIsNull, "identityMethods", "TRSDatabaseAccess");
        this.identMethodSet = identMethodSet;
    }


    /**
     * Leaves the ID generator, both value sets and the handling unset, so only methods that use
     * none of them work on such an instance.
     */
    TRSDBAccess(DtoConnect c){
        this.c = c;
    }

    /**
     * Codes are looked up by their string form; a failed lookup is reported as
     * UnknownTreatmentRelationshipType.
     */
    public IntCode contactType4(String contactType) throws SException {
        try {
            return (IntCode)typeSet.codeNN(contactType);
        }catch (CodeSystemException e){
            throw new SException(SExceptionInfoDtoTrs.UnknownTreatmentRelationshipType, contactType, "TRSDatabaseAccess", e);
        }
    }

    /**
     * Same lookup for callers that hold a value set but no instance.
     */
    public static IntCode contactType4(String contactType, SchemeSet typeSet) throws SException {
        try {
            return (IntCode)typeSet.codeNN(contactType);
        }catch (CodeSystemException e){
            throw new SException(SExceptionInfoDtoTrs.UnknownTreatmentRelationshipType, contactType, "TRSDatabaseAccess", e);
        }
    }


    /**
     * The int is turned into its decimal string, e.g. 3 is looked up as "3".
     */
    public IntCode contactType4(int contactType) throws SException {
        return contactType4(contactType+"");
    }

    public IntCode identMethod4(String identMethod) throws SException {
        try {
            return (IntCode)identMethodSet.codeNN(identMethod);
        }catch (CodeSystemException e){
            throw new SException(SExceptionInfoDtoTrs.UnknownTreatmentRelationshipIdentificationMethod, identMethod, "TRSDatabaseAccess", e);
        }
    }

    /**
     * Same conversion as contactType4(int): 2 is looked up as "2".
     */
    public IntCode identMethod4(int identMethod) throws SException {
        return identMethod4(identMethod+"");
    }

    /**
     * Same conversion for states: 1 is looked up as "1" in STATES.
     */
    public static IntStringKey state4(int state) throws SException {
        return state4(state+"");
    }

    public static IntStringKey state4(String state) throws SException {
        try{
            return (IntStringKey)STATES.getCINotNull(state);
        }catch (CodeSystemException e){
            throw new SException(SExceptionInfoDtoTrs.UnknownTRSStateValue, state, "TRSDatabaseAccess", e);
        }
    }

    /**
     * Creates a new contact object.
     *
     * Additionally validates the input data.
     *
     * This method DOES NOT store the new contact, use {@link #insertNewContact(TRSDto dtoToInsert)} to store.
     *
     * @param providerID String The ID of the provider.
     * @param patientID String The ID of the patient.
     * @param trsDate Date The contact date (for the validity of the contact).
     * @param contactType String The ID of the contact type.
     * @param identMethod String The ID of the ident method.
     * @return The new contact - NOT STORED to database
     * @throws SException
     */
    public TRSDto createNewDTO(String providerID, String patientID, Date trsDate, String contactType, String identMethod)
            throws SException{
        TRSDto dto = new TRSDto();
        // The ID arguments and the date are checked before an ID is generated; contact type and
        // ident method are only checked when they are resolved after it.
        if (SUtil.nullOrEmpty(providerID))
            throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.createNewDTO");
        if (SUtil.nullOrEmpty(patientID))
            throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.createNewDTO");
        if (trsDate == null)
            throw new SException(SExceptionInfoDtoTrs.DateIsNull, "TRSDatabaseAccess.createNewDTO");

        try {
            dto.setPk(pkIDGen.generate());
        }catch (IDGeneratorException e){
            // Generator failures are wrapped so the external caller receives WST_RequestFailed.
            throw new InternalExternalException(new SException(SExceptionInfoDtoTrs.IDGenerationFailed, e.getMessage(),"TRSDatabaseAccess.createNewDTO", e ), SExceptionInfoWST.WST_RequestFailed);
        }

        dto.setProviderID(providerID);
        dto.setPatientID(patientID);
        dto.setDate(trsDate);
        dto.setContactType(contactType4(contactType).intValue());

        dto.setIdentificationMethod(identMethod4(identMethod).intValue());
        // Every new contact starts ACTIVE; insertNewContact may still change this.
        dto.setState(STATE_ACTIVE.intValue());
        return dto;
    }

    /**
     * insertNewContact may decline to store; the returned DTO then carries primary key "IGNORED".
     */
    public TRSDto createNewDTOAndInsert(String providerID, String patientID, Date trsDate, String contactType, String identMethod)
            throws SException{
        TRSDto dto = createNewDTO(providerID, patientID, trsDate, contactType, identMethod);
        insertNewContact(dto);
        return dto;
    }

    public TRSDto insertNewContact(TRSDto dto)throws SException{
        return insertNewContact(dto, "insertNew");
    }

    /**
     * Inserts the passed contact.<p></p>
     *
     * The insert does some checks before inserting the new contact. Depending on the subsequent type handling
     * the contact may be ignored or stored with another state. If the new contact is active, the last active contact
     * is deleted or set to inactive according to the LastActiveContactHandling.
     *
     * @param dto TRSDto The new contact to insert.
     * @throws SException
     */
    public TRSDto insertNewContact(TRSDto dto, String ident)throws SException{
        if (dto == null)
            throw new SException(SExceptionInfoDTO.DTO_IS_NULL, "TRSDatabaseAccess.insertNewContact");

        TRSDto lastContact = null;
        // Under MULTIPLE_ACTIVE_CONTACTS no last contact is fetched, so
        // handleSubsequentContactType sees null and applies the rules configured for the "null"
        // type.
        if (lastActiveContactHandling != LastActiveContactHandling.MULTIPLE_ACTIVE_CONTACTS)
            lastContact = fetchLastContactWithState(dto.getProviderID(), dto.getPatientID(), STATE_ACTIVE, null,false,
                    ident);
        boolean storeContact = handleSubsequentContactType(dto, lastContact);
        // An ignored contact is never written; callers recognise it by the primary key "IGNORED"
        // on the returned DTO.
        if (!storeContact) {
            c.stl().info("handleSubsequentContactType decided to not store this contact - set the TRS_ID to IGNORED");
            dto.setPk("IGNORED");
            return dto;
        }

        // Only a contact still ACTIVE after handleSubsequentContactType displaces the last active
        // one; storeIgnored and inactive leave it untouched.
        if (lastContact != null
                && dto.getState().intValue() == STATE_ACTIVE.intValue()
                && lastActiveContactHandling != LastActiveContactHandling.MULTIPLE_ACTIVE_CONTACTS) {
            // The old contact is deleted or updated before the new row is inserted; each of these
            // calls opens and closes the connection itself unless the caller already holds it
            // open.
            if (lastActiveContactHandling == LastActiveContactHandling.DELETE_LAST_CONTACT) {
                if (c.stl().shouldLog().info())
                    c.stl().info("found lastContact '" + lastContact.getPk() + "' for provider '"
                            + dto.getProviderID() + "' and patient '" + dto.getPatientID()
                            + "' - LastActiveContactHandling = DELETE_LAST_CONTACT, delete last contact");
                delete(lastContact);
            }
            else if (lastActiveContactHandling == LastActiveContactHandling.SET_TO_INACTIVE){
                if (c.stl().shouldLog().info())
                    c.stl().info("found lastContact '" + lastContact.getPk() + "' for provider '"
                            + dto.getProviderID() + "' and patient '" + dto.getPatientID()
                            + "' - LastActiveContactHandling = SET_TO_INACTIVE, update state to STATE_INACTIVE");
                //modify lastContact
                lastContact.setState(STATE_INACTIVE.intValue());
                update(lastContact);
            }
        }

        if (c.stl().shouldLog().info())
            c.stl().info("insert new ACTIVE '" + contactType4(dto.getContactType().intValue()).display() + "' with PK '" + dto.getPk() + "' for provider '"
                    + dto.getProviderID() + "' and patient '" + dto.getPatientID());
        // Exactly one row must be inserted; any other count is reported as
        // DBInsertDidNotModifyRows.
        if (insert(dto) != 1){
            throw new SException(SExceptionInfoDtoTrs.DBInsertDidNotModifyRows, "while inserting newContact", "TRSDatabaseAccess.insertNewContact");
        }
        return dto;
    }

    /**
     * Checks if the subsequentTypeHandling settings for the currentType.
     *
     * @param newContact TRSDto the new contact to handle for current type
     * @param lastContact TRSDto the last contact to handle for current type
     * @return true if the contact should be stored in {@link #insertNewContact(TRSDto)}, else return false
     * @throws SException internal executions
     */
    public boolean handleSubsequentContactType(TRSDto newContact, TRSDto lastContact) throws SException {
        // With no last contact the type set is queried with the code "null", so the
        // subsequent-type rules for a first contact hang off that code.
        IntCode lastContactType = contactType4(lastContact != null ? lastContact.getContactTypeIntValue() + "" : "null");
        //get cfg item for last contact type
        CodeItem ciSubsequentTypeHandling = null;
        try {
            ciSubsequentTypeHandling = lastContactType.getCI(CFG_TAG_SUBSEQUENT_TYPE_HANDLING);
        }catch (CodeSystemException e){
            throw new SException(SExceptionInfoDtoTrs.ProblemsAccessingSubsequentTypeHandlingCI,e.getMessage(),
                    "TRSDatabaseAccess.handleSubsequentContactType" );
        }
        // The date check is driven by the new contact's type (attribute verifyDate, default
        // false); equal dates pass, only a strictly older date than the last contact is rejected.
        IntCode newContactType = contactType4(newContact.getContactTypeIntValue());
        //check date of contact for verification
        if (lastContact != null
                && newContactType.getAttrValBool("verifyDate", false)
                && newContact.getDate().getTime() < lastContact.getDate().getTime()){
            //actual contact has an older date than last contact => deny this
            throw new SException(SExceptionInfoDtoTrs.NewContactDateIsOlderThanAlreadyStoredContact,"newContact :"+
                    newContact.getDate() + ", oldContact :"+ lastContact,
                    "TRSDatabaseAccess.handleSubsequentContactType");
        }
        // Handling is resolved in two steps: defaultHandling on the last type's item (default
        // store), then the handling attribute of a child item named after the new type's string
        // value. Example: defaultHandling "ignore" with a child "B" whose handling is "store"
        // stores a B after this type and drops every other type. Both values go through
        // Enum.valueOf, so they must match a constant name exactly, case included, or an
        // IllegalArgumentException escapes.
        if (ciSubsequentTypeHandling != null){
            // find defaultHandling for subsequent new type
            SubsequentTypeHandling usedHandling = SubsequentTypeHandling.valueOf(
                    ciSubsequentTypeHandling.getAttrVal("defaultHandling", SubsequentTypeHandling.store.toString()));
            //search for specific config for new type
            CodeItem subsequentHandlingForNewTypeCi = null;
            try {
                //get cfg item for cfg of current typeHandling for current new type
                subsequentHandlingForNewTypeCi = ciSubsequentTypeHandling.getCI(newContactType.stringValue());
            }catch(CodeSystemException e){
                throw new SException(SExceptionInfoDtoTrs.ProblemsAccessingSubsequentTypeHandlingCI,e.getMessage(),
                        "TRSDatabaseAccess.handleSubsequentContactType");
            }
            if (subsequentHandlingForNewTypeCi != null){
                usedHandling = SubsequentTypeHandling.valueOf(
                        subsequentHandlingForNewTypeCi.getAttrVal("handling", usedHandling.toString()));
            }
            //check settings of current SubsequentTypeHandling for use case
            if (SubsequentTypeHandling.error == usedHandling){
                c.stl().notice("Not allowed to store contact of type '"+newContactType.stringValue()+
                        "' subsequently to type of :"+lastContactType.stringValue());
                //use the configured errorText of subsequentTypeHandling as message if there is one
                SExceptionInfo usedInfo = SExceptionInfoDtoTrs.NotAllowedToStoreSubsequentTypeOfContact;
                String errTxt = ciSubsequentTypeHandling.getAttrVal("errorText",null);
                // The configured errorText replaces only the message; level, prefix, code and the
                // other fields are copied from NotAllowedToStoreSubsequentTypeOfContact.
                if (errTxt != null)
                    usedInfo = new SExceptionInfo(usedInfo.getLevel(), errTxt, usedInfo.getPrefix(), usedInfo.getCode(),
                            usedInfo.getClientServer(), usedInfo.getExternReturnable(),
                            usedInfo.getProtocolSpecificError(), false);
                throw new InternalExternalException(new SException(usedInfo,
                        "storedType :"+lastContactType.stringValue()+", newType :"+newContactType.stringValue(),
                        "TRSDatabaseAccess.handleSubsequentContactType"), SExceptionInfoWST.WST_InvalidRequest);
            }else if (SubsequentTypeHandling.ignore == usedHandling){
                // Returns false without changing the contact's state.
                new STLException(new Exception("do not store subsequent "+newContactType.stringValue()+" after "+lastContactType.stringValue()))
                        .add(c.stl(),STLLevel.NOTICE);
                c.stl().notice("Do NOT store contact of type '"+newContactType.stringValue()+
                        "' subsequently to type of :" + lastContactType.stringValue() + ", ignore this contact");
                return false;
            }
            else if (SubsequentTypeHandling.storeIgnored == usedHandling) {
                c.stl().info("Do store contact of type '" + newContactType.stringValue() +
                        "' subsequently to type of '" + lastContactType.stringValue() + "' as STATE_IGNORED contact");
                // Stored as IGNORED, which also keeps insertNewContact from touching the last
                // active contact.
                newContact.setState(STATE_IGNORED.intValue());
            }
            else if (SubsequentTypeHandling.inactive == usedHandling){
                c.stl().info("Do store contact of type '"+newContactType.stringValue()+"' subsequently to type of '"+
                        lastContactType.stringValue()+"' as STATE_INACTIVE contact");
                // Stored as INACTIVE, which also keeps insertNewContact from touching the last
                // active contact.
                newContact.setState(STATE_INACTIVE.intValue());
            }
            else if (SubsequentTypeHandling.store == usedHandling){
                c.stl().debug("Do store contact of type '"+newContactType.stringValue()+"' subsequently to type of '"+
                        lastContactType.stringValue()+"' as STATE_ACTIVE contact");
            }else{
                throw new SException(SExceptionInfoDtoTrs.UnknownSubsequentContactTypeHandling,
                        usedHandling + "", "TRSDatabaseAccess.handleSubsequentContactType");
            }
        }else{
            c.stl().trace("NO subsequentTypeHandling configuration found for last contact type :"+ lastContactType.stringValue()+
                    ", normally store new contact");
        }
        return true;
    }

    /**
     * Inserts the passed contact into the database.
     *
     * NOTE:
     * In most cases one want's to use {@link #insertNewContact}, this forces the database access object to check the old contact and "archive" it.
     *
     * @param dto TRSDto the dto to insert
     * @return int Number of rows inserted.
     * @throws SException
     */
    public int insert(TRSDto dto) throws SException {
        if (c.stl().shouldLog().trace()){
            if (dto != null)
                c.stl().trace(new STLContentDto(dto, "insert contact DTO"));
            else
                c.stl().trace(new STLContentString("DTO is null", "insert contact DTO"));
        }

        // The connection is opened here only if the caller has none open, and then closed in
        // finally; a connection the caller opened stays open.
        boolean needHandleTransaction = false;
        if (!c.connectionOpen()){
            needHandleTransaction = true;
            c.open();
        }
        checkDtoAndPk(dto);
        try {
            return c.insert(dto, handle);
        }catch (SException e){
            throw e;
        }catch (Exception e){
            throw new SException(SExceptionInfoDtoTrs.ErrorInsertingTreatmentRelation, e.getMessage(),
                    "TRSDatabaseAccess.insert", e);
        }finally {
            if (needHandleTransaction)
                c.close();
        }
    }

    /**
     * Deletes the passed contact.
     *
     * @param dto TRSDto The contact to delete.
     * @return int Number of rows modified.
     * @throws SException
     */
    public int delete(TRSDto dto)throws SException{
        if (c.stl().shouldLog().trace()){
            if (dto != null)
                c.stl().trace(new STLContentDto(dto, "delete contact DTO"));
            else
                c.stl().trace(new STLContentString("DTO is null", "delete contact DTO"));
        }

        // Same open and close rule as in insert.
        boolean needHandleTransaction = false;
        if (!c.connectionOpen()){
            needHandleTransaction = true;
            c.open();
        }
        checkDtoAndPk(dto);
        try {
            return c.deleteWithPk(dto, handle);
        }catch (SException e){
            throw e;
        }catch (Exception e){
            throw new SException(SExceptionInfoDtoTrs.ErrorDeletingTreatmentRelation, e.getMessage(),
                    "TRSDatabaseAccess.delete", e);
        }finally {
            if (needHandleTransaction)
                c.close();
        }
    }

    /**
     * Updates the passed contact.
     *
     * @param dto TRSDto The contact to update.
     * @return int Number of rows modified.
     * @throws SException
     */
    public int update(TRSDto dto)throws SException{

        if (c.stl().shouldLog().trace()){
            if (dto != null)
                c.stl().trace(new STLContentDto(dto, "update contact DTO"));
            else
                c.stl().trace(new STLContentString("DTO is null", "update contact DTO"));
        }
        // Same open and close rule as in insert.
        boolean needHandleTransaction = false;
        if (!c.connectionOpen()){
            needHandleTransaction = true;
            c.open();
        }
        checkDtoAndPk(dto);
        try {
            return c.updateWithPk(dto, handle);
        }catch (SException e){
            throw e;
        }catch (Exception e){
            throw new SException(SExceptionInfoDtoTrs.ErrorUpdatingTreatmentRelation, e.getMessage(),
                    "TRSDatabaseAccess.update", e);
        }finally {
            if (needHandleTransaction)
                c.close();
        }
    }

    /**
     * Returns the active contact of the provider for the patient - the last contact with state ACTIVE.
     *
     * @param providerID String The providers ID
     * @param patientID String The patients ID.
     * @return the last active contact
     * @throws SException if provider or patient ID is empty or no active contact was found
     */
    public TRSDto getLastValidContact(String providerID, String patientID)throws SException{
        // Throws instead of returning null when no active contact exists.
        return getLastValidContact(providerID, patientID, true);
    }

    public TRSDto getLastValidContact(String providerID, String patientID, boolean errorIfNotFound)throws SException {
        return fetchLastContactWithState(providerID, patientID, STATE_ACTIVE, null, errorIfNotFound, "lastValid");
    }

    public ArrayList<TRSDto> getContactListForPatient(String patientID)throws SException{
        return getContactListForPatient(patientID,null, null, null);
    }

    /**
     * Searches all contacts for a patient.
     *
     * @param patientID String The patients ID.
     * @return ArrayList&lt;TRSDto&gt; The list of all contacts relevant for the patient.
     * @throws SException
     */
    public ArrayList<TRSDto> getContactListForPatient(String patientID, String provider, String contactType, String caseID) throws SException {
        // startPart is paired with stopActPart in finally, so every exit, including a failed
        // patient check, closes the log part.
        c.stl().startPart(getClass(), "getContactListForPatient");
        boolean needHandleTransaction = false;
        try {
            if (c.stl().shouldLog().info())
                c.stl().info("query contact list for patient :" + patientID);
            if (SUtil.nullOrEmpty(patientID))
                throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.getContactListForPatient");

            if (!c.connectionOpen()) {
                needHandleTransaction = true;
                c.open();
            }

            Filter f = new Filter(c.dsService(), c.stl());
            f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_LIST_CONTACT_FOR_PATIENTS);
            FilterElement fe = f.createFetchResultAndRelation(handle);
            //patient check, further filters are optional
            FilterGroup fq = fe.createANDFilterGroup(new FilterValue(2, "=", patientID));
            if (provider != null)
                fq.setANDValue(new FilterValue(1, "=", provider));
            if (contactType != null)
                fq.setANDValue(new FilterValue(4, "=", contactType4(contactType).intValue()));
            if (caseID != null)
                fq.setANDValue(new FilterValue(9, "=", caseID));

            ArrayList<TRSDto> dtos;
            try {
                dtos = new DtoSqlFetcher(c, f).all();
            } catch (Exception e) {
                throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(),
                        "TRSDatabaseAccess.getContactListForPatient", e);
            }
            c.stl().debug("received '" + dtos.size() + "' treatment relation contacts for patient");
            return dtos;
        }finally {
            if (needHandleTransaction)
                c.close();
            c.stl().stopActPart();
        }
    }

    /**
     * Searches the last contact of a provider for a patient and delegate this to another provider.
     *
     * This means, the contact is handed over to another provider.
     *
     * @param providerID String The providers ID creating the old contact
     * @param patientID String The patients ID
     * @param newProviderID String The providers ID the contact is delegated to
     * @param newContactType String The new contact type, null to keep the type of the old contact
     * @return TRSDto A new contact containing the data of the old contact (the date is only reset if configured for the contact type)
     * @throws SException
     * 	NOT_ACTIVE_TR_FOUND_FOR_PROVIDER_AND_PATIENT
     * 	NOT_DELEGATEABLE_CONTACT_TYPE
     */
    public TRSDto delegateLastContactOfProvider(String providerID, String patientID, String newProviderID, String newContactType)throws SException{
        c.stl().startPart(getClass(), "delegateLastContactOfProvider");
        boolean debugEnabled = c.stl().shouldLog().debug();
        try {
            if (SUtil.nullOrEmpty(newProviderID))
                throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierToDelegateIsNull, "TRSDatabaseAccess.delegateLastContactOfProvider");
            c.stl().info("search last valid contact of provider and patient for delegation to new provider");
            // errorIfNotFound is true, so lastContact is never null below.
            TRSDto lastContact = fetchLastContactWithState(providerID, patientID, STATE_ACTIVE, null, true, "delegator");

            // Delegatability (default true) and date reset (default false) are read from the type
            // of the delegator's contact, before any switch to newContactType.
            IntCode typeCode = contactType4(lastContact.getContactType().intValue());
            if (!typeCode.getAttrValBool("delegateable", true)) {
                c.stl().notice("The contact type :" + typeCode.stringValue() + " is not configured to be delegatable");
                throw new SException(SExceptionInfoDtoTrs.NOTDelegateableContactType, "TRSDatabaseAccess.delegateLastContactOfProvider");
            } else
            if (debugEnabled)
                c.stl().debug("the contact type :" + typeCode.stringValue()+", is delegateable");

            if (typeCode.getAttrValBool("resetDateOnDelegate", false)) {
                Date newDate = new Date();
                if (debugEnabled)
                    c.stl().debug("Reset contact date for delegated contact type :"+ typeCode.stringValue() + "from :"+lastContact.getDate()+", to :"+
                            newDate);
                lastContact.setDate(newDate);
            } else{
                if (debugEnabled)
                    c.stl().debug("Do NOT reset contact date for delegated contact type :"+ typeCode.stringValue() + ", use date :"+
                            lastContact.getDate());
            }
            if (newContactType != null) {
                IntCode newTypeCode = contactType4(newContactType);
                if (debugEnabled)
                    c.stl().debug("Switch contact type from " + typeCode.toStringAndIntValue() + " to " + newTypeCode.toStringAndIntValue());
                lastContact.setContactType(newTypeCode.intValue());
            }
            // The fetched DTO is reused as the new contact: it gets a fresh primary key, and the
            // delegator fields keep the old provider and primary key, which
            // invalidateDelegatedContacts follows later.
            String orgTrID = lastContact.getPk();
            try {
                lastContact.setPk(pkIDGen.generate());
            } catch (IDGeneratorException e) {
                throw new SException(SExceptionInfoDtoTrs.IDGenerationFailed, e.getMessage(), "TRSDatabaseAccess.delegateLastContactOfProvider", e);
            }
            lastContact.setDelegatorProvider(providerID);
            //set new provider into contact, providerID in contact is now destination of this contact
            lastContact.setProviderID(newProviderID);
            lastContact.setDelegatorPk(orgTrID);

            if (debugEnabled)
                c.stl().debug("set new TRS ID '" + lastContact.getPk() + "', old ID is the delegatorID '"+ lastContact.getDelegatorPk()+
                        "', newProvider '" + lastContact.getProviderID()+"', old delegator provider :"+ lastContact.getDelegatorProvider());

            c.stl().info("insert the new delegated contact :" + lastContact.getPk());
            // If the date was kept and the new type has verifyDate, the insert is rejected when
            // the new provider already has a newer active contact.
            insertNewContact(lastContact, "delegated");
            return lastContact;
        }finally {
            c.stl().stopActPart();
        }
    }

    /**
     * Invalidates a contact and, if requested, all contacts delegated from it.
     *
     * @param id String The contact ID to invalidate. (=contact identifier)
     * @param providerUpdating String The provider trying to invalidate the contact.<br>
     *                         Specify null if the provider should not be checked against
     * @param ignoreNotExistingContact boolean If true, it is not an error if no contact with the given id exists in the database.
     * @param invalidateDeligatedContact boolean If true, invalidate all delegated contacts of this contact
     * @param allowedTypesToInvalidate {@link CodeObject} A list with the contact states allowed to be invalidated.
     *         specify null if this should be NOT be checked.
     *         <ul>
     *             <li>If this is null, NO check if the contact is allowed to be invalidated.</li>
     *             <li>If the state of the contact is found in this, the contact is allowed to be invalidated.</li>
     *         </ul>
     * @throws SException
     * @throws InternalExternalException
     *          NO_CONTACT_FOUND_TO_UPDATE_WITH_ID
     *          UPDATING_PROVIDER_DOES_NOT_MATCH_STORED_PROVIDER
     *          NOT_ALLOWED_CONTACT_TYPE_TO_INVALIDATE
     */
    public void invalidateContact(String id, String providerUpdating,
                                  boolean ignoreNotExistingContact, boolean invalidateDeligatedContact,
                                  CodeObject allowedTypesToInvalidate)throws SException{
        boolean debugEnabled = c.stl().shouldLog().debug();
        if (debugEnabled)
            c.stl().debug("invalidateContact with ID '"+id+"' start to search contact in database");
        // An ID of only whitespace is rejected like an empty one.
        if (id == null || id.trim().length() == 0)
            throw new SException(SExceptionInfoDtoTrs.TRSIDIsNull, "TRSDatabaseAccess");

        Filter f = new Filter(c.dsService(), c.stl());
        f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_CONTACT_WITH_PK);
        FilterElement fe = f.createFetchResultAndRelation(handle);
        // Lookup by primary key; more than one match is treated as an error below.
        fe.createANDFilterGroup(new FilterValue(0, "=", id));

        ArrayList<TRSDto> contacts;
        try {
            contacts = new DtoSqlFetcher(c, f).all();
        }catch(Exception e){
            throw new SException(SExceptionInfoDtoTrs.ErrorWhileSearchingContacts, e.getMessage(),
                    "TRSDatabaseAccess.invalidateContact", e);
        }
        if (contacts.size() < 1){
            if (ignoreNotExistingContact) {
                c.stl().info("contact with ID '" + id + "' not found and ignoreNotExistingContact" +
                        " is TRUE");
                return;
            }
            throw new InternalExternalException(new SException(SExceptionInfoDtoTrs.NOContactFoundToUpdateWithID, id, "TRSDatabaseAccess.invalidateContact"),
                    SExceptionInfoWST.WST_InvalidRequest);
        }else if (contacts.size() > 1){
            throw new SException(SExceptionInfoDtoTrs.MultipleContactsFoundWithID, id + " while invalidateContact", "TRSDatabaseAccess.invalidateContact");
        }

        // A null providerUpdating skips the ownership check, so any provider can invalidate the
        // contact.
        TRSDto dto = contacts.get(0);

        //check provider of trsdto is the providerUpdating ID
        if (providerUpdating != null) {
            if (!dto.getProviderID().equals(providerUpdating))
                throw new InternalExternalException(new SException(SExceptionInfoDtoTrs.UpdatingProviderDoesNotMatchStoredProvider,
                        "providerUpdating:" + providerUpdating + ", storedProvider:" + dto.getProviderID(),
                        "TRSDatabaseAccess.invalidateContact"), SExceptionInfoWST.WST_InvalidRequest);
            else
                if (debugEnabled)
                    c.stl().debug("stored provider equals updating provider '"+dto.getProviderID()+"'");
        }else
            if (debugEnabled)
                c.stl().debug("checkProvider is false - do not check if stored provider equals updating "+
                        "provider - accept invalidate from foreign provider");

        //check if cancel of the found contact is allowed
        if (allowedTypesToInvalidate != null){
            // The check compares the contact's state, as the string value from state4, with the
            // items of allowedTypesToInvalidate.
            String state = state4(dto.getState().intValue()).stringValue();
            c.stl().debug("allowedTypesToInvalidate are NOT null - check if contact to invlidate has allowed state to invalidate - contact state is :"+state);
            try {
                if (!allowedTypesToInvalidate.ciExists(state)) {
                    throw new InternalExternalException(new SException(SExceptionInfoDtoTrs.NotAllowedContactTypeToInvalidate, "ContactState :"+state,
                            "TRSDatabaseAccess.invalidateContact"), SExceptionInfoWST.WST_InvalidRequest);
                }else
                if (debugEnabled)
                    c.stl().debug("the contact of state :"+state+", is allowed to be canceled");
            }catch (CodeSystemException e){
                throw new SException(SExceptionInfoDtoTrs.ProblemsAccessingSubsequentTypeHandlingCI,e.getMessage(),
                        "TRSDatabaseAccess.invalidateContact" );
            }
        }else
            if (debugEnabled)
                c.stl().debug("allowedTypesToInvalidate are null - all types of contacts are allowed to be invalidated");

        if (debugEnabled)
            c.stl().debug("found contact with ID '" + id + "' start to check if last inactive needs to be reactivated");
        // The reactivation check reads the contact's current state, so it must run before the
        // state is set to INVALIDATED; afterwards it would no longer see ACTIVE and would never
        // reactivate the previous INACTIVE contact.
        checkReactivationOfLastInactive(dto);

        c.stl().info("update the state of the contact to STATE_INVALIDATED for contact '"+dto.getPk()+"'");
        dto.setState(STATE_INVALIDATED.intValue());
        update(dto);

        if (invalidateDeligatedContact){
            c.stl().debug("invalidate deligated contacts with ID '" + id + "'");
            // dto.getPk() equals id here, so delegated contacts are found by the invalidated
            // contact's key.
            invalidateDelegatedContacts(dto.getPk());
        }
        else
            if (debugEnabled)
                c.stl().debug("invalidateDelegatedContacts is false - do not invalidate hierarchically the delegated contacts");

    }

    private void checkReactivationOfLastInactive(TRSDto contactToInvalidate) throws SException {
        // Only invalidating an ACTIVE contact can trigger reactivation, and only under
        // SET_TO_INACTIVE; the newest INACTIVE contact of the same provider and patient then
        // becomes ACTIVE again.
        if (contactToInvalidate.getStateIntValue() == STATE_ACTIVE.intValue()) /* => ACTIVE CONTACT WILL BE INVALIDATED */{
            c.stl().debug("Contact to invaldiate has STATE_ACTIVE - check if this contact is the actual active contact");
            if (lastActiveContactHandling == LastActiveContactHandling.SET_TO_INACTIVE){
                c.stl().debug("Contact to invaldiate is the actual active contact - try to reactivate last STATE_INACTIVE contact");
                //=> REACTIVATE LAST INACTIVE CONTACT! -if it exists
                TRSDto lastInactiveContact = fetchLastContactWithState(contactToInvalidate.getProviderID(),
                        contactToInvalidate.getPatientID(),
                        STATE_INACTIVE,
                        null,
                        false,
                        "reactivateLastInactive");
                if (lastInactiveContact != null) {
                    c.stl().info("reactivate STATE_INACTIVE contact :" + lastInactiveContact.getPk());
                    //if there is a last inactive contact - reactivate this contact
                    lastInactiveContact.setState(STATE_ACTIVE.intValue());
                    update(lastInactiveContact);
                }else{
                    c.stl().debug("NO last STATE_INACTIVE contact found - nothing to reactivate");
                }
            }
        } else {
            c.stl().debug("Contact to invaldiate is not in STATE_ACTIVE - no need to reactivate last STATE_INACTIVE contact");
        }
    }

    /**
     * Returns the last contact of provider and patient with the specified state
     * @param providerID String provider of patient
     * @param patientID String ID of patient
     * @param state IntStringKey the state the contact must have, null for no check
     * @param fwState IntStringKey the fwState the contact must have, null for no check
     * @param errorIfNotFound boolean if true an exception is thrown if no contact is found, else null is returned
     * @param ident String string to identify the query at DTO level with stl.startPart
     * @return last contact of provider and patient
     * @throws SException
     */
    public TRSDto fetchLastContactWithState(String providerID, String patientID, IntStringKey state, IntStringKey fwState, boolean errorIfNotFound,
                                            String ident) throws SException{
        if (c.stl().shouldLog().info())
            c.stl().info("query for last valid TR of provider :" + providerID + ", and patient :"+patientID+", ident :"+ident);
        // Arguments are checked before startPart, so these throws leave no log part open.
        if (SUtil.nullOrEmpty(providerID))
            throw new SException(SExceptionInfoDtoTrs.ProviderIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");
        if (SUtil.nullOrEmpty(patientID))
            throw new SException(SExceptionInfoDtoTrs.PatientIdentifierIsNull, "TRSDatabaseAccess.fetchLastContactWithState");

        c.stl().startPart(getClass(),"fetchLastContactWithState."+ident);
        boolean needHandleTransaction = false;
        try {
            Filter f = new Filter(c.dsService(), c.stl());
            f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_LAST_CONTACT_FOR_STATE);
            FilterElement fe = f.createFetchResultAndRelation(handle);
            FilterGroup fq = fe.createANDFilterGroup(new FilterValue(1, "=", providerID));
            fq.setANDValue(new FilterValue(2, "=", patientID));
            if (state != null)
                fq.setANDValue(new FilterValue(6, "=", state.intValue()));
            if (fwState != null)
                fq.setANDValue(new FilterValue(12, "=", fwState.intValue()));

            if (!c.connectionOpen()){
                needHandleTransaction = true;
                c.open();
            }
            ArrayList<TRSDto> dtos;
            try {
                dtos = new DtoSqlFetcher(c,f).all();
            }catch (Exception e){
                // SExceptions from the fetcher pass unchanged; others become
                // ErrorSearchingTreatmentRelation.
                if (e instanceof SException)
                    throw ((SException)e);
                throw new SException(SExceptionInfoDtoTrs.ErrorSearchingTreatmentRelation, e.getMessage(), "TRSDatabaseAccess.fetchLastContactWithState", e);
            }

            c.stl().info("found '"+dtos.size()+"' treatment relation contacts for provider and patient with state "+(state !=  null ? state.stringValue() :
                    (fwState != null ? fwState.stringValue() : null)));
            // No match yields null or, if errorIfNotFound, an exception.
            if (dtos.size() == 0) {
                if (errorIfNotFound)
                    throw new SException(SExceptionInfoDtoTrs.NOTreatmentRelationFoundForProviderAndPatient,
                            "providerID :"+providerID+", patientID :"+patientID, "TRSDatabaseAccess.getLastValidTR");
                else
                    return null;
            }

            TRSDto dto = null;
            // if only 1 value continue with this
            if(dtos.size() == 1){
                dto = dtos.get(0);
            }
            else{
                // sort the contacts and take the first one
                Collections.sort(dtos, new DtoSorter(3, true));
                dto = dtos.get(0);
            }


            if (c.stl().shouldLog().trace()) {
                c.stl().trace("Last TR of provider and patient with state '"+(state !=  null ? state.stringValue() :
                        (fwState != null ? fwState.stringValue() : null)) + "' is:");
                c.stl().trace(new STLContentDto(dto, "ActActive contact DTO"));
            }
            // The found key is registered as a log index ID.
            c.stl().addIndexIDs(dto.getPk());
            return dto;
        }finally{
            if (needHandleTransaction)
                c.close();
            c.stl().stopActPart();
        }
    }

    private void invalidateDelegatedContacts(String id)throws SException{
        Filter f = new Filter(c.dsService(), c.stl());
        f.sqlIdent(DTOSQLQueryIdent.SQL_KBS_GET_DELEGATED_CONTACTS_WITH_PK);
        FilterElement fe = f.createFetchResultAndRelation(handle);
        // Finds contacts whose delegator primary key (field 8) is id.
        fe.createANDFilterGroup(new FilterValue(8, "=",id));
        ArrayList<TRSDto> delegatedContacts;
        try {
            delegatedContacts = new DtoSqlFetcher(c, f).all();
        }catch(Exception e){
            throw new SException(SExceptionInfoDtoTrs.ErrorWhileSearchingDelegatedContacts,e.getMessage(),
                    "TRSDatabaseAccess.invalidateDelegatedContacts", e);
        }
        c.stl().debug("Found '" + delegatedContacts.size() + "' deligated contacts " +
                " with ID '" + id + "' to invalidate");
        // Depth-first: each delegated contact is invalidated, then its own delegated contacts.
        // There is no state filter, so contacts already invalidated are updated again.
        for (TRSDto dto : delegatedContacts){
            // Same order as in invalidateContact: check for reactivation while the contact still
            // has its old state, then invalidate.
            checkReactivationOfLastInactive(dto);
            dto.setState(STATE_INVALIDATED.intValue());
            int updated = update(dto);
            // Each update must hit exactly one row.
            if (updated < 1)
                throw new SException(SExceptionInfoDtoTrs.NOContactFoundToUpdateWithID, dto.getPk(),
                        "TRSDatabaseAccess.invalidateDelegatedContacts");
            if (updated > 1)
                throw new SException(SExceptionInfoDtoTrs.DBUpdateDidModifyMultipleRows,"while invalidateContact",
                        "TRSDatabaseAccess.invalidateContact");
            invalidateDelegatedContacts(dto.getPk());
        }
    }

    public DtoConnect getConnection()  {
        return c;
    }

    public DtoConnect connection()  {
        return c;
    }

    /**
     * Rejects a null DTO or a null primary key and registers the key as a log index ID.
     */
    private void checkDtoAndPk(TRSDto dto) throws SException {
        if (dto == null)
            throw new SException(SExceptionInfoDtoTrs.DTO_IS_NULL,"TRSDatabaseAccess");
        if (dto.getPk() == null)
            throw new SException(SExceptionInfoDtoTrs.PrimaryKeyIsNull, "for TRSDto in TRSDatabaseAccess");
        c.getConnect().getStl().addIndexIDs(dto.getPk());
    }


}
