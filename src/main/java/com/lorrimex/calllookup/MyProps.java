/*
 * Keeps application settings in a Properties table that is loaded from appProps under the user's
 * .calllookup folder when the object is constructed. The settings cover main and map window
 * geometry, location, colour, data options and two account strings. Each getter looks up its key
 * with the current field as default, parses the string back into the field and returns it, so a
 * missing key yields the field's initial value. Each setter updates the field, stores its string
 * form under the same literal key and rewrites the whole file through saveProps.
 */
package com.lorrimex.calllookup;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Properties;

public class MyProps  {

	/**
	 * Holds every value as a string and is package-private, so other classes in the package can
	 * reach it directly.
	 */
	Properties prefs = new Properties();
	
	private Integer look_feel = 1;
	private Integer _top = 100;
	private Integer _left = 100;
	private Integer _height = 525;
	private Integer _width = 550;
	private Integer map_top = 100;
	private Integer map_left = 100;
	private Integer map_height = 400;
	private Integer map_width = 400;
	private Double latitude = 0.0D;
	private Double longitude = 0.0D;
	private Integer distance_type = 3;
	/**
	 * Packed ARGB value of light grey with full alpha, which is -986896 as an int; it is saved and
	 * parsed back in that signed decimal form.
	 */
	private Integer bgcolor = new Color(240, 240, 240).getRGB();
	private Boolean updatecheck = false;
	private Integer  datasource = 0;
	private String datafolder = "";
	private String qrzuser = "";
	private String qrzpass = "";
	
	/**
	 * The path is fixed when the object is created. The .calllookup folder is not created here, so
	 * if it is missing, loading and saving fail and only print a stack trace.
	 */
	private String propsFileName = 	System.getProperty("user.home") 	
								+ File.separator + ".calllookup" 	+ File.separator+ "appProps";
	
	
	public String getQRZUser()
	{
		this.qrzuser = this.prefs.getProperty("QRZUser", this.qrzuser);
		return this.qrzuser;
	}
	
	public void setQRZUser(String value)
	{
		this.qrzuser = value;
		this.prefs.put("QRZUser", this.qrzuser);
		this.saveProps();
	}

	public String getQRZPassword()
	{
		this.qrzpass = this.prefs.getProperty("QRZPassword", this.qrzpass);
		return this.qrzpass;
	}
	
	public void setQRZPassword(String value)
	{
		this.qrzpass = value;
		this.prefs.put("QRZPassword", this.qrzpass);
		this.saveProps();
	}

	public String getDataFolder()
	{
		this.datafolder = this.prefs.getProperty("DataFolder", this.datafolder);
		return this.datafolder;
	}
	
	public void setDataFolder(String value)
	{
		this.datafolder = value;
		this.prefs.put("DataFolder", this.datafolder);
		this.saveProps();
	}
	
	public int getDataSource()
	{
		// A stored value that is not a valid integer makes this getter throw NumberFormatException
		// to its caller; the other numeric getters behave the same way.
		this.datasource = new Integer(this.prefs.getProperty("DataSource", this.datasource.toString()));
		return this.datasource;
	}
	
	public void setDataSource(int value)
	{
		this.datasource = value;
		this.prefs.put("DataSource", this.datasource.toString());
		this.saveProps();
	}
	
	public boolean getCheckUpdate()
	{
		// new Boolean gives true only for the text true in any letter case, so any other stored
		// text reads as false.
		this.updatecheck = new Boolean(this.prefs.getProperty("CheckForUpdate", this.updatecheck.toString()));
		return this.updatecheck;
	}
	
	public void setCheckUpdate(boolean value)
	{
		this.updatecheck = value;
		this.prefs.put("CheckForUpdate", this.updatecheck.toString());
		this.saveProps();
	}
	
	public int getBackColor()
	{
		this.bgcolor = new Integer(this.prefs.getProperty("BackColor", this.bgcolor.toString()));
		return this.bgcolor;
	}
	
	public void setBackColor(int value)
	{
		this.bgcolor = value;
		this.prefs.put("BackColor", this.bgcolor.toString());
		this.saveProps();
	}
	
	public int getDistanceType()
	{
		this.distance_type = new Integer(this.prefs.getProperty("DistanceType", this.distance_type.toString()));
		return this.distance_type;
	}
	
	public void setDistanceType(int value)
	{
		this.distance_type = value;
		this.prefs.put("DistanceType", this.distance_type.toString());
		this.saveProps();
	}
	
	public double getLatitude()
	{
		// Doubles round-trip through Double.toString, so a latitude of 51.5 is stored as "51.5"
		// and parsed back to the same value.
		this.latitude = new Double(this.prefs.getProperty("Latitude", this.latitude.toString()));
		return this.latitude;
	}
	
	public void setLatitude(double value)
	{
		this.latitude = value;
		this.prefs.put("Latitude", this.latitude.toString());
		this.saveProps();
	}

	public double getLongitude()
	{
		this.longitude = new Double(this.prefs.getProperty("Longitude", this.longitude.toString()));
		return this.longitude;
	}
	
	public void setLongitude(double value)
	{
		this.longitude = value;
		this.prefs.put("Longitude", this.longitude.toString());
		this.saveProps();
	}
	
	public int getLookAndFeel()
	{
		this.look_feel = new Integer(this.prefs.getProperty("LookAndFeel", this.look_feel.toString()));
		return this.look_feel;
	}
	
	public void setLookAndFeel(int value)
	{
		this.look_feel = value;
		this.prefs.put("LookAndFeel", this.look_feel.toString());
		this.saveProps();
	}
	
	public int getTop()
	{
		// Main-window and map-window geometry use separate keys, such as Top and MapTop, so the
		// two windows keep independent positions and sizes.
		this._top = new Integer(this.prefs.getProperty("Top", this._top.toString()));
		return this._top;
	}
	
	public int getMapTop()
	{
		this.map_top = new Integer(this.prefs.getProperty("MapTop", this.map_top.toString()));
		return this.map_top;
	}
	
	public void setTop(int value)
	{
		this._top = value;
		this.prefs.put("Top", this._top.toString());
		this.saveProps();
	}

	public void setMapTop(int value)
	{
		this.map_top = value;
		this.prefs.put("MapTop", this.map_top.toString());
		this.saveProps();
	}

	public int getLeft()
	{
		this._left = new Integer(this.prefs.getProperty("Left", this._left.toString()));
		return this._left;
	}
	
	public int getMapLeft()
	{
		this.map_left = new Integer(this.prefs.getProperty("MapLeft", this.map_left.toString()));
		return this.map_left;
	}
	
	public void setLeft(int value)
	{
		this._left = value;
		this.prefs.put("Left", this._left.toString());
		this.saveProps();
	}

	public void setMapLeft(int value)
	{
		this.map_left = value;
		this.prefs.put("MapLeft", this.map_left.toString());
		this.saveProps();
	}

	public int getHeight()
	{
		this._height = new Integer(this.prefs.getProperty("Height", this._height.toString()));
		return this._height;
	}
	
	public int getMapHeight()
	{
		this.map_height = new Integer(this.prefs.getProperty("MapHeight", this.map_height.toString()));
		return this.map_height;
	}
	
	public void setHeight(int value)
	{
		this._height = value;
		this.prefs.put("Height", this._height.toString());
		this.saveProps();
	}

	public void setMapHeight(int value)
	{
		this.map_height = value;
		this.prefs.put("MapHeight", this.map_height.toString());
		this.saveProps();
	}

	public int getWidth()
	{
		this._width = new Integer(this.prefs.getProperty("Width", this._width.toString()));
		return this._width;
	}
	
	public int getMapWidth()
	{
		this.map_width = new Integer(this.prefs.getProperty("MapWidth", this.map_width.toString()));
		return this.map_width;
	}
	
	public void setWidth(int value)
	{
		this._width = value;
		this.prefs.put("Width", this._width.toString());
		this.saveProps();
	}

	public void setMapWidth(int value)
	{
		this.map_width = value;
		this.prefs.put("MapWidth", this.map_width.toString());
		this.saveProps();
	}
	/**
	 * On a first run the file does not exist, so the exception is printed and prefs stays empty;
	 * every getter then falls back to its field default.
	 */
	public MyProps()
	{
		try (FileInputStream in = new FileInputStream(this.propsFileName))
		{
			this.prefs.load(in);
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the full table on every call, so each setter costs one file rewrite, and
	 * Properties.store puts the timestamp comment first. A write failure is only printed, which
	 * leaves the new value in memory but not on disk.
	 */
	private void saveProps()
	{
		  DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		  Calendar cal = Calendar.getInstance();
		try (FileOutputStream out = new FileOutputStream(this.propsFileName))
		{
			this.prefs.store(out, "updated: " + dateFormat.format(cal.getTime()));
		}catch(FileNotFoundException e)
		{
			e.printStackTrace();
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}


}
