/*
 * Rebuilds the local SQLite lookup database from a downloaded data archive, in a window that logs
 * each step. The constructor lays out and shows the frame and at once starts a SwingWorker, so
 * opening the window begins the update. The worker can stream a new zip from remoteURL into
 * localURL through the shared os field. Its download callbacks write each chunk and, on success,
 * extract the archive and call doRest. When the user keeps the existing zip, doRest runs straight
 * away. doRest deletes the old database file, creates the tables, then imports the extracted files
 * one table at a time, each import and its indexes between a BeginTransaction and a
 * CommitTransaction.
 */
package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

public class DatabaseUpdate extends JFrame {

	private static final long serialVersionUID = -1094019118419076813L;
	private JPanel contentPane;
	private JTextArea textArea;
	static final String path = Utility.userHome;
	/**
	 * Set true once a downloaded archive has been extracted.
	 */
	boolean status = false;
	
	private JPanel panel;
	private JLabel lblFile;
	private JLabel lblStatus;
	private JProgressBar progressBar;

	/**
	 * The calllookup.fccurl system property replaces the default download address.
	 */
	private static final String remoteURL = System.getProperty("calllookup.fccurl", "https://www.callbook-data.example/Files/fcc/fccdata.zip");
	/**
	 * This is the same file the worker checks for at startup: fccdata.zip in the user home
	 * directory.
	 */
	private static final String localURL = Utility.userHome + File.separator + "fccdata.zip";
	/**
	 * Opened just before the download request, written by each progress callback and closed in
	 * done, so it spans the whole download.
	 */
	private FileOutputStream os = null;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Passing null as the parent centres the window on screen through
					// setLocationRelativeTo.
					DatabaseUpdate frame = new DatabaseUpdate(null);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public DatabaseUpdate(JFrame parent) {
		setTitle("Local Database Update");
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		
		// Only the 450 by 300 size lasts; setLocationRelativeTo below replaces the position.
		setBounds(100, 100, 450, 300);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPane.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPane);
		
		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, BorderLayout.CENTER);
		
		textArea = new JTextArea();
		scrollPane.setViewportView(textArea);
		
		panel = new JPanel();
		// As the scroll pane's column header, the status panel stays fixed above the log while the
		// log scrolls.
		scrollPane.setColumnHeaderView(panel);
		// One growing column, with gap rows alternating with content rows, so the file label,
		// status and progress bar land in rows 2, 4 and 6.
		panel.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,}));
		
		lblFile = new JLabel("");
		panel.add(lblFile, "1, 2, left, fill");
		
		lblStatus = new JLabel("");
		panel.add(lblStatus, "1, 4");
		
		progressBar = new JProgressBar();
		// 10 is a marker: the first progress callback sees it and swaps in the real download size.
		progressBar.setMaximum(10);
		panel.add(progressBar, "1, 6");

		setLocationRelativeTo(parent);

		setVisible(true);

		// No button starts the update: constructing the frame runs it, after the window is
		// visible.
		new dowork().execute();
		
	}

	/**
	 * Runs the whole update off the event dispatch thread; its sql field is reused by doRest and
	 * by the GEO and TEN import loops.
	 */
	private class dowork extends SwingWorker {

		String sql = "";
		String fileName ="";
		String[] items = new String[0];
		String path = Utility.userHome + File.separator;
		
		@Override
		protected Object doInBackground() throws Exception {
			
			File f = new File(path + "fccdata.zip");
			Boolean doDownload = true;
			
			if (f.exists()) {
				int i = JOptionPane.showConfirmDialog(contentPane, "A raw data file exists.  Do you what to download a new one?");
				// Only an explicit No skips the download; Cancel or closing the dialog still
				// downloads.
				if (i == JOptionPane.NO_OPTION)
					doDownload = false;
			}

			if (doDownload == true) {
				if (!f.exists()) {
					f.delete();
				} 
				// Inserting at offset 0 puts each new log line at the top, so the latest step is
				// read first.
				textArea.insert(getDate() + " - " + "Removing Data files" + "\n", 0);
				removeFiles();
				
				textArea.insert(getDate() + " - " + "Download and extracting data" + "\n", 0);
				lblFile.setText(remoteURL);

				// Opening the stream empties any existing zip at localURL before the new bytes
				// arrive.
				os = new FileOutputStream(localURL);
				final FileDownload req = new FileDownload(new FileDownloadEvent() {

					@Override
					public void dataReadProgress(int downloadedSize, int size, int read, byte[] data) {
						// A maximum still at 10 means no callback has run yet; afterwards the
						// maximum is the reported size, so setValue(downloadedSize) fills the bar
						// in bytes.
						if (progressBar.getMaximum() == 10) {
							progressBar.setMaximum(size);
						}
						// The float cast keeps the division from truncating to 0. Example: 512 of
						// 2048 bytes shows 25.0%.
						lblStatus.setText("Progress: " + ((float) downloadedSize / size) * 100 + "%");
						progressBar.setValue(downloadedSize);
						try {
							// Only the first read bytes of data go to the zip.
							os.write(data, 0, read);
						} catch (IOException e) {
							// A failed write ends the download as failed, through done(true).
							throw new UncheckedIOException(e);
						}

					}

					@Override
					public void done(boolean error) {
						if (os != null) {
							try {
								os.flush();
								os.close();
							} catch (IOException e) {
								ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
							}
						}
						// A failed or cut-off download is not extracted, and the database is kept.
						if (error) {
							lblStatus.setText("Download failed");
							textArea.insert(getDate() + " - " + "Download failed, the database is unchanged" + "\n", 0);
							return;
						}
						lblStatus.setText("Download Completed -- Extracting Arcive.");
						// Extraction runs only after the stream above is flushed and closed, so
						// Unzip reads the complete file.
						Unzip.Execute(localURL);
						status = true;
						// JProgressBar clamps -1 to its minimum of 0, emptying the bar.
						progressBar.setValue(-1);		
						progressBar.updateUI();
						
						doRest();
					}
				});
				// The rebuild starts from the done callback, not after this call returns.
				req.request(remoteURL);			
			} else {
				// Keeping the old zip skips download and extraction, so the rebuild reads the
				// files already in the user home directory.
				doRest();
			}
			
			return null;
		}
		
		private void doRest() {
			
			
			String createTableSQL = null;
			// The download panel is hidden once the rebuild starts, leaving only the log.
			panel.setVisible(false);

			try {
				// The script is loaded as a resource from the application's classpath, not from
				// the user's files.
				createTableSQL = Utility.ReadTextFile("/com/lorrimex/calllookup/CreateTable.sql");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			textArea.insert(getDate() + " - " + "Removing old Database" + "\n", 0);
			// The old file goes first so the script below creates its tables in a fresh database.
			removeDatabase();
			
			textArea.insert(getDate() + " - " + "Delete tables and create database" + "\n", 0);
			SQliteDB.executeNonQuery(createTableSQL);

			textArea.insert(getDate() + " - " + "Delete Table AM" + "\n", 0);
			// AM, HD, GEO and TEN are dropped before any of the create statements below run.
			sql = SQliteDB.DROP_TABLE_AM;
			SQliteDB.executeNonQuery(sql);
		
			textArea.insert(getDate() + " - " + "Delete Table HD" + "\n", 0);
			sql = SQliteDB.DROP_TABLE_HD;
			SQliteDB.executeNonQuery(sql);
		
			textArea.insert(getDate() + " - " + "Delete Table GEO" + "\n", 0);
			sql = SQliteDB.DROP_TABLE_GEO;
			SQliteDB.executeNonQuery(sql);

			textArea.insert(getDate() + " - " + "Delete Table TEN" + "\n", 0);
			sql = SQliteDB.DROP_TABLE_TEN;
			SQliteDB.executeNonQuery(sql);

			textArea.insert(getDate() + " - " + "Create Table EN" + "\n", 0);
			sql = SQliteDB.CREATE_TABLE_EN;
			SQliteDB.executeNonQuery(sql);

			textArea.insert(getDate() + " - " + "Create Table AM" + "\n", 0);
			sql = SQliteDB.CREATE_TABLE_AM;
			SQliteDB.executeNonQuery(sql);

			textArea.insert(getDate() + " - " + "Create Table HD" + "\n", 0);
			sql = SQliteDB.CREATE_TABLE_HD;
			SQliteDB.executeNonQuery(sql);

			textArea.insert(getDate() + " - " + "Create Table GEO" + "\n", 0);
			sql = SQliteDB.CREATE_TABLE_GEO;
			SQliteDB.executeNonQuery(sql);

			textArea.insert(getDate() + " - " + "Create Table TEN" + "\n", 0);
			sql = SQliteDB.CREATE_TABLE_TEN;
			SQliteDB.executeNonQuery(sql);

			// Each table's rows and its indexes are built between one BeginTransaction and
			// CommitTransaction pair, with the indexes added after the rows are in.
			SQliteDB.BeginTransaction();

			textArea.insert(getDate() + " - " + "Import Table EN" + "\n", 0);
			importEN();
			for (String sql : SQliteDB.CREATE_INDEX_EN) {
				SQliteDB.executeNonQuery(sql);
			}
			SQliteDB.CommitTransaction();

			SQliteDB.BeginTransaction();
			
			textArea.insert(getDate() + " - " + "Import Table GEO" + "\n", 0);
			// Catching here lets TEN, AM and HD still import when GEO fails.
			try {
				importGEO();
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (String sql : SQliteDB.CREATE_INDEX_GEO) {
				SQliteDB.executeNonQuery(sql);
			}
			SQliteDB.CommitTransaction();

			SQliteDB.BeginTransaction();

			textArea.insert(getDate() + " - " + "Import Table TEN" + "\n", 0);
			importTEN();
			// TEN and AM have one index statement each, while EN, GEO and HD loop over several.
			SQliteDB.executeNonQuery(SQliteDB.CREATE_INDEX_TEN);
			SQliteDB.CommitTransaction();

			SQliteDB.BeginTransaction();
			textArea.insert(getDate() + " - " + "Import Table AM" + "\n", 0);
			importAM();
			SQliteDB.executeNonQuery(SQliteDB.CREATE_INDEX_AM);
			SQliteDB.CommitTransaction();

			SQliteDB.BeginTransaction();
			textArea.insert(getDate() + " - " + "Import Table HD" + "\n", 0);
			importHD();
			for (String sql : SQliteDB.CREATE_INDEX_HD) {
				SQliteDB.executeNonQuery(sql);
			}
			SQliteDB.CommitTransaction();

			textArea.insert(getDate() + " - " + "Database update is complete. Close this window" + "\n", 0);
		}
		
		/**
		 * Reads en.csv line by line and inserts each short enough row into table en; a read error
		 * stops the loop, but the reader is still closed afterwards.
		 */
		private void importEN() {
			
			String  fileName = path + "en.csv";
			
			String         line  = null;
			BufferedReader reader = null;	
			
			String sql = "";
			
			try {
				reader = new BufferedReader(new FileReader(fileName));
			} catch (FileNotFoundException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
				// Without its file the table stays empty, and the log says so.
				textArea.insert(getDate() + " - " + e.getMessage() + "\n", 0);
				return;
			}

			try {
				while((line = reader.readLine()) != null) {
					String[] values = line.split("\\|");

					// Only rows that split into fewer than 13 fields are inserted. split without a
					// limit drops trailing empty fields, so A|B|| counts as 2.
					if (values.length < 13) {
						sql = "insert into en values(";
						// Tildes are stripped first; formatValues quotes every field but leaves
						// the last quote open, and "')" closes it and the list.
						sql = sql + formatValues(line.replaceAll("~", ""), "\\|") + "')";

						SQliteDB.executeNonQuery(sql);
					}
				}
				
			} catch (IOException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
			}
			
			try {
				reader.close();
			} catch (IOException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
			}
		}

		/**
		 * Works like importEN but without a field-count filter: every line of am.csv becomes a row
		 * of am.
		 */
		private void importAM() {
		
			String  fileName = path + "am.csv";
			
			String         line  = null;
			BufferedReader reader = null;	
			String sql = "";
			
			try {
				reader = new BufferedReader(new FileReader(fileName));
			} catch (FileNotFoundException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
				textArea.insert(getDate() + " - " + e.getMessage() + "\n", 0);
				return;
			}

			try {
				while((line = reader.readLine()) != null) {
					sql = "insert into am values(";
					sql = sql + formatValues(line.replaceAll("~", ""), "\\|") + "')";

					SQliteDB.executeNonQuery(sql);
				}				
			} catch (IOException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
			}
			
			try {
				reader.close();
			} catch (IOException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
			}
		}

		/**
		 * Loads hd.csv into table hd, one insert per line, in the same way as importAM.
		 */
		private void importHD() {
			
			String  fileName = path + "hd.csv";
			
			String         line  = null;
			BufferedReader reader = null;	
			
			String sql = "";
			
			try {
				reader = new BufferedReader(new FileReader(fileName));
			} catch (FileNotFoundException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
				textArea.insert(getDate() + " - " + e.getMessage() + "\n", 0);
				return;
			}

			try {
				while((line = reader.readLine()) != null) {
					sql = "insert into hd values(";
					sql = sql + formatValues(line.replaceAll("~", ""), "\\|") + "')";

					SQliteDB.executeNonQuery(sql);
				}
				
			} catch (IOException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
			}
			
			try {
				reader.close();
			} catch (IOException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
			}
		}
		
		/**
		 * Unlike the pipe-separated imports, geo.csv is read whole into memory and each line is
		 * parsed as comma-separated values by formatCsvValues.
		 */
		private void importGEO() throws IOException {
			
			SQliteDB.BeginTransaction();
			
			String fileName = path + "geo.csv";
			File file = new File(fileName);		
			textArea.insert(getDate() + " - " + "Read Data" + file + "\n", 0);

			String[] items = null;
			try {
				// readTextFile ends every line with the separator, and split drops the trailing
				// empty piece, so N lines give N items; an empty file still gives one empty item,
				// inserted as values('').
				items = readTextFile(fileName).split(System.getProperty("line.separator"));
			} catch (FileNotFoundException e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
				textArea.insert(getDate() + " - " + e1.getMessage() + "\n", 0);
				return;
			}
			
			textArea.insert(getDate() + " - " + "Import Table GEO" + "\n", 0);
			for (String item : items) {
				sql = "insert into geo values(";
				// formatCsvValues already closes its last value, so only the bracket is added
				// here.
				sql = sql + formatCsvValues(item) + ")";
				SQliteDB.executeNonQuery(sql);
			}
		}
		
		/**
		 * Turns one CSV line into a quoted SQL value list. A double quote switches quoted mode and
		 * is dropped, "" inside quotes keeps one quote, unquoted commas separate values and single
		 * quotes are doubled. Example: 1,"a,b","x""y",O'k becomes '1','a,b','x"y','O''k'.
		 */
		private String formatCsvValues(String line) {
			StringBuilder result = new StringBuilder("'");
			boolean quoted = false;
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				if (c == '"') {
					if (quoted && i + 1 < line.length() && line.charAt(i + 1) == '"') {
						result.append('"');
						i++;
					} else {
						quoted = !quoted;
					}
				} else if (c == ',' && !quoted) {
					result.append("','");
				} else if (c == '\'') {
					result.append("''");
				} else {
					result.append(c);
				}
			}
			return result.append('\'').toString();
		}
		
		/**
		 * Reads tenten.csv whole, like importGEO, but formats each line as pipe-separated,
		 * tilde-stripped values, like importEN.
		 */
		private void importTEN() {
			
			SQliteDB.BeginTransaction();
			
			String fileName = path + "tenten.csv";
			File file = new File(fileName);
			textArea.insert(getDate() + " - " + "Read Data" + file + "\n", 0);
			
			String[] items = null;
			try {
				items = readTextFile(fileName).split(System.getProperty("line.separator"));
			} catch (FileNotFoundException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
				textArea.insert(getDate() + " - " + e.getMessage() + "\n", 0);
				return;
				
			}
			
			textArea.insert(getDate() + " - " + "Import Table TEN" + "\n", 0);
			for (String item : items) {
				sql = "insert into tenten values(";
				sql = sql + formatValues(item.replaceAll("~", ""), "\\|") + "')";
				SQliteDB.executeNonQuery(sql);
			}
		}
		
		/**
		 * A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared;
		 * the stamp is zero-padded year/month/day with 24-hour time.
		 */
		private String getDate() {
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			Date date = new Date();
			return dateFormat.format(date);
		}
		
		private void removeDatabase() {

			// The shared connection is closed first, so the rebuild opens the new file, not the deleted one.
			SQliteDB.close();
			File f = new File(Utility.dbName);
			
			if (f.exists()) {
				f.delete();
			}
		}
		
		/**
		 * Deletes five named files from the Download folder under the user home, skipping any that
		 * are absent; a failed delete is ignored.
		 */
		private void removeFiles() {

			File f = new File(Utility.userHome + File.separator + "Download" + File.separator + "en.csv");
			if (f.exists()) {
				f.delete();
			}

			f = new File(Utility.userHome + File.separator + "Download" + File.separator + "am.csv");
			if (f.exists()) {
				f.delete();
			}

			f = new File(Utility.userHome + File.separator + "Download" + File.separator + "hd.csv");
			if (f.exists()) {
				f.delete();
			}
			
			f = new File(Utility.userHome + File.separator + "Download" + File.separator + "VP.dat");
			if (f.exists()) {
				f.delete();
			}

			f = new File(Utility.userHome + File.separator + "Download" + File.separator + "1010.txt");
			if (f.exists()) {
				f.delete();
			}
		}
		
		/**
		 * Rewrites hd.csv so that fields 2 to 6 change from MM/DD/YYYY to YYYY-MM-DD; a field of 8
		 * characters or fewer, such as an empty one, stays as it is.
		 */
		@SuppressWarnings("unused")
		private void convertDates() {

			String outfile = Utility.userHome + File.separator + "Download" + File.separator + "hd.csv";
			String infile  = Utility.userHome + File.separator + "Download" + File.separator + "hd.txt";
			
			// The original is renamed to hd.txt first, so it can be read while a new hd.csv is
			// written.
			new File(outfile).renameTo(new File(infile));
			
			try {
				InputStream fis = new FileInputStream(infile);
				OutputStream fos = new FileOutputStream(outfile);
				BufferedReader br = new BufferedReader(new InputStreamReader(fis, Charset.forName("UTF-8")));
				BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos, Charset.forName("UTF-8")));

				String line;
				while ((line = br.readLine()) != null) {
					String[] fields = line.split("\\|");

					for (int x=2; x<= 6; x++) {
						String tmp = fields[x];
						if (tmp.length() > 8) {
							String[] d = tmp.split("\\/");
							String d1 = d[2] + "-" + d[0] + "-" + d[1];
							fields[x] = d1;
						}
					}

					// Now join values & export to a new file
					String newLine = Utility.Join(fields, "|");
					// Lines end in a bare newline whatever the platform.
					bw.write(newLine + "\n");
				}
				bw.flush();
				bw.close();
				br.close();
			} catch(FileNotFoundException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
			} catch (IOException e) {
				ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
			}
		}
		
	}
	
	/**
	 * Splits item on the regex sep and joins the values as SQL strings, leaving the last one open
	 * for the caller to close. Example: A|B'C| with "\\|" gives 'A','B''C',' and the caller's "')"
	 * completes it to ('A','B''C','').
	 */
	public String formatValues(String item, String sep) {
		String result = "";
		// The -1 limit keeps trailing empty fields, so a row ending in | still gives a value for
		// its last column.
		String values[] = item.split(sep, -1);

		// Quote each value for SQL, doubling embedded single quotes
		for (String value : values) {
			result = result + "','" + value.replaceAll("'", "''");
		}

		// Removes the leading quote and comma, leaving the first value's opening quote.
		return result.substring(2);
	}
	
	/**
	 * Returns the file's text with every line, the last included, ending in the platform line
	 * separator. A missing file throws FileNotFoundException to the caller; a later read error is
	 * logged, and whatever was read so far is returned.
	 */
	public String readTextFile(String fileName) throws FileNotFoundException {
		String         line  = null;
		StringBuilder  stringBuilder = new StringBuilder();
		String         ls = System.getProperty("line.separator");
		BufferedReader reader = null;	

		reader = new BufferedReader(new FileReader(fileName));
		
		try {
			while((line = reader.readLine()) != null) {
				stringBuilder.append(line);
				stringBuilder.append(ls);
			}
			reader.close();
		} catch (IOException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		}
		
		return stringBuilder.toString();
	}
	
}
