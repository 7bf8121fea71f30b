/*
 * Lets the user pick a text file of call signs and a delimiter, then exports the matching database
 * rows to a CSV file. The radio buttons only record a delimiter code in rbtype. OK passes that
 * code to ProcessBatchFile, which asks for an output file, splits the input text on the chosen
 * delimiter and builds one SQL query with an OR clause per item. It runs the query through
 * SQliteDB and writes every result row through CSVWriter. The background colour comes from the
 * shared settings in Utility.myProps.
 */
package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class ImportBox extends JFrame {

	private static final long serialVersionUID = 5266021049320463322L;
	private JPanel contentPane;
	private JTextField textField;
	/**
	 * Platform line separator, used both as the split pattern for the EOL choice and to break the
	 * completion message into two lines.
	 */
	private String newline = System.getProperty("line.separator");
	/**
	 * Delimiter code shared between the radio-button listeners and ProcessBatchFile: 0 comma, 1
	 * line end, 2 tab, 3 pipe, 4 semicolon, 5 asterisk, 6 tilde, 7 colon. It starts at 0 to match
	 * the comma button, which is selected by default.
	 */
	private int rbtype = 0;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the Swing event thread; the null parent makes setLocationRelativeTo
		// centre it on screen.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					ImportBox frame = new ImportBox(null);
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
	public ImportBox(JFrame parent) {
		
		this.setFont(new Font("Verdana", Font.BOLD, 12));
		// Closing the window disposes the frame, whereas the Cancel button below only hides it.
		this.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		this.setBounds(100, 100, 390, 175);
		contentPane = new JPanel();
		contentPane.setBackground(new Color(Utility.myProps.getBackColor()));
		contentPane.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// Four columns by six rows; the constraint strings below give column, row, then optional
		// span and alignment, so "1, 2, 3, 1" spans columns one to three of row two.
		contentPane.setLayout(new FormLayout(new ColumnSpec[] {
				ColumnSpec.decode("pref:grow"),
				ColumnSpec.decode("pref:grow"),
				ColumnSpec.decode("pref:grow"),
				FormFactory.PREF_COLSPEC, },
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC, }));
		
		JLabel lblFilenameToImport = new JLabel("Filename to import");
		lblFilenameToImport.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(lblFilenameToImport, "1, 1, 4, 1");
		
		this.textField = new JTextField();
		this.textField.setMargin(new Insets(2, 2, 2, 2));
		contentPane.add(this.textField, "1, 2, 3, 1, fill, default");
		this.textField.setColumns(10);
		
		JButton btnBrowse = new JButton("...");
		btnBrowse.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				JFileChooser	fileChooser = new JFileChooser();
				fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fileChooser.setDialogTitle("Output File to Save");
				int	result = fileChooser.showOpenDialog(contentPane);
				// A cancelled chooser leaves the field as it was; otherwise the chosen absolute
				// path replaces its text.
				if (result == JFileChooser.CANCEL_OPTION) {
					return;
				}
				textField.setText(fileChooser.getSelectedFile().getAbsolutePath());
			}
		});
		contentPane.add(btnBrowse, "4, 2, left, default");
		
		JLabel lblDelimeterCharacters = new JLabel("Delimeter Character");
		lblDelimeterCharacters.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(lblDelimeterCharacters, "1, 3, 3, 1");
		
		// The group keeps the eight delimiter buttons mutually exclusive, and each listener writes
		// only its own code, so rbtype holds the code of the last button clicked.
		ButtonGroup btnGroup = new ButtonGroup();
		JRadioButton rdbtnComma = new JRadioButton(",");
		rdbtnComma.setBackground(new Color(Utility.myProps.getBackColor()));
		rdbtnComma.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 0;
			}
		});
		rdbtnComma.setFont(new Font("Verdana", Font.BOLD, 12));
		rdbtnComma.setSelected(true);
		contentPane.add(rdbtnComma, "1, 4, center, default");
		btnGroup.add(rdbtnComma);
		
		JRadioButton rdbtnSemicolon = new JRadioButton(";");
		rdbtnSemicolon.setBackground(new Color(Utility.myProps.getBackColor()));
		rdbtnSemicolon.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 4;
			}
		});
		rdbtnSemicolon.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rdbtnSemicolon, "2, 4, center, default");
		btnGroup.add(rdbtnSemicolon);
		
		JRadioButton rdbtnPipe = new JRadioButton("| ");
		rdbtnPipe.setBackground(new Color(Utility.myProps.getBackColor()));
		rdbtnPipe.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 3;
			}
		});
		rdbtnPipe.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rdbtnPipe, "3, 4, center, default");
		btnGroup.add(rdbtnPipe);
		
		JRadioButton rdbtnTab = new JRadioButton("Tab");
		rdbtnTab.setBackground(new Color(Utility.myProps.getBackColor()));
		rdbtnTab.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 2;
			}
		});
		rdbtnTab.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rdbtnTab, "4, 4, center, default");
		btnGroup.add(rdbtnTab);
		
		JRadioButton rbBtnAstrick = new JRadioButton("*");
		rbBtnAstrick.setBackground(new Color(Utility.myProps.getBackColor()));
		rbBtnAstrick.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 5;
			}
		});
		rbBtnAstrick.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rbBtnAstrick, "1, 5, center, default");
		btnGroup.add(rbBtnAstrick);
		
		JRadioButton rbColon = new JRadioButton(":");
		rbColon.setBackground(new Color(Utility.myProps.getBackColor()));
		rbColon.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 7;
			}
		});
		rbColon.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rbColon, "2, 5, center, default");
		btnGroup.add(rbColon);
		
		JRadioButton rbTidle = new JRadioButton("~");
		rbTidle.setBackground(new Color(Utility.myProps.getBackColor()));
		rbTidle.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 6;
			}
		});
		rbTidle.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rbTidle, "3, 5, center, default");
		btnGroup.add(rbTidle);
		
		JRadioButton rdbtnEol = new JRadioButton("EOL");
		rdbtnEol.setBackground(new Color(Utility.myProps.getBackColor()));
		rdbtnEol.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				rbtype = 1;
			}
		});
		rdbtnEol.setFont(new Font("Verdana", Font.BOLD, 12));
		contentPane.add(rdbtnEol, "4, 5, center, default");
		btnGroup.add(rdbtnEol);
		
		JButton btnOk = new JButton("OK");
		btnOk.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reads rbtype at click time, so the split uses whichever delimiter button was
				// chosen last.
				ProcessBatchFile(rbtype);
			}
		});
		contentPane.add(btnOk, "2, 6, right, default");
		
		JButton btnDismiss = new JButton("Cancel");
		btnDismiss.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides rather than disposes, so the entered path and delimiter remain if the
				// frame is shown again.
				setVisible(false);
			}
		});
		contentPane.add(btnDismiss, "3, 6, left, default");
		// The constructor centres the frame on the parent and shows it, so callers need not call
		// setVisible.
		setLocationRelativeTo(parent);
		this.setVisible(true);
	}
	
	/**
	 * Runs the whole export on the event thread. It asks for the output file, reads and splits the
	 * input, queries, writes the CSV and reports the row count. Nothing is read or written if the
	 * output chooser is cancelled.
	 */
	private void ProcessBatchFile(int typ) {
		String[]	Contents = null;
		JFileChooser	fileChooser = new JFileChooser();

		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The input path is taken from the text field, while the output path comes from the second
		// chooser below.
		String	inFileName = textField.getText();
		fileChooser.setDialogTitle("Output File to Save");
		int	result = fileChooser.showOpenDialog(contentPane);
		if (result == JFileChooser.CANCEL_OPTION) {
			return;
		}
		String	outFileName = fileChooser.getSelectedFile().getAbsolutePath();
		String content = Utility.readTextFile(inFileName);
		// String.split takes a regular expression, which is why the pipe and asterisk patterns are
		// escaped. Split also drops trailing empty strings, so "x,y," with code 0 gives [x, y],
		// while empty content gives a single empty item.
		if(typ == 0)
		{
			Contents = content.split(",");
		}
		else if(typ == 1)
		{
			Contents = content.split(this.newline);
		}
		else if(typ == 2)
		{
			Contents = content.split("\t");
		}
		else if(typ == 3)
		{
			Contents = content.split("\\|");
		}
		else if(typ == 4)
		{
			Contents = content.split(";");
		}
		else if(typ == 5)
		{
			Contents = content.split("\\*");
		}
		else if(typ == 6)
		{
			Contents = content.split("~");
		}
		else if(typ == 7)
		{
			Contents = content.split(":");
		}
		ResultSet	resultSet = null;
		// Joins the four tables on usi and zip code and keeps only rows whose status is A. It
		// leaves an open parenthesis for the call-sign alternatives appended below.
		String sql = "select * from en,am,hd,geo where en.`usi`=hd.`usi` and en.`usi`=am.`usi` and hd.`status`='A' and geo.`zipcode`=en.`Zip Code`  and (";
		CSVWriter	writer = new CSVWriter(new File(outFileName), null);
		for(String item: Contents)
		{
			// trim spaces and line breaks, and double single quotes so a call sign cannot break out of the SQL literal
			sql += "`Call Sign`='" + item.trim().replace("'", "''") + "' or ";
		}
		// Cuts the final " or ", and the next line closes the group; for the items " x" and "y\n"
		// the tail becomes (`Call Sign`='x' or `Call Sign`='y').
		sql = sql.substring(0, sql.lastIndexOf(" or "));
		sql += ")";
		resultSet = SQliteDB.executyQuery(sql);
		try {
			// The header, rows and completion message are produced only when the query returned a
			// result with at least one column; otherwise the method ends without a message, apart
			// from the close in finally.
			if (resultSet != null && resultSet.getMetaData().getColumnCount() > 0) {
				int numColumns = resultSet.getMetaData().getColumnCount();
				// Both arrays are sized once from the column count, and columnData is refilled for
				// each row before it is handed to writeData.
				String[] columnNames = new String[numColumns];
				String[] columnData = new String[numColumns];
				for (int i = 0; i < numColumns; i++) {
					// JDBC column indices start at 1, hence i + 1.
					columnNames[i] = resultSet.getMetaData().getColumnName(i + 1);
				}
				writer.writeHeader(columnNames);
				int rec = 0;
				while (resultSet.next()) {
					// rec counts the data rows written for the message, so a file with only a
					// header reports 0 records.
					rec += 1;
					for (int i = 0; i < numColumns; i++) {
						columnData[i] = resultSet.getString(i + 1);
					}
					writer.writeData(columnData);
				}
				writer.close();
				String msg = Integer.toString(rec) + " records were written to " + outFileName;
				msg += this.newline + " The first line contains the header with the rest of the file in standard CSV format";
				JOptionPane.showMessageDialog(null, msg, "Finished File Processing", JOptionPane.INFORMATION_MESSAGE);
			}
		} catch (HeadlessException e) {
			// Either failure is reported only through ExceptionHandler; no dialog tells the user
			// that the export stopped.
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		} catch (SQLException e) {
			ExceptionHandler.printStackTrace(e.getMessage(), e.getStackTrace());
		} finally {
			// Runs on every exit from the try, including after a caught exception, so the output
			// file is closed in all of these paths.
			writer.close();
		}

	}

}
