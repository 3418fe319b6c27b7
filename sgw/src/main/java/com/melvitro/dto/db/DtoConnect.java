/*
 * Wraps at most one JDBC connection of a DtoDSService, plus a flag that says whether it runs as a
 * manual transaction. Callers open it, run inserts, updates, deletes or counts, then commit and
 * close. Insert, update and delete build their SQL from the handle's DtoInfo and send every DTO
 * through one batched PreparedStatement. Dates are turned into Timestamps on the way in, and back
 * into Dates on the way out. Every statement method uses the connection as it stands, so open must
 * come first.
 */
package com.melvitro.dto.db;

import com.lanbelor.exception.SException;
import com.lanbelor.exception.info.SExceptionInfoDTO;
import com.lanbelor.translog.log.msg.STL;
import com.melvitro.cldto.base.DtoBase;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.dto.filter.Filter;
import com.melvitro.dto.susi.DtoDSService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * One JDBC connection of a datasource: opened with {@link #open()} (auto commit) or
 * {@link #openTransaction()}, closed with {@link #close()} (an open transaction is rolled back) or
 * {@link #closeAndCommit()}. Writes DTOs by primary key; all values are statement parameters.
 */
public class DtoConnect {

	/**
	 * deleteAll compares this value with the password argument by exact equality.
	 */
	private static final String DELETE_ALL_PASSWORD = "OnlyDeleteWithSuperTypenPassWD";

	private final DtoDSService ds;
	private final STL stl;
	/**
	 * A null value means closed. close resets both fields, so the next open starts fresh.
	 */
	private Connection con;
	private boolean transaction;

	public DtoConnect(DtoDSService ds, STL stl) {
		this.ds = ds;
		this.stl = stl;
	}

	public void open() throws SException {
		open(false);
	}

	public void openTransaction() throws SException {
		open(true);
	}

	private void open(boolean tx) throws SException {
		// A second open is a no-op and keeps the mode of the first. openTransaction on a
		// connection opened with open stays in auto commit.
		if (con != null)
			return;
		try {
			con = ds.connection();
			// Turning auto commit off lets commit, rollback and close decide whether the work is
			// kept.
			con.setAutoCommit(!tx);
			transaction = tx;
			stl.trace("DB connection opened" + (tx ? " with transaction" : "") + " :" + ds.buildCfgHierarchyInfo());
		} catch (SQLException e) {
			// If setAutoCommit fails, con is already set, and close releases it. If getting the
			// connection fails, con is still null and close returns at once.
			close();
			throw new SException(SExceptionInfoDTO.UnableToOpenConnection, e.getMessage(), ds.buildCfgHierarchyInfo(), e);
		}
	}

	public boolean connectionOpen() {
		return con != null;
	}

	public Connection connection() {
		return con;
	}

	public void commit() throws SException {
		// In auto commit mode each statement is already committed, so nothing is done here.
		if (con == null || !transaction)
			return;
		try {
			con.commit();
		} catch (SQLException e) {
			throw new SException(SExceptionInfoDTO.UnableToCommit, e.getMessage(), ds.buildCfgHierarchyInfo(), e);
		}
	}

	public void rollback() throws SException {
		if (con == null || !transaction)
			return;
		try {
			con.rollback();
		} catch (SQLException e) {
			throw new SException(SExceptionInfoDTO.UnableToRollback, e.getMessage(), ds.buildCfgHierarchyInfo(), e);
		}
	}

	/** closes the connection; a transaction not committed is rolled back */
	public void close() {
		if (con == null)
			return;
		try {
			// Work of a transaction not yet committed is dropped here. Close failures are only
			// logged, so close never throws.
			if (transaction)
				con.rollback();
		} catch (SQLException e) {
			stl.warn("rollback on close failed :" + e.getMessage());
		}
		try {
			con.close();
		} catch (SQLException e) {
			stl.warn("closing the DB connection failed :" + e.getMessage());
		}
		// This reset happens even when closing failed, so connectionOpen turns false.
		con = null;
		transaction = false;
	}

	/**
	 * The finally block closes even when commit throws. close then rolls back the uncommitted
	 * work.
	 */
	public void closeAndCommit() throws SException {
		try {
			commit();
		} finally {
			close();
		}
	}

	public DtoDSService dsService() {
		return ds;
	}

	public STL stl() {
		return stl;
	}

	public STL getStl() {
		return stl;
	}

	public DtoConnect getConnect() {
		return this;
	}

	public int insert(DtoBase dto, DtoHandle<?> handle) throws SException, SQLException {
		return inserts(Collections.singletonList(dto), handle);
	}

	public int inserts(List<? extends DtoBase> dtos, DtoHandle<?> handle) throws SException, SQLException {
		DtoInfo info = handle.dtoInfo();
		// For ForwardDto's six fields this gives "?, ?, ?, ?, ?, ?". columnList follows field
		// order, so parameter i+1 is field i.
		String qm = String.join(", ", Collections.nCopies(info.fieldCount(), "?"));
		return batch("INSERT INTO " + info.table() + " (" + info.columnList() + ") VALUES (" + qm + ")", dtos, 0);
	}

	public int updateWithPk(DtoBase dto, DtoHandle<?> handle) throws SException, SQLException {
		return updateWithPks(Collections.singletonList(dto), handle);
	}

	public int updateWithPks(List<? extends DtoBase> dtos, DtoHandle<?> handle) throws SException, SQLException {
		DtoInfo info = handle.dtoInfo();
		StringBuilder set = new StringBuilder();
		// Field 0 is left out of SET and becomes the last parameter in WHERE. For ForwardDto: SET
		// transaction_id = ?, …, created = ? WHERE fq_id = ?, with fields 1–5 and then the primary
		// key.
		for (int i = 1; i < info.fieldCount(); i++)
			set.append(i > 1 ? ", " : "").append(info.column(i)).append(" = ?");
		return batch("UPDATE " + info.table() + " SET " + set + " WHERE " + info.column(0) + " = ?", dtos, 1);
	}

	public int deleteWithPk(DtoBase dto, DtoHandle<?> handle) throws SException, SQLException {
		return deleteWithPks(Collections.singletonList(dto), handle);
	}

	public int deleteWithPks(List<? extends DtoBase> dtos, DtoHandle<?> handle) throws SException, SQLException {
		DtoInfo info = handle.dtoInfo();
		// The value -1 makes batch bind only the primary key.
		return batch("DELETE FROM " + info.table() + " WHERE " + info.column(0) + " = ?", dtos, -1);
	}

	/** deletes every row of the table; the password guards against a call by mistake */
	public int deleteAll(DtoHandle<?> handle, String password) throws SException, SQLException {
		// The check runs before any SQL is built.
		if (!DELETE_ALL_PASSWORD.equals(password))
			throw new SException(SExceptionInfoDTO.DeleteAllNotAllowed, handle.dtoInfo().table(), ds.buildCfgHierarchyInfo());
		String sql = "DELETE FROM " + handle.dtoInfo().table();
		stl.debug(sql);
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			return ps.executeUpdate();
		}
	}

	public int count(Filter filter, DtoHandle<?> handle) throws SException, SQLException {
		List<Object> params = new ArrayList<Object>();
		// where adds its values to params in the same order as its ? marks.
		String sql = "SELECT count(*) FROM " + handle.dtoInfo().table() + filter.where(params);
		stl.trace(sql);
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			setParams(ps, params);
			try (ResultSet rs = ps.executeQuery()) {
				// count(*) with no GROUP BY returns exactly one row, so the result of next is not
				// checked.
				rs.next();
				return rs.getInt(1);
			}
		}
	}

	/**
	 * runs sql once per DTO; parameters: the fields from 'from' on, then (from 1: update) the pk,
	 * or (from -1: delete) only the pk
	 * @return the rows modified in all
	 */
	private int batch(String sql, List<? extends DtoBase> dtos, int from) throws SQLException {
		stl.trace(sql + " (" + dtos.size() + " rows)");
		try (PreparedStatement ps = con.prepareStatement(sql)) {
			for (DtoBase dto : dtos) {
				List<Object> params = new ArrayList<Object>();
				// from 0 binds every field (insert). From 1 skips the primary key (update). For a
				// negative from, the from >= 0 test stops the loop before any field.
				for (int i = Math.max(from, 0); from >= 0 && i < dto.dtoInfo().fieldCount(); i++)
					params.add(dto.getDtoValue(i));
				// Update and delete append the primary key last; insert already bound it as field
				// 0.
				if (from != 0)
					params.add(dto.getPk());
				setParams(ps, params);
				ps.addBatch();
			}
			int n = 0;
			// JDBC may report a statement as SUCCESS_NO_INFO or EXECUTE_FAILED, both negative.
			// These add zero to the total.
			for (int r : ps.executeBatch())
				n += Math.max(r, 0);
			return n;
		}
	}

	static void setParams(PreparedStatement ps, List<Object> params) throws SQLException {
		for (int i = 0; i < params.size(); i++) {
			Object v = params.get(i);
			// A plain java.util.Date is sent as a Timestamp so its time of day is kept. A value
			// that is already a Timestamp is passed as it is.
			if (v instanceof Date && !(v instanceof Timestamp))
				v = new Timestamp(((Date) v).getTime());
			ps.setObject(i + 1, v);
		}
	}

	static Object fromDb(Object v) {
		// This is the reverse of setParams. Fetched Timestamps become plain Dates, the same type
		// that setters such as setCreated store.
		return v instanceof Timestamp ? new Date(((Timestamp) v).getTime()) : v;
	}
}
