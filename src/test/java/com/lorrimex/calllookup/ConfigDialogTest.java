/*
 * Checks that the configuration dialog works values out from each other: a typed position fills in
 * the Maidenhead grid, a typed grid fills in the position, bad input brings a message box and
 * keeps the stored value, and OK stores the distance unit and update setting.
 */
package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class ConfigDialogTest
{
	/**
	 * Fields act on the release of Enter, so the helper sets the text and sends that event in a
	 * later event-thread task.
	 */
	static void enter(ConfigDialog dialog, String name, String value) throws Exception
	{
		JTextField field = (JTextField) field(dialog, name);
		later(() -> {
			field.setText(value);
			field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
		});
	}

	@Test
	void positionGridUnitAndUpdateCheckAreWorkedOutAndKept() throws Exception
	{
		Utility.myProps.setCheckUpdate(false);
		later(() -> new ConfigDialog().Execute(null));
		ConfigDialog dialog = window(ConfigDialog.class);

		enter(dialog, "textLongitude", "-72.6735");
		enter(dialog, "textLatitude", "41.7670");
		// 41.7670, -72.6735 falls in square FN31ps.
		waitFor(() -> text(dialog, "textGrid").equals("FN31ps"), 5000);
		assertEquals(41.7670, Utility.myProps.getLatitude(), 1e-9);

		enter(dialog, "textGrid", "EM12kt");
		waitFor(() -> text(dialog, "textLatitude").startsWith("32.8"), 5000);
		// A six-character grid gives its subsquare's centre: EM12kt corner is -97.1667, 32.7917,
		// plus half a subsquare (2.5′ and 1.25′) gives -97.125, 32.8125.
		assertEquals(-97.125, Utility.myProps.getLongitude(), 1e-9);
		assertEquals(32.8125, Utility.myProps.getLatitude(), 1e-9);

		enter(dialog, "textGrid", "EM12");
		// Four characters are refused, since the required form is two letters, two digits, two
		// letters.
		assertEquals("Incorrect Maidenhead locator format - AZ##az", press("OK"));
		enter(dialog, "textLatitude", "north");
		assertEquals("Latitude and Longitude numbers must be in floating point format", press("OK"));
		// Refused input leaves the stored latitude unchanged.
		assertEquals(32.8125, Utility.myProps.getLatitude(), 1e-9);

		onEdt(() -> {
			((JRadioButton) field(dialog, "rdbtnNauticalMile")).doClick();
			((JCheckBox) field(dialog, "chCheckUpdate")).doClick();
			button(dialog.getContentPane(), "OK").doClick();
			return null;
		});
		// Code 1 is the nautical-mile unit.
		assertEquals(1, Utility.myProps.getDistanceType());
		assertTrue(Utility.myProps.getCheckUpdate());
		assertFalse(dialog.isDisplayable());
		Utility.myProps.setCheckUpdate(false);
	}
}
