/*
 * Tests building and refreshing the local database from files served by a stub that the class
 * starts before its tests: first run, rebuilding from kept files, a failed download and the
 * separate ten-ten download. Row counts are read through a connection of their own, so they don't
 * depend on the program's connection.
 */
package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DatabaseUpdateTest
{
	@BeforeAll
	static void stub() throws Exception
	{
		startStub();
	}

	@Test
	void firstRunAsksForThePositionThenBuildsTheDatabaseFromTheDownload() throws Exception
	{
		// The program's connection is closed before its file is deleted, and a home latitude of 0
		// makes startup ask for the position first.
		SQliteDB.close();
		new File(Utility.dbName).delete();
		new File(Utility.userHome, "fccdata.zip").delete();
		new File(Utility.userHome, "en.csv").delete();
		Utility.myProps.setLatitude(0);
		Utility.myProps.setCheckUpdate(false);

		CallLookup app = onEdt(() -> new CallLookup());
		later(() -> app.frmCallsignLookup.setVisible(true));
		ConfigDialog config = window(ConfigDialog.class);
		close(config);
		// Once the position dialog closes, the program asks whether to build the local database.
		assertTrue(press("Yes").toString().contains("local database"));

		waitForUpdate(window(DatabaseUpdate.class), "Yes");
		assertTrue(new File(Utility.userHome, "en.csv").exists());
		// 7 licence rows and 2 ten-ten rows are what the served files hold.
		assertEquals(7, count("EN"));
		assertEquals(2, count("TENTEN"));
		onEdt(() -> { app.frmCallsignLookup.setVisible(false); return null; });
	}

	@Test
	void noToANewDownloadRebuildsFromTheKeptFilesAndLeavesTheNewDatabase() throws Exception
	{
		ensureDatabase();
		assertEquals("K5ABC", SQliteDB.Lookup("K5ABC", false).callsign);
		File en = new File(Utility.userHome, "en.csv");
		// Keeps only the first three lines of en.csv, so a rebuild from the kept file shows in the
		// row count.
		Files.write(en.toPath(), Files.readAllLines(en.toPath()).subList(0, 3));

		// No means no new download: the rebuild reads the shortened file, leaving 3 rows and no
		// K1JKL; Yes downloads again and restores all 7.
		runUpdate("No");
		assertEquals(3, count("EN"));
		assertNull(SQliteDB.Lookup("K1JKL", false).callsign);
		runUpdate("Yes");
		assertEquals(7, count("EN"));
	}

	@Test
	void aDownloadThatFailsKeepsTheDatabase() throws Exception
	{
		ensureDatabase();
		// With the network cut, Yes is pressed whenever asked while the log is polled; the old 7
		// rows must survive.
		DatabaseUpdate update = offline(() -> {
			DatabaseUpdate shown = onEdt(() -> new DatabaseUpdate(null));
			JTextArea log = (JTextArea) field(shown, "textArea");
			waitFor(() -> {
				pressIfShown("Yes");
				return log.getText().contains("Download failed, the database is unchanged");
			}, 20000);
			return shown;
		});
		close(update);
		assertEquals(7, count("EN"));
		assertEquals("K5ABC", SQliteDB.Lookup("K5ABC", false).callsign);
	}

	@Test
	void tenTenDownloadExtractsTheArchive() throws Exception
	{
		File tenten = new File(Utility.userHome, "tenten.csv");
		tenten.delete();
		DownLoadDialog dialog = onEdt(() -> new DownLoadDialog(null));
		// The ten-ten archive is fetched and extracted to tenten.csv in the user folder; it must
		// hold K5ABC's ten-ten number 12345.
		onEdt(() -> { dialog.doDownlaodFCC(); return null; });
		waitFor(() -> tenten.exists() && tenten.length() > 0, 20000);
		assertTrue(Files.readAllLines(tenten.toPath()).contains("12345|K5ABC|2"));
		close(dialog);

		// a download that fails is reported, not taken as done
		DownLoadDialog failing = onEdt(() -> new DownLoadDialog(null));
		JLabel status = (JLabel) field(failing, "lblStatus");
		offline(() -> {
			onEdt(() -> { failing.doDownlaodFCC(); return null; });
			// The status label starts as New label, so any other text means the download ended.
			waitFor(() -> !status.getText().equals("New label"), 20000);
			return null;
		});
		assertEquals("Download failed", status.getText());
		// A failed download must not report success.
		assertFalse(failing.getStatus());
		close(failing);
	}

	/** Counts the rows of a table through a connection of its own. */
	static int count(String table) throws Exception
	{
		// Try-with-resources closes the connection even when the query fails.
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + Utility.dbName);
				ResultSet rs = c.createStatement().executeQuery("select count(*) from " + table))
		{
			return rs.getInt(1);
		}
	}
}
