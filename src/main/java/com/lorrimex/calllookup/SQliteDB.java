/*
 * Static access to one SQLite file named by Utility.dbName, through a single JDBC connection and
 * one shared Statement. Query methods call connect whenever lookupOpen is false, then run SQL
 * built by concatenation, with escape doubling single quotes in values. The string constants hold
 * the DDL for the AM, EN, HD, GEO and TENTEN tables and their indexes. Lookup joins EN, AM and HD
 * on USI for an active license, then adds county and position from GEO by zip prefix and ten-ten
 * data from TENTEN by call. WildCardQuery returns the matching call signs sorted.
 */
package com.lorrimex.calllookup;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQliteDB  {
	private static String urlLookup;
	/**
	 * Becomes true once getConnection succeeds and returns to false in close; every query method
	 * reconnects while it is false.
	 */
	private static boolean lookupOpen = false;
	private static Connection lookup;
	/**
	 * Shared by every query: under JDBC a new execution on a Statement closes its previous
	 * ResultSet, so a caller must finish reading one result before issuing the next query.
	 */
	private static Statement lookupStatement;
	/**
	 * IF EXISTS lets these run against a file where the table was never created.
	 */
	public static String DROP_TABLE_AM = "DROP TABLE IF EXISTS `AM`";
	public static String DROP_TABLE_EN = "DROP TABLE IF EXISTS `EN`";
	public static String DROP_TABLE_HD = "DROP TABLE IF EXISTS `HD`";
	public static String DROP_TABLE_GEO = "DROP TABLE IF EXISTS `GEO`";
	public static String DROP_TABLE_TEN = "DROP TABLE IF EXISTS `TENTEN`";
	
//	Create Tables
	public static String CREATE_TABLE_AM = "CREATE TABLE `AM` "
			+ "(`USI` int primary key,`Operator Class` CHAR(1),`Previous Call` VARCHAR_IGNORECASE(10))";
	/**
	 * USI is the key that Lookup uses to join an EN row to its AM and HD rows.
	 */
	public static String CREATE_TABLE_EN = "CREATE TABLE `EN` "
			+ "(`USI` int primary key,`Call Sign` VARCHAR_IGNORECASE(12),`License ID` VARCHAR_IGNORECASE(9),`Entity Name` VARCHAR_IGNORECASE(200),"
			+ "`First Name` VARCHAR_IGNORECASE(40),`MI` VARCHAR_IGNORECASE(5),`Last Name` VARCHAR_IGNORECASE(40),"
			+ "`Address` VARCHAR_IGNORECASE(60),`City` VARCHAR_IGNORECASE(20),`State` VARCHAR_IGNORECASE(15),"
			+ "`Zip Code` VARCHAR_IGNORECASE(9),`PO Box` VARCHAR_IGNORECASE(20))";
	public static String CREATE_TABLE_HD = "CREATE TABLE `HD` (`USI` int primary key,`Status` CHAR(1),`Grant Date` VARCHAR(10),`Expire Date` VARCHAR(10),"
			+ "`Cancel Date` VARCHAR(10),`Effective Date` VARCHAR(10),`Action Date` VARCHAR(10))";
	/**
	 * zipcode holds five characters and is matched against the first five characters of an EN Zip
	 * Code.
	 */
	public static String CREATE_TABLE_GEO = "CREATE TABLE `GEO` "
			+ "(`zipcode` char(5),`latitude` float NOT NULL,`longitude` float NOT NULL,`city` VARCHAR_IGNORECASE(25),`state` char(2),`county` VARCHAR_IGNORECASE(30))";
	/**
	 * Rows are matched on call by Lookup and by QRZxml; tenx and vp are read back as strings.
	 */
	public static String CREATE_TABLE_TEN = "CREATE TABLE `TENTEN` (`tenx` int primary key,`call` VARCHAR_IGNORECASE(6),`vp` int unsigned DEFAULT '0')";

//	Create Indexes
	public static String CREATE_INDEX_AM = "CREATE INDEX [pcall] ON [AM] ([Previous Call]);";
	public static String[] CREATE_INDEX_EN = {"CREATE INDEX [callsign] ON [EN] ([Call Sign]);",
		"CREATE INDEX [name] ON [EN] ([Last Name], [First Name]);",
		"CREATE INDEX [zip] ON [EN] ([Zip Code]);",
		"CREATE INDEX [city] ON [EN] ([City], [Zip Code]);",
		"CREATE INDEX [state] ON [EN] ([State], [Zip Code]);"};
	public static String[] CREATE_INDEX_GEO = {"CREATE INDEX [county] ON [GEO] ([state],[county]);",
		"CREATE INDEX [zipcode] ON [GEO] ([zipcode]);"};
	public static String[] CREATE_INDEX_HD =  {"CREATE INDEX [expire_date] ON [HD] ([Expire Date]);",
		"CREATE INDEX [grant_date] ON [HD] ([Grant Date]);",
		"CREATE INDEX [cancel_date] ON [HD] ([Cancel Date]);",
		"CREATE INDEX [effective_date] ON [HD] ([Effective Date]);",
		"CREATE INDEX [action_date] ON [HD] ([Action Date]);" };
	public static String CREATE_INDEX_TEN = "CREATE INDEX [call] ON [TENTEN] ([tenx]);";

// Connect to database
	public static void connect()  {
		try {
			// Loads the SQLite JDBC driver so DriverManager can resolve the jdbc:sqlite URL; if
			// loading fails, the error is logged and lookupOpen stays false.
			Class.forName("org.sqlite.JDBC");
			urlLookup = "jdbc:sqlite:" + Utility.dbName;
			lookup = DriverManager.getConnection(urlLookup);
			lookupOpen = true;
			lookupStatement = lookup.createStatement();
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		} catch (ClassNotFoundException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Turns off auto-commit so later statements are grouped until CommitTransaction; the
	 * connection must already be open.
	 */
	public static void BeginTransaction() {
		try {
			lookup.setAutoCommit(false);
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
	}

	public static void CommitTransaction() {
		try {
			lookup.commit();
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		// Auto-commit is restored in its own try, so it runs even when the commit failed.
		try {
			lookup.setAutoCommit(true);
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
	}

	public static void createNewLog() {
	}

	public static void close() {
		try {
			if (lookupOpen) {
				lookup.close();
				lookupOpen = false;
			}		
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
	}

	public static void executeNonQuery(String sql)  {
		try {
			if (!lookupOpen) {
				connect();
			}
			lookupStatement.execute(sql);
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
	}

	/**
	 * Returns null after a logged SQLException; otherwise the result is owned by the shared
	 * Statement and is closed by the next query.
	 */
	public static ResultSet executyQuery(String sql) {
		try {
			if (!lookupOpen) {
				connect();
			}
			return lookupStatement.executeQuery(sql);
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		return null;
	}

	// Doubles single quotes so a value can sit inside a quoted SQL literal
	static String escape(String value) {
		// For example O'Neil becomes O''Neil; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}

// This routine allows several types of searches.  By default it searches for a call sign
	public static CallBookFields Lookup(String stCall, Boolean previous) throws SQLException {
		CallBookFields results = new CallBookFields();
		ResultSet sqlResults;
		String SQL = "";

		try {
			try {
				if (!lookupOpen) {
					connect();
				}
				// Use default call sign search
				if (!previous)
					SQL = "select * from en,am,hd where en.usi=hd.usi and en.usi=am.usi and hd.status='A' and en.`Call Sign`='" + escape(stCall.toUpperCase()) + "'";
				// Search by previous call sign
				else
					SQL = "select * from en,am,hd where en.usi=hd.usi and en.usi=am.usi and hd.status='A' and am.`Previous Call`='" + escape(stCall.toUpperCase()) + "'";
				sqlResults = executyQuery(SQL);
				if (sqlResults.next()) {
					results.callsign = sqlResults.getString("Call Sign");
					results.action = sqlResults.getString("Action Date");
					results.address = sqlResults.getString("Address");
					results.pobox = sqlResults.getString("PO Box");
					results.cancel = sqlResults.getString("Cancel Date");
					results.city = sqlResults.getString("City");
					results.effective = sqlResults.getString("Effective Date");
					results.entity_name = sqlResults.getString("Entity Name");
					results.expire = sqlResults.getString("Expire Date");
					results.grant = sqlResults.getString("Grant Date");
					results.license = sqlResults.getString("Operator Class");
					results.name = formatName(sqlResults);
					results.p_callsign = sqlResults.getString("Previous call");
					results.postal = sqlResults.getString("Zip Code");
					results.state = sqlResults.getString("State");
					
					// Get the county and position from the first five digits of the zip code
					SQL = "select * from geo where zipcode ='"
							+ escape(results.postal.substring(0, 5)) + "'";
					sqlResults = executyQuery(SQL);
					if (sqlResults.next()) {
						results.county = sqlResults.getString("county");
						results.latitude = sqlResults.getString("latitude");
						results.longitude = sqlResults.getString("longitude");
					}
					
				    // The EN row is fully read before this query, since running it closes the
				    // earlier result set.
				    SQL = "SELECT * FROM tenten WHERE `call` = '" + escape(results.callsign) + "'";
				    sqlResults = executyQuery(SQL);
					if (sqlResults.next()) {
						results.tenten = sqlResults.getString("tenx");
						results.vp = sqlResults.getString("vp");
					}

				}
			} catch (SQLException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
			}
		} catch (Throwable e) { // There is no reason to throw an error saying
								// it did not find a match
		}

		return results;
	}

	/**
	 * Joins the non-null parts with spaces, e.g. John, null and Smith give "John Smith", while
	 * John, Q and null give "John Q " with a trailing space; all null gives an empty string.
	 */
	private static String formatName(ResultSet rs) {
		String res = "";
		try {
			String firstName = rs.getString("First Name");
			String mi = rs.getString("mi");
			String lastName = rs.getString("Last Name");
			if (firstName != null)
				res += firstName + " ";
			if (mi != null)
				res += mi + " ";
			if (lastName != null)
				res += lastName;
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		return res;
	}

	/**
	 * The value is used as a LIKE pattern, so % and _ act as wildcards, e.g. K1% matches every
	 * call starting with K1. Results are sorted ascending, and an empty array comes back when
	 * nothing matches or the query fails.
	 */
	public static String[] WildCardQuery(String value) {
		List<String> arrayList = new ArrayList<String>();
		ResultSet sqlResults;
		String SQL = "select `call sign` from en where `Call Sign` like '"
				+ escape(value) + "'";
		try {
			if (!lookupOpen) {
				connect();
			}
			sqlResults = executyQuery(SQL);
			while (sqlResults != null && sqlResults.next()) {
				arrayList.add(sqlResults.getString("Call Sign"));
			}
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		Collections.sort(arrayList);
		return arrayList.toArray(new String[0]);
	}

}
