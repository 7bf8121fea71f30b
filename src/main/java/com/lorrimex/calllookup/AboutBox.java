/*
 * Builds and shows an About dialog: a fixed grid of caption-value pairs for the program's name,
 * version, author, release date and web site, a one-line description, and the date of the database
 * file. The constructor does all the work and ends by making the dialog visible, so creating an
 * AboutBox is enough to show it. The content and button panels take their background colour from
 * Utility.myProps. The database date is read from the file named by Utility.dbName each time the
 * dialog is built. The OK button, which is also the default button for Enter, disposes the dialog.
 */
package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.SimpleDateFormat;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class AboutBox extends JDialog
{

	private static final long serialVersionUID = -1708788001267319208L;
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main( String[] args )
	{
		try
		{
			// Standalone launcher for viewing the dialog; with a null parent,
			// setLocationRelativeTo centres it on the screen.
			AboutBox dialog = new AboutBox( null );
			dialog.setDefaultCloseOperation( JDialog.DISPOSE_ON_CLOSE );
			dialog.setVisible( true );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
	}

	private JLabel lblDataBaseDate = new JLabel("");

	/**
	 * Create the dialog.
	 */
	public AboutBox( JFrame parent )
	{
		// The no-argument JDialog constructor gives the dialog no owner and leaves it modeless, so
		// the constructor returns as soon as setVisible runs at its end; parent is used only for
		// placement.
		super();
		getContentPane().setFont( new Font( "Arial", Font.BOLD, 14 ) );
		contentPanel.setBackground( new Color( Utility.myProps.getBackColor() ) );
		setFont( new Font( "Arial", Font.BOLD, 14 ) );
		setTitle( "About Calllookup" );
		setBounds( 100, 100, 383, 240 );
		// This call comes after setBounds, so only the 383x240 size survives; the 100,100 position
		// is replaced by a spot centred on parent, or on the screen when parent is null.
		super.setLocationRelativeTo( parent );
		getContentPane().setLayout( new BorderLayout() );
		contentPanel.setBorder( new EmptyBorder( 5, 5, 5, 5 ) );
		getContentPane().add( contentPanel, BorderLayout.CENTER );
		// There are five columns: the icon, a gap, the right-aligned captions, a gap, and a value
		// column that grows with the dialog. The thirteen rows alternate content and gap, so
		// content sits on odd rows 1 to 13, and the constraint strings below use those numbers.
		contentPanel.setLayout( new FormLayout( new ColumnSpec[] { FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC, FormFactory.DEFAULT_COLSPEC, FormFactory.LABEL_COMPONENT_GAP_COLSPEC, ColumnSpec.decode( "default:grow" ), }, new RowSpec[] { FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, FormFactory.RELATED_GAP_ROWSPEC, FormFactory.DEFAULT_ROWSPEC, } ) );
		{
			JLabel lblIcon = new JLabel( "" );
			lblIcon.setIcon( new ImageIcon( AboutBox.class.getResource( "/com/lorrimex/calllookup/icon.png" ) ) );
			// The constraint reads column, row, column span, row span: the icon fills column 1
			// across rows 1 to 5, beside the first three caption rows.
			contentPanel.add( lblIcon, "1, 1, 1, 5" );
		}
		{
			JLabel lblProgramName = new JLabel( "Program Name:" );
			lblProgramName.setFont( new Font( "Arial", Font.BOLD, 14 ) );
			lblProgramName.setHorizontalAlignment( SwingConstants.RIGHT );
			contentPanel.add( lblProgramName, "3, 1, right, center" );
		}
		JLabel lblProgramNameValue = new JLabel( "Calllookup" );
		lblProgramNameValue.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		contentPanel.add( lblProgramNameValue, "5, 1" );
		{
			JLabel lblVersion = new JLabel( "Version:" );
			lblVersion.setFont( new Font( "Arial", Font.BOLD, 14 ) );
			lblVersion.setHorizontalAlignment( SwingConstants.RIGHT );
			contentPanel.add( lblVersion, "3, 3, right, center" );
		}
		JLabel lblVersionValue = new JLabel( "Version 1.6.9" );
		lblVersionValue.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		contentPanel.add( lblVersionValue, "5, 3" );
		{
			JLabel lblAuthor = new JLabel( "Author:" );
			lblAuthor.setFont( new Font( "Arial", Font.BOLD, 14 ) );
			contentPanel.add( lblAuthor, "3, 5, right, center" );
		}
		JLabel lblAuthorValue = new JLabel( "Sam Doe, K0ABC" );
		lblAuthorValue.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		contentPanel.add( lblAuthorValue, "5, 5" );
		{
			JLabel lblReleaseDate = new JLabel( "Release Date:" );
			lblReleaseDate.setFont( new Font( "Arial", Font.BOLD, 14 ) );
			contentPanel.add( lblReleaseDate, "3, 7, right, center" );
		}
		JLabel lblReleaseDateValue = new JLabel( "October 23, 2020" );
		lblReleaseDateValue.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		contentPanel.add( lblReleaseDateValue, "5, 7" );
		{
			JLabel lblWebSite = new JLabel( "Web Site:" );
			lblWebSite.setFont( new Font( "Arial", Font.BOLD, 14 ) );
			contentPanel.add( lblWebSite, "3, 9, right, center" );
		}
		JLabel lblWebSiteValue = new JLabel( "http://www.ham-author.example" );
		lblWebSiteValue.setFont( new Font( "Arial", Font.BOLD, 14 ) );
		contentPanel.add( lblWebSiteValue, "5, 9, default, top" );
		{
			JLabel lblDesc = new JLabel( "Java applicaiton to lookup Amateur Radio callsigns" );
			lblDesc.setFont( new Font( "Arial", Font.BOLD, 12 ) );
			// It spans all five columns of row 11 and is centred, so it runs under both the icon
			// and the caption-value pairs.
			contentPanel.add( lblDesc, "1, 11, 5, 1, center, default" );
		}
		{
			JLabel lblDatabaseDate = new JLabel( "Database Date:" );
			lblDatabaseDate.setHorizontalAlignment( SwingConstants.RIGHT );
			lblDatabaseDate.setFont( new Font( "Tahoma", Font.BOLD, 12 ) );
			contentPanel.add( lblDatabaseDate, "3, 13" );
		}

//*********************************************
// Set the Data Base Date
//*********************************************
		lblDataBaseDate.setFont( new Font( "Tahoma", Font.BOLD, 12 ) );
		contentPanel.add( lblDataBaseDate, "5, 13" );
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setBackground( new Color( Utility.myProps.getBackColor() ) );
			buttonPane.setLayout( new FlowLayout( FlowLayout.RIGHT ) );
			getContentPane().add( buttonPane, BorderLayout.SOUTH );
			{
				JButton okButton = new JButton( "OK" );
				okButton.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed( ActionEvent e )
					{
						dispose();
					}
				});
				okButton.setActionCommand( "OK" );
				buttonPane.add( okButton );
				// Pressing Enter in the dialog fires OK, which disposes it.
				getRootPane().setDefaultButton( okButton );
			}
		}

		// File.lastModified returns 0 when the file is missing or unreadable; that formats as the
		// start of the epoch in the local time zone rather than failing.
		File file = new File( Utility.dbName );
		SimpleDateFormat sdf = new SimpleDateFormat( "MM/dd/yyyy HH:mm:ss" );
		lblDataBaseDate.setText( sdf.format( file.lastModified() ) );

		setVisible( true );
	}
}
