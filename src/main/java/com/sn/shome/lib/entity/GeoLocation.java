/*
 * Holds latitude, longitude and address. Coordinates are set from strings, and equality depends on
 * the coordinates only; equals and hashCode both ignore the address.
 */
package com.sn.shome.lib.entity;

import java.io.Serializable;

/**
 * 地理位置的封装：经纬度和地址。
 */
public class GeoLocation implements Serializable {

    /**
     * 纬度。
     */
    private double latitude;

    /**
     * 经度。
     */
    private double longitude;

    /**
     * 地址。
     */
    private String address;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		// Any parse failure, including null or non-numeric text, sets the value to 0 instead of
		// throwing; setLongitude does the same.
		try {
			this.latitude = Double.valueOf(latitude).doubleValue();
		} catch(Exception e) {
			this.latitude = 0d;
		}
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		try {
			this.longitude = Double.valueOf(longitude).doubleValue();
		}catch (Exception e) {
			this.longitude = 0d;
		}
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public String toCoordinateString() {
		// Longitude comes first: longitude 116.4 and latitude 39.9 give "116.4,39.9".
		return this.longitude + "," + this.latitude;
	}

	@Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeoLocation ogl = (GeoLocation)obj;
        // Bit patterns are compared, so NaN equals NaN but 0.0 and -0.0 differ, which matches
        // hashCode.
        long year = Double.doubleToLongBits(longitude);
        long olditude = Double.doubleToLongBits(ogl.longitude);
        if(year != olditude) {
        	return false;
        } else {
        	year = Double.doubleToLongBits(latitude);
        	olditude = Double.doubleToLongBits(ogl.latitude);
        	if(year != olditude) {
        		return false;
        	} else {
        		return true;
        	}
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        long year = Double.doubleToLongBits(longitude);
        long olditude = Double.doubleToLongBits(latitude);
        // Each coordinate's 64 bits are folded to 32 by XOR of the two halves, longitude first,
        // then combined using prime 31.
        result = prime * result + (int)(year ^ (year >>> 32));
        result = prime * result + (int)(olditude ^ (olditude >>> 32));
        return result;
    }

}
