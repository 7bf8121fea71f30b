/*
 * Downloads a zip archive to the user's home folder in a small progress window, then unpacks it.
 * doDownlaodFCC opens the local file and starts a FileDownload thread whose callbacks move the
 * bar, append each chunk to the file and, at the end, close it and either report failure or set
 * the finished flag read by getStatus and call Unzip.Execute.
 */
package com.lorrimex.calllookup;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Font;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class DownLoadDialog extends JFrame 
{
	private static final long serialVersionUID = 2898810337490687040L;
	/**
	 * Where the archive comes from, and where it is saved and later unpacked.
	 */
	private static final String remoteURL = "http://www.downloads.example/files/fcc/1010.zip";
	private static final String localURL = Utility.userHome + File.separator + "1010.zip";
	private JLabel lblStatus;
	private JLabel lblFile;
	private JProgressBar progressBar;
	private FileOutputStream os = null;
    private boolean finished = false;
    private boolean state = false;
    private JFrame parent;
    
	public DownLoadDialog(JFrame parent) 
	{
		setTitle("File Downloader");
		setBounds(100, 100, 450, 116);
		
		JPanel panel = new JPanel();
		getContentPane().add(panel, BorderLayout.SOUTH);
		panel.setLayout(new CardLayout(0, 0));
		
		JPanel panel_2 = new JPanel();
		panel.add(panel_2, "name_840294220377658");
		panel_2.setLayout(new CardLayout(0, 0));
		
		progressBar = new JProgressBar();
		progressBar.setMaximum(10);
		panel_2.add(progressBar, "name_840315732421097");
		
		JPanel panel_1 = new JPanel();
		getContentPane().add(panel_1, BorderLayout.NORTH);
		panel_1.setLayout(new CardLayout(0, 0));
		
		lblFile = new JLabel("New label");
		lblFile.setFont(new Font("Tahoma", Font.PLAIN, 14));
		panel_1.add(lblFile, "name_840331925346844");
		
		JPanel panel_3 = new JPanel();
		getContentPane().add(panel_3, BorderLayout.CENTER);
		panel_3.setLayout(new BorderLayout(0, 0));
		
		lblStatus = new JLabel("New label");
		lblStatus.setFont(new Font("Tahoma", Font.PLAIN, 14));
		panel_3.add(lblStatus, BorderLayout.SOUTH);
		super.setLocationRelativeTo(parent);
	}
	
	/**
	 * True only once a download ended without error; it is set before extraction begins, so it
	 * does not reflect the unzip.
	 */
	public boolean getStatus()
	{
		return finished;
	}
	
	public void doDownlaodFCC() throws FileNotFoundException
	{
	     setVisible(true);
	     
	     lblFile.setText(remoteURL);
		
	     // Opened first because the callbacks write to it; an existing file is truncated, and a
	     // failure here throws before any request starts.
	     os = new FileOutputStream(localURL);

	     FileDownload req = new FileDownload(new FileDownloadEvent() 
		{
			@Override
			public void dataReadProgress(int done, int total, int read,
					byte[] data) 
			{
				// The initial maximum of 10 marks that the real total has not been set yet
				if (progressBar.getMaximum() == 10) progressBar.setMaximum(total);
				// The cast makes the division float: 2048 of 8192 bytes gives 0.25 * 100, shown as
				// Progress: 25.0%.
				lblStatus.setText("Progress: " + (float) done/total * 100.0f + "%");
				progressBar.setValue(done);

				try {
					// Only the read bytes are written, since the last chunk usually fills the
					// 4096-byte array only in part.
					os.write(data, 0, read);
				} catch (IOException e) {
					// A failed write ends the download as failed, through done(true).
					throw new UncheckedIOException(e);
				}
				
			}

			@Override
			public void done(boolean error) 
			{
				// Closing comes first so the archive is complete on disk before Unzip reads it.
				if (os != null)
				{
					try {
						os.flush();
						os.close();
					} catch (IOException e) {
						ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
					}
				}
				// A failed or cut-off download leaves a partial file, which is not extracted.
				if (error)
				{
					lblStatus.setText("Download failed");
					return;
				}
			
				lblStatus.setText("Download Completed -- Extracting Arcive.");
				
				finished = true;
				
				Unzip.Execute(localURL);
			}
		});
		
		req.request(remoteURL);
	}
}
