/*
 * Builds a LocationStanza holding a GeoLocation from the attributes of one element, without moving
 * the parser. Each LocationField constant names an attribute. Latitude, longitude and position are
 * copied into the GeoLocation as strings, and a returns the result of parseLocation.
 */
package com.sn.shome.lib.iq.provider;

import com.sn.shome.lib.gateway.GatewayKeys.LocationField;
import com.sn.shome.lib.entity.GeoLocation;
import com.sn.shome.lib.gateway.packet.LocationStanza;

import java.util.EnumSet;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class LocationProvider implements org.jivesoftware.smack.d.a_2 {

    private LocationStanza parseLocation(XmlPullParser xmlpullparser) {
        LocationStanza locationstanza;
        boolean flag = false;
        GeoLocation geolocation = new GeoLocation();
        for (Iterator<LocationField> iterator = EnumSet.allOf(LocationField.class).iterator(); iterator.hasNext();)
        {
            LocationField locationfield = (LocationField)iterator.next();
            // Only null or zero-length values are skipped, so a whitespace-only value counts as
            // present and is stored as it is.
            if(xmlpullparser.getAttributeValue("", locationfield.getValue()) == null || xmlpullparser.getAttributeValue("", locationfield.getValue()).length() == 0)
                continue;
            // flag is set before the branches, so a non-empty value for a LocationField other than
            // latitude, longitude or position still makes the result non-null while leaving the
            // GeoLocation unfilled.
            flag = true;
            if(locationfield.getValue().equals(LocationField.latitude.getValue()))
            	geolocation.setLatitude(xmlpullparser.getAttributeValue("", locationfield.getValue()));
            else 
            if(locationfield.getValue().equals(LocationField.longitude.getValue()))
            	geolocation.setLongitude(xmlpullparser.getAttributeValue("", locationfield.getValue()));
            else
            if(locationfield.getValue().equals(LocationField.position.getValue()))
            	geolocation.setAddress(xmlpullparser.getAttributeValue("", locationfield.getValue()));
        }

        if(flag)
        {
            locationstanza = new LocationStanza();
            locationstanza.setLocation(geolocation);
        } else
        {
            // null means no LocationField attribute had a value.
            locationstanza = null;
        }
        return locationstanza;
    }

    @Override
    public org.jivesoftware.smack.c.d a(XmlPullParser xmlpullparser)
    {
        return parseLocation(xmlpullparser);
    }
}
