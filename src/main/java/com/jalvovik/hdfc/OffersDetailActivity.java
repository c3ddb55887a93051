/*
 * Shows one offer, passed in through Intent extras, either as a text panel or on a map, and can
 * fetch and draw a driving route from the user's position to the offer. onCreate picks a layout by
 * the tier label in ShowOffersActivity.userType, reads the extras and builds "longitude,latitude"
 * strings. onClick swaps the details and map panels, or starts DirectionsTask when a connection
 * exists. The task posts the route request and reverse-geocodes the current position in
 * doInBackground. onPostExecute then parses the JSON route, reverse-geocodes its end point, and
 * replaces the map overlays with start and end markers and line segments. Fields such as city,
 * locationList, currentPoint and the overlay list are shared between the task's phases and the
 * activity.
 */
package com.jalvovik.hdfc;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import com.jalvovik.config.AppConstants;
import com.jalvovik.model.Address;
import com.jalvovik.model.Model;
import com.jalvovik.net.HttpUtil;
import com.jalvovik.parser.AddressXmlHandler;
import com.jalvovik.task.CustomTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class OffersDetailActivity extends MapActivity implements View.OnClickListener,Model {

	private Resources resources;
	ImageView directionButton,mapButton,detailsButton,backButton,menuButton;
	ImageView categoryIcon;
	/**
	 * Offer and current coordinates arrive as decimal-degree strings; they are parsed with
	 * Double.valueOf only when a marker is drawn.
	 */
	String offerName, address, offers, category, validity,
			offerLatitude, offerLongitude, currentLatitude, currentLongitude;
	Bundle extras;
	/**
	 * Each holds "longitude,latitude", x before y, so an offer at latitude 19.07 and longitude
	 * 72.87 gives "72.87,19.07". viaLatLng is set equal to the offer point, so the route's via1
	 * field repeats the destination.
	 */
	String offerLatLng, viaLatLng, currentLatLng;
	/**
	 * Tier labels are read from string resources in onCreate and compared with
	 * ShowOffersActivity.userType to choose the layout and the toggle-button images.
	 */
	String normalUserType,imperialUserType,preferredUserType,classicUserType;
	/**
	 * The activity itself, handed to each ItemOverlay as its Model argument.
	 */
	Model listener = this;
   	MapView mapView;
	private List<Overlay> overlays;
	Drawable mapIcon,listIcon,backgroundDrawable; 
    /**
     * Created by DirectionsTask.onPreExecute on the first run and reused on later runs.
     */
    private ProgressDialog progressDialog = null;
	boolean fromCurrentLocation;
	private DirectionsTask directionsTask;
	/**
	 * Copied from the route result into every advice entry.
	 */
	String distance,  time;
    TextView nameView,offersView,validityView,addressView;
    LinearLayout detailsLayout;
    ScrollView scrollView;
    /**
     * One map per turn advice; entries are appended after each successful route and are not
     * cleared in this class.
     */
    private List<HashMap<String, String>> adviceList = new ArrayList<HashMap<String,String>>();
    /**
     * Route end points as strings from the JSON result; toX and toY feed the destination
     * reverse-geocode.
     */
    String fromX,fromY,toX,toY;
    /**
     * currentPoint starts at the first route point and walks along the route while segments are
     * drawn; previousPoint trails it by one point.
     */
    GeoPoint  currentPoint,previousPoint;
    
    /**
     * Filled from the last Address parsed; city becomes the snippet of the start marker.
     */
    String city, area, locality, state;
   	/**
   	 * Replaced with a new list before each XML parse; it is written by the parse and read by the
   	 * loops that follow it.
   	 */
   	private List<Address> locationList;
   	private String noNetworkMessage = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		classicUserType = this.getResources().getString(R.string.classic_user);
		imperialUserType = this.getResources().getString(R.string.imperial_user);
		preferredUserType = this.getResources().getString(R.string.preferred_user);
		normalUserType = this.getResources().getString(R.string.normal_user);
		// The tier label selects one of four layouts, and each of them must contain every view id
		// looked up below.
		if(normalUserType.equals(ShowOffersActivity.userType)){
			setContentView(R.layout.offer_details);
		}else if(imperialUserType.equals(ShowOffersActivity.userType)){
			setContentView(R.layout.offer_details_imperial);
		}else if(classicUserType.equals(ShowOffersActivity.userType)){
			setContentView(R.layout.offer_details_classic);
		}else if(preferredUserType.equals(ShowOffersActivity.userType)){
			setContentView(R.layout.offer_details_preferred);
		}
		
		resources  = getResources();
		noNetworkMessage = resources.getString(R.string.no_network);
	//	Offer Detail
		detailsLayout = (LinearLayout)findViewById(R.id.offerDetaillayout);
		scrollView = (ScrollView)findViewById(R.id.scrollOfferDetail);
		menuButton = (ImageView) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);
		categoryIcon = (ImageView)findViewById(R.id.image_icon_detail_cate);
		mapView = (MapView)findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		// Gives the built-in zoom buttons frame layout params with a 25-pixel bottom margin, which
		// lifts them off the map's bottom edge.
		FrameLayout.LayoutParams mp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        ZoomControls controls = (ZoomControls) mapView.getZoomButtonsController().getZoomControls();
        mp.setMargins(0, 0, 0, 25);
        controls.setLayoutParams(mp);
        nameView= (TextView)findViewById(R.id.text_offer_name);
    	offersView= (TextView)findViewById(R.id.text_offer_offers);
    	validityView= (TextView)findViewById(R.id.text_offer_validity);
    	addressView= (TextView)findViewById(R.id.text_offer_address);
    	
    	// Buttons
		detailsButton = (ImageView)findViewById(R.id.img_btn_show_offer_details);
		mapButton = (ImageView)findViewById(R.id.img_btn_show_offer_on_map);
		detailsButton.setOnClickListener(this);
		mapButton.setOnClickListener(this);
		
		directionButton = (ImageView) findViewById(R.id.get_direction_to_offer);

		directionButton.setOnClickListener(this);
		 
		
		
		// Getting the Data from Intent
		extras = getIntent().getExtras();
		// Each key read with get().toString() must be present in the extras; from_current_location
		// reads as false when absent.
		offerName = extras.get("name").toString();
		offers = extras.get("offers").toString();
		
		category = extras.get("category").toString();
		validity = extras.get("validity").toString();
		address = extras.get("address").toString();
		offerLatitude = extras.get("o_latitude").toString();
		offerLongitude = extras.get("o_longitude").toString();
		currentLatitude = extras.get("c_latitude").toString();
		currentLongitude = extras.get("c_longitude").toString();
		fromCurrentLocation = extras.getBoolean("from_current_location");
		
		offerLatLng = new StringBuilder().append(offerLongitude).append(",").append(offerLatitude).toString();
		currentLatLng = new StringBuilder().append(currentLongitude).append(",").append(currentLatitude).toString();
		viaLatLng = offerLatLng;
		// Must run after category is read; the icons it sets are used just below and by the map
		// markers later.
		loadDrawables(); 
		
		
		// Load data in WIDGETS
		categoryIcon.setImageDrawable(listIcon);
		scrollView.setBackgroundDrawable(backgroundDrawable);
		nameView.setText(offerName);	
		offersView.setText(offers);
		validityView.setText("Valid till: "+validity);
		addressView.setText(address);
		backButton = (ImageView) findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);
	}
	
	
	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		
		case R.id.menu:
			// CLEAR_TOP brings an existing instance of that activity forward and removes the
			// activities above it; this one finishes first.
			Intent intent = new Intent(this, HDFCBank.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.finish();
			startActivity(intent);
			break;
		case R.id.backbutton:
			this.finish();
			break;
		case R.id.img_btn_show_offer_details:
			// Marks the details toggle as selected and the map toggle as normal for the current
			// tier, the reverse of updateToggleButtons.
			if(normalUserType.equals(ShowOffersActivity.userType)){
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_normal));
				detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_selected));
			}else if(imperialUserType.equals(ShowOffersActivity.userType)){
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_normal_imp));
				detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_selected_imp));
			}else if(preferredUserType.equals(ShowOffersActivity.userType)){
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_normal_pre));
				detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_selected_pre));
			}else if(classicUserType.equals(ShowOffersActivity.userType)){
				mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_normal_cla));
				detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_selected_cla));
			}
			// 0 is View.VISIBLE, so the panels swap only while the map is showing.
			if(mapView.getVisibility() == 0) {
				mapView.setVisibility(View.GONE);
				detailsLayout.setVisibility(View.VISIBLE);				
			}
			break;
		case R.id.img_btn_show_offer_on_map:
			
			updateToggleButtons();
	
			mapView.invalidate();
			
			// Degrees are scaled to microdegrees for GeoPoint, so 19.076 becomes 19076000; the int
			// cast drops any remaining fraction.
			GeoPoint point = new GeoPoint((int) (Double.valueOf(offerLatitude) * 1E6), (int) (Double.valueOf(offerLongitude) * 1E6));
			overlays = mapView.getOverlays();				
			// Clearing first removes any drawn route or earlier marker, leaving just the offer
			// marker on the map.
			overlays.clear();					
			ItemOverlay itemizedOverlay = new ItemOverlay(mapIcon, OffersDetailActivity.this, listener);
			itemizedOverlay.addItem(new OverlayItem(point, offerName, address));
			overlays.add(itemizedOverlay);
			
			MapController controller = mapView.getController();
			controller.animateTo(point);				
			controller.setZoom(15);
			break;
			
		case R.id.get_direction_to_offer:
			// With no connection only a toast appears and no task starts.
			if(HttpUtil.isConnected(this))
			startDirections();
			else
				Toast.makeText(this, noNetworkMessage, Toast.LENGTH_LONG).show();
			break;
		}
	}
	
	/**
	 * Maps the category, ignoring case, to a map marker, a list icon and a panel background.
	 * Several names share a set: Dining and Restaurant use the restaurant images, and Tyre, Offer
	 * and offers use the generic offer images. Any unmatched category falls to the same set as
	 * Others.
	 */
	private void loadDrawables(){
		
		if(category.equalsIgnoreCase("Apparels") || category.equalsIgnoreCase("Shopping")) {
			mapIcon = getResources().getDrawable(R.drawable.apparels_map_icon);
			listIcon = getResources().getDrawable(R.drawable.apparels_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_shopping);
		} else if(category.equalsIgnoreCase("Dining")) {
			mapIcon = getResources().getDrawable(R.drawable.rest_map_icon);
			listIcon = getResources().getDrawable(R.drawable.resturant_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_restaurant);
		} else if(category.equalsIgnoreCase("Electronics")) {
			mapIcon = getResources().getDrawable(R.drawable.electronics_map_icon);
			listIcon = getResources().getDrawable(R.drawable.electronics_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_electronics );
			 
		} else if(category.equalsIgnoreCase("Fuel")) {
			mapIcon = getResources().getDrawable(R.drawable.fuel_map_icon);
			listIcon = getResources().getDrawable(R.drawable.fuel_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_fuel);
		} else if(category.equalsIgnoreCase("Grocery") || category.equalsIgnoreCase("Retail")) {
			mapIcon = getResources().getDrawable(R.drawable.grocery_map_icon);
			listIcon = getResources().getDrawable(R.drawable.grocery_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_retail);
		} else if(category.equalsIgnoreCase("Personal Care")) {
			mapIcon = getResources().getDrawable(R.drawable.personal_care_map_icon);
			listIcon = getResources().getDrawable(R.drawable.personal_care_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_personal_care);
		} else if(category.equalsIgnoreCase("Telecom")) {
			mapIcon = getResources().getDrawable(R.drawable.telecom_map_icon);
			listIcon = getResources().getDrawable(R.drawable.telecom_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_telecom);
		}  else if(category.equalsIgnoreCase("Hotel")) {
			mapIcon = getResources().getDrawable(R.drawable.rest_map_icon);
			listIcon = getResources().getDrawable(R.drawable.hotel_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_hotel);
		} else if(category.equalsIgnoreCase("Offer")) {
			mapIcon = getResources().getDrawable(R.drawable.offers_icon);
			listIcon = getResources().getDrawable(R.drawable.offer);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_adventure);
		} else if(category.equalsIgnoreCase("offers")) {
			mapIcon = getResources().getDrawable(R.drawable.offers_icon);
			listIcon = getResources().getDrawable(R.drawable.offer);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_adventure);
		} else if(category.equalsIgnoreCase("Restaurant")) {
			mapIcon = getResources().getDrawable(R.drawable.rest_map_icon);
			listIcon = getResources().getDrawable(R.drawable.resturant_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_restaurant);
		} else if(category.equalsIgnoreCase("Telecommunication")) {
			mapIcon = getResources().getDrawable(R.drawable.telecom_map_icon);
			listIcon = getResources().getDrawable(R.drawable.telecom_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_telecom);
		} else if(category.equalsIgnoreCase("Tyre")) {
			mapIcon = getResources().getDrawable(R.drawable.offers_icon);
			listIcon = getResources().getDrawable(R.drawable.offer);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_adventure);
		} else if(category.equalsIgnoreCase("Entertainment")) {
			mapIcon = getResources().getDrawable(R.drawable.entertainment_map_icon);
			listIcon = getResources().getDrawable(R.drawable.entertainment_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_entertainment);
		} else if(category.equalsIgnoreCase("Movies")) {
			mapIcon = getResources().getDrawable(R.drawable.movies_map_icon);
			listIcon = getResources().getDrawable(R.drawable.movies_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_movies);
		} else if(category.equalsIgnoreCase("Travel")) {
			mapIcon = getResources().getDrawable(R.drawable.travel_map_icon);
			listIcon = getResources().getDrawable(R.drawable.travel_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_travel);
		} else if(category.equalsIgnoreCase("Caf\u00e9") || category.equalsIgnoreCase("Cafe")) {
			mapIcon = getResources().getDrawable(R.drawable.cafe_map_icon);
			listIcon = getResources().getDrawable(R.drawable.cafe_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_cafe);
		} else if(category.equalsIgnoreCase("Adventure")) {
			mapIcon = getResources().getDrawable(R.drawable.adventure_map_icon);
			listIcon = getResources().getDrawable(R.drawable.adventure_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_adventure);
		} else if(category.equalsIgnoreCase("Sport")) {
			mapIcon = getResources().getDrawable(R.drawable.sport_map_icon);
			listIcon = getResources().getDrawable(R.drawable.sport_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_sport); 
		} else if(category.equalsIgnoreCase("Others")) {
			mapIcon = getResources().getDrawable(R.drawable.other_map_icon);
			listIcon = getResources().getDrawable(R.drawable.other_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_others);
		}else{
			mapIcon = getResources().getDrawable(R.drawable.other_map_icon);
			listIcon = getResources().getDrawable(R.drawable.other_listing_icon);
			backgroundDrawable = getResources().getDrawable(R.drawable.bg_others);
		}

	}
	
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	
	/**
	 * Takes the from, to and via strings, returns the raw directions response from doInBackground,
	 * and turns it into overlays and advice entries in onPostExecute.
	 */
	private class DirectionsTask extends CustomTask<String, Void, String> {		

		@Override
		public void onPreExecute() {
			try {
			if (progressDialog == null) {	
 				progressDialog = new ProgressDialog(OffersDetailActivity.this);	
			}
			progressDialog.setMessage("Getting Directions...");
			progressDialog.setIndeterminate(true);
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
			progressDialog.show();
		     
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(String resultString) {			
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();		
			}
			// A null result or one shorter than 20 characters ends here, with only the progress
			// dialog dismissed.
			if(resultString !=null && resultString.length()>=20)
			try {
				if(resultString!=null && resultString.contains("403 Access Denied")){
					showMessageDialog("Unable to connect", "No directions at the moment. Please, Try again later");					
				}else if("unknown_host".equalsIgnoreCase(resultString)){
					showMessageDialog("Unable to connect", "No directions at the moment. Please, Try again later");
				}else{
					// The route fields sit under the "result" object; any missing key throws into
					// the outer catch before the overlays are touched.
					JSONObject jsonObject = new JSONObject(resultString).getJSONObject("result");
					distance = jsonObject.getString("distance");
					time = jsonObject.getString("time");
					fromX = jsonObject.getString("fromX");
					fromY = jsonObject.getString("fromY");
					toX = jsonObject.getString("toX");
					toY = jsonObject.getString("toY");
					// These two values are read and discarded, so a result missing either key
					// still fails here.
					jsonObject.getString("via1X");
					jsonObject.getString("via1Y");
					String path = jsonObject.getString("path");
					// An empty or one-character path is treated as no route, and a dialog is shown
					// instead.
					if(path.length() <2 || "".equalsIgnoreCase(path)){
						showMessageDialog("Bad Location", "No directions at the moment.");
						return;
					}
					// path lists points separated by '|', each written as "x$y", that is,
					// longitude then latitude.
					String[] tokens = path.split("\\|");
					// the lookup runs on its own thread, waited for here: the main thread may not use the network
					Thread lookup = new Thread() {
						public void run() {
					try {
					    SAXParserFactory spf = SAXParserFactory.newInstance();
					    SAXParser sp = spf.newSAXParser();
					    XMLReader xr = sp.getXMLReader();
					    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
					    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					    // Reverse-geocodes the route's end point, toX and toY, with the response
					    // parsed as XML.
					    String url =AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/reversegeocode/key=YOUR_MAPMYINDIA_KEY&rtype=json&x="+toX+"&y="+toY);
					    URL sourceUrl = new URL(url);
					    locationList = new ArrayList<Address>();
					    
					    xr.setContentHandler(new AddressXmlHandler(locationList));
					    // AddressXmlHandler fills locationList while the stream is parsed; any
					    // failure is only logged, so the list may be partial or empty.
					    xr.parse(new InputSource(sourceUrl.openStream()));
					}catch (Exception e) {
					    Log.e("Error", "Parsing data" + e.toString());
					}
						}
					};
					lookup.start();
					// join blocks until the lookup ends, so the loop below reads the finished
					// list.
					lookup.join();
					
					// Each pass overwrites the three fields, so they keep the last address; an
					// empty list leaves them unchanged. This loop stores the locality in state,
					// while doInBackground stores it in city.
					for (int tempS = 0; tempS < locationList.size(); tempS++) { 
						area = locationList.get(tempS).getCity();
						locality = locationList.get(tempS).getState();
						state = locationList.get(tempS).getLocality();	
					}
					RouteOverlay routeoverlay = new RouteOverlay();
					
					for (String coordinateString: tokens){
						
						String [] str = coordinateString.split("\\$");
						
						// str[1] is latitude and str[0] longitude, so "72.87$19.07" becomes
						// GeoPoint(19070000, 72870000).
						GeoPoint gp = new GeoPoint((int)(Double.parseDouble(str[1]) * 1e6), (int)(Double.parseDouble(str[0])  * 1e6));
						routeoverlay.addPoint(gp);
					}
					// set center the map to first coordinate
					
					GeoPoint gp1 = routeoverlay.points.get(0);		
					currentPoint = gp1;
					MapController mapController = mapView.getController();
					mapController.animateTo(gp1);
					mapController.setZoom(15);
					
					overlays = mapView.getOverlays();				
					// Removes every earlier marker and route before the new ones are added.
					if(mapView.getOverlays()!=null){
						mapView.getOverlays().clear();
					}
					Drawable marker = getResources().getDrawable(R.drawable.arrow);
					ItemOverlay itemizedOverlay = new ItemOverlay(marker, OffersDetailActivity.this, listener);
					// The start marker title depends on from_current_location; its snippet is the
					// city found by doInBackground.
					if(fromCurrentLocation){
						itemizedOverlay.addItem(new OverlayItem(currentPoint, "Current Location", city));
					}else{
						itemizedOverlay.addItem(new OverlayItem(currentPoint, "City", city));
					}
					overlays.add(itemizedOverlay);
				 
					// The last route point gets the offer marker, drawn with the category's map
					// icon from loadDrawables.
					GeoPoint g2 = routeoverlay.points.get(routeoverlay.points.size()-1);		
					Drawable marker2 = mapIcon;
					ItemOverlay itemizedOverlay2 = new ItemOverlay(marker2, OffersDetailActivity.this, listener);
					
					itemizedOverlay2.addItem(new OverlayItem(g2, offerName, address));
					overlays.add(itemizedOverlay2);
					
					// One two-point blue segment per consecutive pair of points, so four points
					// give three segments; currentPoint ends on the last point.
					for (int p = 1; p < routeoverlay.points.size(); p++) {	
						previousPoint = currentPoint;
						currentPoint = routeoverlay.points.get(p);
						RouteOverlay overlay = new RouteOverlay(previousPoint,currentPoint, 2,Color.BLUE);
						overlays.add(overlay);

					}
					// A further overlay is built for the final pair with the activity and the
					// value 3, using another RouteOverlay constructor.
					RouteOverlay overlay = new RouteOverlay(OffersDetailActivity.this,previousPoint,currentPoint, 3);
					overlays.add(overlay);
					JSONArray advices = null;
					try{
						// advices is optional in the result; if the key is absent, the exception
						// is swallowed and advices keeps its initial null.
						advices = jsonObject.getJSONArray("advices");
					}catch(Exception e){
					
					}
					// Each advice becomes a string map that also carries the route's total
					// distance and time; an advice missing a field is skipped after a stack trace.
					for (int a = 0; a < advices.length(); a++) {
						try {
							JSONObject advice = advices.getJSONObject(a);
							String metersFromRouteStart = advice.getString("meters_from_route_start");
							String metersToNextAdvice = advice.getString("meters_to_next_advice");
							String adviceText = advice.getString("advice_text");
							JSONObject adviceLocation = advice.getJSONObject("advice_location");
							String x = adviceLocation.getString("x");
							String y = adviceLocation.getString("y");
														
							HashMap<String, String> adviceMap = new HashMap<String, String>();
							adviceMap.put("distance", distance);
							adviceMap.put("time", time);
							adviceMap.put("meters_from_route_start",metersFromRouteStart);
							adviceMap.put("meters_to_next_advice",metersToNextAdvice);
							adviceMap.put("advice_text", adviceText);

							adviceMap.put("x", x);
							adviceMap.put("y", y);

							adviceList.add(adviceMap);

						} catch(Exception e){
							e.printStackTrace();
						}
					}
					
				}		
				
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("DirectionData---CurLoc---", "Exception e:"+e.getMessage());
			}
		}

		@Override
		public String doInBackground(String... params) {
			// Positions come in the order startDirections passes them: current, offer, via, each
			// as "longitude,latitude".
			String from = params[0];
			String to = params[1];
			String v1 = params[2];
			String resultValue = null;
			URL url = null;
			HttpUtil httputil = null;
			try{
			    String key = "YOUR_MAPMYINDIA_KEY";
			    // The route request is a form POST to the directions endpoint, which asks for
			    // JSON.
			    url = new URL(AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/directions/key="+key+"&rtype=json"));
			    String preDisplay = "0";
			    String exportFormat = "0";
			    
		        // Seven form fields: the three positions plus fixed values for route, vehicle,
		        // avoid and q.
		        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
		        nameValuePairs.add(new BasicNameValuePair("from", from));
		        nameValuePairs.add(new BasicNameValuePair("to", to));
		        nameValuePairs.add(new BasicNameValuePair("via1", v1));
		        nameValuePairs.add(new BasicNameValuePair("route", preDisplay));
		        nameValuePairs.add(new BasicNameValuePair("vehicle", exportFormat));
		        nameValuePairs.add(new BasicNameValuePair("avoid", "0,1"));
		        nameValuePairs.add(new BasicNameValuePair("q", "0"));
		        httputil = new HttpUtil();
		        // The response text from HttpUtil becomes the task's result, which is passed to
		        // onPostExecute.
		        resultValue = httputil.httpPostUrl(url, OffersDetailActivity.this, nameValuePairs);
	        
			}
			
		    catch (MalformedURLException e) {
		    	
		    	e.printStackTrace();
		    	// A malformed URL yields the marker "unknown_host"; an IOException leaves the
		    	// result null.
		    	resultValue = "unknown_host";
		    } catch (IOException e) {
		    	
		    	e.printStackTrace();
		    }

		    // Reverse geocode the current location to get city, area and locality
      try {
		    SAXParserFactory spf = SAXParserFactory.newInstance();
		    SAXParser sp = spf.newSAXParser();
		    XMLReader xr = sp.getXMLReader();
		    xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
		    xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		      
		    // Reverse-geocodes the user's position, with longitude as x and latitude as y.
		    String geocodeUrl =AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/reversegeocode/key=YOUR_MAPMYINDIA_KEY&rtype=json&x="+currentLongitude+"&y="+currentLatitude);
		    
		    URL sourceUrl = new URL(geocodeUrl);
		    locationList = new ArrayList<Address>();
		    
		    xr.setContentHandler(new AddressXmlHandler(locationList));
		    xr.parse(new InputSource(sourceUrl.openStream()));
		}catch (Exception e) {
		    Log.e("Error", "Parsing data" + e.toString());
		}
		
		// city, area and locality take the last parsed address's values; city later becomes the
		// start marker's snippet.
		for (int tempS = 0; tempS < locationList.size(); tempS++) { 
			area = locationList.get(tempS).getCity();
			locality = locationList.get(tempS).getState();
			city = locationList.get(tempS).getLocality();	
		}
		    
		    return resultValue;	
		}
	}
	/**
	 * Switches to the map panel first, then runs the task with current, offer and via, where via
	 * equals the offer point.
	 */
	private void startDirections() {
		updateToggleButtons();
		directionsTask = (DirectionsTask)	new DirectionsTask().execute(new String[] { currentLatLng,offerLatLng, viaLatLng});

	}
	
	/**
	 * Marks the map toggle as selected for the current tier, and shows the map in place of the
	 * details when the details are visible (0 is View.VISIBLE).
	 */
	private void updateToggleButtons(){
		
		if(normalUserType.equals(ShowOffersActivity.userType)){
			detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_normal));
			mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_selected));
		}else if(imperialUserType.equals(ShowOffersActivity.userType)){
			detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_normal_imp));
			mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_selected_imp));
		}else if(preferredUserType.equals(ShowOffersActivity.userType)){
			detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_normal_pre));
			mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_selected_pre));
		}else if(classicUserType.equals(ShowOffersActivity.userType)){
			detailsButton.setImageDrawable(getResources().getDrawable(R.drawable.show_listview_btn_normal_cla));
			mapButton.setImageDrawable(getResources().getDrawable(R.drawable.show_mapview_btn_selected_cla));
		}
		if(detailsLayout.getVisibility() == 0) {
			detailsLayout.setVisibility(View.GONE);
			mapView.setVisibility(View.VISIBLE);
		}
	}

    /* Dialog that hosts the custom address/message view */	

    class AddressDialog extends AlertDialog{
		/**
		 * AlertDialog's constructors are protected, so this subclass exposes one for
		 * showMessageDialog.
		 */
		protected AddressDialog(Context context) {
	        super(context);
	       
		}	
	}   
    /*** Shows a dialog with the given title and message */
	private void showMessageDialog(String title, String message) {
		// Inflates the addressdialog layout into a non-cancelable dialog, so the back key does not
		// close it; the exit image gets an OffersDialogCancelClickListener for the dialog.
		LayoutInflater mInflater = LayoutInflater.from(this);
        View addDialogView = mInflater.inflate(R.layout.addressdialog, null);
		final AddressDialog dialog = new AddressDialog(this);
		dialog.setInverseBackgroundForced(true);
		dialog.setView(addDialogView,0,0,0,0);
		dialog.setCancelable(false);
		dialog.setIcon(android.R.drawable.btn_default);
		dialog.show();
		ImageView cross = (ImageView)addDialogView.findViewById(R.id.exit);
	    cross.setOnClickListener(new OffersDialogCancelClickListener(this, dialog)); 
		// The title and message are set on the inflated view after the first show, so they appear
		// in the dialog already on screen.
		TextView addtitle=(TextView)addDialogView.findViewById(R.id.addtitle);
		addtitle.setText(title);
		TextView adddetails=(TextView)addDialogView.findViewById(R.id.adddetails);
		adddetails.setText(message);
		dialog.show();
	}
	
}
