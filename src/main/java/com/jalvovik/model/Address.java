/*
 * Holds one location as plain strings: text, state, city, locality and pincode. AddressXmlHandler
 * fills these fields through the setters while it reads XML elements.
 */
package com.jalvovik.model;

public class Address {
	private String text;
	private String state;
	private String city;
	private String locality;
	private String pincode;
	
	//getters and setters
	public void setText(String value){this.text = value;}
	public String getState(){return state;}
	public void setState(String value){this.state = value;}
	public String getCity() {return city;}
	public void setCity(String city) {this.city = city;}
	public String getLocality(){return locality;}
	public void setLocality(String locality) {this.locality = locality;}
	public void setPincode(String pincode) {this.pincode = pincode;}
}
