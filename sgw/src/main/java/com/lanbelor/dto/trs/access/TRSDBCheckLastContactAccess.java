package com.lanbelor.dto.trs.access;

import com.lanbelor.dto.trs.TRSDto;
import com.lanbelor.exception.SException;
import com.melvitro.dto.db.DtoConnect;

/**
 * Hilfsklasse zum überprüfen der letzten Kontakte für einen Provider bzw. Patienten.
 */
public class TRSDBCheckLastContactAccess {

    /**
     * Every lookup goes through this one access object. This class adds no logic of its own.
     */
    private TRSDBAccess dbA;

    /**
     * Hilfsklasse zum überprüfen der letzten Kontakte für einen Provider bzw. Patienten.
     * @param c Verbindungsparameter
     */
    public TRSDBCheckLastContactAccess(DtoConnect c) {
        // Created once per instance, so all lookups of an instance use the database given by these
        // connection parameters.
        dbA = new TRSDBAccess( c );
    }

    /**
     * Liefert den letzten gültigen Kontakt für den Provider mit der ProviderID und
     * für den Patienten mit der ID. Gesucht wird dabei in der TRS DB.
     *
     * @param providerID ID des Providers
     * @param patientID ID des gerade bearbeitenden Patienten.
     * @return der letzte gültige Kontakt.
     * @throws SException
     */
    public TRSDto getLastValidContact( final String providerID, final String patientID ) throws SException {

        // Passed on unchanged. What happens when no contact exists is decided by TRSDBAccess.
        return dbA.getLastValidContact( providerID, patientID );
    }

    /**
     * Liefert den letzten gültigen Kontakt für den Provider mit der ProviderID und
     * für den Patienten mit der ID. Gesucht wird dabei in der TRS DB.
     *
     * @param providerID ID des Providers
     * @param patientID ID des gerade bearbeitenden Patienten.
     * @param errorIfNotFound Fehler melden, wenn kein Kontakt gefunden wird.
     * @return der letzte gültige Kontakt.
     * @throws SException
     */
    public TRSDto getLastValidContact( final String providerID, final String patientID, boolean errorIfNotFound )
        throws SException {

        // errorIfNotFound is passed through as is and only selects the not-found behaviour there.
        return dbA.getLastValidContact( providerID, patientID, errorIfNotFound );
    }
}
