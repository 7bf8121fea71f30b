/*
 * Turns a free-text address into latitude, longitude and county by querying a geocoding web
 * service and parsing its JSON with Gson. Find returns 0, 0 and an empty county both when the
 * service finds nothing and when the request or parsing fails.
 */
package com.lorrimex.calllookup;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class GeoCoder 
{ 
	public static GeoLocation Find(String address)
	{

		GeoLocation geo = null;
		try 
		{
			geo = find(address);
			// Copies the fields into a new object; other runtime exceptions from find are not
			// caught here.
			return new GeoLocation(geo.latitude, geo.longitude, geo.county);
		} 
		catch (JsonSyntaxException | IOException e) 
		{
			e.printStackTrace();
			return new GeoLocation(0.0, 0.0, "");
		}
	}
	
	private static GeoLocation find(String addr) throws JsonSyntaxException, UnsupportedEncodingException, IOException
	{
		GeoLocation geo = new GeoLocation(0.0, 0.0, "");
		
		// URLEncoder turns each space into a plus itself
		String address = URLEncoder.encode(addr, "UTF-8");
		
		Gson gson = new Gson();
	
		GoogleGeoCodeResponse result = gson.fromJson(jsonCoord(address), GoogleGeoCodeResponse.class);
		// An address the service can't place has no results, and keeps the 0,0 position
		if (result.results.length == 0)
			return geo;
		
		geo.latitude = Double.parseDouble(result.results[0].geometry.location.lat);
		geo.longitude = Double.parseDouble(result.results[0].geometry.location.lng);
		
		for (GoogleGeoCodeResponse.address_component ac : result.results[0].address_components)
		{
			// Only each component's first type is checked; if several match, the last one wins,
			// with " County" removed, so "Essex County" becomes "Essex".
			if (ac.types[0].equals("administrative_area_level_2"))
			{
				geo.county =  ac.short_name.replaceAll(" County", "");
			}
		}
		
		return geo;
	}
	
	private static String jsonCoord(String address) throws IOException
	{

		URL url = new URL("http://maps.googleapis.com/maps/api/geocode/json?address=" + address + "&sensor=false");
		URLConnection connection = url.openConnection();

		BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

		String jsonResult = "";
		String inputLine;

		// readLine drops line breaks, and JSON does not need them between tokens.
		while ((inputLine = in.readLine()) != null)
			jsonResult += inputLine;
		in.close();

		return jsonResult;
	} 
}
