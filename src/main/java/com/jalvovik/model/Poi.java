/*
 * Holds one point of interest as raw strings copied from XML: ids, address parts, contact numbers,
 * ATM, locker and opening-hours details, coordinates, type and flag values. PoiXmlHandler creates
 * one Poi for each poi element and sets every field from that element's attributes. Only the text
 * field comes from element content.
 */
package com.jalvovik.model;

public class Poi {
	private String text;
	private String poiId;
	private String landmark;
	private String address;
	private String city;
	private String locality;
	private String state;
	private String phone;
	private String fax;
	private String atmInfo;
	private String lockerInfo;
	private String weekdayInfo;
	private String weekendInfo;
	private String weeklyoffInfo;
	/**
	 * Latitude and longitude are kept as the attribute strings, not parsed to numbers, so any
	 * format the XML carries is stored unchanged.
	 */
	private String latitude;
	private String longitude;
	private String type;
	private String flgGold;
	private String flgSilver;
	private String ifscCode;
	
	//setters
	public void setPoiId(String value) {this.poiId = value;}
	public void setLandmark(String value) {this.landmark = value;}
	public void setAddress(String value) {this.address = value;}
	public void setCity(String value) {this.city = value;}
	public void setLocality(String value) {this.locality = value;}
	public void setState(String value) {this.state = value;}
	public void setPhone(String value) {this.phone = value;}
	public void setFax(String value) {this.fax = value;}
	public void setAtmInfo(String value) {this.atmInfo = value;}
	public void setLockerInfo(String value) {this.lockerInfo = value;}
	public void setWeekdayInfo(String value) {this.weekdayInfo = value;}
	public void setWeekendInfo(String value) {this.weekendInfo = value;}
	public void setWeeklyoffInfo(String value) {this.weeklyoffInfo = value;}
	public void setLatitude(String value) {this.latitude = value;}
	public void setLongitude(String value) {this.longitude = value;}
	public void setType(String value) {this.type = value;}
	public void setFlgGold(String value) {this.flgGold = value;}
	public void setFlgSilver(String value) {this.flgSilver = value;}
	public void setIfscCode(String value) {this.ifscCode = value;}
	/**
	 * Set when the poi element closes, from the first text chunk the handler captured after the
	 * most recent start tag.
	 */
	public void setText(String value) {this.text = value;}
}
