/*
 * Shows a static map image of an address fetched from a map web service, with radio buttons for
 * road or hybrid view and a scroll bar for zoom. setMap builds the request from
 * Utility.GoogleMapLink, saves the reply to image.jpg in the working directory and shows it scaled
 * in the label; resizing, the scroll bar and the buttons all call it again with the last address.
 * The window's size and position are saved to Utility.myProps as they change and restored on
 * creation.
 */
package com.lorrimex.calllookup;

import com.jgoodies.forms.factories.FormFactory;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollBar;
import javax.swing.border.EmptyBorder;

public class FrameGoogleMap extends JFrame 
{
	private JPanel contentPane;
	private JScrollBar scrollBar;
	String address = null;
	String maptype = "roadmap";
	JRadioButton btnRoadMap;
	JRadioButton btnHybird;
	private JLabel lblMap;
	boolean calculationInProgress = false;

	public FrameGoogleMap() 
	{
		addComponentListener(new ComponentAdapter()
		{
		    public void componentResized(ComponentEvent event) 
		    {
		    	// Guards against re-entry while the map is redrawn and the new size is saved.
		    	if (calculationInProgress) return;
		    	calculationInProgress = true;
				if (address != null) setMap(address);
				Dimension d = getSize();
				Utility.myProps.setMapHeight(d.height);
				Utility.myProps.setMapWidth(d.width);
				calculationInProgress = false;
		    }
		    
		    public void componentMoved(ComponentEvent event)
		    {
		    	Point p = getLocation();
		    	Utility.myProps.setMapLeft(p.x);
		    	Utility.myProps.setMapTop(p.y);
		    }
		});
		
		setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		setBounds(Utility.myProps.getMapLeft(), Utility.myProps.getMapTop(), Utility.myProps.getMapWidth(), Utility.myProps.getMapHeight());
		
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		contentPane.setLayout(new FormLayout(new ColumnSpec[] {
				FormFactory.DEFAULT_COLSPEC,
				FormFactory.DEFAULT_COLSPEC,
				ColumnSpec.decode("default:grow"),},
			new RowSpec[] {
				FormFactory.DEFAULT_ROWSPEC,
				RowSpec.decode("default:grow"),}));
		
		btnRoadMap = new JRadioButton("Roadmap    ");
		btnRoadMap.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent arg0) 
			{
				// setMap derives maptype again from which button is selected, so the selection
				// decides the view.
				maptype = "roadmap";
				setMap(address);
			}
		});
		btnRoadMap.setSelected(true);
		contentPane.add(btnRoadMap, "1, 1");
		
		btnHybird = new JRadioButton("Hybrid     ");
		btnHybird.addMouseListener(new MouseAdapter() 
		{
			@Override
			public void mouseClicked(MouseEvent e) 
			{
				maptype = "hybrid";
				setMap(address);
			}
		});
		contentPane.add(btnHybird, "2, 1");
		
		scrollBar = new JScrollBar(JScrollBar.HORIZONTAL);
		scrollBar.addAdjustmentListener(new AdjustmentListener() 
		{
			public void adjustmentValueChanged(final AdjustmentEvent ae) {
	               // Waits until a drag ends, so only the final zoom triggers a download.
	               if (scrollBar.getValueIsAdjusting()) return;
	               if (address != null) setMap(address);
	               }
		});
		scrollBar.setVisibleAmount(2);
		scrollBar.setBlockIncrement(1);
		// The extent of 2 is taken from the maximum, so zoom runs from 1 to 19; 16 lies inside the
		// final range set below.
		scrollBar.setValue(16);
		scrollBar.setMinimum(1);
		scrollBar.setMaximum(21);
		scrollBar.setOrientation(JScrollBar.HORIZONTAL);
		contentPane.add(scrollBar, "3, 1");
		
		lblMap = new JLabel("");
		contentPane.add(lblMap, "1, 2, 3, 1, fill, fill");

		ButtonGroup group = new ButtonGroup();
		group.add(btnRoadMap);
		group.add(btnHybird);
	}

	public void setMap(String addr)
	{
		// The image is requested at the label's current pixel size, then rescaled below.
		Integer zoom = scrollBar.getValue();
		Integer width = lblMap.getWidth();
		Integer height = lblMap.getHeight();
		// The address is stored with spaces as plus signs; later redraws pass this form back in,
		// where no spaces remain.
		address = addr.replaceAll(" ", "+");

		if (btnRoadMap.isSelected())
			maptype = "roadmap";
		else
			maptype = "hybrid";

		// Placeholders are replaced as literal text: %1s address, %2s zoom, %3s width, %4s height,
		// %5s map type, and each myaddress also the address.
		String uri = Utility.GoogleMapLink.replace("%1s", address)
				.replace("%2s", zoom.toString())
				.replace("%3s", width.toString())
				.replace("%4s", height.toString())
				.replace("%5s", maptype)
				.replaceAll("myaddress", address);

		String destinationFile = "image.jpg";

		InputStream is = null;
		OutputStream os = null;
		try
		{
			URL url = new URL(uri);
	
			is = url.openStream();
			os = new FileOutputStream(destinationFile);
	
			byte[] b = new byte[2048];
			int length;
	
			while ((length = is.read(b)) != -1)
			{
				os.write(b, 0, length);
			}
	
			is.close();
			os.close();
		}
		catch (IOException e)
		{
			// Without the map the window keeps what it shows, and the program goes on.
			e.printStackTrace();
			return;
		}

		// The image is read back from the file just written and scaled to a fixed 630 by 600,
		// whatever the label's size.
		ImageIcon imageIcon = new ImageIcon(new ImageIcon("image.jpg").getImage().getScaledInstance(630, 600, java.awt.Image.SCALE_SMOOTH));

		lblMap.setIcon(imageIcon);
	}
}
