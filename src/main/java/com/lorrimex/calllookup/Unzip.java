/*
 * Extracts a zip archive beside itself, streaming each entry from one ZipInputStream into a file
 * and reporting any I/O error through ExceptionHandler instead of throwing.
 */
package com.lorrimex.calllookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzip
{
	/**
	 * Extracts every entry of the archive into the folder that holds it.
	 */
	public static void Execute(String zipFile)
	{
		File folder = new File(zipFile).getAbsoluteFile().getParentFile();
		try
		{
			ZipInputStream zip = new ZipInputStream(new FileInputStream(zipFile));
			ZipEntry entry;
			while ((entry = zip.getNextEntry()) != null)
			{
				File out = new File(folder, entry.getName());
				if (entry.isDirectory())
					out.mkdirs();
				else
				{
					out.getParentFile().mkdirs();
					// ZipInputStream reports end of stream at the end of the current entry, so
					// this copy takes just that entry; an existing file is overwritten.
					Files.copy(zip, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			zip.close();
		}
		catch (IOException e)
		{
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
	}
}
