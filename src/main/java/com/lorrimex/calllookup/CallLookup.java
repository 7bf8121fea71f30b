package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.kosherjava.zmanim.ComplexZmanimCalendar;

/**
 * Implements ClipboardOwner so that setClipboardContents can pass this object as the owner of the
 * text it places on the system clipboard.
 */
public class CallLookup implements ClipboardOwner
{
	//Application form
	public JFrame frmCallsignLookup;
	
	//Search Side fields
	private JTextField textSearch;
	
	//Display area fields
	private JTextField textCallsign;
	private JTextField textPrevious;
	private JTextField textEntityName;
	private JTextField textName;
	private JTextField textAddress;
	private JTextField textCity;
	private JTextField textState;
	private JTextField textPostal;
	private JTextField textCounty;
	private JTextField textGrid;
	private JTextField textTenTen;
	private JTextField textVP;
	private JTextField textLicense;
	private JTextField textGrant;
	private JTextField textExpire;
	private JTextField textLatitude;
	private JTextField textBearing;
	private JTextField textDistance;
	private JTextField textLongitude;
	private JTextField textSunrise;
	private JTextField textSunset;
	/**
	 * Kept as a field because displayDatabaseType replaces its titled border after the frame is
	 * built.
	 */
	private JPanel panelDisplay;

	
	/**
	 * Snapshot of the installed look-and-feel list taken once per instance; menu item x and the
	 * index saved in the settings both refer to position x in this array.
	 */
	private UIManager.LookAndFeelInfo[] lafInfo = UIManager.getInstalledLookAndFeels();
	private JMenu mnLookAndFeel;
	private ButtonGroup lafGroup = new ButtonGroup();
	private JRadioButtonMenuItem laf0;
	private JRadioButtonMenuItem laf1;
	private JRadioButtonMenuItem laf2;
	private JRadioButtonMenuItem laf3;
	private JRadioButtonMenuItem laf4;
	private JRadioButtonMenuItem laf5;
	private JRadioButtonMenuItem laf6;
	private JRadioButtonMenuItem laf7;
	private JRadioButtonMenuItem laf8;
	private JRadioButtonMenuItem laf9;
	/**
	 * The initializer copies the ten fields while they are still null, so every slot starts null;
	 * the constructor loop stores the real items straight into the array and the named fields stay
	 * null.
	 */
	private JRadioButtonMenuItem[] lafItems = { laf0,laf1,laf2,laf3,laf4,laf5,laf6,laf7,laf8,laf9 };

	//Time class
	Timer t = new Timer(1000, new ClockListener());

	//List for fuzzy selection
	JList list;
	/**
	 * Holds the wildcard search results; it only becomes the list's model when DoWildCards first
	 * calls setModel, so clearing it before that changes nothing on screen.
	 */
	DefaultListModel listmodel = new DefaultListModel();

	//Other supplemental labels
	JLabel lblTimeutc;
	JLabel lblTimelocal;
	JLabel lblSunriseDate;
	JLabel lblSunsetDate;
	
    /**
     * Platform line separator used to end each line of clipboard text.
     */
    private String newline = System.getProperty("line.separator");
    /**
     * One shared formatter. It is used here and in DisplayRecord, both on the Swing thread. The
     * constructor sets it to UTC, as the times it formats are shown with " Z".
     */
    private SimpleDateFormat  formatter = new SimpleDateFormat ("E MMM-dd-yyyy  HH:mm:ss");
	private JMenuItem mntmLocalUpdate;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args)
	{
		// Builds the window on the Swing event thread; any exception while constructing is printed
		// and the frame is then never shown.
		EventQueue.invokeLater(new Runnable() {
			public void run()
			{
				try {
					CallLookup window = new CallLookup();
					window.frmCallsignLookup.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Launch the application (main constructor)
	 */
	public CallLookup()
	{
		//Construct the form
		initialize();
		
		//This code will look through each of the LookAndFeel types supported by Java
		//and add a JMenuItem to the main menu.  When an item is selected it allows
		//for changing each persons style of how they would like the application
		//to display their data.  It doesn't really do anything with the data itself
		//only how it is cosnstructed on the screen.
		int x=0;
		// Adds one radio item per installed look and feel, in the order of lafInfo, so item x and
		// lafInfo[x] always refer to the same entry.
		for (x=0;x<lafInfo.length;x++)
		{
			lafItems[x] = new JRadioButtonMenuItem(lafInfo[x].getName());
			
			// A final copy of the loop index is needed for the anonymous listener to capture; it
			// fixes which array position that item applies when chosen.
			final int lafIndex=x;
			lafItems[x].addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e)
				{
					//Get the specific name for the requested LookAndFeel type and set it
					SetLookAndFeel(lafIndex);
				}
			});
			
			mnLookAndFeel.add(lafItems[x]);
			// Putting every item in one ButtonGroup keeps at most one look and feel checked at a
			// time.
			lafGroup.add(lafItems[x]);
		}
		
		//If the zipcode file is not in the user data area yet,
		//move it there from the work folder
		File f = new File(Utility.userHome + "zip_codes_states.csv");
		File f1 = new File(Utility.WorkFolder + "zip_codes_states.csv");
	    // The CSV is moved, not copied, from Utility.WorkFolder into Utility.userHome, and only
	    // when the user-home copy is absent; a missing source raises an IOException that is
	    // printed while startup continues.
	    if (!f.exists())
	    {
		    try {
				Files.move(f1.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
			}
	    }
		
		//Get LookAndFeel setting and set us up
		SetLookAndFeel(Utility.myProps.getLookAndFeel());
		// pack() in SetLookAndFeel fits the frame to its contents; a size saved before is put back.
		if (Utility.myProps.prefs.containsKey("Width"))
			frmCallsignLookup.setSize(Utility.myProps.getWidth(), Utility.myProps.getHeight());

		//Start the clock
		t.start();

		// The shared formatter has to be switched to UTC before the first format call below, since
		// both footer labels are printed with the Z suffix.
		formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

		// find sunrise and sunset times
		HamCalc.LatLong ll = new HamCalc.LatLong();
		// The home position comes from the stored settings; on a first run these may still be
		// zero, because the configuration dialog is only offered later, when the frame is first
		// shown.
		ll.latitude = Utility.myProps.getLatitude();
		ll.longitude = Utility.myProps.getLongitude();
		
		String locationName = "";
		double elevation = 0;
		// The location uses an empty name, elevation 0 and the UTC zone; no date is set on the
		// calendar before asking for sunrise and sunset.
		com.kosherjava.zmanim.util.GeoLocation location = new com.kosherjava.zmanim.util.GeoLocation(
				locationName, ll.latitude, ll.longitude, elevation, TimeZone.getTimeZone("UTC"));
		ComplexZmanimCalendar czc = new ComplexZmanimCalendar(location);

		Date sunrise = czc.getSunrise();
		Date sunset = czc.getSunset();

		// Sun times for the footer are computed only here; nothing else in this class sets these
		// two labels again, so they reflect the location stored at startup.
		lblSunriseDate.setText(formatter.format(sunrise) + " Z");
		lblSunsetDate.setText(formatter.format(sunset) + " Z");
	}

	/**
	 * Routine to initialize the Java Swing components on the form
	 */
	private void initialize()
	{
		frmCallsignLookup = new JFrame();
		// The saved colour is a packed RGB int, the same value setBackGroundColor stores.
		frmCallsignLookup.getContentPane().setBackground(new Color(Utility.myProps.getBackColor()));

		//Stop the clock and exit once the form is closed
		frmCallsignLookup.addWindowListener(new WindowAdapter() {
			// With DISPOSE_ON_CLOSE in effect, closing or disposing the frame reaches
			// windowClosed, which stops the clock timer and ends the program; the Exit menu item
			// relies on this path, since it only calls dispose().
			@Override
			public void windowClosed(WindowEvent e) {
				t.stop();
				System.exit(0);
			}
		});
		// This setting is replaced by the DISPOSE_ON_CLOSE call further down, which is the one in
		// effect when the window closes.
		frmCallsignLookup.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frmCallsignLookup.setIconImage(Toolkit.getDefaultToolkit().getImage(CallLookup.class.getResource("/com/lorrimex/calllookup/icon.png")));

		//This event is used to remember the last position of the form
		//incase the main form is dragged around or across monitors on multi-monitor configs
		
		frmCallsignLookup.addComponentListener(new ComponentAdapter()
		{
			// Runs when the frame becomes visible. The order matters: CheckFiles sets
			// Utility.dbName and creates the data folder, and only then can the database file be
			// tested; the update check comes last, after any setup dialogs.
			public void componentShown(ComponentEvent e)
			{
				//check for main database file
				CheckFiles();
				
				//Check for first run - need lat/long info
				if (Utility.myProps.getLatitude() == 0. || Utility.myProps.getLongitude() == 0.)
				{
					// Either coordinate equal to exactly 0.0 counts as not yet configured, so the
					// dialog opens before any lookup can measure distance from home.
					ConfigDialog dlg = new ConfigDialog();
					dlg.Execute(frmCallsignLookup);
				}
				
				//If the database doesn't exist yet, prompt to update
				File dbFile = new File(Utility.dbName);
				if(!dbFile.exists())
				{
					// Shown only when the database file is missing, so it appears on each start
					// until a database exists.
					int response = JOptionPane
							.showConfirmDialog(
									frmCallsignLookup,
									"Starting with version 1.3.8, a local database option has been included to allow you to use\n"
									+ "this software without the requirement of an internet connection.  The initial setup\n"
									+ "of the local database will require an internet connection to download the raw data as\n"
									+ "well as any updates.  The raw data files are normally updated on a weekly basis.  This local option\n"									
									+ "is best if you are at a hamfest where internet is not available, or you are using the search\n"
									+ "options where the search will return a large amount of data.  The initial setup, \n"
									+ "or an update, will take approximately 30 \u00ef\u00bf\u00bd 40 minutes.  Do you want to continue?");
					if (response == JOptionPane.YES_OPTION)
					{
						// Yes
						System.err.print("Yes was selected");
						// Both No and closing the dialog skip the download.
						DatabaseUpdate dUpdate = new DatabaseUpdate(frmCallsignLookup);
					}
				}
				
				//Perform check for update if needed
				doShowUpdate();
			}

			public void componentResized(ComponentEvent arg0)
			{
				// Reads the frame's size at the moment the event is handled and stores it in the
				// settings, which initialize reads back into setBounds on the next start.
				Dimension d = frmCallsignLookup.getSize();
				Utility.myProps.setHeight(d.height);
				Utility.myProps.setWidth(d.width);
			}

			public void componentMoved(ComponentEvent arg0)
			{
				// Tracks the top-left corner, including moves between monitors, so setBounds in
				// initialize can put the window back where it was.
				Point p = frmCallsignLookup.getLocation();
				Utility.myProps.setLeft(p.x);
				Utility.myProps.setTop(p.y);
			}
		});

		frmCallsignLookup.getContentPane().setFont(new Font("Verdana",Font.PLAIN, 12));
		frmCallsignLookup.setTitle("Callsign Lookup");
		// Position and size come from the settings; the constructor's pack call later changes the
		// size, and a saved size is then restored there.
		frmCallsignLookup.setBounds(Utility.myProps.getLeft(),Utility.myProps.getTop(), Utility.myProps.getWidth(),Utility.myProps.getHeight());
		frmCallsignLookup.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

		//The MenuBar 
		JMenuBar menuBar = new JMenuBar();
		frmCallsignLookup.setJMenuBar(menuBar);

		JMenu mnFile = new JMenu("File");
		menuBar.add(mnFile);

		// Menu items without an explicit action command use their text, so doAction dispatches on
		// labels such as 'Batch', 'Exit' and 'Local Update'; renaming an item means changing its
		// branch in doAction too.
		JMenuItem mnBatch = new JMenuItem("Batch");
		mnBatch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mnBatch.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/applications-other.png")));
		mnFile.add(mnBatch);

		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/application-exit.png")));
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});

		// Filled with one radio item per installed look and feel by the constructor, after
		// initialize returns.
		mnLookAndFeel = new JMenu("Look and Feel");
		mnFile.add(mnLookAndFeel);

		mntmLocalUpdate = new JMenuItem("Local Update");
		mntmLocalUpdate.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/gtk-refresh.png")));
		mntmLocalUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		
		mnFile.add(mntmLocalUpdate);
		mntmExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,ActionEvent.CTRL_MASK));
		mnFile.add(mntmExit);

		JMenu mnOptions = new JMenu("Options");
		menuBar.add(mnOptions);

		JMenu mnSearches = new JMenu("Searches");
		mnOptions.add(mnSearches);

		// The four simple search items call their methods directly rather than through doAction;
		// only Advanced Searches goes through doAction.
		JMenuItem mntmNameSearch = new JMenuItem("Name Search");
		mntmNameSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				NameSearch();
			}
		});
		mnSearches.add(mntmNameSearch);

		JMenuItem mntmStatecity = new JMenuItem("State/City");
		mntmStatecity.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CitySearch();
			}
		});
		mnSearches.add(mntmStatecity);

		JMenuItem mntmUsCounty = new JMenuItem("US County");
		mntmUsCounty.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				CountySearch();
			}
		});
		mnSearches.add(mntmUsCounty);

		JMenuItem mntmUsZipcode = new JMenuItem("US Zipcode");
		mntmUsZipcode.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ZipCodeSearch();
			}
		});
		mnSearches.add(mntmUsZipcode);

		JMenuItem mntmSearches = new JMenuItem("Advanced Searches");
		mnSearches.add(mntmSearches);
		mntmSearches.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/edit-find-replace.png")));
		mntmSearches.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mntmSearches.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,ActionEvent.CTRL_MASK));

		JMenuItem mntmConfiguration = new JMenuItem("Configuration");
		mntmConfiguration.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/gnome-settings-ui-behavior.png")));
		mntmConfiguration.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mntmConfiguration.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,ActionEvent.CTRL_MASK));
		mnOptions.add(mntmConfiguration);

		JMenu mnClipboard = new JMenu("Clipboard");
		mnClipboard.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/ascii.png")));
		mnOptions.add(mnClipboard);

		JMenuItem mntmCopyAddress = new JMenuItem("Copy Address");
		mntmCopyAddress.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/editcopy.png")));
		mntmCopyAddress.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mntmCopyAddress.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,ActionEvent.CTRL_MASK));
		mnClipboard.add(mntmCopyAddress);

		JMenuItem mntmAll = new JMenuItem("All");
		mntmAll.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/add.png")));
		mntmAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		// Ctrl+Alt+A copies the labelled field list; plain Ctrl+A above copies the mailing address
		// only.
		mntmAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		mnClipboard.add(mntmAll);

		JSeparator separator = new JSeparator();
		mnOptions.add(separator);

		JMenuItem mntmBackgroundColor = new JMenuItem("Background Color");
		mntmBackgroundColor.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				setBackGroundColor();
			}
		});
		mntmBackgroundColor.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B,ActionEvent.CTRL_MASK));
		mntmBackgroundColor.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/gnome-graphics.png")));
		mnOptions.add(mntmBackgroundColor);

		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);

		JMenuItem mntmReadme = new JMenuItem("Readme");
		mntmReadme.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/help.png")));
		mntmReadme.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mntmReadme.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1,0));
		mnHelp.add(mntmReadme);

		JMenuItem mntmCheckForUpdate = new JMenuItem("Check for update");
		mntmCheckForUpdate.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/gtk-refresh.png")));
		mntmCheckForUpdate.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mntmCheckForUpdate.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_U,ActionEvent.CTRL_MASK | ActionEvent.ALT_MASK));
		mnHelp.add(mntmCheckForUpdate);

		JMenuItem mntmAbout = new JMenuItem("About");
		mntmAbout.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/stock_about.png")));
		mntmAbout.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		mntmAbout.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2,0));
		mnHelp.add(mntmAbout);

		JPanel panelTime = new JPanel();
		// Non-opaque, like the other two panels, so the content pane's chosen background colour
		// shows through.
		panelTime.setOpaque(false);
		frmCallsignLookup.getContentPane().add(panelTime, BorderLayout.SOUTH);
		// Columns alternate gaps and content: labels go in columns 2 and 6, values in 4 and 8, and
		// the glue column 5 takes the extra width, pushing the sun times to the right edge. Rows 2
		// and 4 hold content.
		panelTime.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.GLUE_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, },
			new RowSpec[] {
				FormFactory.RELATED_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC, }));

		JLabel lblLocaltime = new JLabel("LocalTime:");
		lblLocaltime.setFont(new Font("Verdana", Font.PLAIN, 12));
		// Constraint strings for jgoodies FormLayout give column then row; longer ones add column
		// span, row span and alignment.
		panelTime.add(lblLocaltime, "2, 2");

		lblTimelocal = new JLabel("TimeLocal");
		lblTimelocal.setFont(new Font("Verdana", Font.BOLD, 12));
		panelTime.add(lblTimelocal, "4, 2");

		JLabel lblSunrise = new JLabel("Sunrise:");
		lblSunrise.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelTime.add(lblSunrise, "6, 2");

		lblSunriseDate = new JLabel("Sunrise Date");
		lblSunriseDate.setFont(new Font("Verdana", Font.BOLD, 12));
		panelTime.add(lblSunriseDate, "8, 2");

		JLabel lblUtcTime = new JLabel("UTC Time:");
		lblUtcTime.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelTime.add(lblUtcTime, "2, 4");

		lblTimeutc = new JLabel("TimeUTC");
		lblTimeutc.setFont(new Font("Verdana", Font.BOLD, 12));
		panelTime.add(lblTimeutc, "4, 4");

		JLabel lblSunset = new JLabel("Sunset:");
		lblSunset.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelTime.add(lblSunset, "6, 4");

		lblSunsetDate = new JLabel("Sunset Date");
		lblSunsetDate.setFont(new Font("Verdana", Font.BOLD, 12));
		panelTime.add(lblSunsetDate, "8, 4");

		JPanel panelInput = new JPanel();
		panelInput.setOpaque(false);
		panelInput.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelInput.setBorder(new TitledBorder(null, "Input", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		frmCallsignLookup.getContentPane().add(panelInput, BorderLayout.WEST);
		// Row 8, declared default:grow, takes any extra height, so the result list stretches with
		// the window.
		panelInput.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, },
			new RowSpec[] {
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.LINE_GAP_ROWSPEC,
				RowSpec.decode("default:grow"),
				FormFactory.LINE_GAP_ROWSPEC, }));

		JLabel lblCallsign = new JLabel("Callsign (wildcards, %,_)");
		lblCallsign.setFont(new Font("Verdana", Font.PLAIN, 12));
		// Spans three columns, 2 through 4, so the label sits over both the search box and the
		// button.
		panelInput.add(lblCallsign, "2, 2, 3, 1");

		textSearch = new JTextField();
		// Enter runs the same steps as the Search button: empty the result list, then search.
		textSearch.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					listmodel.clear();
					DoSearch();
				}
			}
		});
		textSearch.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelInput.add(textSearch, "2, 4, fill, default");
		textSearch.setColumns(7);

		JButton btnSearch = new JButton("Search");
		btnSearch.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doAction(e);
			}
		});
		// An explicit command is set because the button's own text, 'Search', would not match the
		// 'Do Search' branch in doAction.
		btnSearch.setActionCommand("Do Search");
		btnSearch.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelInput.add(btnSearch, "4, 4");

		JLabel lblSearchResults = new JLabel("Search Results");
		lblSearchResults.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelInput.add(lblSearchResults, "2, 6, 3, 1, center, default");

		JScrollPane scrollPane = new JScrollPane();
		panelInput.add(scrollPane, "2, 8, 3, 1, default, fill");

		list = new JList();
		// Single selection, so getSelectedValue returns at most the one chosen callsign.
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// The null check is needed because clearing the model, as each new search does,
				// removes the selection and fires this listener with nothing selected.
				if (list.getSelectedValue() != null) {
					String callsign = list.getSelectedValue().toString();
					textSearch.setText(callsign);
					// Selecting a result copies it into the search box and runs a normal search; a
					// successful lookup then empties the box again through DisplayRecord.
					DoSearch();
				}
			}
		});
		list.setFont(new Font("Verdana", Font.PLAIN, 12));
		scrollPane.setViewportView(list);

		panelDisplay = new JPanel();
		panelDisplay.setOpaque(false);
		panelDisplay.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.setBorder(new TitledBorder(null, "Display Results", TitledBorder.LEADING, TitledBorder.TOP, null, null));
		frmCallsignLookup.getContentPane().add(panelDisplay, BorderLayout.CENTER);
		// Value columns 4 and 8 both grow with equal weight, so the two halves of each paired row
		// widen evenly; content sits in even rows, with narrow gaps in the odd rows between.
		panelDisplay.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				FormFactory.PREF_COLSPEC,
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC,
				ColumnSpec.decode("default:grow"),
				FormFactory.LABEL_COMPONENT_GAP_COLSPEC, },
			new RowSpec[] {
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC,
				FormFactory.DEFAULT_ROWSPEC,
				FormFactory.NARROW_LINE_GAP_ROWSPEC, }));

		JLabel lblCallsign_1 = new JLabel("Callsign");
		lblCallsign_1.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblCallsign_1, "2, 2, 3, 1");

		JLabel lblPreviousCallsign = new JLabel("Previous Callsign");
		lblPreviousCallsign.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblPreviousCallsign, "6, 2, 3, 1");

		textCallsign = new JTextField();
		textCallsign.setBackground(Color.WHITE);
		textCallsign.setFont(new Font("Verdana", Font.BOLD, 12));
		textCallsign.setEditable(false);
		// Spans columns 2 to 4, the left half; the previous callsign takes columns 6 to 8.
		panelDisplay.add(textCallsign, "2, 4, 3, 1, fill, default");
		textCallsign.setColumns(10);

		textPrevious = new JTextField();
		textPrevious.setBackground(Color.WHITE);
		textPrevious.setFont(new Font("Verdana", Font.BOLD, 12));
		textPrevious.setEditable(false);
		panelDisplay.add(textPrevious, "6, 4, 3, 1, fill, default");
		textPrevious.setColumns(10);

		JLabel lblEntityName = new JLabel("Entity Name");
		lblEntityName.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblEntityName, "2, 6, 7, 1");

		textEntityName = new JTextField();
		textEntityName.setBackground(Color.WHITE);
		textEntityName.setFont(new Font("Verdana", Font.BOLD, 12));
		textEntityName.setEditable(false);
		panelDisplay.add(textEntityName, "2, 8, 7, 1, fill, default");
		textEntityName.setColumns(10);

		JLabel lblName = new JLabel("Name:");
		lblName.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblName, "2, 10, right, default");

		textName = new JTextField();
		textName.setBackground(Color.WHITE);
		textName.setFont(new Font("Verdana", Font.BOLD, 12));
		textName.setEditable(false);
		// Full-width fields span columns 4 to 8, after their right-aligned label in column 2.
		panelDisplay.add(textName, "4, 10, 5, 1, fill, default");
		textName.setColumns(10);

		JLabel lblAddress = new JLabel("Address:");
		lblAddress.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblAddress, "2, 12, right, default");

		textAddress = new JTextField();
		textAddress.setBackground(Color.WHITE);
		textAddress.setFont(new Font("Verdana", Font.BOLD, 12));
		textAddress.setEditable(false);
		panelDisplay.add(textAddress, "4, 12, 5, 1, fill, default");
		textAddress.setColumns(10);

		JLabel lblCity = new JLabel("City:");
		lblCity.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblCity, "2, 14, right, default");

		textCity = new JTextField();
		textCity.setBackground(Color.WHITE);
		textCity.setFont(new Font("Verdana", Font.BOLD, 12));
		textCity.setEditable(false);
		panelDisplay.add(textCity, "4, 14, 5, 1, fill, default");
		textCity.setColumns(10);

		JLabel lblState = new JLabel("State:");
		lblState.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblState, "2, 16, right, default");

		textState = new JTextField();
		textState.setBackground(Color.WHITE);
		textState.setFont(new Font("Verdana", Font.BOLD, 12));
		textState.setEditable(false);
		panelDisplay.add(textState, "4, 16, fill, top");
		textState.setColumns(10);

		JLabel lblPostal = new JLabel("Postal:");
		lblPostal.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblPostal, "6, 16, right, default");

		textPostal = new JTextField();
		textPostal.setBackground(Color.WHITE);
		textPostal.setFont(new Font("Verdana", Font.BOLD, 12));
		textPostal.setEditable(false);
		panelDisplay.add(textPostal, "8, 16, fill, default");
		textPostal.setColumns(10);

		JLabel lblCounty = new JLabel("County:");
		lblCounty.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblCounty, "2, 18, right, default");

		textCounty = new JTextField();
		textCounty.setBackground(Color.WHITE);
		textCounty.setFont(new Font("Verdana", Font.BOLD, 12));
		textCounty.setEditable(false);
		panelDisplay.add(textCounty, "4, 18, fill, default");
		textCounty.setColumns(10);

		JLabel lblGrid = new JLabel("Grid:");
		lblGrid.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblGrid, "6, 18, right, default");

		textGrid = new JTextField();
		textGrid.setBackground(Color.WHITE);
		textGrid.setFont(new Font("Verdana", Font.BOLD, 12));
		textGrid.setEditable(false);
		panelDisplay.add(textGrid, "8, 18, fill, default");
		textGrid.setColumns(10);

		JLabel lblTenten = new JLabel("TenTen:");
		lblTenten.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblTenten, "2, 20, right, default");

		textTenTen = new JTextField();
		textTenTen.setBackground(Color.WHITE);
		textTenTen.setFont(new Font("Verdana", Font.BOLD, 12));
		textTenTen.setEditable(false);
		panelDisplay.add(textTenTen, "4, 20, fill, default");
		textTenTen.setColumns(10);

		JLabel lblVp = new JLabel("VP:");
		lblVp.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblVp, "6, 20, right, default");

		textVP = new JTextField();
		textVP.setBackground(Color.WHITE);
		textVP.setFont(new Font("Verdana", Font.BOLD, 12));
		textVP.setEditable(false);
		panelDisplay.add(textVP, "8, 20, fill, default");
		textVP.setColumns(10);

		JLabel lblMapIt = new JLabel("Map It");
		lblMapIt.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent arg0) {
				MapIt();
			}
		});
		lblMapIt.setIcon(new ImageIcon(CallLookup.class.getResource("/com/lorrimex/calllookup/edit-find-replace.png")));
		// A clickable label rather than a button; a click calls MapIt with whatever address is
		// currently shown.
		panelDisplay.add(lblMapIt, "2, 22");

		JLabel lblLiicenseClass = new JLabel("License Class:");
		lblLiicenseClass.setFont(new Font("Verdana", Font.PLAIN, 12));
		// Spans columns 4 to 6 and aligns right so the class value lines up in column 8 with the
		// other right-hand values.
		panelDisplay.add(lblLiicenseClass, "4, 22, 3, 1, right, default");

		textLicense = new JTextField();
		textLicense.setBackground(Color.WHITE);
		textLicense.setFont(new Font("Verdana", Font.BOLD, 12));
		textLicense.setEditable(false);
		panelDisplay.add(textLicense, "8, 22, fill, default");
		textLicense.setColumns(10);

		JLabel lblGrant = new JLabel("Grant:");
		lblGrant.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblGrant, "2, 24, right, default");

		textGrant = new JTextField();
		textGrant.setBackground(Color.WHITE);
		textGrant.setFont(new Font("Verdana", Font.BOLD, 12));
		textGrant.setEditable(false);
		panelDisplay.add(textGrant, "4, 24, fill, default");
		textGrant.setColumns(10);

		JLabel lblExpire = new JLabel("Expire:");
		lblExpire.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblExpire, "6, 24, right, default");

		textExpire = new JTextField();
		textExpire.setBackground(Color.WHITE);
		textExpire.setFont(new Font("Verdana", Font.BOLD, 12));
		textExpire.setEditable(false);
		panelDisplay.add(textExpire, "8, 24, fill, default");
		textExpire.setColumns(10);

		JLabel lblLatitude = new JLabel("Latitude:");
		lblLatitude.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblLatitude, "2, 26, right, default");

		textLatitude = new JTextField();
		textLatitude.setBackground(Color.WHITE);
		textLatitude.setFont(new Font("Verdana", Font.BOLD, 12));
		textLatitude.setEditable(false);
		panelDisplay.add(textLatitude, "4, 26, fill, default");
		textLatitude.setColumns(10);

		JLabel lblBearing = new JLabel("Bearing:");
		lblBearing.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblBearing, "6, 26, right, default");

		textBearing = new JTextField();
		textBearing.setBackground(Color.WHITE);
		textBearing.setFont(new Font("Verdana", Font.BOLD, 12));
		textBearing.setEditable(false);
		panelDisplay.add(textBearing, "8, 26, fill, default");
		textBearing.setColumns(10);

		JLabel lblLongitude = new JLabel("Longitude:");
		lblLongitude.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblLongitude, "2, 28, right, default");

		textLongitude = new JTextField();
		textLongitude.setBackground(Color.WHITE);
		textLongitude.setFont(new Font("Verdana", Font.BOLD, 12));
		textLongitude.setEditable(false);
		panelDisplay.add(textLongitude, "4, 28, fill, default");
		textLongitude.setColumns(10);

		JLabel lblDistance = new JLabel("Distance:");
		lblDistance.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblDistance, "6, 28, right, default");

		textDistance = new JTextField();
		textDistance.setBackground(Color.WHITE);
		textDistance.setFont(new Font("Verdana", Font.BOLD, 12));
		textDistance.setEditable(false);
		panelDisplay.add(textDistance, "8, 28, fill, default");
		textDistance.setColumns(10);

		JLabel lblSunrise_1 = new JLabel("Sunrise:");
		lblSunrise_1.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblSunrise_1, "2, 30, right, default");

		textSunrise = new JTextField();
		textSunrise.setBackground(Color.WHITE);
		textSunrise.setFont(new Font("Verdana", Font.BOLD, 12));
		textSunrise.setEditable(false);
		panelDisplay.add(textSunrise, "4, 30, 5, 1, fill, default");
		textSunrise.setColumns(10);

		JLabel lblSunset_1 = new JLabel("Sunset:");
		lblSunset_1.setFont(new Font("Verdana", Font.PLAIN, 12));
		panelDisplay.add(lblSunset_1, "2, 32, right, default");

		textSunset = new JTextField();
		textSunset.setBackground(Color.WHITE);
		textSunset.setFont(new Font("Verdana", Font.BOLD, 12));
		textSunset.setEditable(false);
		panelDisplay.add(textSunset, "4, 32, 5, 1, fill, default");
		textSunset.setColumns(10);
	}

	/**
	 * No input is asked here; CountyView receives only the frame.
	 */
	protected void CountySearch() {
		CountyView view = new CountyView(frmCallsignLookup);
	}

	/**
	 * Expects "State,City". The text before the first comma is upper-cased as the state; the text
	 * after it is used as the city prefix. For example "tx,Dal" gives state 'TX' and city like
	 * 'Dal%'. A state alone, such as "tx", matches every city of the state.
	 */
	protected void CitySearch() {
		String src = "";
		String msg = "Input State,City (ie TX,Dallas)";
		src = JOptionPane.showInputDialog(frmCallsignLookup, msg);
		if (src != null && !src.equals("")) {
			// split drops trailing empty strings, so 'TX,' gives one item and a city of '', which
			// matches every city. Spaces are not trimmed: 'TX, Dallas' searches for cities like '
			// Dallas%'.
			String[] items = src.split(",");
			// Each single quote is doubled so the text stays inside the SQL string literal; for
			// example O'Fallon becomes O''Fallon.
			String state = items[0].toUpperCase().replace("'", "''");
			String city = items.length > 1 ? items[1].replace("'", "''") : "";

			String sql = "en.`state`='" + state + "' " +
					     "and en.`city` like '" + city + "%')";
			SearchViewer view = new SearchViewer(frmCallsignLookup,sql,"City Search");
		}
	}

	protected void NameSearch() {
		String src = "";
		String msg = "Input a last name or portion of a name";
		src = JOptionPane.showInputDialog(frmCallsignLookup, msg);
		if (src != null && !src.equals("")) {
			// The name is used as a prefix, since % is appended: 'Smi' matches every last name
			// starting with Smi. Wildcards typed by the user, % and _, are not escaped, so they
			// act as patterns too.
			String sql = "en.`last name` like '" + src.replace("'", "''") +"%')";
			SearchViewer view = new SearchViewer(frmCallsignLookup, sql, "Name Search");
		}
	}

	protected void ZipCodeSearch() {
		String src = "";
		String msg = "Input a US zipcode or portion thereof";
		src = JOptionPane.showInputDialog(frmCallsignLookup, msg);
		if (src != null && !src.equals("")) {
			// Also a prefix match: '750' matches every zip code beginning with 750.
			String sql = "en.`zip code` like '" + src.replace("'", "''") +"%')";
			SearchViewer view = new SearchViewer(frmCallsignLookup,sql,"Zipcode Search");
		}
	}

	protected void MapIt() {
		// The address is joined with single spaces from the three shown fields; with no record
		// displayed it is just two spaces.
		FrameGoogleMap map = new FrameGoogleMap();
		map.setVisible(true);
		String addr = textAddress.getText() + " " + textCity.getText() + " " + textState.getText();
		map.setMap(addr);
	}

	protected void CheckFiles() {
		//This routine checks to see if the data area exists
		//if not create it
		Utility.dbName = Utility.userHome + "calllookup.db";
		File f = new File(Utility.userHome);
		// mkdir creates only the final folder of the path.
		if (!f.exists())
			f.mkdir();
		displayDatabaseType();
	}

	protected void doShowUpdate() {
		
		//Do we need to check update status?
		if (Utility.myProps.getCheckUpdate())
		{
			// Runs only when the automatic check is enabled in the settings; failures are printed
			// and startup carries on. Unlike the Help menu command, no message appears when there
			// is no update.
			try {
				if (Utility.isUpdateAvailable())
					new ShowUpdate(frmCallsignLookup);
	
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	protected void setBackGroundColor() {
		// showDialog starts from the current background and returns null when cancelled, which
		// leaves both the colour and the settings unchanged.
		Color newColor = JColorChooser.showDialog(frmCallsignLookup,
				"Choose Background Color", frmCallsignLookup.getContentPane()
						.getBackground());
		if (newColor != null) {
			// Stored as the packed RGB int that initialize passes to new Color on the next start.
			Utility.myProps.setBackColor(newColor.getRGB());
			frmCallsignLookup.getContentPane().setBackground(newColor);
			frmCallsignLookup.getContentPane().repaint();
		}
	}

	protected void doAction(ActionEvent e) {
		// Action commands are the menu texts, except the Search button's explicit 'Do Search'; any
		// command not listed here falls through with no effect.
		String action = e.getActionCommand();
		if (action.equals("Exit")) {
			// dispose() leads to windowClosed, which stops the timer and exits.
			frmCallsignLookup.dispose();
		} else if (action.equals("Do Search")) {
			listmodel.clear();
			DoSearch();
		} else if (action.equals("Advanced Searches")) {
			SearchForm frmSearch = new SearchForm(frmCallsignLookup);
		} else if (action.equals("Copy Address")) {
			doCopyAddress();
		} else if (action.equals("All")) {
			doCopyAll();
		} else if (action.equals("Batch")) {
			new ImportBox(frmCallsignLookup);
		} else if (action.equals("Configuration")) {
			ConfigDialog dlg = new ConfigDialog();
			dlg.Execute(frmCallsignLookup);
			// Called after Execute returns, to set the results panel title again.
			displayDatabaseType();
		} else if (action.equals("About")) {
			AboutBox dlg = new AboutBox(frmCallsignLookup);
		} else if (action.equals("Check for update")) {
			try {
				// Unlike doShowUpdate, this checks regardless of the setting and reports when
				// there is nothing new.
				if (Utility.isUpdateAvailable())
					new ShowUpdate(frmCallsignLookup);
				else
					JOptionPane.showMessageDialog(frmCallsignLookup,
							"No update at this time");
			} catch (HeadlessException | IOException e1) {
				e1.printStackTrace();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else if (action.equals("Local Update")) {
			new DatabaseUpdate(frmCallsignLookup);
		} else if (action.equals("Readme")) {
			try {
				// The manual is read from the packaged resources as a stream; any failure goes to
				// ExceptionHandler.
				Utility.openPdf(CallLookup.class.getResourceAsStream("/com/lorrimex/calllookup/CallLookup.pdf"));
			} catch (Exception e1) {
				ExceptionHandler.printStackTrace(e1.getMessage(), e1
						.getStackTrace());
			}

		}
	}

	private void displayDatabaseType() {
		// Always sets the same title; it replaces the plain 'Display Results' border created in
		// initialize.
		panelDisplay.setBorder(new TitledBorder(null, "Display Results - Local Database",
				TitledBorder.LEADING, TitledBorder.TOP, null, null));
	}

	private void doCopyAll() {
		String cb;
		// Builds one labelled line per field from the displayed values, fifteen in all; latitude,
		// longitude, bearing, distance and the sun times are left out. With nothing shown, each
		// line keeps its label and an empty value.
		cb = "Call Sign: " + textCallsign.getText() + newline;
		cb += "Previous Call: " + textPrevious.getText() + newline;
		cb += "Entity Name: " + textEntityName.getText() + newline;
		cb += "Name: " + textName.getText() + newline;
		cb += "Address: " + textAddress.getText() + newline;
		cb += "City: " + textCity.getText() + newline;
		cb += "State: " + textState.getText() + newline;
		cb += "Postal: " + textPostal.getText() + newline;
		cb += "County: " + textCounty.getText() + newline;
		cb += "Grid: " + textGrid.getText() + newline;
		cb += "License Class: " + textLicense.getText() + newline;
		cb += "Ten-Ten: " + textTenTen.getText() + newline;
		cb += "VP: " + textVP.getText() + newline;
		cb += "Grant Date: " + textGrant.getText() + newline;
		cb += "Expire Date: " + textExpire.getText() + newline;
		setClipboardContents(cb);
	}

	private void doCopyAddress() {
		String cb;
		String name = textName.getText();
		// A blank name, including one of only spaces, falls back to the entity name. The text is
		// then the name or entity with the callsign in brackets, the street line, and a city line.
		if (name.trim().isEmpty())
			cb = textEntityName.getText() + " (" + textCallsign.getText() + ")\n";
		else
			cb = textName.getText() + " (" + textCallsign.getText() + ")" + newline;

		cb += textAddress.getText() + newline;
		// For city Dallas, state TX and postal 75201 this line reads 'Dallas, TX 75201'.
		cb += textCity.getText() + ", " + textState.getText() + " "
				+ textPostal.getText() + newline;
		setClipboardContents(cb);
	}

	/**
	 * index must be a valid position in both lafInfo and lafItems; it comes from a menu item or
	 * from the saved setting.
	 */
	private void SetLookAndFeel(int index) {
		try {
			lafItems[index].setSelected(true);
			UIManager.setLookAndFeel(lafInfo[index].getClassName());

			//The updateComponentTreeUI() method is a convenience method for
			//updating each Component in a JDK-supplied pluggable look and feel.
			SwingUtilities.updateComponentTreeUI(frmCallsignLookup);
			// The index is saved only after setLookAndFeel succeeded; a failure skips the save and
			// the pack, and is reported through ExceptionHandler.
			Utility.myProps.setLookAndFeel(index);

			//This function takes the information passed to the class and recalculates
			//its layout and preferred size. See also getPreferredSize().
			frmCallsignLookup.pack();
		} catch (ClassNotFoundException e1) {
			ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
		} catch (InstantiationException e1) {
			ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
		} catch (IllegalAccessException e1) {
			ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
		} catch (UnsupportedLookAndFeelException e1) {
			ExceptionHandler.printStackTrace(e1.getMessage(), e1.getStackTrace());
		}
	}

	/**
	 * Empties all 21 display fields, so a lookup that finds nothing leaves no trace of the
	 * previous record.
	 */
	private void ClearFields() {
		textAddress.setText("");
		textBearing.setText("");
		textCallsign.setText("");
		textCity.setText("");
		textCounty.setText("");
		textDistance.setText("");
		textEntityName.setText("");
		textExpire.setText("");
		textGrant.setText("");
		textGrid.setText("");
		textLatitude.setText("");
		textLicense.setText("");
		textLongitude.setText("");
		textName.setText("");
		textPostal.setText("");
		textPrevious.setText("");
		textState.setText("");
		textSunrise.setText("");
		textSunset.setText("");
		textTenTen.setText("");
		textVP.setText("");
	}

	private void DoSearch() {

		// Clearing first means a callsign found in neither lookup shows an empty form. The single
		// | operators evaluate all four contains tests, with the same outcome as ||: any one of ?,
		// *, _ or % sends the text to DoWildCards, so a callsign typed with an underscore is
		// treated as a pattern.
		ClearFields();
		//Get the callsign entered
		String callsign = textSearch.getText();

		//Check if the entry contains wildcards, if so search multiple records
		if (callsign.contains("?") | callsign.contains("*")
				| callsign.contains("_") | callsign.contains("%"))
			DoWildCards(callsign);
		else
			DoCallLookUp(callsign);
	}

	/**
	 * Tries the value as a current callsign, then, if that record has no callsign, as a previous
	 * one through LookupPrevious. A null result raises a NullPointerException on results.callsign,
	 * which is caught and ends the lookup; the same catch stops DisplayRecord partway, leaving the
	 * fields it already set. SQL errors go to ExceptionHandler.
	 */
	private void DoCallLookUp(String value) {
		CallBookFields results = null;

		//Lookup the callsign or a previous callsign
		try {
			results = SQliteDB.Lookup(value, false);
			if (results.callsign == null)
				LookupPrevious(value);
			else
				DisplayRecord(results);

		} catch (SQLException ex) {
			ExceptionHandler.printStackTrace(ex.getMessage(), ex.getStackTrace());
		} catch (NullPointerException ex) {
			return;
		}
	}

	private void LookupPrevious(String value) {
		CallBookFields results = null;

		//Check lookup for previous callsign
		try {
			// Here the lookup is repeated with the flag set to true; with no match the form stays
			// empty after ClearFields.
			results = SQliteDB.Lookup(value, true);
			if (results.callsign == null)
				return;
			else
				DisplayRecord(results);
		} catch (SQLException ex) {
			ExceptionHandler.printStackTrace(ex.getMessage(), ex.getStackTrace());
		} catch (NullPointerException ex) {
			return;
		}
	}

	/**
	 * Converts shell-style wildcards to SQL LIKE ones: 'W1*' becomes 'W1%' and 'K?ABC' becomes
	 * 'K_ABC'; % and _ pass through unchanged.
	 */
	private void DoWildCards(String value) {
		//clear the list
		listmodel.clear();

		//Replace * in the value with %
		value = value.replace("*", "%");

		//Replace ? in the value with _
		value = value.replace("?", "_");

		//Check for multiple hits
		String[] callArray = null;
		// An empty array leaves the list empty but still attaches listmodel as the list's model.
		callArray = SQliteDB.WildCardQuery(value);

		//Add results of search to list
		if (callArray.length > 0)
			for (String item : callArray) {
				listmodel.addElement(item);
			}

		//Select list for display
		list.setModel(listmodel);
	}

	/**
	 * Fills every display field from one record and derives grid, sun times, bearing and distance
	 * from its latitude and longitude. Text fields are set before any parsing, so if latitude or
	 * longitude cannot be parsed those fields stay shown while the derived ones remain blank.
	 */
	private void DisplayRecord(CallBookFields results) {
		String address;
		// Emptying the search box after a hit also applies when the record came from selecting a
		// list item.
		textSearch.setText("");

		//Records without a street address show the PO Box instead
		address = results.address;
		String pobox = results.pobox;

		// A record with no street address, null or empty as the data files leave it, shows its PO
		// Box; one with neither shows nothing.
		if (address == null || address.isEmpty())
			textAddress.setText(pobox == null || pobox.isEmpty() ? "" : "PO Box " + pobox);
		else
			textAddress.setText(address);

		textCallsign.setText(results.callsign);
		textCity.setText(results.city);
		textCounty.setText(results.county);
		textEntityName.setText(results.entity_name);
		textExpire.setText(results.expire);
		textGrant.setText(results.grant);
		textLatitude.setText(results.latitude);
		textLicense.setText(parseLicense(results.license));
		textLongitude.setText(results.longitude);
		textName.setText(results.name);
		textPostal.setText(results.postal);
		textPrevious.setText(results.p_callsign);
		textState.setText(results.state);
		textTenTen.setText(results.tenten);
		textVP.setText(results.vp);

		//Convert the lat/long to a grid locator
		double lat = Double.parseDouble(results.latitude);
		double lon = Double.parseDouble(results.longitude);
		// The computed locator is written back into the record and reused below to find the
		// destination point.
		results.grid = HamCalc.LatLongToLocator(lat, lon);
		textGrid.setText(results.grid);

		// find sunrise and sunset times
		String locationName = "Lakewood, NJ";
		double elevation = 0;
		// Sun times use the record's own latitude and longitude with elevation 0, formatted in UTC
		// by the shared formatter, so they carry the same Z suffix as the footer.
		com.kosherjava.zmanim.util.GeoLocation location = new com.kosherjava.zmanim.util.GeoLocation(
				locationName, lat, lon, elevation, TimeZone.getTimeZone("UTC"));
		ComplexZmanimCalendar czc = new ComplexZmanimCalendar(location);

		Date sunrise = czc.getSunrise();
		Date sunset = czc.getSunset();

		textSunrise.setText(formatter.format(sunrise) + " Z");
		textSunset.setText(formatter.format(sunset) + " Z");

		// get distance and bearing from source to dest and load
		// the distance and bearing fields
		HamCalc.LatLong srcLL = new HamCalc.LatLong();
		// The destination is recovered from the grid locator, not from lat and lon, so bearing and
		// distance are measured to the locator's point rather than to the exact coordinates.
		HamCalc.LatLong destLL = HamCalc.LocatorToLatLong(results.grid);
		srcLL.latitude = Utility.myProps.getLatitude();
		srcLL.longitude = Utility.myProps.getLongitude();
		String dt;
		// Only the unit suffix is chosen here: 1 gives NM, 3 gives KM, and any other value,
		// including 2, gives SM.
		switch (Utility.myProps.getDistanceType()) {
		case 1:
			dt = " NM";
			break;
		case 3:
			dt = " KM";
			break;
		default:
			dt = " SM";
			break;
		}

		double bearing = HamCalc.Azimuth(srcLL, destLL);
		double distance = HamCalc.Distance(srcLL, destLL);

		// The int cast drops the fraction without rounding: a bearing of 87.9 shows as '87° True'
		// and a distance of 412.7 as '412'.
		results.bearing = (int) bearing + "";
		results.distance = (int) distance + "";
		textBearing.setText(results.bearing + "\u00B0" + " True");
		textDistance.setText(results.distance + dt);

	}

	/**
	 * Maps the one-letter class code to its full name; null becomes '' and, like any other
	 * unmatched code, falls through to 'Club'. Matching is case-sensitive: 'E' gives 'Extra',
	 * while 'e' or 'X' gives 'Club'.
	 */
	private String parseLicense(String license) {
		if (license == null)
			license = "";

		if (license.equals("N"))
			return "Novice";
		if (license.equals("T"))
			return "Technician";
		if (license.equals("G"))
			return "General";
		if (license.equals("A"))
			return "Advanced";
		if (license.equals("E"))
			return "Extra";
		return "Club";
	}

	/**
	 * Runs once a second from the Swing Timer, so label updates happen on the event thread. Fresh
	 * formatters are made on each tick instead of sharing the class formatter.
	 */
	class ClockListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {

			//Create utc time clock
			SimpleDateFormat longDateFormatUTC = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			//Create local time clock
			SimpleDateFormat longDateFormatLCL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Only the formatter's zone decides what is shown: both Calendars wrap the same
			// current instant, so the UTC Calendar alone would not change the output. With the
			// machine at UTC-5 and local time 09:00:00, the UTC label reads 14:00:00 Z.
			longDateFormatUTC.setTimeZone(TimeZone.getTimeZone("GMT"));
			//allocate Gregorian calendar
			final Calendar nowUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			final Calendar now = Calendar.getInstance();
			//set panel labels
			lblTimeutc.setText(longDateFormatUTC.format(nowUTC.getTime())+ " Z");
			// The local formatter keeps the JVM's default zone.
			lblTimelocal.setText(longDateFormatLCL.format(now.getTime()));
		}
	}

	/**
	 * Called when another owner replaces the clipboard contents; no action is taken.
	 */
	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	/**
	 * Places plain text on the system clipboard, replacing what was there; both copy commands end
	 * here.
	 */
	public void setClipboardContents(String aString) {
		StringSelection stringSelection = new StringSelection(aString);
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		// Passing this as owner is what makes lostOwnership get called later.
		clipboard.setContents(stringSelection, this);
	}
}
