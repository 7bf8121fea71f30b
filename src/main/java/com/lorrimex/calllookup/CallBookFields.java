/*
 * A plain data holder for one callbook record: twenty-five public String fields, read and written
 * directly, with no getters, setters or checks.
 */
package com.lorrimex.calllookup;

// Holds the fields of a single callbook record.
public class CallBookFields
{
	public String callsign;					
	public String p_callsign;				
	public String entity_name;				
	public String name;						
	public String address;					
	public String pobox;
	public String city;
	public String state;
	public String postal;
	public String grid;
	public String county;
	public String tenten;						
	public String vp;				
	public String license;
	public String grant;
	public String effective;
	public String expire;					
	public String cancel;						
	public String action;						
	/**
	 * Coordinates, bearing, distance and sun times are also kept as text, so any arithmetic on
	 * them needs parsing first.
	 */
	public String latitude;					
	public String longitude;				
	public String bearing;
	public String distance;
	public String sunrise;
	public String sunset;

}
