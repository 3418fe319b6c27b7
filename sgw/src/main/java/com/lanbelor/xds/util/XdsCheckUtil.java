package com.lanbelor.xds.util;

import com.lanbelor.codesystem.access.CodeObject;
import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoXDS;
import com.lanbelor.translog.log.msg.STL;
import com.lanbelor.xds.parser.XdsQueryRq;
import com.lanbelor.xds.parser.XdsQueryRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqParser;
import com.lanbelor.xds.parser.XdsSubmitRqQueryRspParser;
import com.lanbelor.xds.parser.obj.XdsDoc;
import com.lanbelor.xds.parser.obj.XdsFolder;
import com.lanbelor.xds.parser.obj.XdsObjBase;
import com.lanbelor.xds.parser.obj.XdsSubSet;
import com.lanbelor.xds.parser.obj.values.XdsValueString;
import com.lanbelor.xds.parser.tags.XdsTagString;
import com.lanbelor.xds.transaction.XdsTransactionInstance;

/**
 * Checks of XDS messages used by the XDS handlers.
 */
public class XdsCheckUtil {

	/**
	 * checks the home community id (attribute home) of every document, submission set, folder and association:
	 * all the same (checkSame), equal to forceHcId (if not null); an object without home is accepted if allowNull
	 *
	 * @throws SException WrongHcIDReceived
	 */
	public static void checkHome(XdsSubmitRqQueryRspParser parser, XdsTransactionInstance trans, boolean checkSame, String hcIDLog, String forceHcId,
			boolean allowNull) throws SException {
		String first = null;
		for (Iterable<? extends XdsObjBase> objects : new Iterable[] { parser.getDocs(), parser.getSubSets(), parser.getFodlers(), parser.getAssocs() }) {
			for (XdsObjBase obj : objects) {
				XdsValueString v = XdsObjBase.T_Home.read(obj, false);
				String home = v == null ? null : v.value();
				if (home == null) {
					if (!allowNull) {
						throw new SException(SExceptionInfoXDS.WrongHcIDReceived, "no home community id for " + obj.getId() + ", should be :" + hcIDLog, trans.location());
					}
					continue;
				}
				if (forceHcId != null && !forceHcId.equals(home)) {
					throw new SException(SExceptionInfoXDS.WrongHcIDReceived, "is :" + home + " of " + obj.getId() + ", should be :" + hcIDLog, trans.location());
				}
				if (checkSame && first != null && !first.equals(home)) {
					throw new SException(SExceptionInfoXDS.WrongHcIDReceived, "different home community ids :" + first + " / " + home + " of " + obj.getId(), trans.location());
				}
				if (first == null) first = home;
			}
		}
	}

	/**
	 * checks that all documents, submission sets and folders have the same patient id
	 *
	 * @throws SException IHE_XDSPatientIdDoesNotMatch
	 */
	public static void checkSamePatID(XdsSubmitRqQueryRspParser parser, XdsTransactionInstance trans) throws SException {
		String first = null;
		first = checkSamePatID(parser.getDocs(), XdsDoc.T_PatId, first, trans);
		first = checkSamePatID(parser.getSubSets(), XdsSubSet.T_PatId, first, trans);
		checkSamePatID(parser.getFodlers(), XdsFolder.T_PatId, first, trans);
	}

	private static String checkSamePatID(Iterable<? extends XdsObjBase> objects, XdsTagString tag, String first, XdsTransactionInstance trans) throws SException {
		for (XdsObjBase obj : objects) {
			XdsValueString v = tag.read(obj, false);
			if (v == null) continue;
			if (first == null) {
				first = v.value();
			} else if (!first.equals(v.value())) {
				throw new SException(SExceptionInfoXDS.IHE_XDSPatientIdDoesNotMatch, first + " / " + v.value() + " of " + obj.getId(), trans.location());
			}
		}
		return first;
	}

	/**<pre>
	 * checks the stored query id, the returnType and returnComposedObjects of the request against the configured
	 * lists: a value is supported if a child of the list has it as key or value (a null list supports all).
	 * </pre>
	 * @throws SException IHE_XDSUnknownStoredQuery
	 */
	public static void checkQuerySupported(XdsQueryRqParser parser, CodeObject storedQueries, CodeObject returnTypes, CodeObject returnComposedObjects, STL stl)
			throws SException {
		XdsQueryRq rq = parser.getQueryRq();
		check(storedQueries, rq.getStoredQueryId(), "stored query " + rq.getStoredQueryName(), stl);
		check(returnTypes, rq.returnType(), "returnType", stl);
		// ebRS: returnComposedObjects defaults to false
		check(returnComposedObjects, rq.returnComposedObjects() == null ? "false" : rq.returnComposedObjects(), "returnComposedObjects", stl);
	}

	private static void check(CodeObject list, String value, String what, STL stl) throws SException {
		if (list == null) return;
		if (value != null && list.getChilds() != null) {
			for (CodeObject c : list.getChilds()) {
				if (value.equals(c.getKey()) || value.equals(c.getValue())) {
					stl.debug(what + " '" + value + "' is supported");
					return;
				}
			}
		}
		throw new SException(SExceptionInfoXDS.IHE_XDSUnknownStoredQuery, what + " '" + value + "' is not supported", list.buildCfgHierarchyInfo());
	}

	/**
	 * checks that all documents of the submit request carry the same repositoryUniqueId (or none)
	 *
	 * @throws SException IHE_XDSRepositoryMetadataError
	 */
	public static void checkSameRepositoryUid(XdsSubmitRqParser parser, XdsTransactionInstance trans) throws SException {
		parser.checkSameRepositoryUid();
	}
}
