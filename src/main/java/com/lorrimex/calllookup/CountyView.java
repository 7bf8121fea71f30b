/*
 * A Swing window that finds rows joined across the en, am, hd and geo tables whose hd status is
 * 'A' and whose zip code lies in a chosen county. Picking a state reloads the county list from
 * geo. Picking a county collects that county's zip codes into the zips string. Search builds the
 * SQL from those zip codes and hands it to BackgroundSearch, which fills the table and the
 * row-count label. Export writes the table to a file through Utility.exportTable, and the
 * stateFill and countyFill flags keep the combo listeners quiet while the code fills the lists.
 */
package com.lorrimex.calllookup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableModel;

public class CountyView extends JFrame {

	private static final long serialVersionUID = 8709723665110502620L;
	private JPanel contentPane;
	private JTextArea textField;
	private JTable table;
	/**
	 * Zip codes of the selected county, each followed by one space, e.g. "10001 10002 "; set by
	 * fillZipcodes, cleared by fillCounty and read by SearchCounty.
	 */
	private String zips = "";
	JComboBox<String> cboState;
	JComboBox<String> cboCounty;
	/**
	 * True while the constructor loads states, so the cboState listener skips fillCounty for the
	 * selection events that addItem fires.
	 */
	Boolean stateFill = false;
	/**
	 * True while fillCounty rebuilds the county list, so the selection events from removeAllItems
	 * and addItem make fillZipcodes return at once.
	 */
	Boolean countyFill = false;
	JLabel lblRowCount;
	
	/**
	 * Ends with the from clause, so putting it in place of %FieldList% in SQLHeader gives "select
	 * ... from en, am, hd, geo where ...".
	 */
	private final String FieldList ="en.`call sign`,en.`entity name`,en.`first name`,en.`mi`,en.`last name`,"
			+ "en.`address`,en.`po box`,en.`city`,en.`state`,en.`zip code`,am.`operator class`,am.`previous call`,"
			+ "hd.`status`,hd.`grant date`,hd.`expire date`,hd.`effective date`,hd.`action date`,geo.`county`  from en, am, hd, geo ";
	/**
	 * Joins the tables on usi and geo zipcode to en zip code, and ends with an open parenthesis
	 * that SearchCounty closes after its zip code list.
	 */
	private final String SQLHeader = "select  %FieldList%  where hd.`usi`=en.`usi` and am.`usi`=en.`usi` and hd.`status`='A' and geo.`zipcode` = en.`zip code` and (";

	/**
	 * Launch the application.
	 */
	public static void main(final String args[]) {
		// With a null parent the constructor skips loading states, so the state list opened from
		// here starts empty.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					CountyView frame = new CountyView(null);
					frame.setVisible(true);
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public CountyView(JFrame Parent) {
		setFont(new Font("Tahoma", Font.PLAIN, 14));
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(100, 100, 593, 534);
		setLocationRelativeTo(Parent);
		contentPane = new JPanel();
		// The background colour comes from the shared settings in Utility.myProps.
		contentPane.setBackground(new Color(Utility.myProps.getBackColor()));
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));
		
		JPanel panel = new JPanel();
		panel.setOpaque(false);
		contentPane.add(panel, BorderLayout.NORTH);
		panel.setLayout(new BorderLayout(0, 0));
		
		textField = new JTextArea();
		textField.setRows(5);
		panel.add(textField, BorderLayout.SOUTH);
		textField.setColumns(10);
		
		JPanel panel_2 = new JPanel();
		panel_2.setOpaque(false);
		GridBagLayout gbl_panel_2 = new GridBagLayout();
		gbl_panel_2.columnWidths = new int[]{72, 32, 50, 46, 200, 75, 65, 0};
		gbl_panel_2.rowHeights = new int[]{25};
		gbl_panel_2.columnWeights = new double[]{1.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, Double.MIN_VALUE};
		gbl_panel_2.rowWeights = new double[]{0.0};
		panel_2.setLayout(gbl_panel_2);
		
		final JLabel lblState = new JLabel("State");
		lblState.setFont(new Font("Tahoma", Font.PLAIN, 14));
		GridBagConstraints gbc_lblState = new GridBagConstraints();
		gbc_lblState.anchor = GridBagConstraints.WEST;
		gbc_lblState.insets = new Insets(0, 0, 5, 5);
		gbc_lblState.gridx = 1;
		gbc_lblState.gridy = 0;
		panel_2.add(lblState, gbc_lblState);
		
		cboState = new JComboBox<String>();
		cboState.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboState.setPreferredSize(new Dimension(75, 20));
		cboState.setSize(200, (int)cboState.getPreferredSize().getHeight());
		// Once the constructor has finished loading states, a change of state reloads the counties
		// for that state.
		cboState.addItemListener(new ItemListener() {
		 	public void itemStateChanged(final ItemEvent event) {
		 		if(!stateFill) {
		 			final String state = event.getItem().toString();
		 			fillCounty(state);
		 		}
		    }
		});
		GridBagConstraints gbc_cboState = new GridBagConstraints();
		gbc_cboState.fill = GridBagConstraints.BOTH;
		gbc_cboState.anchor = GridBagConstraints.WEST;
		gbc_cboState.insets = new Insets(0, 0, 5, 5);
		gbc_cboState.gridx = 2;
		gbc_cboState.gridy = 0;
		panel_2.add(cboState, gbc_cboState);
		
		JLabel lblCounty = new JLabel("County");
		lblCounty.setFont(new Font("Tahoma", Font.PLAIN, 14));
		GridBagConstraints gbc_lblCounty = new GridBagConstraints();
		gbc_lblCounty.anchor = GridBagConstraints.WEST;
		gbc_lblCounty.insets = new Insets(0, 0, 5, 5);
		gbc_lblCounty.gridx = 3;
		gbc_lblCounty.gridy = 0;
		panel_2.add(lblCounty, gbc_lblCounty);
		
		cboCounty = new JComboBox<String>();
		// A change of county gathers its zip codes; an SQLException is only printed, and zips
		// keeps whatever it held before.
		cboCounty.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				final String county = e.getItem().toString();
	 			try {
					fillZipcodes(county);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		});
		cboCounty.setFont(new Font("Tahoma", Font.PLAIN, 14));
		cboCounty.setPreferredSize(new Dimension(200, 20));
		cboCounty.setSize(300, (int)cboCounty.getPreferredSize().getHeight());
		GridBagConstraints gbc_cboCounty = new GridBagConstraints();
		gbc_cboCounty.fill = GridBagConstraints.BOTH;
		gbc_cboCounty.anchor = GridBagConstraints.WEST;
		gbc_cboCounty.insets = new Insets(0, 0, 5, 5);
		gbc_cboCounty.gridx = 4;
		gbc_cboCounty.gridy = 0;
		panel_2.add(cboCounty, gbc_cboCounty);
		
		JButton btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				SearchCounty();
			}
		});
		btnSearch.setFont(new Font("Tahoma", Font.PLAIN, 14));
		GridBagConstraints gbc_btnSearch = new GridBagConstraints();
		gbc_btnSearch.insets = new Insets(0, 0, 5, 5);
		gbc_btnSearch.anchor = GridBagConstraints.NORTHWEST;
		gbc_btnSearch.gridx = 5;
		gbc_btnSearch.gridy = 0;
		panel_2.add(btnSearch, gbc_btnSearch);
		
		JPanel panel_1 = new JPanel();
		panel_1.setOpaque(false);
		contentPane.add(panel_1, BorderLayout.SOUTH);
		
		lblRowCount = new JLabel("");
		lblRowCount.setFont(new Font("Tahoma", Font.PLAIN, 14));
		panel_1.add(lblRowCount);
		
		final JButton btnExport = new JButton("Export");
		btnExport.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doExport();
			}
		});
		btnExport.setFont(new Font("Tahoma", Font.PLAIN, 14));
		panel_1.add(btnExport);
		
		JButton btnDismiss = new JButton("Dismiss");
		btnDismiss.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
				dispose();
			}
		});
		btnDismiss.setFont(new Font("Tahoma", Font.PLAIN, 14));
		panel_1.add(btnDismiss);
		
		JScrollPane scrollPane = new JScrollPane();
		contentPane.add(scrollPane, BorderLayout.CENTER);
		contentPane.add(panel_2, BorderLayout.NORTH);
		
		table = new JTable();
		scrollPane.setViewportView(table);
		// States are loaded only when a parent frame is given; the group by returns each state
		// once, sorted.
		if(Parent != null) {
			//we need to populate the State Combo Box
			stateFill = true;
			final String sql = "select state from geo group by state order by state";
			final ResultSet rs = SQliteDB.executyQuery(sql);
			try {
				while (rs != null && rs.next()) {
					cboState.addItem(rs.getString("state"));
				} 
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			
		}
		// Cleared after loading so that later picks by the user reach fillCounty.
		stateFill = false;
		// Building the frame also shows it, so main's own setVisible call has no further effect.
		setVisible(true);
	}

	protected void fillZipcodes(String county) throws SQLException {
		// An empty county name, or a call made during fillCounty's reload, leaves zips and the
		// text area as they are.
		if((county.equals("")) || (countyFill)) {
			//nothing to do
		}
		else {
			textField.setText("");
			zips = "";
			//get the selected state
			final String state = cboState.getSelectedItem().toString();
			// Single quotes are doubled to keep the names inside SQL string literals, e.g. O'Brien
			// becomes O''Brien; the group by lists each zip code once.
			final String sql = "select zipcode from geo where state='"+state.replace("'", "''")+"' and county='" +
							county.replace("'", "''") +"' group by zipcode";
			final ResultSet rs = SQliteDB.executyQuery(sql);
			while (rs != null && rs.next()) {
				zips += rs.getString("zipcode") + " "; 
			}
		}
		
	
	}

	protected void SearchCounty() {
		String sql = "";
		DefaultTableModel model = (DefaultTableModel) table.getModel();
		// Old rows are removed before the new search adds its own.
		model.setRowCount(0);
		sql = SQLHeader;
		// Turns the zips string into a quoted SQL list, e.g. "10001 10002 " trims to "10001 10002"
		// and becomes "'10001','10002'".
		String Zips = "'" + zips.trim().replaceAll(" ", "','")+"'";
		// The extra parenthesis closes the one SQLHeader opened; after %FieldList% is swapped in,
		// the SQL, the table, the count label and this frame go to BackgroundSearch, whose execute
		// starts the search.
		sql += " zipcode in (" + Zips + "))";
		//now do the query to get the list we want
		BackgroundSearch task = new BackgroundSearch(table,sql.replaceAll("%FieldList%", FieldList),lblRowCount,this);
		task.execute();
		
	}

	protected void doExport() {
		final JFileChooser fileChooser = new JFileChooser();
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setDialogTitle("Output File to Save");
		// An open dialog serves as the save prompt, and only files can be picked.
		final int result = fileChooser.showOpenDialog(contentPane); 
		if (result == JFileChooser.APPROVE_OPTION) {
			final File outFile = fileChooser.getSelectedFile();
			final File tempFile = new File(outFile.getAbsolutePath());
			// An existing file is overwritten only when the user answers Yes; No, Cancel or
			// closing the dialog writes nothing.
			if(tempFile.exists()) {
				final String msg = "This file already exists, do you wish to overwrite it?";
				if(JOptionPane.showConfirmDialog(contentPane, msg) ==
						JOptionPane.YES_OPTION) {
					Utility.exportTable(table, outFile);
				}
			} else {
				Utility.exportTable(table, outFile);
			}
		}

	}
	protected void fillCounty(final String state) {
		// Set before removeAllItems, because emptying and refilling the combo fires item events
		// that would otherwise load zip codes for a county list that is still changing.
		countyFill = true;
		// The zip codes of the county picked before belong to the old list.
		zips = "";
		cboCounty.removeAllItems();
		final String sql = "select county from geo where state='"+state.replace("'", "''")+"' group by county order by county";
		final ResultSet rs = SQliteDB.executyQuery(sql);
		try {
			while (rs != null && rs.next()) {
				cboCounty.addItem(rs.getString("county"));
			} 
		} catch (SQLException e) {
			e.printStackTrace();
		}
		
		// Cleared before the call below, since fillZipcodes does nothing while the flag is set.
		countyFill = false;
		// The first county is selected now, and its zip codes are the ones a search uses.
		try {
			// A state with no counties leaves the selection null, so no zip codes are loaded and
			// zips stays empty.
			if (cboCounty.getSelectedItem() != null) {
				fillZipcodes(cboCounty.getSelectedItem().toString());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

}
