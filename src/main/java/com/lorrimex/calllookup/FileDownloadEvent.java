/*
 * Callbacks FileDownload makes on its thread: each chunk, then one done.
 */
package com.lorrimex.calllookup;

public interface FileDownloadEvent 
{
	public void dataReadProgress(int done, int total, int read, byte[] data);
	public void done(boolean error);
}
