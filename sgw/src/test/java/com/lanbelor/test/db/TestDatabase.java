package com.lanbelor.test.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The PostgreSQL database of the tests (.ci/pg-start): JDBC URL from the system property sgw.db.url or the
 * environment variable SGW_DB_URL, default jdbc:postgresql://localhost:55432/sgw, user/password sgw/sgw.
 */
public class TestDatabase {

	public static String url() {
		String url = System.getProperty("sgw.db.url", System.getenv("SGW_DB_URL"));
		return url != null ? url : "jdbc:postgresql://localhost:55432/sgw";
	}

	/** the element of a DtoDSService with this key on the test database */
	public static String dtoDSService(String key) {
		return "<DtoDSService key=\"" + key + "\" url=\"" + url() + "\" user=\"sgw\" password=\"sgw\"/>";
	}

	public static Connection connection() throws SQLException {
		return DriverManager.getConnection(url(), "sgw", "sgw");
	}
}
