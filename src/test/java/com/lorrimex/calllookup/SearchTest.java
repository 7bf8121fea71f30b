/*
 * Runs the Searches menu against the test database through one shared main window: name,
 * state/city, ZIP, county, advanced and batch searches. Each results table is read only after its
 * row-count label shows the expected number, then its call column is compared. Export and batch
 * write to out.csv in the user's home, which is deleted before each write.
 */
package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.WindowEvent;
import java.io.File;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchTest
{
	static CallLookup app;
	/**
	 * Deleted before each write, so waiting for a non-empty file means this write finished.
	 */
	static File out = new File(System.getProperty("user.home"), "out.csv");

	@BeforeAll
	static void open() throws Exception
	{
		ensureDatabase();
		app = onEdt(() -> new CallLookup());
	}

	/** Waits for the search's row count, then returns the calls in the first column. */
	static String calls(JFrame screen, String rowCountField, String count) throws Exception
	{
		JLabel rows = (JLabel) field(screen, rowCountField);
		// The row-count label changes when the query finishes, so it serves as the completion
		// signal, for up to ten seconds.
		waitFor(() -> rows.getText().equals(count), 10000);
		JTable table = (JTable) field(screen, "table");
		return onEdt(() -> {
			String[] calls = new String[table.getRowCount()];
			// Column 0 holds the call sign.
			for (int r = 0; r < calls.length; r++)
				calls[r] = String.valueOf(table.getValueAt(r, 0));
			return Arrays.toString(calls);
		});
	}

	/** Runs a search of the Searches menu, answering its question, and returns its results window. */
	static SearchViewer search(String item, String input) throws Exception
	{
		click(app, item);
		// Types the input into the question the menu item asks.
		answer(input);
		return window(SearchViewer.class);
	}

	@Test
	void nameSearchListsTheStationsAndExportsThemToCsv() throws Exception
	{
		// The apostrophe in O'Br checks the quoting of the search text.
		SearchViewer viewer = search("Name Search", "O'Br");
		assertEquals("[AB5ST]", calls(viewer, "lblRowCount", "1 records"));

		out.delete();
		later(() -> button(viewer.getContentPane(), "Export").doClick());
		choose(out);
		waitFor(() -> out.length() > 0, 5000);
		List<String> lines = Files.readAllLines(out.toPath());
		// One header line and one data row.
		assertEquals(2, lines.size());
		// Every field is quoted, and the header holds the column titles.
		assertTrue(lines.get(0).startsWith("\"Call Sign\",\"Entity Name\","));
		assertTrue(lines.get(1).startsWith("\"AB5ST\",\"Patrick O'Brien\",\"Patrick\""));
		// a file that can't be written stops the export with its error
		JTable table = (JTable) field(viewer, "table");
		// A path under a regular file cannot be created, so the write fails and surfaces as
		// UncheckedIOException.
		assertThrows(UncheckedIOException.class, () -> Utility.exportTable(table, new File(out, "results.csv")));

		// the window's close button closes the results, not the program
		assertEquals(-1, exitStatus(() -> {
			viewer.dispatchEvent(new WindowEvent(viewer, WindowEvent.WINDOW_CLOSING));
			return null;
		}));
		assertFalse(viewer.isDisplayable());
	}

	@Test
	void stateCitySearchTakesTheStateInAnyCase() throws Exception
	{
		// K5ABC's zip+4 code is not in GEO, which every search joins on the full code
		SearchViewer viewer = search("State/City", "tx,Dal");
		// Lower-case tx still matches TX, and Dal finds Dallas.
		assertEquals("[W5DEF]", calls(viewer, "lblRowCount", "1 records"));
		close(viewer);
		// a state alone lists the whole state
		viewer = search("State/City", "tx");
		// Rows come in the query's order, not sorted by call.
		assertEquals("[W5DEF, AB5ST, N5GHI]", calls(viewer, "lblRowCount", "3 records"));
		close(viewer);
	}

	@Test
	void zipcodeSearchMatchesTheStartOfTheCode() throws Exception
	{
		// A four-digit start finds K1JKL's Hartford code.
		SearchViewer viewer = search("US Zipcode", "0610");
		assertEquals("[K1JKL]", calls(viewer, "lblRowCount", "1 records"));
		close(viewer);
	}

	@Test
	void countySearchFindsTheCountysStationsAndForgetsThemWhenTheStateChanges() throws Exception
	{
		click(app, "US County");
		CountyView view = window(CountyView.class);
		@SuppressWarnings("unchecked")
		JComboBox<String> states = (JComboBox<String>) field(view, "cboState");
		@SuppressWarnings("unchecked")
		JComboBox<String> counties = (JComboBox<String>) field(view, "cboCounty");
		// Three states in the test data.
		assertEquals(3, (int) onEdt(() -> states.getItemCount()));
		onEdt(() -> { states.setSelectedItem("TX"); counties.setSelectedItem("Travis"); return null; });
		// Dallas is the first county listed for TX.
		assertEquals("Dallas", onEdt(() -> counties.getItemAt(0)));
		later(() -> button(view.getContentPane(), "Search").doClick());
		assertEquals("[N5GHI]", calls(view, "lblRowCount", "1 records"));

		// a new state's first county is searched as it is shown, with its own zip codes
		onEdt(() -> { states.setSelectedItem("CT"); return null; });
		// Changing the state reloads the county list and selects its first entry.
		assertEquals("Hartford", onEdt(() -> counties.getSelectedItem()));
		later(() -> button(view.getContentPane(), "Search").doClick());
		assertEquals("[K1JKL, W1MNO]", calls(view, "lblRowCount", "2 records"));
		close(view);
	}

	@Test
	void advancedSearchBuildsTheConditionsExecutesAndClears() throws Exception
	{
		click(app, "Advanced Searches");
		SearchForm form = window(SearchForm.class);
		JTextArea sql = (JTextArea) field(form, "txtSQLView");
		String header = onEdt(() -> sql.getText());
		onEdt(() -> {
			// no field picked: nothing to add
			button(form.getContentPane(), "Add").doClick();
			((JList<?>) field(form, "list")).setSelectedIndex(8);
			((JRadioButton) field(form, "rbEqual")).setSelected(true);
			((JTextField) field(form, "textSearch")).setText("TX");
			// List index 8 is the state field and index 4 the last name, as the built SQL below
			// shows.
			button(form.getContentPane(), "Add").doClick();
			((JList<?>) field(form, "list")).setSelectedIndex(4);
			((JTextField) field(form, "textSearch")).setText("O'B%");
			// The apostrophe must be doubled in the SQL, while % stays as a LIKE wildcard.
			button(form.getContentPane(), "Add").doClick();
			button(form.getContentPane(), "Execute").doClick();
			return null;
		});
		// Conditions are joined with and inside one pair of parentheses.
		assertTrue(onEdt(() -> sql.getText()).endsWith("( en.`state` = 'TX' and  en.`last name` LIKE 'O''B%')"));
		assertEquals("[AB5ST]", calls(form, "lblRowCount", "1 records"));

		onEdt(() -> { button(form.getContentPane(), "Clear").doClick(); return null; });
		assertEquals(0, ((JTable) field(form, "table")).getRowCount());
		// Clear puts the SQL text back to its first header.
		assertEquals(header, onEdt(() -> sql.getText()));
		close(form);
	}

	@Test
	void batchWritesEveryActiveMatchWithAHeader() throws Exception
	{
		File calls = new File(System.getProperty("user.home"), "calls.txt");
		// Four calls: W5DEF and W1MNO are active, KC0PQR has expired and NOSUCH is absent, so 2
		// records are written.
		Files.write(calls.toPath(), "W5DEF,W1MNO,KC0PQR,NOSUCH\n".getBytes());
		click(app, "Batch");
		ImportBox batch = window(ImportBox.class);
		onEdt(() -> { ((JTextField) field(batch, "textField")).setText(calls.getPath()); return null; });
		out.delete();
		later(() -> button(batch.getContentPane(), "OK").doClick());
		choose(out);
		// The message gives the count and the output path.
		assertTrue(press("OK").startsWith("2 records were written to " + out.getPath()));
		List<String> lines = Files.readAllLines(out.toPath());
		// One header line and two data rows.
		assertEquals(3, lines.size());
		assertTrue(lines.get(0).startsWith("\"USI\",\"Call Sign\","));
		// The first column is the USI; row order is not fixed, so each row is looked for anywhere.
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("\"1002\",\"W5DEF\",")));
		assertTrue(lines.stream().anyMatch(l -> l.startsWith("\"1005\",\"W1MNO\",")));
		close(batch);
	}
}
