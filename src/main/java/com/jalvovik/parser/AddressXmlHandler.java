/*
 * A SAX callback handler that turns an XML address response into Address objects. startElement
 * creates an Address for each district element and appends it to the list. It then copies the name
 * attribute of later state, city_town_village, locality and pincode elements into whichever
 * Address is current. characters keeps one text chunk, and endElement stores that chunk as the
 * text of the current Address when the result element closes.
 */
package com.jalvovik.parser;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import com.jalvovik.model.Address;

public class AddressXmlHandler extends DefaultHandler{
	
	public List<Address> addresses;
	/**
	 * Static, so every handler instance shares the same current Address.
	 */
	public static Address currentAddress;
	Boolean expectText = false;
	String currentText = null;
		
	public AddressXmlHandler(){addresses = new ArrayList<Address>();}
	/**
	 * Entries are appended to the caller's list, so the caller sees them directly.
	 */
	public AddressXmlHandler(List<Address> date){addresses = date;}
	
	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes){
		// Set on every start tag, so only the first text chunk after a tag is captured.
		expectText = true;
		try{
			// A result element gets an Address that is never listed; only district elements add
			// entries.
			if(localName.equals("result")){
				currentAddress = new Address();
			}else if(localName.equals("district")){
				currentAddress = new Address();
				addresses.add(currentAddress);
				String value = attributes.getValue("name");
			}else if(localName.equals("state")){
				String value = attributes.getValue("name");
				// A null current Address throws here, and that is only logged by the catch below.
				currentAddress.setState(value);
			}else if(localName.equals("city_town_village")){
				String value = attributes.getValue("name");
				currentAddress.setCity(value);
			}else if(localName.equals("locality")){
				String value = attributes.getValue("name");
				currentAddress.setLocality(value);
			}else if(localName.equals("pincode")){
				String value = attributes.getValue("name");
				currentAddress.setPincode(value);
			}
		}catch (Exception e) {
			Log.e("Error","Exception Error");
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String name){
		expectText = false;
		if(localName.equalsIgnoreCase("result")){
			// By now the current Address is the last district opened, or the result's own Address
			// if there was no district.
			currentAddress.setText(currentText);
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length){
		if(expectText){
			currentText = new String(ch, start, length);
			expectText = false;
		}
	}
}
