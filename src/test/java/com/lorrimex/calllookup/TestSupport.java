package com.lorrimex.calllookup;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.MenuElement;
import javax.swing.text.JTextComponent;

/**
 * Shared by the tests: the stand-in for the outside hosts, the database, the Swing thread and the
 * dialogs a user answers. user.home and the stand-in's address come from the surefire settings.
 */
class TestSupport
{
	private static Process stub;

	static synchronized void startStub() throws Exception
	{
		final int port = Integer.getInteger("stub.port");
		if (stub == null && !listening(port))
		{
			String data = System.getProperty("stub.data");
			stub = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dstub.data=" + data,
					data + "/OutsideHosts.java", "" + port).inheritIO().start();
			Runtime.getRuntime().addShutdownHook(new Thread(stub::destroy));
		}
		waitFor(() -> listening(port), 60000);
	}

	private static boolean listening(int port)
	{
		try (Socket s = new Socket("127.0.0.1", port))
		{
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Builds the database from the stand-in's data, unless it is there already. */
	static void ensureDatabase() throws Exception
	{
		startStub();
		new File(Utility.userHome).mkdirs();
		if (!new File(Utility.dbName).exists())
			runUpdate("Yes");
	}

	/**
	 * Opens Local Update, answers its "download a new one?" with the given button if it asks, and
	 * waits for its log to say the update is complete.
	 */
	static void runUpdate(String answer) throws Exception
	{
		DatabaseUpdate update = onEdt(() -> new DatabaseUpdate(null));
		waitForUpdate(update, answer);
	}

	static void waitForUpdate(DatabaseUpdate update, String answer) throws Exception
	{
		JTextArea log = (JTextArea) field(update, "textArea");
		waitFor(() -> {
			pressIfShown(answer);
			return log.getText().contains("Database update is complete");
		}, 120000);
		close(update);
	}

	static <T> T onEdt(Callable<T> work) throws Exception
	{
		if (EventQueue.isDispatchThread())
			return work.call();
		Object[] result = new Object[2];
		EventQueue.invokeAndWait(() -> {
			try
			{
				result[0] = work.call();
			}
			catch (Exception e)
			{
				result[1] = e;
			}
		});
		if (result[1] != null)
			throw (Exception) result[1];
		@SuppressWarnings("unchecked")
		T value = (T) result[0];
		return value;
	}

	static void close(Window screen) throws Exception
	{
		onEdt(() -> { screen.dispose(); return null; });
	}

	/**
	 * Runs the work with the outside hosts out of reach: every http request, the stand-in's
	 * included, goes to a proxy port where nothing listens.
	 */
	static <T> T offline(Callable<T> work) throws Exception
	{
		String port = System.getProperty("http.proxyPort");
		int closed;
		try (ServerSocket socket = new ServerSocket(0))
		{
			closed = socket.getLocalPort();
		}
		System.setProperty("http.nonProxyHosts", "");
		System.setProperty("http.proxyPort", "" + closed);
		try
		{
			return work.call();
		}
		finally
		{
			System.clearProperty("http.nonProxyHosts");
			System.setProperty("http.proxyPort", port);
		}
	}

	/** Runs the work against an empty database, as before Local Update has built one. */
	static <T> T withoutDatabase(Callable<T> work) throws Exception
	{
		String built = Utility.dbName;
		File empty = File.createTempFile("empty", ".db");
		SQliteDB.close();
		Utility.dbName = empty.getPath();
		try
		{
			return work.call();
		}
		finally
		{
			SQliteDB.close();
			Utility.dbName = built;
			empty.delete();
		}
	}

	/** Runs the work on the Swing thread with System.exit trapped: the status asked for, or -1. */
	@SuppressWarnings("removal")
	static int exitStatus(Callable<?> work) throws Exception
	{
		int[] status = { -1 };
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int code)
			{
				status[0] = code;
				throw new SecurityException("exit trapped by the test");
			}
		});
		try
		{
			onEdt(work);
			// the events that the work posted, such as a window's closing, run before this
			onEdt(() -> null);
		}
		catch (SecurityException e)
		{
			// the exit, stopped
		}
		finally
		{
			System.setSecurityManager(null);
		}
		return status[0];
	}

	/** Runs work on the Swing thread later, for calls that open a modal dialog. */
	static void later(Runnable work)
	{
		EventQueue.invokeLater(work);
	}

	static void waitFor(Callable<Boolean> condition, long millis) throws Exception
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.call())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(50);
		}
	}

	static Object field(Object owner, String name) throws Exception
	{
		return declared(owner, name).get(owner);
	}

	/** Sets a field, standing for what the outside world does, such as a session that ends. */
	static void set(Object owner, String name, Object value) throws Exception
	{
		declared(owner, name).set(owner, value);
	}

	private static Field declared(Object owner, String name) throws Exception
	{
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	static String text(Object owner, String name) throws Exception
	{
		return onEdt(() -> ((JTextComponent) field(owner, name)).getText());
	}

	/** The newest showing window of that type. */
	static <T extends Window> T window(Class<T> type) throws Exception
	{
		Object[] found = new Object[1];
		waitFor(() -> onEdt(() -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					found[0] = w;
			return found[0] != null;
		}), 20000);
		return type.cast(found[0]);
	}

	/** Every component of that type inside the container, in order. */
	static <T extends Component> List<T> all(Container container, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component c : container.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(all((Container) c, type));
		}
		return found;
	}

	/** The first component of that type inside the container, or null. */
	static <T extends Component> T find(Container container, Class<T> type)
	{
		List<T> found = all(container, type);
		return found.isEmpty() ? null : found.get(0);
	}

	static AbstractButton button(Container container, String text)
	{
		for (AbstractButton b : all(container, AbstractButton.class))
			if (text.equals(b.getText()))
				return b;
		return null;
	}

	/** The menu item with that text anywhere under the menu element. */
	static JMenuItem menu(MenuElement parent, String text)
	{
		for (MenuElement e : parent.getSubElements())
		{
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText()))
				return (JMenuItem) e;
			JMenuItem inner = menu(e, text);
			if (inner != null)
				return inner;
		}
		return null;
	}

	/** Clicks a menu item of the main window later, as it may open a modal dialog. */
	static void click(CallLookup app, String item)
	{
		later(() -> menu(app.frmCallsignLookup.getJMenuBar(), item).doClick());
	}

	/** The showing dialog that holds a component of that type. */
	static JDialog dialogWith(Class<? extends Component> type) throws Exception
	{
		JDialog[] found = new JDialog[1];
		waitFor(() -> (found[0] = onEdt(() -> showingDialogWith(type))) != null, 20000);
		return found[0];
	}

	private static JDialog showingDialogWith(Class<? extends Component> type)
	{
		for (Window w : Window.getWindows())
			if (w instanceof JDialog && w.isShowing() && find((JDialog) w, type) != null)
				return (JDialog) w;
		return null;
	}

	static boolean pressIfShown(String text) throws Exception
	{
		return onEdt(() -> {
			JDialog dialog = showingDialogWith(JOptionPane.class);
			AbstractButton b = dialog == null ? null : button(dialog, text);
			if (b != null)
				b.doClick();
			return b != null;
		});
	}

	/** Presses a button of the message or question dialog that is showing, and returns its message. */
	static String press(String text) throws Exception
	{
		JDialog dialog = dialogWith(JOptionPane.class);
		return onEdt(() -> {
			String message = String.valueOf(find(dialog, JOptionPane.class).getMessage());
			button(dialog, text).doClick();
			return message;
		});
	}

	/** Types into the input dialog that is showing and presses OK. */
	static void answer(String input) throws Exception
	{
		JDialog dialog = dialogWith(JOptionPane.class);
		onEdt(() -> {
			find(dialog, JTextField.class).setText(input);
			button(dialog, "OK").doClick();
			return null;
		});
	}

	/** Picks the file in the file chooser that is showing. */
	static void choose(File file) throws Exception
	{
		JDialog dialog = dialogWith(JFileChooser.class);
		onEdt(() -> {
			JFileChooser chooser = find(dialog, JFileChooser.class);
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}
}
