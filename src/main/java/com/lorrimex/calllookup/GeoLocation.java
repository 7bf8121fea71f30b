/*
 * Mutable holder of a latitude, longitude and county; GeoCoder.find fills its public fields
 * directly.
 */
package com.lorrimex.calllookup;

public class GeoLocation
{

    public Double latitude;
    public Double longitude;
    public String county;

    public GeoLocation(Double lat, Double lon, String countyName) 
    {
        this.latitude = lat;
        this.longitude = lon;
        this.county = countyName;
    }
}
