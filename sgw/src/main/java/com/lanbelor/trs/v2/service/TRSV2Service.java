/*
 * Holds the configuration that TRS contact handling needs. afterInitCS resolves it once from the
 * code system hierarchy into fields, and the accessors only hand back those cached values. The
 * fields are therefore null until afterInitCS has run, and because they are transient they are not
 * serialized, so a deserialized copy also holds null until afterInitCS runs there. The PIX and PDQ
 * clients may stay unresolved, and their NN accessors turn that into an SException when a caller
 * asks for them.
 */
package com.lanbelor.trs.v2.service;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.codesystem.model.COBIteratorFilterClass;
import com.lanbelor.dto.trs.access.TRSDBAccess;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoHl7V3Client;
import com.lanbelor.susi.hl7.client.PdqV3ClientResource;
import com.lanbelor.susi.hl7.client.PixV3ClientResource;
import com.lanbelor.susi.hl7.v2.srv.service.V2Service;
import com.lanbelor.valueset.model.interfaces.SchemeSet;
import com.melvitro.dto.susi.DtoDSService;

/**<pre>
 * a V2Service for TRS contacts (child of a V2Server); its TRSV2Transactions run the contact handlers.
 * resolved hierarchically:
 *  trsContactTypes, trsIdentityMethods   SchemeSets of IntCodes (the contact types / identification methods)
 *  DtoDatasourceTRS, else DtoDatasource  the datasource of the contacts
 *  the PixV3ClientResource / PdqV3ClientResource (by class)
 * attribute lastActiveContactHandling: SET_TO_INACTIVE (default), DELETE_LAST_CONTACT, MULTIPLE_ACTIVE_CONTACTS
 * </pre>
 */
public class TRSV2Service extends V2Service {

	private static final long serialVersionUID = 1L;

	private transient SchemeSet trsContactTypes;
	private transient SchemeSet trsIdentityMethods;
	private transient DtoDSService dtoDSService;
	private transient TRSDBAccess.LastActiveContactHandling lastActiveContactHandling;
	private transient PixV3ClientResource pixClientResource;
	private transient PdqV3ClientResource pdqClientResource;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		trsContactTypes = filter().resolveHierarchicalNN("trsContactTypes");
		trsIdentityMethods = filter().resolveHierarchicalNN("trsIdentityMethods");
		dtoDSService = filter().resolveHierarchicalNN(new String[] { "DtoDatasourceTRS", "DtoDatasource" });
		// The attribute text must match an enum constant name exactly, because Enum.valueOf throws
		// IllegalArgumentException otherwise; when the attribute is absent, the name
		// SET_TO_INACTIVE is parsed.
		lastActiveContactHandling = TRSDBAccess.LastActiveContactHandling.valueOf(
				getAttrVal("lastActiveContactHandling", TRSDBAccess.LastActiveContactHandling.SET_TO_INACTIVE.name()));
		// These two use the plain resolveHierarchical and store whatever it returns; the null
		// check happens later in pixClientResourceNN and pdqClientResourceNN.
		pixClientResource = (PixV3ClientResource) filter().resolveHierarchical(new COBIteratorFilterClass(PixV3ClientResource.class));
		pdqClientResource = (PdqV3ClientResource) filter().resolveHierarchical(new COBIteratorFilterClass(PdqV3ClientResource.class));
	}

	public SchemeSet trsContactTypes() {
		return trsContactTypes;
	}

	public SchemeSet trsIdentityMethods() {
		return trsIdentityMethods;
	}

	public DtoDSService dtoDSService() {
		return dtoDSService;
	}

	public TRSDBAccess.LastActiveContactHandling lastActiveContactHandling() {
		return lastActiveContactHandling;
	}

	public PixV3ClientResource pixClientResourceNN() throws SException {
		if (pixClientResource == null)
			throw new SException(SExceptionInfoHl7V3Client.NOPixV3ClientConfigured, buildCfgHierarchyInfo());
		return pixClientResource;
	}

	public PdqV3ClientResource pdqClientResourceNN() throws SException {
		if (pdqClientResource == null)
			throw new SException(SExceptionInfoHl7V3Client.NOPdqV3ClientConfigured, buildCfgHierarchyInfo());
		return pdqClientResource;
	}
}
