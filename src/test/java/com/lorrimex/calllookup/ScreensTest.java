/*
 * Opens each screen through its own main method and closes it again, to show each starts without
 * the main window. ConfigDialog's main runs on a thread of its own so the test can go on to find
 * and close it; the database update screen is answered No.
 */
package com.lorrimex.calllookup;

import static com.lorrimex.calllookup.TestSupport.*;

import java.awt.Window;

import org.junit.jupiter.api.Test;

class ScreensTest
{
	static void opens(Class<? extends Window> screen) throws Exception
	{
		Window w = window(screen);
		close(w);
	}

	@Test
	void eachScreenOpensOnItsOwn() throws Exception
	{
		ensureDatabase();
		AboutBox.main(new String[0]);
		opens(AboutBox.class);
		new Thread(() -> ConfigDialog.main(new String[0])).start();
		opens(ConfigDialog.class);
		CountyView.main(new String[0]);
		opens(CountyView.class);
		ImportBox.main(new String[0]);
		opens(ImportBox.class);
		SearchForm.main(new String[0]);
		opens(SearchForm.class);
		SearchViewer.main(new String[0]);
		opens(SearchViewer.class);
		DatabaseUpdate.main(new String[0]);
		waitForUpdate(window(DatabaseUpdate.class), "No");
	}
}
