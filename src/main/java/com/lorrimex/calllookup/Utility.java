package com.lorrimex.calllookup;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.swing.JTable;

/**
 * Folders, settings and small helpers shared by every screen.
 */
public class Utility
{
	public static final String userHome = System.getProperty("user.home") + File.separator + ".calllookup" + File.separator;
	public static final String WorkFolder = System.getProperty("user.dir") + File.separator;
	public static String dbName = userHome + "calllookup.db";
	public static MyProps myProps = new MyProps();

	public static final String GoogleMapLink = "http://maps.googleapis.com/maps/api/staticmap?center=%1s&zoom=%2s&size=%3sx%4s"
			+ "&maptype=%5s&markers=color:red%7Cmyaddress&sensor=false";

	private static final String VERSION = "1.6.9";
	private static final String VERSION_URL = "http://www.ham-author.example/calllookup/version.txt";

	/**
	 * True when the version published on the web site is newer than this build.
	 */
	public static boolean isUpdateAvailable() throws IOException
	{
		String[] published = readStream(new URL(VERSION_URL).openStream()).trim().split("\\.");
		String[] current = VERSION.split("\\.");
		for (int i = 0; i < Math.max(published.length, current.length); i++)
		{
			int p = i < published.length ? Integer.parseInt(published[i].trim()) : 0;
			int c = i < current.length ? Integer.parseInt(current[i]) : 0;
			if (p != c)
				return p > c;
		}
		return false;
	}

	public static void openPdf(InputStream in) throws IOException
	{
		File pdf = File.createTempFile("CallLookup", ".pdf");
		pdf.deleteOnExit();
		Files.copy(in, pdf.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		Desktop.getDesktop().open(pdf);
	}

	/**
	 * Writes the column names, then every row of the table as shown, to a CSV file.
	 */
	public static void exportTable(JTable table, File file)
	{
		CSVWriter writer = new CSVWriter(file, null);
		String[] line = new String[table.getColumnCount()];
		for (int c = 0; c < line.length; c++)
			line[c] = table.getColumnName(c);
		writer.writeHeader(line);
		for (int r = 0; r < table.getRowCount(); r++)
		{
			for (int c = 0; c < line.length; c++)
				line[c] = String.valueOf(table.getValueAt(r, c));
			writer.writeData(line);
		}
		writer.close();
	}

	/**
	 * The text of a resource on the class path.
	 */
	public static String ReadTextFile(String resource) throws IOException
	{
		InputStream in = Utility.class.getResourceAsStream(resource);
		if (in == null)
			throw new IOException("Resource not found: " + resource);
		return readStream(in);
	}

	/**
	 * The lines of a file joined with the line separator; on an error the message goes to
	 * ExceptionHandler and the text is empty.
	 */
	public static String readTextFile(String fileName)
	{
		try
		{
			return Join(Files.readAllLines(new File(fileName).toPath(), StandardCharsets.UTF_8).toArray(new String[0]),
					System.getProperty("line.separator"));
		}
		catch (IOException e)
		{
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
			return "";
		}
	}

	public static String Join(String[] items, String separator)
	{
		return String.join(separator, items);
	}

	private static String readStream(InputStream in) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0)
			out.write(buffer, 0, n);
		in.close();
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
