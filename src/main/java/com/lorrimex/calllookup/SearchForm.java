/*
 * Builds an advanced search window where the user composes a SQL condition list step by step and
 * then runs it. Picking a field, a comparison and a connective, then pressing Add, appends one
 * condition to a text area that starts with a select header. Execute removes the trailing
 * connective and closes the parenthesis. It then swaps the %FieldList% placeholder for the real
 * column list and hands the query, the result table and the row count label to a BackgroundSearch
 * task. The display names in the list and the column expressions used by Add are matched by index,
 * and Export writes the result table to a chosen file.
 */
package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class SearchForm extends JFrame {

	private static final long serialVersionUID = -7707768012618323033L;
	private JPanel contentPane;
	private JTextField textSearch;
	private JTable table;
	/**
	 * Display names shown in the field list. Entry i must describe the column at FieldList2[i],
	 * because Add looks the column up by the list's selected index. Both arrays hold 17 entries;
	 * for example, index 7 is City in one and en.`city` in the other.
	 */
	private final String[] fieldNames = { "Call Sign", "Entity Name",
			"First Name", "MI", "Last Name", "Address", "PO Box", "City",
			"State", "Zipcode", "Op Class", "Prev Call", "Grant Date",
			"Expire Date", "Effective Date", "Action Date", "County" };
	/**
	 * Column expressions used in conditions, parallel to fieldNames, so adding or reordering an
	 * entry here needs the same change there.
	 */
	private final String[] FieldList2 = { "en.`call sign`", "en.`entity name`",
			"en.`first name`", "en.`mi`", "en.`last name`", "en.`address`",
			"en.`po box`", "en.`city`", "en.`state`", "en.`zip code`",
			"am.`operator class`", "am.`previous call`", "hd.`grant date`",
			"hd.`expire date`", "hd.`effective date`", "hd.`action date`",
			"geo.`county`" };
	/**
	 * Select list and table list spliced into SQLHeader at execute time. It also selects
	 * hd.`status`, which has no entry in the field list, so the query returns 18 columns while the
	 * list offers 17.
	 */
	private final String FieldList = "en.`call sign`,en.`entity name`,en.`first name`,en.`mi`,en.`last name`,en.`address`,en.`po box`,en.`city`,en.`state`,en.`zip code`,am.`operator class`,am.`previous call`,hd.`status`,hd.`grant date`,hd.`expire date`,hd.`effective date`,hd.`action date`,geo.`county`  from en, am, hd, geo ";
	/**
	 * Starting text of every statement: it joins the four tables on usi and zip code, keeps only
	 * status 'A' rows, and opens the parenthesis that ExecuteSearch closes. The quotes around A
	 * sit before that parenthesis, which is what lets ExecuteSearch detect an empty condition
	 * list.
	 */
	private final String SQLHeader = "select  %FieldList%  where hd.`usi`=en.`usi` and am.`usi`=en.`usi` and hd.`status`='A' and geo.`zipcode` = en.`zip code` and (";
	/**
	 * Backs the field list and is filled once, by getFieldNames.
	 */
	private DefaultListModel<String> listModel = new DefaultListModel<String>();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					// Started on its own there is no parent, so setLocationRelativeTo(null)
					// centres the window on the screen.
					SearchForm frame = new SearchForm(null);
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private JLabel lblRowCount;
	private DefaultTableModel tableModel = new DefaultTableModel();
	private JRadioButton rbAND;
	private JRadioButton rbOR;
	private JRadioButton rbEqual;
	private JRadioButton rbNotEqual;
	private JRadioButton rbLessThan;
	private JRadioButton rbGreaterThan;
	private JRadioButton rbLike;
	private JList<String> list;
	private JTextArea txtSQLView;
	private JButton btnExport;

	public SearchForm(JFrame parent) {
		// Each resize replaces the SQL text with an identical copy, so the statement the user has
		// built survives unchanged.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentResized(ComponentEvent arg0) {
				String test = txtSQLView.getText();
				txtSQLView.setText(null);
				txtSQLView.append(test);
			}
		});
		setTitle("Advanced Search");
		setIconImage(Toolkit.getDefaultToolkit().getImage(
				SearchForm.class.getResource("/com/lorrimex/calllookup/icon.png")));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 729, 506);
		// init creates every component, including txtSQLView, which the last line of the
		// constructor appends to.
		init();
		pack();
		getFieldNames();
		this.setVisible(true);
		setLocationRelativeTo(parent);
		// The statement starts as the bare header, and each Add appends one condition to it.
		txtSQLView.append(SQLHeader);
	}

	private void init() {
		contentPane = new JPanel();
		contentPane.setBackground(new Color(Utility.myProps.getBackColor()));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// The content grid is a gap column plus one growing column. Row 2 holds the SQL panel at
		// its natural height, and row 3, which grows, holds the results.
		contentPane.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"), },
				new RowSpec[] { FormFactory.LINE_GAP_ROWSPEC,
						FormFactory.DEFAULT_ROWSPEC,
						RowSpec.decode("default:grow"), }));

		JPanel panelSearch = new JPanel();
		panelSearch.setOpaque(false);
		panelSearch.setBorder(new TitledBorder(null, "SQL Statement",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPane.add(panelSearch, "2, 2, fill, top");
		// Three cells across: the SQL text (at least 150 dlu and growing), the field list, and the
		// control panel.
		panelSearch.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("150dlu:grow"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, }, new RowSpec[] {
				FormFactory.LINE_GAP_ROWSPEC, RowSpec.decode("pref:grow"),
				FormFactory.LINE_GAP_ROWSPEC, }));

		JScrollPane scrollPane_2 = new JScrollPane();
		scrollPane_2.setOpaque(false);
		panelSearch.add(scrollPane_2, "2, 2, fill, fill");

		txtSQLView = new JTextArea();
		txtSQLView.setBackground(Color.WHITE);
		txtSQLView.setFont(new Font("Verdana", Font.PLAIN, 12));
		txtSQLView.setWrapStyleWord(true);
		txtSQLView.setLineWrap(true);
		scrollPane_2.setViewportView(txtSQLView);

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setOpaque(false);
		panelSearch.add(scrollPane, "4, 2, fill, fill");

		list = new JList<String>(listModel);
		list.setBackground(Color.WHITE);
		list.setFont(new Font("Verdana", Font.PLAIN, 12));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		scrollPane.setViewportView(list);

		JPanel panel = new JPanel();
		panel.setOpaque(false);
		panelSearch.add(panel, "6, 2, fill, fill");
		// Control panel rows, in order: label, search text, AND/OR, comparison buttons (the
		// growing row), Add/Execute, Clear/Export, then the row count. The components below use
		// the even row numbers of this spec.
		panel.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.RELATED_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, }, new RowSpec[] {
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, RowSpec.decode("default:grow"),
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, }));

		JLabel lblSearchFromField = new JLabel("Search from field list");
		lblSearchFromField.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(lblSearchFromField, "2, 2, 3, 1, center, default");

		textSearch = new JTextField();
		textSearch.setBackground(Color.WHITE);
		textSearch.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(textSearch, "2, 4, 3, 1, fill, default");
		textSearch.setColumns(10);

		rbAND = new JRadioButton("AND");
		rbAND.setOpaque(false);
		// AND is the default connective, so conditions are joined with and until OR is picked.
		rbAND.setSelected(true);
		rbAND.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(rbAND, "2, 6, center, default");

		rbOR = new JRadioButton("OR");
		rbOR.setOpaque(false);
		rbOR.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(rbOR, "4, 6, center, default");

		// Grouping makes AND and OR mutually exclusive, so Add's else branch stands for OR.
		ButtonGroup bg = new ButtonGroup();
		bg.add(rbAND);
		bg.add(rbOR);

		JButton buttonAdd = new JButton("Add");
		buttonAdd.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A condition needs a field picked from the list
				if (list.getSelectedIndex() == -1)
					return;
				// Builds on the current text, so anything the user typed into the area is kept and
				// the new condition is appended after it.
				String sql = txtSQLView.getText();
				// The list index picks the column expression; for example, selecting City (index
				// 7) appends " en.`city` ".
				sql += " " + FieldList2[list.getSelectedIndex()] + " ";
				// wildcard characters in the search text force a LIKE comparison
				if ((rbLike.isSelected()) || (textSearch.getText().contains("%"))
						|| (textSearch.getText().contains("_")))
					sql += "LIKE";
				else if (rbEqual.isSelected()) {
					sql += "=";
				} else if (rbNotEqual.isSelected())
					sql += "!=";
				else if (rbGreaterThan.isSelected())
					sql += ">=";
				else if (rbLessThan.isSelected())
					sql += "<=";
				else
					sql += "LIKE";
				// The search text goes through SQliteDB.escape and is always quoted, even for >=
				// and <=. ExecuteSearch later finds the end of the last condition by this closing
				// quote.
				sql += " '" + SQliteDB.escape(textSearch.getText()) + "'";

				// Every condition ends with a connective. For example, City with = and AND appends
				// en.`city` = '<escaped text>' and, and ExecuteSearch removes the last connective.
				if (rbAND.isSelected()) {
					sql += " and ";
				} else {
					sql += " or ";
				}
				txtSQLView.setText(sql);
			}
		});

		 // Holds the five comparison buttons side by side in one row.
		 JPanel panel_2 = new JPanel();
		 panel_2.setOpaque(false);
		 panel.add(panel_2, "2, 8, 3, 1, fill, fill");
		 panel_2.setLayout(new FormLayout(
		 new ColumnSpec[] {FormFactory.DEFAULT_COLSPEC,
		 FormFactory.DEFAULT_COLSPEC,
		 FormFactory.DEFAULT_COLSPEC,
		 FormFactory.DEFAULT_COLSPEC,
		 FormFactory.DEFAULT_COLSPEC,
		 },
		 new RowSpec[] {FormFactory.RELATED_GAP_ROWSPEC,
		 FormFactory.DEFAULT_ROWSPEC,
		 }));

		rbEqual = new JRadioButton("=");
		rbEqual.setOpaque(false);
		panel_2.add(rbEqual, "1, 2");

		rbNotEqual = new JRadioButton("!=");
		rbNotEqual.setOpaque(false);
		panel_2.add(rbNotEqual, "2, 2");

		rbLessThan = new JRadioButton("<=");
		rbLessThan.setOpaque(false);
		panel_2.add(rbLessThan, "3, 2");

		rbGreaterThan = new JRadioButton(">=");
		rbGreaterThan.setOpaque(false);
		panel_2.add(rbGreaterThan, "4, 2");

		rbLike = new JRadioButton("Like");
		rbLike.setSelected(true);
		rbLike.setOpaque(false);
		panel_2.add(rbLike, "5, 2");

		buttonAdd.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(buttonAdd, "2, 10");

		// One group for all five comparisons, so only one applies per Add.
		ButtonGroup bg2 = new ButtonGroup();
		bg2.add(rbNotEqual);
		bg2.add(rbLessThan);
		bg2.add(rbGreaterThan);
		bg2.add(rbEqual);
		bg2.add(rbLike);

		JButton buttonExecute = new JButton("Execute");
		buttonExecute.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ExecuteSearch();
			}
		});
		buttonExecute.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(buttonExecute, "4, 10");

		

		JButton buttonClear = new JButton("Clear");
		buttonClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clear empties the results, resets the count and the search text, and restarts
				// the statement from the bare header. The field and button choices are left as
				// they are.
				tableModel.setRowCount(0);
				table.setModel(tableModel);
				lblRowCount.setText("Row Count: 0 ");
				textSearch.setText("");
				txtSQLView.setText(SQLHeader);

			}
		});
		buttonClear.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(buttonClear, "2, 12");

		lblRowCount = new JLabel("Row Count: 0");
		// Any property change on the label, text updates included, restores the normal cursor once
		// the text contains "records". The texts set in this class never contain that word.
		lblRowCount.addPropertyChangeListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (lblRowCount.getText().contains("records"))
					contentPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			}
		});
		lblRowCount.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(lblRowCount, "2, 14");

		btnExport = new JButton("Export");
		
		btnExport.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				doExport();
			}
		});
		btnExport.setFont(new Font("Verdana", Font.PLAIN, 12));
		panel.add(btnExport, "4, 12");

		JPanel panel_1 = new JPanel();
		panel_1.setOpaque(false);
		panel_1.setBorder(new TitledBorder(null, "Search Results",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
		contentPane.add(panel_1, "2, 3, fill, fill");
		panel_1.setLayout(new BorderLayout(0, 0));

		JScrollPane scrollPane_1 = new JScrollPane();
		scrollPane_1.setBackground(Color.WHITE);
		scrollPane_1.setOpaque(false);
		panel_1.add(scrollPane_1, BorderLayout.CENTER);

		table = new JTable();
		table.setFont(new Font("Verdana", Font.PLAIN, 12));
		table.setOpaque(false);
		table.setAutoCreateRowSorter(true);
		scrollPane_1.setViewportView(table);
	}

	protected void ExecuteSearch() {
		// Resets the count first, so the previous total is not shown while the new search runs.
		lblRowCount.setText("Row Count: 0 ");
		String sql = txtSQLView.getText();
		// drop the trailing connective after the last quoted value and close the condition group
		int lastPos = sql.lastIndexOf("'");
		// With no condition after the open parenthesis there is nothing to search for
		if (lastPos < sql.indexOf("("))
			return;
		// For example, header + " en.`city` = 'X' and " becomes header + " en.`city` = 'X')". The
		// trimmed text is written back, so the area shows the statement that was executed.
		sql = sql.substring(0, lastPos + 1) + ")";
		txtSQLView.setText(sql);
		// The placeholder is replaced only in the copy sent to the task, so the text area keeps
		// %FieldList%. The task also receives the table and label to fill, and this frame.
		BackgroundSearch task = new BackgroundSearch(
				table,
				sql.replaceAll("%FieldList%",
						FieldList), lblRowCount, this);
		task.execute();
	}

	protected void doExport() {
		// The file is picked with an open dialog. An existing file is overwritten only after Yes;
		// No, Cancel or closing the prompt returns without writing.
		JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogTitle("Output File to Save");
		int result = fileChooser.showOpenDialog(contentPane);
		if (result == JFileChooser.APPROVE_OPTION) {
			File outFile = fileChooser.getSelectedFile();
			File f = new File(outFile.getAbsolutePath());
			if (f.exists()) {
				String msg = "This files already exists, do you wish to overwrite it?";
				if (JOptionPane.showConfirmDialog(contentPane, msg) != JOptionPane.YES_OPTION)
					return;
			}
			Utility.exportTable(table, outFile);
		}

	}

	/**
	 * Adds the display names in array order, which keeps each list index equal to its FieldList2
	 * index. It is called once from the constructor; a second call would list every name twice.
	 */
	private void getFieldNames() {
		if (fieldNames.length > 0) {
			for (String item : fieldNames) {
				listModel.addElement(item);
			}
		}
	}
}
