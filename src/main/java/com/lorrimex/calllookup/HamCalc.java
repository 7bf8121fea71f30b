/*
 * Converts six-character Maidenhead grid locators to and from latitude and longitude, and gives
 * the great-circle distance and bearing between two points, plus conversions to and from
 * degree-minute-second strings. String overloads turn locators into LatLong centres and call the
 * LatLong versions; Distance reads its unit setting from Utility.myProps on each call.
 */
package com.lorrimex.calllookup;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HamCalc
{
	public static class Numbers
	{
		Integer ip;
		Double fp;
	}

	public static class LatLong
	{
		Double latitude;
		Double longitude;
		String County;
		
		
		public String toString()
		{
			String ns;
			
			if (latitude > 0.0D) ns = "N";
			else ns = "S";
			
			String ew;
			
			if (longitude > 0.0D) ew = "E";
			else ew = "W";
			
			return latitude.toString() + ns + "  " + longitude.toString() + ew;
		}
	}
	
	/**
	 * Mean earth radius in kilometres, statute miles and nautical miles; the distance is this
	 * radius times the central angle in radians.
	 */
	private final static double AVG_EARTH_RADIUS_KM = 6371.009;
	private final static double AVG_EARTH_RADIUS_SM = 3958.761;
	private final static double AVG_EARTH_RADIUS_NM = 3440.069;

	static public boolean Validate(String locator)
	{
		String loc = locator.toUpperCase().trim();
		
		Pattern pattern = Pattern.compile("^[A-R]{2}[0-9]{2}[A-X]{2}$");
		Matcher matcher = pattern.matcher(loc);
		return matcher.matches();
	}

	static public LatLong LocatorToLatLong(String locator)
	{
   		LatLong ll = new LatLong();
   		
   		String loc = locator.toUpperCase().trim();
   		
		char [] g = loc.toCharArray();
		   		
		if (!Validate(locator))
		{
			// The value -999 in both fields marks a locator that fails Validate.
			ll.latitude = -999.0;
			ll.longitude = -999.0;
		}
		else
		{
			// Letters count from A and digits from 0, and the result is the centre of the
			// subsquare: FN31pr gives longitude -180+100+6+15/12+1/24 = -72.708 and latitude
			// -90+130+1+17/24+1/48 = 41.729.
			int w1 = g[0] - 'A';
			int w2 = g[2] - '0';
			int w3 = g[4] - 'A';
			
			int l1 = g[1] - 'A';
			int l2 = g[3] - '0';
			int l3 = g[5] - 'A';

			// Longitude Calculations
			ll.longitude = (180 - (20 * w1) - (2 * w2) - (w3 / 12.0) - (1 / 24.0)) * -1.0;
			
			// Latitude Calculations
			ll.latitude = -90 + (10 * l1) + l2 + (l3 / 24.0) + (1 / 48.0);
		}
		
		return ll;
	}

	static public String LatLongToLocator(LatLong ll)
	{
		return LatLongToLocator(ll.latitude, ll.longitude);
   	}
	
	static public String LatLongToLocator(double latitudeIn, double longitudeIn)
	{
		double longitude = longitudeIn;
		double latitude = latitudeIn;

		// Split out the longitude
		longitude += 180;
		// Halving makes one unit two degrees of longitude, so the fraction times 24 picks a
		// 5-minute subsquare, while latitude needs no halving; the casts truncate, and -72.708,
		// 41.729 gives back FN31pr.
		longitude = longitude / 2;
		char lonFirst = (char) ('A' + (longitude / 10));
		char lonSecond = (char) ('0' + (longitude % 10));
		char lonThird = (char) ('A' + ((longitude % 1) * 24));

		// Split out the latitude
		latitude = latitude + 90;
		char latFirst = (char) ('A' + (latitude / 10));
		char latSecond = (char) ('0' + (latitude % 10));
		char latThird = (char) ('A' + ((latitude % 1) * 24));

		
		StringBuilder sb = new StringBuilder();
		
		sb.append(lonFirst);
		sb.append(latFirst);
		sb.append(lonSecond);
		sb.append(latSecond);
		sb.append(String.valueOf(lonThird).toLowerCase());
		sb.append(String.valueOf(latThird).toLowerCase());
		
		return sb.toString();
	}
	
	static public double Distance(String A, String B)
	{
		return Distance(LocatorToLatLong(A), LocatorToLatLong(B));
	}
	
	static public double Distance(LatLong A,LatLong B)
	{
		
  		// Identical points return 0 before the trigonometry, where rounding could push co just
  		// past 1 and make the square root NaN.
  		if (Objects.equals(A.latitude, B.latitude) && Objects.equals(A.longitude, B.longitude))
  		{
  		    return 0;
  		}

  		double hn = Math.toRadians(A.latitude);
  		double he = Math.toRadians(A.longitude);
  		double n = Math.toRadians(B.latitude);
  		double e = Math.toRadians(B.longitude);

  		double co = (Math.cos(he - e) * Math.cos(hn) * Math.cos(n)) + (Math.sin(hn) * Math.sin(n));
  		// co is the cosine of the central angle; atan gives 0 to π/2, and the flip below extends
  		// it to π, while a co of 0 gives infinity and so π/2.
  		double ca = Math.atan(Math.abs((Math.sqrt(1.0 - (co * co)) / co)));

  		if (co < 0)
  		{
  		    ca = Math.PI - ca;
  		}

  		// 1 gives nautical miles, 2 statute miles and 3 kilometres; any other value falls back to
  		// statute miles.
  		switch (Utility.myProps.getDistanceType())
  		{
	  		case 1:
	  			return AVG_EARTH_RADIUS_NM * ca;
  			
	  		case 2:
	  			return AVG_EARTH_RADIUS_SM * ca;
	  			
	  		case 3:
	  			return AVG_EARTH_RADIUS_KM * ca;
  		}

  		return AVG_EARTH_RADIUS_SM * ca;
	}
	
	static public double Azimuth(String A, String B)
	{
		return Azimuth(LocatorToLatLong(A), LocatorToLatLong(B));
	}
	
	static public double Azimuth(LatLong A,LatLong B)
	{
  		if (Objects.equals(A.latitude, B.latitude) && Objects.equals(A.longitude, B.longitude))
  		{
  		    return 0;
  		}
  		
  		double hn = Math.toRadians(A.latitude);
  		double he = Math.toRadians(A.longitude);
  		double n = Math.toRadians(B.latitude);
  		double e = Math.toRadians(B.longitude);

  		double co = (Math.cos(he - e) * Math.cos(hn) * Math.cos(n)) + (Math.sin(hn) * Math.sin(n));
  		double ca = Math.atan(Math.abs((Math.sqrt(1.0 - (co * co)) / co)));

  		if (co < 0)
  		{
  			ca = Math.PI - ca;
  		}

  		// si and co are the east and north parts of the bearing, which the sign fixes map to 0 to
  		// 360 degrees; 10 degrees east along the equator gives co 0 and 90.
  		double si = Math.sin(e - he) * Math.cos(n) * Math.cos(hn);
  		co = Math.sin(n) - (Math.sin(hn) * Math.cos(ca));

  		ca = Math.atan(Math.abs(si / co));

  		if (co < 0)
  		{
  			ca = Math.PI - ca;
  		}

  		if (si < 0)
  		{
  			ca = -ca;
  		}

  		if (ca < 0)
  		{
  			ca += 2 * Math.PI;
  		}

  		return Math.toDegrees(ca);
	}
	
	static public double DMStoReal(String DMS)
	{
		int mdir = 1;
		
		String[] dms = DMS.split(":");
		
		String dir = dms[0].substring(0, 1);
		// The first character is the direction; W072:45:00 gives -(72 + 45/60) = -72.75.
		double deg = Double.valueOf(dms[0].substring(1));
		double min = Double.valueOf(dms[1]);
		double sec = Double.valueOf(dms[2]);
		
		if (dir.equals("S") || dir.equals("W"))
			mdir = -1;

		return (deg + ((min + (sec/60)) / 60)) * mdir;
	}
	
	static public Numbers Num(Double x)
	{
		 Numbers z = new Numbers();
		 
		 z.ip = x.intValue();
		 z.fp = x - z.ip;
		 
		 return z;
	}
	
	static public String RealToDMS(Double value)
	{

		// The sign is dropped, so -72.75 and 72.75 both give 072:45:00.00.
		Numbers n = Num(Math.abs(value));
		String deg = String.format("%03d", n.ip);

		n = Num(n.fp * 60); String min = String.format("%02d", n.ip);
		String sec = String.format("%05.2f", n.fp * 60);

		return deg + ":" + min + ":" + sec;
	}
}
