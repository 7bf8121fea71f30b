/*
 * Streams one URL on its own thread and hands each chunk to a FileDownloadEvent, then calls done
 * with whether an exception occurred. request stores the URL and starts the thread, so each
 * instance serves one request.
 */
package com.lorrimex.calllookup;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileDownload extends Thread implements Runnable {

	private FileDownloadEvent event;
	private InputStream is = null;
	private DataInputStream dis = null;
	private int dataReadSize = 4096;
	private String downloadURL = null;

	public FileDownload (FileDownloadEvent event)
	{
		this.event = event;
	}

	public void request(String url) 
	{
		downloadURL = url;

		this.start();
	}
	
	@Override
    public void run() 
    {
		boolean error = false;

		try 
		{
			URL url = new URL(downloadURL);
			
			URLConnection fdCon = url.openConnection();
			
	        // This is -1 when the server sends no length, and it is passed on to the callback as
	        // is.
	        int total = fdCon.getContentLength();
	        
	        // The stream of the connection that gave the length, so one connection is opened
	        is = fdCon.getInputStream();
            dis = new DataInputStream(new BufferedInputStream(is));
            
            byte[] data = new byte[dataReadSize];
            
            int progress = 0;
            
            int n;
            // read gives -1 at end of stream, which ends the loop.
            while ((n = dis.read(data)) > 0)
            {
            	progress += n;
               	
               	event.dataReadProgress(progress, total, n, data);
                // A fresh array per chunk keeps the one just handed to the callback from being
                // overwritten by the next read.
                data = new byte[dataReadSize];
            }
		}
		catch (Exception e) 
		{
			// This also covers exceptions thrown by the callback, such as a failed file write.
			error = true;
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		finally
		{
			// Closing the stream closes its connection too, whether or not the download ended well
			try
			{
				if (is != null)
					is.close();
			}
			catch (IOException e)
			{
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
			}
		}
		
		event.done(error);
    }
}
