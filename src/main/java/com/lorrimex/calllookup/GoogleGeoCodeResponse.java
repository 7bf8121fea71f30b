package com.lorrimex.calllookup;

/**
 * The part of the geocoding service's JSON answer that GeoCoder reads, in the shape Gson fills.
 */
public class GoogleGeoCodeResponse
{
	public Result[] results;

	public static class Result
	{
		public Geometry geometry;
		public address_component[] address_components;
	}

	public static class Geometry
	{
		public Location location;
	}

	public static class Location
	{
		public String lat;
		public String lng;
	}

	public static class address_component
	{
		public String short_name;
		public String[] types;
	}
}
