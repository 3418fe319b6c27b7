package com.melvitro.dto.susi;

import com.lanbelor.codesystem.exception.CodeSystemException;
import com.lanbelor.susi.core.service.SusiBaseServiceImpl;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**<pre>
 * a JDBC datasource of the configuration, found by its key (e.g. DtoDatasource, DtoDatasourceFQ,
 * DtoDatasourceCache) through resolveHierarchical.
 * attributes: url (JDBC URL, mandatory), user, password
 * Each {@link com.melvitro.dto.db.DtoConnect} gets a connection of its own.
 * </pre>
 */
public class DtoDSService extends SusiBaseServiceImpl {

	private static final long serialVersionUID = 1L;

	@Override
	public void afterInitCS() throws CodeSystemException {
		super.afterInitCS();
		getAttrValNotNull("url");
	}

	/** @return a new connection to the url of this datasource */
	public Connection connection() throws SQLException {
		return DriverManager.getConnection(getAttrVal("url"), getAttrVal("user"), getAttrVal("password"));
	}
}
