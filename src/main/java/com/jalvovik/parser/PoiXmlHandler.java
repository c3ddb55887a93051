/*
 * A SAX callback handler that builds a Poi list from an XML response. Each poi element creates a
 * Poi, appends it to the list at once, and copies every attribute into it through the matching
 * setter. characters captures only the first text chunk after each start tag, and endElement
 * stores it as the Poi's text when the poi closes. getPois returns the same list the handler
 * appends to, so it is complete only after parsing ends.
 */
package com.jalvovik.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.jalvovik.model.Poi;

public class PoiXmlHandler extends DefaultHandler{
	
	private List<Poi> pois = new ArrayList<Poi>();

	public List<Poi> getPois(){
		return pois;
	}
	/**
	 * Static, so every handler instance shares the same current Poi.
	 */
	public static Poi currentPoi;
	 Boolean expectText;
	 String currentText;
		
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes){
		expectText = true;
		try{
			// The container element gets a Poi that is never added to the list.
			if(localName.equals("pois")){
				currentPoi = new Poi();
			}else if(localName.equals("poi")){
				currentPoi = new Poi();
				pois.add(currentPoi);
				// Attributes.getValue returns null for an absent attribute, so the matching field
				// stays null.
				String value = attributes.getValue("poi_id");
				currentPoi.setPoiId(value);
				value = attributes.getValue("landmark");
				currentPoi.setLandmark(value);
				value = attributes.getValue("address");
				currentPoi.setAddress(value);
				value = attributes.getValue("city");
				currentPoi.setCity(value);
				value = attributes.getValue("locality");
				currentPoi.setLocality(value);
				value = attributes.getValue("state");
				currentPoi.setState(value);
				value = attributes.getValue("phone");
				currentPoi.setPhone(value);
				value = attributes.getValue("fax");
				currentPoi.setFax(value);
				value = attributes.getValue("atm_info");
				currentPoi.setAtmInfo(value);
				value = attributes.getValue("locker_info");
				currentPoi.setLockerInfo(value);
				value = attributes.getValue("weekday_info");
				currentPoi.setWeekdayInfo(value);
				value = attributes.getValue("weekend_info");
				currentPoi.setWeekendInfo(value);
				value = attributes.getValue("weeklyoff_info");
				currentPoi.setWeeklyoffInfo(value);
				value = attributes.getValue("latitude");
				currentPoi.setLatitude(value);
				value = attributes.getValue("longitude");
				currentPoi.setLongitude(value);
				value = attributes.getValue("type");
				currentPoi.setType(value);
				// Attribute names are lowercase and sometimes joined by underscores, for example
				// atm_info maps to setAtmInfo and ifscode maps to setIfscCode.
				value = attributes.getValue("flggold");
				currentPoi.setFlgGold(value);
				value = attributes.getValue("flgsilver");
				currentPoi.setFlgSilver(value);
				value = attributes.getValue("ifscode");
				currentPoi.setIfscCode(value);
			}
		}catch (Exception e) {
			// Any exception only logs a fixed message, and parsing carries on with the next
			// element.
			Log.e("Error","Exception Error");
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name){
		expectText = false;
		if(localName.equalsIgnoreCase("poi")){
			currentPoi.setText(currentText);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length){
		if(expectText){
			currentText = new String(ch, start, length);
			// Resetting the flag here drops later chunks of the same text and any text after end
			// tags.
			expectText = false;
		}
	}
}
