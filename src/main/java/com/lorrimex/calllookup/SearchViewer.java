/*
 * Shows the result of a search whose conditions come from the caller, in a table with Export and
 * Dismiss buttons below it. The constructor builds and shows the window. When the condition text
 * is not empty, it prefixes that text with a fixed select header and hands the query, the table
 * and the row count label to a BackgroundSearch task.
 */
package com.lorrimex.calllookup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class SearchViewer extends JFrame {

	private static final long serialVersionUID = 8083280092555914244L;
	private JPanel contentPane;
	/**
	 * Same columns and tables as SearchForm's list, hd.`status` included. Here it is concatenated
	 * into the header directly instead of through a placeholder.
	 */
	private final String FieldList = "en.`call sign`,en.`entity name`,en.`first name`,en.`mi`,en.`last name`,en.`address`,en.`po box`,en.`city`,en.`state`,en.`zip code`,am.`operator class`,am.`previous call`,hd.`status`,hd.`grant date`,hd.`expire date`,hd.`effective date`,hd.`action date`,geo.`county`  from en, am, hd, geo ";
	/**
	 * Ends with an open parenthesis, so src must supply the conditions and the closing parenthesis
	 * for the statement to be complete.
	 */
	private final String SQLHeader = "select  " + FieldList
			+ "  where hd.`usi`=en.`usi` and am.`usi`=en.`usi` and hd.`status`='A' and geo.`zipcode` = en.`zip code` and (";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				try {
					SearchViewer frame = new SearchViewer(null, "", "");
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Starts empty and is handed to the search task along with the table.
	 */
	JLabel lblRowCount;
	private DefaultTableModel tableModel = new DefaultTableModel();
	private JTable table;

	/**
	 * Create the frame.
	 */
	public SearchViewer(JFrame parent, final String src,
			String title) {
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 655, 414);
		contentPane = new JPanel();
		contentPane.setBackground(new Color(Utility.myProps.getBackColor()));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		setTitle(title);
		setLocationRelativeTo(parent);

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		contentPane.add(panel, BorderLayout.SOUTH);

		JButton btnExport = new JButton("Export");
		btnExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doExport();
			}
		});
		panel.add(btnExport);

		JButton btnDismiss = new JButton("Dismiss");
		btnDismiss.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Hides and releases the window; DISPOSE_ON_CLOSE gives the same result when the
				// title bar close button is used.
				SearchViewer.this.setVisible(false);
				SearchViewer.this.dispose();
			}
		});
		btnDismiss.setHorizontalAlignment(SwingConstants.RIGHT);
		panel.add(btnDismiss);

		lblRowCount = new JLabel("");
		panel.add(lblRowCount);

		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, BorderLayout.CENTER);

		table = new JTable();

		table.setOpaque(false);
		table.setAutoCreateRowSorter(true);
		scrollPane.setViewportView(table);

		// Shown before the search starts, so the window is visible while the task runs. An empty
		// src leaves the table empty.
		setVisible(true);
		if (!src.equals("")) {
			this.ExecuteSearch(src);
		}
	}

	/**
	 * Same flow as SearchForm's export: any answer but Yes to the overwrite prompt returns without
	 * writing.
	 */
	protected void doExport() {
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogTitle("Output File to Save");
		int result = fileChooser.showOpenDialog(contentPane);
		if (result == JFileChooser.APPROVE_OPTION) {
			File outFile = fileChooser.getSelectedFile();
			File f = new File(outFile.getAbsolutePath());
			if (f.exists()) {
				String msg = "This file already exists, do you wish to overwrite it?";
				if (JOptionPane.showConfirmDialog(contentPane, msg) != JOptionPane.YES_OPTION)
					return;
			}
			Utility.exportTable(table, outFile);

		}
	}

	private void ExecuteSearch(String src) {
		String sql = SQLHeader + src;
		BackgroundSearch task = new BackgroundSearch(table, sql, lblRowCount,
				this);
		task.execute();
	}

}
