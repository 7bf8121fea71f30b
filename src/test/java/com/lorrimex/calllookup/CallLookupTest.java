/*
 * Drives the main callsign lookup window on the Swing event thread, typing into fields, clicking
 * buttons and menus, and reading back fields, labels, the clipboard, files and dialogs. One window
 * shared by most tests is built once, after the database is prepared and a home position near
 * Hartford and a switched-off update check are stored in the settings. Tests that need a fresh
 * window or another default time zone build their own. The home position feeds the expected
 * distance, bearing and home sunrise values.
 */
package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.sun.net.httpserver.HttpServer;
import com.kosherjava.zmanim.util.GeoLocation;

class CallLookupTest
{
	/**
	 * Shared window; tests that change the time zone or exit the program use one of their own.
	 */
	static CallLookup app;

	@BeforeAll
	static void open() throws Exception
	{
		ensureDatabase();
		Utility.myProps.setLatitude(41.7670);
		Utility.myProps.setLongitude(-72.6735);
		// With the check off, building the window opens no update dialog; the start test turns it
		// on to see that dialog.
		Utility.myProps.setCheckUpdate(false);
		app = onEdt(() -> new CallLookup());
	}

	/**
	 * Sets the search text and clicks Search in a single event-thread task, so the record is in
	 * the fields when this returns.
	 */
	static void search(CallLookup app, String call) throws Exception
	{
		onEdt(() -> {
			((JTextField) field(app, "textSearch")).setText(call);
			button(app.frmCallsignLookup.getContentPane(), "Search").doClick();
			return null;
		});
	}

	/**
	 * Texts of every label in the window, read on the event thread; the clock checks match these
	 * against patterns.
	 */
	static List<String> labels(Window w) throws Exception
	{
		return onEdt(() -> all(w, JLabel.class).stream().map(JLabel::getText).collect(Collectors.toList()));
	}

	@Test
	void startRestoresTheWindowRunsTheClocksAndChecksForAnUpdate() throws Exception
	{
		// Saved position, colour and look-and-feel index that main must restore on the frame it
		// opens.
		Utility.myProps.setLeft(150);
		Utility.myProps.setTop(120);
		Utility.myProps.setBackColor(new Color(51, 102, 153).getRGB());
		Utility.myProps.setLookAndFeel(0);
		Utility.myProps.setCheckUpdate(true);
		CallLookup.main(new String[0]);
		ShowUpdate update = window(ShowUpdate.class);
		JFrame frame = null;
		// The frame main opens is not reachable through a field, so it is found among the showing
		// windows by its title.
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof JFrame && "Callsign Lookup".equals(((JFrame) w).getTitle()))
				frame = (JFrame) w;
		assertEquals(new java.awt.Point(150, 120), frame.getLocation());
		assertEquals(new Color(51, 102, 153), frame.getContentPane().getBackground());
		assertEquals(UIManager.getInstalledLookAndFeels()[0].getClassName(), UIManager.getLookAndFeel().getClass().getName());

		// The UTC clock shows date, time to the second, then Z.
		String clock = "\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d Z";
		JFrame ticking = frame;
		waitFor(() -> labels(ticking).stream().anyMatch(t -> t.matches(clock)), 5000);
		String first = labels(frame).stream().filter(t -> t.matches(clock)).findFirst().get();
		// Just over a second, so a clock that ticks each second must have changed its text.
		Thread.sleep(1100);
		assertFalse(labels(frame).contains(first));
		// Exactly two labels use the day-name format of the sunrise and sunset fields, the same
		// pattern the time zone test builds.
		assertEquals(2, labels(frame).stream().filter(t -> t.matches("\\w{3} \\w{3}-\\d\\d-\\d{4}  \\d\\d:\\d\\d:\\d\\d Z")).count());

		// Turned off again before hiding, so windows built later open no update dialog.
		Utility.myProps.setCheckUpdate(false);
		JFrame shown = frame;
		onEdt(() -> { update.dispose(); shown.setVisible(false); return null; });
	}

	@Test
	void lookupShowsTheRecordWithGridSunDistanceAndBearing() throws Exception
	{
		// Unit code 0 gives statute miles, shown as SM.
		Utility.myProps.setDistanceType(0);
		search(app, "k5abc");
		assertEquals("K5ABC", text(app, "textCallsign"));
		assertEquals("KD5XYZ", text(app, "textPrevious"));
		assertEquals("John Q Public", text(app, "textName"));
		assertEquals("100 Elm St", text(app, "textAddress"));
		assertEquals("Dallas", text(app, "textCity"));
		assertEquals("TX", text(app, "textState"));
		// The postal code keeps all nine ZIP+4 digits with no dash.
		assertEquals("752011234", text(app, "textPostal"));
		assertEquals("Dallas", text(app, "textCounty"));
		assertEquals("EM12os", text(app, "textGrid"));
		assertEquals("12345", text(app, "textTenTen"));
		assertEquals("2", text(app, "textVP"));
		assertEquals("Extra", text(app, "textLicense"));
		assertEquals("2015-03-01", text(app, "textGrant"));
		assertEquals("2035-03-01", text(app, "textExpire"));
		assertEquals("32.7876", text(app, "textLatitude"));
		assertEquals("-96.7994", text(app, "textLongitude"));
		assertTrue(text(app, "textSunrise").endsWith(" Z"));
		// 1457 SM agrees with HamCalcTest's 2345 km between FN31ps and EM12os: 2345 / 1.609344 ≈
		// 1457.
		assertEquals("1457 SM", text(app, "textDistance"));
		assertEquals("252\u00B0 True", text(app, "textBearing"));
	}

	@Test
	void previousCallFindsTheCurrentRecordAndAnInactiveCallLeavesTheFieldsBlank() throws Exception
	{
		// Searching the previous call brings up the record that now holds it.
		search(app, "KD5XYZ");
		assertEquals("K5ABC", text(app, "textCallsign"));
		// KC0PQR is in the data but its licence has expired
		search(app, "KC0PQR");
		assertEquals("", text(app, "textCallsign"));
		assertEquals("", text(app, "textName"));
	}

	@Test
	void wildcardSearchListsTheMatchesAndPickingOneShowsIt() throws Exception
	{
		// * and ? work as wildcards; *5?* needs a 5 followed by at least one character, and the
		// matches come back in call order.
		search(app, "*5?*");
		DefaultListModel<?> matches = (DefaultListModel<?>) field(app, "listmodel");
		assertEquals("[AB5ST, K5ABC, N5GHI, W5DEF]", matches.toString());
		// Index 3 is W5DEF; selecting it loads that record into the fields.
		onEdt(() -> { ((JList<?>) field(app, "list")).setSelectedIndex(3); return null; });
		assertEquals("W5DEF", text(app, "textCallsign"));

		// before Local Update has built the database there is nothing to list
		withoutDatabase(() -> { search(app, "K*"); return null; });
		// Without the database the list is emptied, not left holding the earlier matches.
		assertEquals(0, matches.size());
	}

	@Test
	void sunriseAndSunsetAreShownInUtcWhateverTheLocalZone() throws Exception
	{
		TimeZone saved = TimeZone.getDefault();
		// A zone hours away from UTC, so any time formatted in the local zone would differ.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"));
		try
		{
			// Built after the zone change, so nothing it formats can come from the earlier
			// default.
			CallLookup local = onEdt(() -> new CallLookup());
			search(local, "N5GHI");
			TimeZone utc = TimeZone.getTimeZone("UTC");
			// Expected times are computed with the same library at N5GHI's position in UTC,
			// independently of the program.
			ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation("", 30.2713, -97.7426, 0, utc));
			SimpleDateFormat format = new SimpleDateFormat("E MMM-dd-yyyy  HH:mm:ss");
			format.setTimeZone(utc);
			assertEquals(format.format(czc.getSunrise()) + " Z", text(local, "textSunrise"));
			assertEquals(format.format(czc.getSunset()) + " Z", text(local, "textSunset"));
			// The home sunrise label must follow the configured home position.
			ComplexZmanimCalendar home = new ComplexZmanimCalendar(new GeoLocation("",
					Utility.myProps.getLatitude(), Utility.myProps.getLongitude(), 0, utc));
			assertEquals(format.format(home.getSunrise()) + " Z", local.lblSunriseDate.getText());
		}
		finally
		{
			// Restored in finally so later tests run under the original default zone.
			TimeZone.setDefault(saved);
		}
	}

	@Test
	void clipboardTakesTheAddressOrTheWholeRecord() throws Exception
	{
		search(app, "W1MNO");
		onEdt(() -> { menu(app.frmCallsignLookup.getJMenuBar(), "Copy Address").doClick(); return null; });
		// Lines after the first end with the platform separator, while the name line ends with a
		// bare \n.
		String nl = System.getProperty("line.separator");
		// the club has no street address, so its PO Box stands in its place
		assertEquals("Newington Radio Club (W1MNO)\nPO Box 10" + nl + "Newington, CT 06111" + nl, clipboard());
		onEdt(() -> { menu(app.frmCallsignLookup.getJMenuBar(), "All").doClick(); return null; });
		// An empty previous call still gets its labelled line.
		assertTrue(clipboard().contains("Call Sign: W1MNO" + nl + "Previous Call: " + nl));
		assertTrue(clipboard().contains("License Class: Club" + nl));
	}

	/**
	 * Throws if the clipboard holds no text.
	 */
	private static String clipboard() throws Exception
	{
		return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
	}

	@Test
	void backgroundColourAndLookAndFeelAreAppliedAndKept() throws Exception
	{
		click(app, "Background Color");
		// The menu item opens a dialog holding a colour chooser.
		JDialog chooser = dialogWith(JColorChooser.class);
		onEdt(() -> {
			find(chooser, JColorChooser.class).setColor(new Color(10, 20, 30));
			button(chooser, "OK").doClick();
			return null;
		});
		// Polls for up to five seconds until the stored setting holds the chosen RGB.
		waitFor(() -> Utility.myProps.getBackColor() == new Color(10, 20, 30).getRGB(), 5000);
		assertEquals(new Color(10, 20, 30), onEdt(() -> app.frmCallsignLookup.getContentPane().getBackground()));

		// The menu item is found by the look-and-feel's name; choosing it stores its index, 1
		// here.
		UIManager.LookAndFeelInfo last = UIManager.getInstalledLookAndFeels()[1];
		onEdt(() -> { menu(app.frmCallsignLookup.getJMenuBar(), last.getName()).doClick(); return null; });
		assertEquals(1, Utility.myProps.getLookAndFeel());
		assertEquals(last.getClassName(), UIManager.getLookAndFeel().getClass().getName());
	}

	@Test
	void mapItOpensAMapOfTheShownAddress() throws Exception
	{
		search(app, "K1JKL");
		// Map It is a label, so a click event is dispatched to it directly.
		JLabel mapIt = onEdt(() -> all(app.frmCallsignLookup.getContentPane(), JLabel.class).stream()
				.filter(l -> "Map It".equals(l.getText())).findFirst().get());
		onEdt(() -> {
			mapIt.dispatchEvent(new MouseEvent(mapIt, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			return null;
		});
		FrameGoogleMap map = window(FrameGoogleMap.class);
		// Spaces in the address become plus signs for the map query.
		assertEquals("5+Main+St+Hartford+CT", map.address);
		JLabel shown = (JLabel) field(map, "lblMap");
		// Sampled before switching, to tell the road map from the hybrid one.
		Color road = colour(shown);
		// The fetched image is also saved as image.jpg in the working directory.
		assertTrue(new File("image.jpg").length() > 0);
		// the hybrid map that comes next replaces the road map on the screen
		onEdt(() -> {
			// A dispatched MouseEvent does not change the button's state, so the selection is set
			// first, as a real click would.
			map.btnHybird.setSelected(true);
			map.btnHybird.dispatchEvent(new MouseEvent(map.btnHybird, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			return null;
		});
		assertNotEquals(road, colour(shown));
		close(map);

		// without the map service the window stays empty, and the program goes on
		assertEquals(-1, (int) offline(() -> exitStatus(() -> {
			// Clicking again with the network cut must open an empty map window and leave the
			// program running; -1 means no exit happened.
			mapIt.dispatchEvent(new MouseEvent(mapIt, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
			return null;
		})));
		close(window(FrameGoogleMap.class));
	}

	/** The colour at the top left of the label's image. */
	static Color colour(JLabel label) throws Exception
	{
		return onEdt(() -> {
			Icon icon = label.getIcon();
			// The label must have an icon; its size sets the image size.
			BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_RGB);
			Graphics g = image.getGraphics();
			icon.paintIcon(label, g, 0, 0);
			g.dispose();
			// Pixel (5, 5) of the painted image.
			return new Color(image.getRGB(5, 5));
		});
	}

	@Test
	void readmeWritesTheBundledPdfForTheViewer() throws Exception
	{
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// A second of slack allows for file systems that store modification times in whole
		// seconds.
		long before = System.currentTimeMillis() - 1000;
		onEdt(() -> { menu(app.frmCallsignLookup.getJMenuBar(), "Readme").doClick(); return null; });
		byte[] bundled = Utility.ReadTextFile("/com/lorrimex/calllookup/CallLookup.pdf").getBytes("UTF-8");
		// createTempFile adds a random middle, so any CallLookup*.pdf written since the start with
		// the bundled bytes counts.
		File[] written = tmp.listFiles((d, n) -> n.startsWith("CallLookup") && n.endsWith(".pdf"));
		boolean found = false;
		for (File f : written)
			found |= f.lastModified() >= before && java.util.Arrays.equals(bundled, Files.readAllBytes(f.toPath()));
		assertTrue(found);
	}

	@Test
	void checkForUpdateShowsTheNewerVersionOrSaysThereIsNone() throws Exception
	{
		// Against the configured version site a newer version is reported.
		click(app, "Check for update");
		ShowUpdate update = window(ShowUpdate.class);
		assertTrue(labels(update).get(0).contains("newer version"));
		close(update);

		// a site that publishes this very version, reached through the proxy setting
		HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with 1.6.9, equal to VERSION, so isUpdateAvailable finds each part
		// equal and returns false.
		site.createContext("/", exchange -> {
			// Length 5 matches the five bytes written.
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("1.6.9".getBytes());
			exchange.close();
		});
		site.start();
		String proxyPort = System.getProperty("http.proxyPort");
		// The JDK uses http.proxyPort only together with http.proxyHost, so the request reaches
		// this server only if that host names this machine.
		System.setProperty("http.proxyPort", "" + site.getAddress().getPort());
		try
		{
			click(app, "Check for update");
			// The no-update message box is answered with OK, and its text is returned for the
			// check.
			assertEquals("No update at this time", press("OK"));
		}
		finally
		{
			// Put back in finally so later requests use the earlier port.
			System.setProperty("http.proxyPort", proxyPort);
			site.stop(0);
		}
	}

	@Test
	void aboutShowsTheVersionAndTheDatabaseDate() throws Exception
	{
		click(app, "About");
		AboutBox about = window(AboutBox.class);
		// The About box shows the database file's modification time in this format.
		String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new File(Utility.dbName).lastModified());
		assertTrue(labels(about).contains("Version 1.6.9"));
		assertTrue(labels(about).contains(date));
		close(about);
	}

	@Test
	void exitEndsTheProgram() throws Exception
	{
		CallLookup other = onEdt(() -> new CallLookup());
		onEdt(() -> { other.frmCallsignLookup.setVisible(true); return null; });
		// Exit must end the program with status 0 and dispose its frame.
		assertEquals(0, exitStatus(() -> { menu(other.frmCallsignLookup.getJMenuBar(), "Exit").doClick(); return null; }));
		assertFalse(other.frmCallsignLookup.isDisplayable());
	}
}
