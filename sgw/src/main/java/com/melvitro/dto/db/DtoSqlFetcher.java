/*
 * Builds a SELECT of every column of the filter's table, in field order, plus the filter's WHERE
 * clause. It runs the query on the DtoConnect's current connection, so that connection must
 * already be open. Each row is copied into a new DTO from the handle, and dates are converted by
 * DtoConnect.fromDb.
 */
package com.melvitro.dto.db;

import com.lanbelor.exception.SException;
import com.melvitro.cldto.base.DtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.filter.Filter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/** Runs the SELECT of a {@link Filter} on an open {@link DtoConnect} and returns the rows as DTOs. */
public class DtoSqlFetcher {

	private final DtoConnect c;
	private final Filter filter;

	public DtoSqlFetcher(DtoConnect c, Filter filter) {
		this.c = c;
		this.filter = filter;
	}

	@SuppressWarnings("unchecked")
	public <T extends DtoBase> ArrayList<T> all() throws SException, SQLException {
		DtoHandle<?> handle = filter.handle();
		DtoInfo info = handle.dtoInfo();
		List<Object> params = new ArrayList<Object>();
		// The column order here sets the meaning of result column i+1 in the loop below.
		String sql = "SELECT " + info.columnList() + " FROM " + info.table() + filter.where(params);
		c.stl().trace(filter.sqlIdent() + " :" + sql);
		ArrayList<T> list = new ArrayList<T>();
		try (PreparedStatement ps = c.connection().prepareStatement(sql)) {
			DtoConnect.setParams(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					// The cast is not checked. The caller's T must match the type the filter's
					// handle creates, or a ClassCastException comes later at the caller.
					T dto = (T) handle.newDto();
					for (int i = 0; i < info.fieldCount(); i++)
						dto.setDtoValueFast(i, DtoConnect.fromDb(rs.getObject(i + 1)));
					list.add(dto);
				}
			}
		}
		return list;
	}
}
