/*
 * Shows a map screen of nearby ATMs and branches, lets the user search for an area, and draws
 * driving routes with a list of steps. onCreate picks a layout and drawable set from userType and
 * reads a cached device location. It then starts LocalityTask, which reverse-geocodes that
 * location and adds a current-location marker, and AllPlacesTask, which queries places, parses
 * them into PlaceData, splits them into atmData and branchData and draws markers.
 * GeocodeSearchTask resolves a typed area: an exact match starts AllPlacesTask there, and anything
 * else fills a suggestion list. DirectionsTask turns a route path into line overlays and
 * DirectionData steps, and all tasks share mPdialog, mapOverlays and the coordinates set by
 * onLocationChanged.
 */
package com.jalvovik.hdfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import com.jalvovik.config.AppConstants;
import com.jalvovik.model.Address;
import com.jalvovik.model.Model;
import com.jalvovik.model.Poi;
import com.jalvovik.net.HttpUtil;
import com.jalvovik.parser.AddressXmlHandler;
import com.jalvovik.parser.PoiXmlHandler;
import com.jalvovik.popup.ClickListenerHolder;
import com.jalvovik.popup.QuickAction;
import com.jalvovik.task.CustomTask;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MapViewActivity extends MapActivity implements LocationListener,View.OnClickListener,Model {

	private static final int DIALOG_LIST = 1;
	/**
	 * Set from the "nameParam" intent extra in onCreate and compared with four string resources to
	 * choose the layout and each drawable variant. Being static, it keeps its value across
	 * instances of the activity until the next onCreate overwrites it.
	 */
	public static String userType = "default";
	ImageView ChangeStart;
	String ClickLat,ClickLon;
	private String CurDest;
	/**
	 * Decimal-degree strings written by onLocationChanged. They stay null until a location
	 * arrives, and they are the coordinates AllPlacesTask and LocalityTask send as query
	 * parameters.
	 */
	String CurrentLat,CurrentLon,CurrentPosition;
	/**
	 * The same position as CurrentLat and CurrentLon in double form, multiplied by 1e6 wherever
	 * the current-location GeoPoint is built.
	 */
	double Currlatitude;
	double Currlongitude;
	private String Destination;
	private String Locality;
	private MapViewActivity activity;
	TextView adddetail;
	boolean allFlag;
	boolean animateToFlag;
	TextView area;
	private String areaCity;
	String areaName;
	private ImageView atm;
	String atmDest;
	boolean atmFlag;
	boolean atmOverFlag;
	ImageView atmfac;
	private ImageView back;
	String brDest;
	private ImageView branch;
	boolean branchFlag;
	boolean branchOverFlag;
	ImageView btnDirection;
	private String cityName;
	String classicUser;
	TextView close;
	private String curCity;
	/**
	 * Address list replaced by each reverse-geocode lookup (LocalityTask and both DirectionsTask
	 * lookups) and filled by AddressXmlHandler. Readers loop over it and keep the values of its
	 * last element.
	 */
	private List<Address> curLocationDetail;
	GeoPoint dest;
	private Dialog dialog;
	private ImageView direct;
	private ImageView direction;
	boolean directionFlag;
	RelativeLayout directionrel;
	ImageView dirshowlist;
	String distance;
	private ImageView dropdown;
	ImageView edit;
	EditText editarea;
	TextView facility;
	boolean flag;
	Typeface fontFace;
	private String fromX;
	private String fromY;
	ImageView go;
	ImageView goldfac;
	GeoPoint gp1;
	GeoPoint gp2;
	boolean gpsFlag;
	ImageView icon;
	TextView ifsccode;
	String imperialUser;
	LinearLayout inrel;
	private String latitude;
	/**
	 * Holds plain decimal degrees parsed from a place record; the scaling to the integer
	 * microdegrees GeoPoint takes happens when the point is built.
	 */
	private double latitudeE6;
	ListView listview;
	private LocationListener locationListener;
	private LocationManager locationManager;
	ImageView locfac;
	private String longitude;
	private double longitudeE6;
	private AllPlacesTask mGetAllList;
	DirectionsTask mGetDirectionData;
	private LocalityTask mGetLocation;
	GeocodeSearchTask mGetSearchData;
	PoiXmlHandler mPlaceHandler;
	QuickAction mQuickAction;
	boolean manFlag;
	ImageView map;
	MapController mapController;
	/**
	 * Assigned from mapview.getOverlays() by the overlay-drawing code. Markers and route segments
	 * are appended to it, and branchOverlays, atmOverlays and the home tab clear it. It stays null
	 * until the first such assignment runs.
	 */
	private List<Overlay> mapOverlays;
	MapView mapview;
	private boolean msgFlag;
	MyLocationOverlay myLocation;
	ImageView navatm;
	ImageView navbranch;
	ImageView navhome;
	String normalUser;
	TextView num;
	private CheckBox ofallCheck;
	String ofer;
	private String offTitle;
	boolean offerOverFlag;
	private boolean offersFilterFlag;
	private RelativeLayout offersrel;
	RelativeLayout offlayout;
	private ImageView offres;
	private CheckBox ofmovieCheck;
	private CheckBox ofrestCheck;
	private CheckBox ofshopCheck;
	private CheckBox ofspaCheck;
	private CheckBox oftraCheck;
	private List<Poi> placeDetail;
	PopupWindow popup;
	String preferredUser;
	private String provider;
	private String radius;
	RelativeLayout relative;
	String[] route;
	List<GeoPoint> routeData;
	private ImageView sDown;
	/**
	 * Whole-number value sent as the "radius" parameter of every place query, derived in onCreate
	 * from the "radius" preference.
	 */
	int sRadius;
	private ImageView satm;
	private ImageView sbranch;
	private ImageView sdirection;
	TextView searcharea;
	double selectedRadius;	
	private String setCurLat;
	private String setCurLon;
	boolean setting;
	SharedPreferences settingPref;
	private RelativeLayout showSlider;
	ImageView showText;
	ImageView showlist;
	boolean showlistFlag;
	private boolean showlistFlagg;
	ImageView silverfac;
	private ImageView soffres;
	private String stateName;
	ListView suggestlist;
	boolean suggestlistFlag;
	TextView tatm;
	boolean tempFlag;
	TextView tgold;
	String time;
	private View titlteView;
	TextView tlocker;
	private String toX;
	private String toY;
	TextView tsilver;
	TextView weekend;
	private TextView weekoff;
	TextView weekon;
	protected PopupWindow window;
	protected WindowManager windowManager;
	/**
	 * Both alias this activity: itemListener is the Model passed to most ItemOverlay constructors,
	 * and ctx is the Context passed alongside it.
	 */
	Model itemListener=this;
	Context ctx=this;
	boolean isGPSEnabled = false;
	boolean isNetworkEnabled = false;
	Poi placeList=null;
	/**
	 * Fixed at false, so every branch that tests it sends CurrentLat and CurrentLon to
	 * AllPlacesTask rather than the latitude and longitude fields.
	 */
	private boolean EMULATOR = false;
	/**
	 * One progress dialog shared by all four task classes. Whichever onPreExecute runs first
	 * creates it; later tasks reconfigure and show the same instance. The onPostExecute of
	 * AllPlacesTask, DirectionsTask and GeocodeSearchTask dismisses it, and so does onPause.
	 */
	private ProgressDialog mPdialog = null;

	/**
	 * Aliased to PlaceData by AllPlacesTask, after which both names refer to one list object.
	 */
	private List<HashMap<String, String>> tempArray = new ArrayList<HashMap<String, String>>();
	/**
	 * Every record from the last place response, stored as a flat string map. atmData and
	 * branchData hold copies of its "ATMs" and "Branches" records, and AllPlacesTask rebuilds all
	 * three together.
	 */
	List<HashMap<String, String>> PlaceData = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> atmData = new ArrayList<HashMap<String, String>>();
	List<HashMap<String, String>> branchData = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> searchData = new ArrayList<HashMap<String, String>>();
	/**
	 * Route steps from the last DirectionsTask, one map per advice; DirectionListAdapter shows
	 * their "advice_text" values.
	 */
	List<HashMap<String, String>> DirectionData = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> offersData = new ArrayList<HashMap<String, String>>();
	/**
	 * Alternate matches from the last GeocodeSearchTask, each holding an address and a lev value,
	 * shown by SuggestionListAdapter.
	 */
	List<HashMap<String, String>> suggestData = new ArrayList<HashMap<String, String>>();
	private List<HashMap<String, String>> offerFilterData = new ArrayList<HashMap<String, String>>();

	private boolean toggleFlag = true;	
	private boolean click = true;
	boolean hideBtnDirection = false;
	int restCount=0, spaCount=0;
	/**
	 * QuickActionClickListener bound to this activity; onCreate registers it with a
	 * ClickListenerHolder before any view is looked up.
	 */
	protected View.OnClickListener cancelListener = new QuickActionClickListener(this);
	/**
	 * Coordinates of the last geocode result as returned by the service. They are stored by
	 * GeocodeSearchTask and passed on to AllPlacesTask on an exact match.
	 */
	String lat = null; String lon = null;
	HashMap<String, String> latlong = new HashMap<String, String>();
	private Dialog mdialog = null;
	private GeoPoint geoPoint = null;	

	@Override
	protected void onStart() {
		super.onStart();		
	}

	@Override
	public void onPause() {
		// The progress dialog is dismissed first so it is not left showing over a paused screen.
		// Each task that was started is then cancelled, and fields still null are skipped. Any
		// exception is printed and swallowed so the pause itself completes.
		super.onPause();
		try {
			if (mPdialog != null && mPdialog.isShowing())
				mPdialog.dismiss();
			if (mGetAllList !=null)
				mGetAllList.cancel(true);
			if (mGetDirectionData !=null)
				mGetDirectionData.cancel(true);
			if (mGetSearchData !=null)
				mGetSearchData.cancel(true);	
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the user to enable the location services on the device
	 */
	private void enableLocationSettings() {
		// Builds the same kind of AddressDialog used for marker taps, around the addressdialog
		// layout with zero view padding, and fills its title and detail text with a
		// location-services message.
		View addrLayout =  LayoutInflater.from(MapViewActivity.this).inflate(R.layout.addressdialog,null);
		final AddressDialog addressAlert = new AddressDialog(MapViewActivity.this);

		addressAlert.setInverseBackgroundForced(true);
		// Back and outside taps do not close this dialog; closing is left to the
		// DialogCancelListener on the exit image, which is given the dialog.
		addressAlert.setCancelable(false);
		addressAlert.setView(addrLayout, 0, 0, 0, 0);
		addressAlert.setIcon(android.R.drawable.btn_default);
		ImageView close 			= (ImageView)addrLayout.findViewById(R.id.exit);
		TextView titleView			= (TextView)addrLayout.findViewById(R.id.addtitle);
		TextView addressDetailsView	= (TextView)addrLayout.findViewById(R.id.adddetails);
		close.setOnClickListener(new DialogCancelListener(MapViewActivity.this,addressAlert));
		titleView.setText("Check Location services!");
		addressDetailsView.setText("Please enable GPS for Location Services.");
		addressAlert.show();
		return;		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing extra gives null. Each comparison below calls equals on the resource string,
		// so a null userType matches none of the four branches instead of throwing.
		userType = getIntent().getStringExtra("nameParam");
		
		classicUser = getResources().getString(R.string.classic_user);
		imperialUser = getResources().getString(R.string.imperial_user);
		preferredUser = getResources().getString(R.string.preferred_user);
		normalUser = getResources().getString(R.string.normal_user);
		if(normalUser.equals(userType)) {
			setContentView(R.layout.showmapview);
		}else if (imperialUser.equals(userType)) {
			setContentView(R.layout.showmapview_imperial);			
		}else if (preferredUser.equals(userType)){
			setContentView(R.layout.showmapview_preferred);			
		}else if(classicUser.equals(userType)) {
			setContentView(R.layout.showmapview_classic);
		}
		ClickListenerHolder clickhldr = new ClickListenerHolder();
		clickhldr.setClickListener(this.cancelListener);
		// The typeface is loaded once here and applied by every list adapter in this class to its
		// text views.
		fontFace = Typeface.createFromAsset(this.getBaseContext().getAssets(), "fonts/hlr___.ttf");
		mapview=(MapView)this.findViewById(R.id.mapview);
		mapview.setBuiltInZoomControls(true);

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		Criteria criteria = new Criteria();
		// With enabledOnly set to false, the best provider may be one the user has switched off,
		// which is why the enabled checks follow separately.
		String bestProvider = locationManager.getBestProvider(criteria, false);
		boolean isGPSEnabled = false;
		boolean isNetworkEnabled = false;
		// Exceptions from either check are swallowed; a flag not yet set stays false.
		try {
			/* getting GPS status */
			isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			/* getting network status */
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		}
		catch(Exception e) {}
		// With neither provider enabled the user only gets a toast. The provider selection below
		// still runs and may leave location null.
		if (!isGPSEnabled && !isNetworkEnabled) {
			Toast.makeText(MapViewActivity.this, "Please enable GPS for Location Services.", Toast.LENGTH_LONG).show();
		}

		Location location;
		/* Register the listener with the Location Manager to receive location updates */
		if(bestProvider.equalsIgnoreCase(LocationManager.NETWORK_PROVIDER)|| isNetworkEnabled) {				
			location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);				
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 30*60*1000, 0, this);				
		}else if(bestProvider.equalsIgnoreCase(LocationManager.GPS_PROVIDER)) {		
			location=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);		
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 30*60*1000, 0, this);
			if (location == null)
				location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}else {
			// On this path no update request is registered; only the cached network fix is read.
			location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		// onLocationChanged must run first because it fills CurrentLat and CurrentLon, which
		// LocalityTask reads to build its reverse-geocode URL. Without a cached fix, neither the
		// locality lookup nor its current-location marker happens.
		if(location != null)	{
			onLocationChanged(location);
			mGetLocation = (LocalityTask) new LocalityTask().execute();
		}
		suggestlist = (ListView)findViewById(R.id.suggestlist);
		listview = (ListView)findViewById(R.id.slist);
		sDown = (ImageView)findViewById(R.id.sdown);
		showSlider = (RelativeLayout)findViewById(R.id.slider);
		searcharea = (TextView)findViewById(R.id.searcharea);
		showlist = (ImageView)findViewById(R.id.btnList);
		map  = (ImageView)findViewById(R.id.mapbtn);
		back  = (ImageView)findViewById(R.id.backbutton); //Return to previous screen in Navigation bar
		branch = (ImageView)findViewById(R.id.branch);
		atm = (ImageView)findViewById(R.id.atm);	
		offres = (ImageView)findViewById(R.id.offers);
		direction = (ImageView)findViewById(R.id.dir);
		navhome = (ImageView)findViewById(R.id.navhome);	
		// Highlights the map button and home tab using the drawable set of the current user type.
		if(normalUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked);
			navhome.setBackgroundResource(R.drawable.home_new_hover);
		}else if (imperialUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked_imp);
			navhome.setBackgroundResource(R.drawable.home_new_hover_imp);
		}else if (preferredUser.equals(userType)){
			map.setBackgroundResource(R.drawable.map_clicked_pre);
			navhome.setBackgroundResource(R.drawable.home_new_hover_pre);
		}else if(classicUser.equals(userType)) {
			map.setBackgroundResource(R.drawable.map_clicked_cla);
			navhome.setBackgroundResource(R.drawable.home_new_hover_cla);
		}
		navbranch = (ImageView)findViewById(R.id.navbranch);	
		navatm = (ImageView)findViewById(R.id.navatm);

		RelativeLayout rel5 = (RelativeLayout)findViewById(R.id.rel3); // Navigation bar
		rel5.setVisibility(View.VISIBLE);
		relative = (RelativeLayout)findViewById(R.id.relative);
		offlayout = (RelativeLayout)findViewById(R.id.offlayout);
		offlayout.setVisibility(View.GONE);

		directionrel = (RelativeLayout)findViewById(R.id.directionrel);
		//setListeners
		branch.setOnClickListener(this);
		atm.setOnClickListener(this);
		navhome.setOnClickListener(this);
		navbranch.setOnClickListener(this);
		navatm.setOnClickListener(this);
		
	    settingPref = this.getSharedPreferences("settings", MODE_PRIVATE);
		// The radius preference is divided by 1000 and rounded to a whole number. The default 100
		// gives 0.1, which rounds to 0 and is replaced by 5; a stored 2600 gives 2.6 and rounds to
		// 3. Any stored value below 500 therefore ends up as 5.
		selectedRadius = settingPref.getInt("radius", 100);
		selectedRadius = Math.round(selectedRadius/1000);
		sRadius = (int)(selectedRadius);
		if (sRadius == 0)
			sRadius = 5;
		// There are three cases. A true gpsFlag extra only sets the label and leaves the gpsFlag
		// field false. An "area" or "lat" extra copies all search settings from the bundle.
		// Anything else also shows "My Location".
		if (this.getIntent().hasExtra("gpsFlag") && (this.getIntent().getExtras().getBoolean("gpsFlag"))) {
			searcharea.setText("My Location");
			
		}else if (this.getIntent().hasExtra("area") || this.getIntent().hasExtra("lat")) {
			// set the data in search area
			Bundle area1 = this.getIntent().getExtras();
			gpsFlag = area1.getBoolean("gpsFlag");
			manFlag = area1.getBoolean("manFlag");
			setting = area1.getBoolean("setting");
			areaCity = area1.getString("area");
			radius = area1.getString("radius");
			setCurLat = area1.getString("lat");
			setCurLon = area1.getString("lon");	
		}else {
			searcharea.setText("My Location");
		}
		
		// A manual search empties earlier results and geocodes the area name; the geocode result
		// may in turn start a place query.
		if (manFlag) {
			if (PlaceData != null) {
				PlaceData.clear();
				atmData.clear();
				branchData.clear();
			}
			mGetSearchData = (GeocodeSearchTask) new GeocodeSearchTask().execute(areaCity);
		} 
		// When gpsFlag arrived in the bundle, a place query around the current fix starts right
		// away.
		if (gpsFlag) {
			searcharea.setVisibility(View.VISIBLE);
			searcharea.setText("My Location");
			if (!EMULATOR) {
				mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(CurrentLat, CurrentLon);
			}
		} 
		back.setOnClickListener(new CloseMapListener(this));
		
		edit = (ImageView)findViewById(R.id.edit);
		go = (ImageView)findViewById(R.id.go);
		
		// A passed area name replaces whichever label was set above.
		if(areaCity!=null) {
			searcharea.setText(areaCity);
		}
		editarea = (EditText)findViewById(R.id.editarea);
		
		edit.setOnClickListener(new ResetSearchListener(this));
		go.setOnClickListener(new GoSearchClickListener(this));
		map.setOnClickListener(new BackToMapListener(this));
		// Unless the caller marked this as coming from settings, a place query around the current
		// fix is started. This can run alongside a query started above, and mGetAllList then
		// refers to the later one.
		if (setting == false){
			if (EMULATOR)
				mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(latitude, longitude);
			else
				mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(CurrentLat, CurrentLon);
		}
		showlist.setOnClickListener(new ShowListClickListener(this));

	}

	public void setShowlistTextviewChangestartUnselected() {
		// Restores the unselected drawables of the three direction-view buttons for the current
		// user type. None of these views is looked up in onCreate. Any exception, such as one from
		// a view not yet assigned, is logged and swallowed.
		try {
			if(normalUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch);
				showText.setBackgroundResource(R.drawable.text_view);
				ChangeStart.setBackgroundResource(R.drawable.change_start);
			}else if (imperialUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch_imp);
				showText.setBackgroundResource(R.drawable.text_view_imp);
				ChangeStart.setBackgroundResource(R.drawable.change_start_imp);
			}else if (preferredUser.equals(userType)){
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch_pre);
				showText.setBackgroundResource(R.drawable.text_view_pre);
				ChangeStart.setBackgroundResource(R.drawable.change_start_pre);
			}else if(classicUser.equals(userType)) {
				dirshowlist.setBackgroundResource(R.drawable.show_list_branch_cla);
				showText.setBackgroundResource(R.drawable.text_view_cla);
				ChangeStart.setBackgroundResource(R.drawable.change_start_cla);
			}		
		} catch (Exception e) {
			Log.e("catch setShowlistTextviewChangestartUnselected-","Error");
			e.printStackTrace();
		}

	}

	public void Settings(View v){
		// Opens SettingsActivity and passes the current search label under the key "lastlocation".
		Bundle b = new Bundle();
		b.putString("lastlocation", searcharea.getText().toString());
		Intent intSettings = new Intent(this, SettingsActivity.class);
		// Keep the settings screen out of the history stack
		intSettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		intSettings.putExtras(b);
		startActivity(intSettings);

	}

	/**
	 * Sets the dismiss listener.
	 *
	 * @param listener the new dismiss listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		// Delegates to the window popup, which must be assigned before this method or dismiss is
		// called.
		window.setOnDismissListener(listener);
	}
	/**
	 * Dismiss.
	 */
	public void dismiss() {
		// Closes the window popup; it has the same precondition as setOnDismissListener.
		window.dismiss();
	}

	public void showSlider(View v){
		// The two views are toggled in opposite directions, so after either call exactly one of
		// the collapsed handle and the expanded slider is visible.
		sDown.setVisibility(View.GONE);
		showSlider.setVisibility(View.VISIBLE);
	}
	public void hideSlider(View v){		
		sDown.setVisibility(View.VISIBLE);
		showSlider.setVisibility(View.GONE);
	}

	/**
	 * MapActivity requires this override; returning false reports that no route is being
	 * displayed.
	 */
	protected boolean isRouteDisplayed()
	{
		return false;
	}

	public void branchOverlays() {
		// Redraws the map with branch markers only and binds branchData to the list view. The
		// flags record branches as the active category. The clear removes every existing overlay,
		// including the current-location arrow, so mapOverlays must already have been set by an
		// earlier drawing pass.
		try {
			branchFlag = true;
			atmFlag = false;
			showlistFlag = false;
			mapview.invalidate();		
			mapOverlays.clear();
			
			for(int i=0;i < PlaceData.size();i++)
			{
				// Coordinates are parsed before the type test. For the loop to reach its end,
				// every record must therefore carry numeric latitude and longitude strings,
				// whatever its type.
				latitudeE6 = Double.parseDouble(PlaceData.get(i).get("latitude"));
				longitudeE6 = Double.parseDouble(PlaceData.get(i).get("longitude"));
				mapOverlays = mapview.getOverlays();
				if(!(PlaceData.get(i).get("type").equalsIgnoreCase("Branches")))
					continue;
				// Degrees become integer microdegrees, with the cast truncating toward zero: 19.5
				// gives 19500000, and -0.25 gives -250000.
				GeoPoint point = new GeoPoint((int) (latitudeE6 * 1e6), (int) (longitudeE6 * 1e6));
				Drawable drawable = this.getResources().getDrawable(R.drawable.branch_icon);
				// Each marker gets its own ItemOverlay, with this activity passed as the Model
				// listener.
				ItemOverlay itemOverlay = new ItemOverlay(drawable,ctx,this);
				OverlayItem overlayItem = new OverlayItem(point, "Example Bank", PlaceData.get(i).get("address"));
				itemOverlay.addItem(overlayItem);				     
				mapOverlays.add(itemOverlay);
				// Zoom is set to the same level 15 on every iteration, so the result matches
				// setting it once.
				mapview.getController().setZoom(15);
			}
			// The list shows branchData, the filtered copy built by AllPlacesTask, rather than
			// PlaceData.
			if(branchFlag) {
				BranchListAdapter mBranchListAdapter = new BranchListAdapter(MapViewActivity.this, branchData);
				listview.setAdapter(mBranchListAdapter);
				mBranchListAdapter.notifyDataSetChanged();	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	public void atmOverlays() {
		// Mirrors branchOverlays for ATM records: the same clearing, parsing and zoom, with the
		// ATM icon and title, and atmData bound to the list.
		try {
			atmFlag = true;
			branchFlag = false;
			showlistFlag = false;
			mapview.invalidate();		
			mapOverlays.clear();
			
			for(int i=0;i < PlaceData.size();i++)
			{
				latitudeE6 = Double.parseDouble(PlaceData.get(i).get("latitude"));
				longitudeE6 = Double.parseDouble(PlaceData.get(i).get("longitude"));
				mapOverlays = mapview.getOverlays();
				if(!(PlaceData.get(i).get("type").equalsIgnoreCase("ATMs")))
					continue;
				GeoPoint point = new GeoPoint((int) (latitudeE6 * 1e6), (int) (longitudeE6 * 1e6));
				Drawable drawable = this.getResources().getDrawable(R.drawable.atm_icon);
				ItemOverlay itemOverlay = new ItemOverlay(drawable,ctx,this);
				OverlayItem overlayItem = new OverlayItem(point, "Example Bank ATM", PlaceData.get(i).get("address"));
				itemOverlay.addItem(overlayItem);				     
				mapOverlays.add(itemOverlay);
				mapview.getController().setZoom(15);
			}
			if(atmFlag) {
				AtmListAdapter mAtmListAdapter = new AtmListAdapter(MapViewActivity.this, atmData);
				listview.setAdapter(mAtmListAdapter);
				mAtmListAdapter.notifyDataSetChanged();	
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	@Override
	public void onClick(View v) {
		// Handles the five views registered in onCreate. Each case first resets the same UI: it
		// hides the offers notice and alert, shows the map and show-list buttons, swaps the tab
		// drawables for the current user type, and hides the list and direction panels. It then
		// redraws the chosen category. An exception inside a case is printed and ends that case
		// early.
		switch (v.getId()) {
		// The home tab resets the category flags, clears all overlays and runs the query for the
		// current label again.
		case R.id.navhome:		
			try {
				hideBtnDirection = false;
				showlistFlag = true;
				branchFlag = false;
				atmFlag = false;
				animateToFlag = false;
				TextView noffers = (TextView)findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView)this.findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if(normalUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover);
					navbranch.setBackgroundResource(R.drawable.branch_new);
					navatm.setBackgroundResource(R.drawable.atm_new);
					map.setBackgroundResource(R.drawable.map_clicked);
					showlist.setBackgroundResource(R.drawable.show_list);
				}else if (imperialUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);	
					showlist.setBackgroundResource(R.drawable.show_list_imp);
				}else if (preferredUser.equals(userType)){
					navhome.setBackgroundResource(R.drawable.home_new_hover_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
					showlist.setBackgroundResource(R.drawable.show_list_pre);
				}else if(classicUser.equals(userType)) {
					navhome.setBackgroundResource(R.drawable.home_new_hover_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
					showlist.setBackgroundResource(R.drawable.show_list_cla);
				}
				// directionFlag marks the direction views as shown. They are hidden and the flag
				// cleared so the next category starts from the plain map.
				if(directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				if(!mapOverlays.isEmpty()) {
					mapOverlays.clear();
				}
				mapview.setVisibility(View.VISIBLE);
				listview = (ListView)this.findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);				
				// When flag is set, the previously looked-up inrel is hidden along with the
				// direction button, before inrel is looked up again below.
				if(flag) {
					inrel.setVisibility(View.GONE);
					relative.setVisibility(View.GONE);
					btnDirection = (ImageView)this.findViewById(R.id.btnDirection);
					btnDirection.setVisibility(View.GONE);
				}
				inrel = (LinearLayout)this.findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout inrel2 = (RelativeLayout)this.findViewById(R.id.innrel);
				inrel2.setVisibility(View.GONE);	
				directionrel.setVisibility(View.GONE);
				//search on the entered area, otherwise on the current location
				if(!searcharea.getText().toString().equalsIgnoreCase("") && !searcharea.getText().toString().equalsIgnoreCase("My Location")) {
					suggestlist.setVisibility(View.GONE);

					areaName = searcharea.getText().toString();
					mGetSearchData = (GeocodeSearchTask) new GeocodeSearchTask()
							.execute(areaName);
				}else {	
					if (EMULATOR)
						mGetAllList = (AllPlacesTask) new AllPlacesTask()
								.execute(latitude, longitude);
					else
						mGetAllList = (AllPlacesTask) new AllPlacesTask()
								.execute(CurrentLat, CurrentLon);
				}	
				// The current-location arrow is added right away, before the query finishes.
				// AllPlacesTask appends its markers without clearing, so the arrow stays. For
				// example, 19.5, 72.25 gives GeoPoint(19500000, 72250000).
				GeoPoint point = new GeoPoint((int) (Currlatitude * 1e6),(int) (Currlongitude * 1e6));
				mapOverlays = mapview.getOverlays();
				Drawable drawable = this.getResources().getDrawable(R.drawable.arrow);
				ItemOverlay itemOverlay = new ItemOverlay(drawable,ctx,itemListener);
				OverlayItem overlayItem = new OverlayItem(point, "Current Location", Locality);
				itemOverlay.addItem(overlayItem);				     
				mapOverlays.add(itemOverlay);
				MapController mapController = mapview.getController();
				mapController.animateTo(point);
				mapController.setZoom(15);	
			} catch (Exception e) {
				e.printStackTrace();
			}		
			break;
		// The branch tab does the same reset as home and also hides the suggestion list, then
		// calls branchOverlays. It does not fetch again, so it redraws whatever PlaceData
		// currently holds.
		case R.id.navbranch:
			try {
				hideBtnDirection = false;
				
				TextView noffers = (TextView)findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView)this.findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if(normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover);
					navatm.setBackgroundResource(R.drawable.atm_new);
					map.setBackgroundResource(R.drawable.map_clicked);
				}else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				}else if (preferredUser.equals(userType)){
					showlist.setBackgroundResource(R.drawable.show_list_pre);
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				}else if(classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				// btnDirection is looked up each time and hidden only if it is currently shown on
				// screen.
				btnDirection = (ImageView)this.findViewById(R.id.btnDirection);
				if (btnDirection.isShown())
					btnDirection.setVisibility(View.GONE);
				mapview.setVisibility(View.VISIBLE);
				if(directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView)this.findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				suggestlist.setVisibility(View.GONE);
				inrel = (LinearLayout)this.findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout inrel2 = (RelativeLayout)this.findViewById(R.id.innrel);
				inrel2.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);				
				branchOverlays();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		// The ATM tab mirrors the branch tab, using the ATM drawables and atmOverlays.
		case R.id.navatm:
			try {
				hideBtnDirection = false;
				TextView noffers = (TextView)findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView)this.findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if(normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new);
					navatm.setBackgroundResource(R.drawable.atm_new_hover);
					map.setBackgroundResource(R.drawable.map_clicked);
				}else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				}else if (preferredUser.equals(userType)){
					showlist.setBackgroundResource(R.drawable.show_list_pre);
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				}else if(classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				btnDirection = (ImageView)this.findViewById(R.id.btnDirection);
				if (btnDirection.isShown())
					btnDirection.setVisibility(View.GONE);
				mapview.setVisibility(View.VISIBLE);
				if(directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView)this.findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				suggestlist.setVisibility(View.GONE);
				inrel = (LinearLayout)this.findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout inrel2 = (RelativeLayout)this.findViewById(R.id.innrel);
				inrel2.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);				
				atmOverlays();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		// The branch shortcut button mirrors the branch tab, except that it leaves the suggestion
		// list as it is.
		case R.id.branch:
			try {
				hideBtnDirection = false;
				TextView noffers = (TextView)findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView)this.findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if(normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover);
					navatm.setBackgroundResource(R.drawable.atm_new);
					map.setBackgroundResource(R.drawable.map_clicked);
				}else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				}else if(preferredUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_pre);
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				}else if(classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_hover_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				btnDirection = (ImageView)this.findViewById(R.id.btnDirection);
				if (btnDirection.isShown())
					btnDirection.setVisibility(View.GONE);
				mapview.setVisibility(View.VISIBLE);
				if(directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView)this.findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				inrel = (LinearLayout)this.findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout inrel2 = (RelativeLayout)this.findViewById(R.id.innrel);
				inrel2.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);				
				branchOverlays();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		// The ATM shortcut button mirrors the ATM tab, again leaving the suggestion list
		// untouched.
		case R.id.atm:
			try {
				hideBtnDirection = false;
				TextView noffers = (TextView)findViewById(R.id.noffers);
				noffers.setVisibility(View.GONE);
				ImageView alert = (ImageView)this.findViewById(R.id.alert);
				alert.setVisibility(View.GONE);
				map.setVisibility(View.VISIBLE);
				showlist.setVisibility(View.VISIBLE);
				if(normalUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list);
					navhome.setBackgroundResource(R.drawable.home_new);
					navbranch.setBackgroundResource(R.drawable.branch_new);
					navatm.setBackgroundResource(R.drawable.atm_new_hover);
					map.setBackgroundResource(R.drawable.map_clicked);
				}else if (imperialUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_imp);
					navhome.setBackgroundResource(R.drawable.home_new_imp);
					navbranch.setBackgroundResource(R.drawable.branch_new_imp);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_imp);
					map.setBackgroundResource(R.drawable.map_clicked_imp);
				}else if (preferredUser.equals(userType)){
					showlist.setBackgroundResource(R.drawable.show_list_pre);
					navhome.setBackgroundResource(R.drawable.home_new_pre);
					navbranch.setBackgroundResource(R.drawable.branch_new_pre);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_pre);
					map.setBackgroundResource(R.drawable.map_clicked_pre);
				}else if(classicUser.equals(userType)) {
					showlist.setBackgroundResource(R.drawable.show_list_cla);
					navhome.setBackgroundResource(R.drawable.home_new_cla);
					navbranch.setBackgroundResource(R.drawable.branch_new_cla);
					navatm.setBackgroundResource(R.drawable.atm_new_hover_cla);
					map.setBackgroundResource(R.drawable.map_clicked_cla);
				}
				btnDirection = (ImageView)this.findViewById(R.id.btnDirection);
				if (btnDirection.isShown())
					btnDirection.setVisibility(View.GONE);
				mapview.setVisibility(View.VISIBLE);
				if(directionFlag) {
					directionFlag = false;
					dirshowlist.setVisibility(View.GONE);
					showText.setVisibility(View.GONE);
					ChangeStart.setVisibility(View.GONE);
				}
				listview = (ListView)this.findViewById(R.id.slist);
				listview.setVisibility(View.GONE);
				inrel = (LinearLayout)this.findViewById(R.id.inrel);
				inrel.setVisibility(View.GONE);
				RelativeLayout inrel2 = (RelativeLayout)this.findViewById(R.id.innrel);
				inrel2.setVisibility(View.GONE);
				directionrel.setVisibility(View.GONE);
				relative.setVisibility(View.GONE);
				offlayout.setVisibility(View.GONE);				
				atmOverlays();
			} catch (Exception e) {
				e.printStackTrace();
			}			
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The id is not examined: every request gets a fresh empty AlertDialog, which is also kept
		// in mdialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		getLayoutInflater();
		mdialog = builder.create();
		return mdialog;
	}

	/** Called when activity is informed that a device location has changed.  */
	@Override
	public void onLocationChanged(Location location) {
		// Only the coordinate fields are updated and nothing is redrawn. A new position takes
		// effect the next time a task or the home tab reads these fields. onCreate calls this
		// directly with the cached fix, and the location manager calls it for the updates
		// requested there.
		Currlatitude = location.getLatitude();
		Currlongitude = location.getLongitude();		
		CurrentLat = String.valueOf(Currlatitude);
		CurrentLon = String.valueOf(Currlongitude);		
		String text = "\n CurrentLocation: " + "\n Latitude: " + Currlatitude + "\n Longitude: " + Currlongitude + 
		"\n Accuracy: " + location.getAccuracy();
	}
	@Override
	public void onProviderEnabled(String provider) {} /* Called when the provider is enabled by the user.  */
	@Override
	public void onProviderDisabled(String provider) {} /* Called when the provider is disabled by the user.  */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {} /* Called when the provider status changes.*/	

	/** Controller for map tap*/
	@Override
	public void setItem(OverlayItem item)
	{		
		// Shows the tapped item's title and snippet in an AddressDialog built like the one in
		// enableLocationSettings. This one keeps the default cancelable setting, so back also
		// closes it.
		View addrLayout =  LayoutInflater.from(MapViewActivity.this).inflate(R.layout.addressdialog,null);
		final AddressDialog addressAlert = new AddressDialog(MapViewActivity.this);

		addressAlert.setInverseBackgroundForced(true);
		addressAlert.setView(addrLayout, 0, 0, 0, 0);
		ImageView close 			= (ImageView)addrLayout.findViewById(R.id.exit);
		TextView titleView			= (TextView)addrLayout.findViewById(R.id.addtitle);
		TextView addressDetailsView	= (TextView)addrLayout.findViewById(R.id.adddetails);
		close.setOnClickListener(new DialogCancelListener(MapViewActivity.this,addressAlert));
		titleView.setText(item.getTitle());
		addressDetailsView.setText(item.getSnippet());
		addressAlert.show();
		return;
	}
	
	@Override
	public void onBackPressed() {
		// Instead of finishing, this starts the activity named here with FLAG_ACTIVITY_CLEAR_TOP.
		// If that activity is already in the task, the activities above it, this one included, are
		// finished. super.onBackPressed is not called.
		Intent i = new Intent(MapViewActivity.this, HDFCBank.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	public void onDestroy()
	{		
		super.onDestroy();
		// Unregisters the listener registered in onCreate, so the location manager keeps no
		// reference to the destroyed activity.
		if(locationManager!=null){				
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Binds ATM records to rows of the atmlist layout and reuses rows through an AtmViewHolder
	 * kept in the view tag. The constructor casts its activity argument, so it must be a
	 * MapViewActivity.
	 */
	public class AtmListAdapter extends ArrayAdapter<HashMap<String, String>> {
		MapViewActivity activity;
		List<HashMap<String, String>> atmList;

		public AtmListAdapter(Activity mActivity, List<HashMap<String, String>> mAtmList) {
			super(MapViewActivity.this, R.layout.atmlist, mAtmList);
			this.activity = (MapViewActivity) mActivity;
			this.atmList = mAtmList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AtmViewHolder atmViewHolder;
			// A new row is inflated and its child views are looked up once. A recycled row gets
			// its holder back from the tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.atmlist, parent,
						false);
				atmViewHolder = new AtmViewHolder();
				atmViewHolder.atmText = (TextView) convertView
						.findViewById(R.id.atmtext);
				atmViewHolder.atmText.setTypeface(fontFace);
				atmViewHolder.atmDistance = (TextView) convertView
						.findViewById(R.id.atmdist);
				atmViewHolder.atmDistance.setTypeface(fontFace);
				atmViewHolder.atmIcon = (ImageView) convertView.findViewById(R.id.atmicon);				
				atmViewHolder.atmDirect = (ImageView) convertView.findViewById(R.id.atmdirect);
				convertView.setTag(atmViewHolder);
			} else {
				atmViewHolder = (AtmViewHolder) convertView.getTag();
			}
			// Only records typed "ATMs", in any case, get text and icon. The distance text is
			// cleared because no distance is computed.
			if(atmList.get(position).get("type").equalsIgnoreCase("ATMs")) {
				atmViewHolder.atmText.setText(atmList.get(position).get("landmark"));				
				atmViewHolder.atmIcon.setImageResource(R.drawable.atm_icon);
				atmViewHolder.atmDistance.setText("");
				}
			// A new DirectionClickListener is attached on each bind, so a recycled button carries
			// the current position.
			atmViewHolder.atmDirect.setOnClickListener(new DirectionClickListener(this,position));			
			return convertView;
		}
	}

	static class AtmViewHolder
	{
		/**
		 * Child views of one atmlist row, looked up once per inflated row.
		 */
		TextView atmText;
		TextView atmDistance;
		ImageView atmIcon;
		ImageView atmDirect;
	}

	/**
	 * Binds branch records to branchlist rows with the same holder reuse as AtmListAdapter, and
	 * adds four feature icons.
	 */
	public class BranchListAdapter extends ArrayAdapter<HashMap<String, String>> {
		MapViewActivity activity;
		List<HashMap<String, String>> branchList;

		public BranchListAdapter(Activity mActivity, List<HashMap<String, String>> mBranchList) {
			super(MapViewActivity.this, R.layout.branchlist, mBranchList);
			this.activity = (MapViewActivity) mActivity;
			this.branchList = mBranchList;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BranchViewHolder branchViewHolder;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.branchlist, parent, false);
				branchViewHolder = new BranchViewHolder();
				branchViewHolder.branchText = (TextView) convertView.findViewById(R.id.brtext);
				branchViewHolder.branchText.setTypeface(fontFace);
				branchViewHolder.branchIcon = (ImageView)convertView.findViewById(R.id.bricon);				
				branchViewHolder.branchAtmIcon = (ImageView)convertView.findViewById(R.id.bratm);				
				branchViewHolder.lockerIcon = (ImageView)convertView.findViewById(R.id.brlock);
				branchViewHolder.goldIcon = (ImageView)convertView.findViewById(R.id.brglod);
				branchViewHolder.silverIcon = (ImageView)convertView.findViewById(R.id.brsilver);
				branchViewHolder.branchDirect = (ImageView)convertView.findViewById(R.id.brdirect);
				convertView.setTag(branchViewHolder);
			} else {
				branchViewHolder = (BranchViewHolder) convertView.getTag();
			}
			try {				
				// Each flag shows its icon for "Y" in any case and hides it otherwise. Records
				// built by AllPlacesTask carry every key, with "" for absent fields, so an absent
				// flag hides its icon. Both branches set visibility, so a recycled row is reset
				// for each record.
				if(branchList.get(position).get("atmInfo").equalsIgnoreCase("Y"))
				{
					branchViewHolder.branchAtmIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					branchViewHolder.branchAtmIcon.setVisibility(View.GONE);
				}
				if(branchList.get(position).get("lockerInfo").equalsIgnoreCase("Y"))
				{
					branchViewHolder.lockerIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					branchViewHolder.lockerIcon.setVisibility(View.GONE);
				}
				if(branchList.get(position).get("flggold").equalsIgnoreCase("Y"))
				{
					branchViewHolder.goldIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					branchViewHolder.goldIcon.setVisibility(View.GONE);
				}
				if(branchList.get(position).get("flgsilver").equalsIgnoreCase("Y"))
				{
					branchViewHolder.silverIcon.setVisibility(View.VISIBLE);
				}
				else
				{
					branchViewHolder.silverIcon.setVisibility(View.GONE);
				}
			}catch(Exception e) {
				e.printStackTrace();
			}

			branchViewHolder.branchText.setText(branchList.get(position)
					.get("landmark"));
			branchViewHolder.branchIcon.setImageResource(R.drawable.branch_icon);			
			// The direction button's BranchClickListener receives this adapter and the row
			// position.
			branchViewHolder.branchDirect.setOnClickListener(new BranchClickListener(this,position));			
			return convertView;
		}
		
	}

	// Branch list 
	static class BranchViewHolder
	{
		/**
		 * Child views of one branchlist row, looked up once per inflated row.
		 */
		TextView branchText;
		ImageView branchIcon;
		ImageView branchDirect;
		ImageView branchAtmIcon,lockerIcon,goldIcon,silverIcon;
	}

	/**
	 * Directions List Adapter. 
	 * It displays the numbered steps of a route
	 *
	 */
	public class DirectionListAdapter extends ArrayAdapter<HashMap<String, String>>
	{
		/**
		 * One-based step number of the row being bound, rewritten by each getView call before it
		 * is displayed.
		 */
		int position = 0;
		private Activity activity;
		private List<HashMap<String, String>> steps;
		public DirectionListAdapter(Activity mActivity, List<HashMap<String, String>> mSetting) {
			super(MapViewActivity.this, R.layout.directionlistview, mSetting);
			this.activity = mActivity;
			this.steps = mSetting;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Each call inflates a fresh row instead of reusing convertView, so the holder stored
			// in the tag is never read back.
			LayoutInflater inflater = getLayoutInflater();
			// Numbering starts at 1: list position 0 shows "1." and position 4 shows "5.".
			position = pos + 1;
			View row = inflater.inflate(R.layout.directionlistview, parent, false);
			DirectionViewHolder viewHolder = new DirectionViewHolder();
			viewHolder.detailText = (TextView) row.findViewById(R.id.detail);
			viewHolder.detailText.setTypeface(fontFace);
			viewHolder.distanceText = (TextView) row.findViewById(R.id.dist);
			viewHolder.distanceText.setTypeface(fontFace);
			viewHolder.serialNoText = (TextView) row.findViewById(R.id.srno);
			viewHolder.serialNoText.setTypeface(fontFace);
			row.setTag(viewHolder);
			viewHolder.serialNoText.setText(position +".");
			viewHolder.detailText.setText(steps.get(pos).get("advice_text"));
			// Only the advice text is shown; the distance stays empty even though each step map
			// carries meter values.
			viewHolder.distanceText.setText("");			
			return row;
		}
	}

	static class DirectionViewHolder
	{
		TextView serialNoText;
		TextView detailText;
		TextView distanceText;
	}

	/**
	 * Fetches nearby ATMs and branches from the POI API and marks them on the map
	 */
	private class AllPlacesTask extends CustomTask<String, Void, String>{

		@Override
		public void onPreExecute(){
			// Shows the shared dialog with the message "Getting Map View..." and makes it
			// non-cancelable, so it stays up until onPostExecute or onPause dismisses it.
			String operation = "Map View";
			try{				
				if (mPdialog == null)
					mPdialog = new ProgressDialog(MapViewActivity.this);
				mPdialog.setMessage("Getting "+ operation +"...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(false);
				mPdialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(String results){
			// A response shorter than 20 characters, or null from a failed request, counts as
			// failure and only produces the toast at the end.
			if (mPdialog != null && mPdialog.isShowing())
				mPdialog.dismiss();
			//positive response
			if (results != null && results.length() >= 20){
				// The three lists are emptied together so that atmData and branchData stay in step
				// with PlaceData.
				if (PlaceData != null) {
					PlaceData.clear();
					atmData.clear();
					branchData.clear();
				}
				try {
					JSONArray jsArray = null;
					try {
						// The body is expected to be an object whose "list" member is an array of
						// place objects.
						jsArray = new JSONObject(results).getJSONArray("list");
					} catch (JSONException e) {
						jsArray = null;
					}
					for (int i= 0; i < jsArray.length() ; i++) {
						try {
							// Each element is read back as text and tokenized again into a
							// JSONObject.
							String jsonString = jsArray.optString(i, "default");
							JSONTokener jsonParser = new JSONTokener(jsonString);
							JSONObject pari = (JSONObject) jsonParser.nextValue();

							// Every field below follows the same pattern: a missing key becomes
							// "". As a result, each map carries all seventeen keys.
							String city = null ;
							try {
								city = pari.getString("city");
							}catch (Exception e) {
								city = "";
							}

							String address = null;
							try {
								address = pari.getString("address");
							}catch(Exception e){
								address = "";
							}
							String landmark = null;
							try {
								landmark = pari.getString("landmark");
								// CurrentPosition ends up holding the landmark of the last record
								// parsed.
								CurrentPosition = landmark;
							}catch (Exception e) {
								landmark = "";
								CurrentPosition = "";
							}
							String locality = null;
							try {
								locality = pari.getString("locality");
							}catch (Exception e) {
								locality = "";
							}	
							String phone = null;
							try {
								phone = pari.getString("phone");
							}catch (Exception e) {
								phone = "";
							}
							String fax = null;
							try {
								fax = pari.getString("fax");
							}catch (Exception e) {
								fax = "";
							}
							String atmInfo  = null;
							try {
								atmInfo  = pari.getString("atmInfo");
							}catch (Exception e) {
								atmInfo = "";
							}	
							String lockerInfo = null;
							try {
								lockerInfo = pari.getString("lockerInfo");
							}catch (Exception e) {
								lockerInfo = "";
							}
							String weekdayInfo = null;
							try {
								weekdayInfo = pari.getString("weekdayInfo");
							}catch (Exception e) {
								weekdayInfo = "";
							}	
							String weekendInfo = null;
							try {
								// The key looked up here is lowercase "weekendinfo", while the
								// weekday key is "weekdayInfo". The same spellings are used for
								// the map and for the copies, and readers must match them.
								weekendInfo = pari.getString("weekendinfo");
							}catch (Exception e) {
								weekendInfo = "";
							}
							String weeklyoffInfo = null;
							try {
								weeklyoffInfo = pari.getString("weeklyoffinfo");
							}catch (Exception e) {
								weeklyoffInfo = "";
							}
							String latitude = null;
							try {
								latitude = pari.getString("latitude");
							}catch (Exception e) {
								latitude = "";
							}
							String longitude = null;
							try {
								longitude = pari.getString("longitude");
							}catch (Exception e) {
								longitude = "";
							}
							String flggold = null;
							try {
								flggold = pari.getString("flggold");
							}catch (Exception e) {
								flggold = "";
							}
							String flgsilver = null;
							try {
								flgsilver = pari.getString("flgsilver");
							}catch (Exception e) {
								flgsilver = "";
							}
							String ifccode = null;
							try {
								ifccode = pari.getString("ifccode");
							}catch (Exception e) {
								ifccode = "";
							}
							String type = null;
							try {
								type = pari.getString("type");
							}catch (Exception e) {
								type = "";
							}
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("city", city);
							map.put("address", address);
							map.put("landmark", landmark);
							map.put("locality", locality);
							map.put("phone", phone);
							map.put("fax", fax);
							map.put("atmInfo", atmInfo);
							map.put("lockerInfo", lockerInfo);
							map.put("weekdayInfo", weekdayInfo);
							map.put("weekendinfo", weekendInfo);
							map.put("weeklyoffinfo", weeklyoffInfo);
							map.put("latitude", latitude);
							map.put("longitude", longitude);
							map.put("flggold", flggold);
							map.put("flgsilver", flgsilver);
							map.put("ifccode", ifccode);
							map.put("type", type);
							PlaceData.add(map);
							// tempArray now refers to the same list object as PlaceData, so later
							// clears of PlaceData empty it too.
							tempArray = PlaceData;

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// A second pass splits records by type, ignoring case: "ATMs" go to atmData
					// and "Branches" to branchData. Other records, including those with "" for a
					// missing type, stay only in PlaceData. Each copy is a new map with the same
					// seventeen keys.
					for(int i=0;i < PlaceData.size();i++)
					{
						// atm data
						if(PlaceData.get(i).get("type").equalsIgnoreCase("ATMs"))
						{
							HashMap<String, String> atmmap = new HashMap<String, String>();
							atmmap.put("city", PlaceData.get(i).get("city"));
							atmmap.put("address", PlaceData.get(i).get("address"));
							atmmap.put("landmark", PlaceData.get(i).get("landmark"));
							atmmap.put("locality", PlaceData.get(i).get("locality"));
							atmmap.put("phone", PlaceData.get(i).get("phone"));
							atmmap.put("fax", PlaceData.get(i).get("fax"));
							atmmap.put("atmInfo", PlaceData.get(i).get("atmInfo"));
							atmmap.put("lockerInfo", PlaceData.get(i).get("lockerInfo"));
							atmmap.put("weekdayInfo", PlaceData.get(i).get("weekdayInfo"));
							atmmap.put("weekendinfo", PlaceData.get(i).get("weekendinfo"));
							atmmap.put("weeklyoffinfo", PlaceData.get(i).get("weeklyoffinfo"));
							atmmap.put("latitude", PlaceData.get(i).get("latitude"));
							atmmap.put("longitude", PlaceData.get(i).get("longitude"));
							atmmap.put("flggold", PlaceData.get(i).get("flggold"));
							atmmap.put("flgsilver", PlaceData.get(i).get("flgsilver"));
							atmmap.put("ifccode", PlaceData.get(i).get("ifccode"));
							atmmap.put("type", PlaceData.get(i).get("type"));
							atmData.add(atmmap);
						}
						// branch data
						else if(PlaceData.get(i).get("type").equalsIgnoreCase("Branches"))
						{
							HashMap<String, String> brnMap = new HashMap<String, String>();
							brnMap.put("city", PlaceData.get(i).get("city"));
							brnMap.put("address", PlaceData.get(i).get("address"));
							brnMap.put("landmark", PlaceData.get(i).get("landmark"));
							brnMap.put("locality", PlaceData.get(i).get("locality"));
							brnMap.put("phone", PlaceData.get(i).get("phone"));
							brnMap.put("fax", PlaceData.get(i).get("fax"));
							brnMap.put("atmInfo", PlaceData.get(i).get("atmInfo"));
							brnMap.put("lockerInfo", PlaceData.get(i).get("lockerInfo"));
							brnMap.put("weekdayInfo", PlaceData.get(i).get("weekdayInfo"));
							brnMap.put("weekendinfo", PlaceData.get(i).get("weekendinfo"));
							brnMap.put("weeklyoffinfo", PlaceData.get(i).get("weeklyoffinfo"));
							brnMap.put("latitude", PlaceData.get(i).get("latitude"));
							brnMap.put("longitude", PlaceData.get(i).get("longitude"));
							brnMap.put("flggold", PlaceData.get(i).get("flggold"));
							brnMap.put("flgsilver", PlaceData.get(i).get("flgsilver"));
							brnMap.put("ifccode", PlaceData.get(i).get("ifccode"));
							brnMap.put("type", PlaceData.get(i).get("type"));
							branchData.add(brnMap);
						}
					}	 
				}catch (Exception e){
					e.printStackTrace();
				}
				// A third pass draws markers and skips records whose latitude or longitude is
				// empty. Markers are appended without clearing, so a current-location arrow drawn
				// earlier stays visible.
				for(int i=0;i < PlaceData.size();i++)
				{
					if (PlaceData.get(i).get("latitude").length() == 0 || PlaceData.get(i).get("longitude").length() == 0)
						continue;
					latitudeE6 = Double.parseDouble(PlaceData.get(i).get("latitude"));
					longitudeE6 = Double.parseDouble(PlaceData.get(i).get("longitude"));
					mapOverlays = mapview.getOverlays();
					if(PlaceData.get(i).get("type").equalsIgnoreCase("ATMs"))
					{
						GeoPoint point = new GeoPoint((int) (latitudeE6 * 1e6), (int) (longitudeE6 * 1e6));
						Drawable drawable = getResources().getDrawable(R.drawable.atm_icon);
						// ATM markers use the two-argument ItemOverlay constructor, while branch
						// markers below also pass itemListener.
						ItemOverlay itemOverlay = new ItemOverlay(drawable,MapViewActivity.this);
						OverlayItem overlayItem = new OverlayItem(point, "Example Bank ATM", PlaceData.get(i).get("address"));
						itemOverlay.addItem(overlayItem);				     
						mapOverlays.add(itemOverlay);
						mapview.getController().setZoom(15);
					}
					if(PlaceData.get(i).get("type").equalsIgnoreCase("Branches"))
					{
						GeoPoint point = new GeoPoint((int) (latitudeE6 * 1e6), (int) (longitudeE6 * 1e6));
						Drawable drawable = getResources().getDrawable(R.drawable.branch_icon);
						ItemOverlay itemOverlay = new ItemOverlay(drawable,ctx,itemListener);
						OverlayItem overlayItem = new OverlayItem(point, "Example Bank", PlaceData.get(i).get("address"));
						itemOverlay.addItem(overlayItem);				     
						mapOverlays.add(itemOverlay);
						mapview.getController().setZoom(15);
					}
				}
			}
			else {
				Toast.makeText(MapViewActivity.this, "No Details Found. Please check your Network Connection.", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public String doInBackground(String... params){						
			// Posts four pairs to the place endpoint and returns the raw response, or null when
			// the URL is malformed or the request throws an IOException. With gpsFlag set, the
			// CurrentLat and CurrentLon fields replace the passed coordinates. A typical request
			// is x=19.5, y=72.25, radius=5, type=all, where x is the latitude.
			String response = null;
			String lat = params[0];
			String lon = params[1];
			try{
				URL url = new URL(AppConstants.url("jalvovik.places.url", "http://app.mapmyindia.com/newexampleapi/poi.do"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);		
				if(gpsFlag) {
					nameValuePairs.add(new BasicNameValuePair("x", CurrentLat));
					nameValuePairs.add(new BasicNameValuePair("y", CurrentLon));
				}else {
					nameValuePairs.add(new BasicNameValuePair("x", lat));
					nameValuePairs.add(new BasicNameValuePair("y", lon));					
				}
				nameValuePairs.add(new BasicNameValuePair("radius", "" + sRadius));
				nameValuePairs.add(new BasicNameValuePair("type", "all"));
				HttpUtil httpUtil = new HttpUtil();
				response = httpUtil.httpPostUrl(url, MapViewActivity.this, nameValuePairs);
			}catch (MalformedURLException e){
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}
			return response;
		}
	}

	/**
	 * Directions task 
	 * This task finds the directions between source and destination and draws the route
	 *
	 */
	class DirectionsTask extends CustomTask<String, Void, String>{

		@Override
		public void onPreExecute(){
			// Unlike the other tasks, the directions dialog can be cancelled by the user.
			String operation = "Directions";
			try{
				if (mPdialog == null)
					mPdialog = new ProgressDialog(MapViewActivity.this);
				mPdialog.setMessage("Getting "+ operation +"...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(true);
				mPdialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(String results){
			if (mPdialog != null && mPdialog.isShowing())
				mPdialog.dismiss();
			// Uses the same 20-character threshold as the other tasks. On failure the dialog is
			// just dismissed and nothing else is shown.
			if (results != null && results.length() >= 20){
				try {
					// The route summary and both end coordinates are read from "result". A missing
					// key throws, and the outer catch abandons drawing.
					JSONObject result = new JSONObject(results).getJSONObject("result");
					distance = result.getString("distance");
					time = result.getString("time");
					fromX = result.getString("fromX");
					fromY = result.getString("fromY");
					toX = result.getString("toX");
					toY = result.getString("toY");
					// the lookup runs on its own thread, waited for here: the main thread may not use the network
					Thread lookup = new Thread() {
						public void run() {
					try
					{			    			    		
						String key = "YOUR_API_KEY";
						XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						String url = AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/reversegeocode/key="+key+"&rtype=json&x="+fromX+"&y="+fromY);
						URL place = new URL(url);
						curLocationDetail = new ArrayList<Address>();
						AddressXmlHandler locationHandler =  new AddressXmlHandler(curLocationDetail);
						xr.setContentHandler(locationHandler);
						xr.parse(new InputSource(place.openStream()));
					}						
					catch (Exception e) {
					}
						}
					};
					// join blocks until the lookup thread ends, so the curLocationDetail read
					// below holds this lookup's addresses. Failures inside the thread are
					// swallowed and leave whatever list the field last held.
					lookup.start();
					lookup.join();

					// The loop keeps the last address; its locality becomes curCity, the snippet
					// of the start marker.
					for (int i = 0; i < curLocationDetail.size() ; i++) {
						Locality = curLocationDetail.get(i).getCity();
						stateName = curLocationDetail.get(i).getState();
						curCity = curLocationDetail.get(i).getLocality();
					}
					// via1X and via1Y are read only to require their presence; a missing key
					// throws and ends the whole parse.
					result.getString("via1X");
					result.getString("via1Y");
					String path = result.getString("path");
					String[] subStr;
					String delimeter = "\\|";					// Take care of special characters when defining a delimeter
					subStr = path.split(delimeter);
					// A second lookup, at the destination coordinates, reuses curLocationDetail;
					// its last address sets CurDest.
					lookup = new Thread() {
						public void run() {
					try
					{			    			    		
						String key = "YOUR_API_KEY";
						XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
						String url = AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/reversegeocode/key="+key+"&rtype=json&x="+toX+"&y="+toY);
						URL place = new URL(url);
						curLocationDetail = new ArrayList<Address>();
						AddressXmlHandler locationHandler =  new AddressXmlHandler(curLocationDetail);
						xr.setContentHandler(locationHandler);
						xr.parse(new InputSource(place.openStream()));
					}						
					catch (Exception e) {
					}
						}
					};
					lookup.start();
					lookup.join();

					for (int i = 0; i < curLocationDetail.size() ; i++) {
						Locality = curLocationDetail.get(i).getCity();
						stateName = curLocationDetail.get(i).getState();
						CurDest = curLocationDetail.get(i).getLocality();								
					}
					
					RouteOverlay routeOverlay = new RouteOverlay();

					// each path point is written as "lon$lat"
					for (String p : subStr) {
						// Index 1 of each point is the latitude and index 0 the longitude, so
						// "72.25$19.5" gives GeoPoint(19500000, 72250000).
						String[] lat_lon = p.split("\\$"); 
						routeOverlay.addPoint(new GeoPoint((int) (Double.parseDouble(lat_lon[1]) * 1E6), (int) (Double.parseDouble(lat_lon[0]) * 1E6)));
					}

					//get first point for start marker
					gp2 = routeOverlay.points.get(0);
					// The map centres on the start point at zoom 15 before the markers and
					// segments are added.
					MapController mapController = mapview.getController();
					mapController.animateTo(gp2);
					mapController.setZoom(15);
					mapOverlays = mapview.getOverlays();
					
					Drawable drawable = getResources().getDrawable(R.drawable.arrow);
					ItemOverlay itemOverlay = new ItemOverlay(drawable,ctx,itemListener);
					OverlayItem overlayItem = new OverlayItem(gp2, "Current Location", curCity);
					itemOverlay.addItem(overlayItem );				 
					mapOverlays.add(itemOverlay);
					
					int index = (routeOverlay.points.size()-1);            // Last point of the route is the destination
					dest = routeOverlay.points.get(index);

					// The destination icon follows branchOverFlag and atmOverFlag, which
					// ShowListAdapter sets while binding rows. When neither is set, the offer icon
					// is used with offTitle and Destination.
					if(branchOverFlag) {
						Drawable dest_drawable = getResources().getDrawable(R.drawable.branch_icon);
						ItemOverlay atmitemOverlay = new ItemOverlay(dest_drawable,ctx,itemListener);
						OverlayItem atmoverlayItem = new OverlayItem(dest, "Example Bank", brDest);
						atmitemOverlay.addItem(atmoverlayItem );				 
						mapOverlays.add(atmitemOverlay);	
					}							
					else if(atmOverFlag) {
						Drawable dest_drawable = getResources().getDrawable(R.drawable.atm_icon);
						ItemOverlay atmitemOverlay = new ItemOverlay(dest_drawable,ctx,itemListener);
						OverlayItem atmoverlayItem = new OverlayItem(dest, "Example Bank ATM", atmDest);
						atmitemOverlay.addItem(atmoverlayItem );				 
						mapOverlays.add(atmitemOverlay);		
					}							
					else 
					{
						//offers selection for direction
						Drawable dest_drawable = getResources().getDrawable(R.drawable.offers_icon);						
						ItemOverlay atmitemOverlay = new ItemOverlay(dest_drawable,ctx,itemListener);
						OverlayItem atmoverlayItem = new OverlayItem(dest, offTitle, Destination);
						atmitemOverlay.addItem(atmoverlayItem );				 
						mapOverlays.add(atmitemOverlay);									
					}	

					// For n route points, this adds n-1 segments: points A, B and C give A-B and
					// B-C. gp1 and gp2 end up on the last segment.
					for (int i = 1; i < routeOverlay.points.size(); i++) {
						gp1 = gp2;
						gp2 = routeOverlay.points.get(i);                  // Lines between consecutive route points, blue with thickness 2
						RouteOverlay segmentOverlay = new RouteOverlay(gp1, gp2, 2, Color.BLUE);
						mapOverlays.add(segmentOverlay);
					}

					// After the loop, gp1 and gp2 are the last segment's endpoints. This final
					// overlay receives them together with the activity field and the argument 3.
					RouteOverlay endOverlay = new RouteOverlay(activity,gp1,gp2,3);
					mapOverlays.add(endOverlay);

					JSONArray advices = null;
					try{
						advices = result.getJSONArray("advices");
					}catch(Exception e){}						

					// Old steps are cleared only once a new route has been drawn, so a failed
					// request keeps the previous list.
					if (DirectionData != null && DirectionData.size() != 0)
						DirectionData.clear();
					// Each step map repeats the route-wide distance and time next to its own
					// offsets, text and advice location. A step that fails to parse is printed and
					// skipped.
					for (int i= 0; i < advices.length() ; i++) {
						try {
							JSONObject innerObject = advices.getJSONObject(i);
							String temp = innerObject.getString("meters_from_route_start");
							String temp1 = innerObject.getString("meters_to_next_advice");
							String temp2 = innerObject.getString("advice_text");

							JSONObject location = innerObject.getJSONObject("advice_location");
							String tempx = location.getString("x");
							String tempy = location.getString("y");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("distance", distance);
							map.put("time", time);
							map.put("meters_from_route_start", temp);
							map.put("meters_to_next_advice", temp1);
							map.put("advice_text", temp2);								
							map.put("x", tempx);
							map.put("y", tempy);
							DirectionData.add(map);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					return;
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public String doInBackground(String... params){						
			// Expects three parameters, in this order: the from, to and via1 values. The remaining
			// pairs are fixed route options. Returns the raw response, or null on a malformed URL
			// or an I/O failure.
			String response = null;
			String from = params[0];
			String to = params[1];
			String via = params[2];

			try{
				URL url = new URL(AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/directions/key=YOUR_API_KEY&rtype=json"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
				nameValuePairs.add(new BasicNameValuePair("from", from));
				nameValuePairs.add(new BasicNameValuePair("to", to));
				nameValuePairs.add(new BasicNameValuePair("via1", via));
				nameValuePairs.add(new BasicNameValuePair("route", "0"));
				nameValuePairs.add(new BasicNameValuePair("vehicle", "0"));
				nameValuePairs.add(new BasicNameValuePair("avoid", "0,1"));
				nameValuePairs.add(new BasicNameValuePair("q", "0"));
				HttpUtil httpUtil = new HttpUtil();
				response = httpUtil.httpPostUrl(url, MapViewActivity.this, nameValuePairs);
			}catch (MalformedURLException e){
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}
			return response;
		}
	}

	/** 
	 * Locality task for finding the locality and address details of the current location
	 * and marking the current location on the map
	 */
	private class LocalityTask extends CustomTask<String, Void, String>{

		@Override
		public void onPreExecute(){
			// Shows the shared dialog with the "Map View" message and makes it non-cancelable
			// while the reverse geocode runs.
			String operation = "Map View";
			try{				
				if (mPdialog == null)
					mPdialog = new ProgressDialog(MapViewActivity.this);
				mPdialog.setMessage("Getting "+ operation +"...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(false);
				mPdialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(String test) {
			// Reads the addresses stored by doInBackground and ignores the string it is passed.
			// The loop leaves the last address's city, state and locality, and Locality becomes
			// the snippet of the current-location marker.
			for (int i = 0; i < curLocationDetail.size() ; i++) {
				cityName = curLocationDetail.get(i).getCity();
				stateName = curLocationDetail.get(i).getState();
				Locality = curLocationDetail.get(i).getLocality();
			}
			// Built from Currlatitude and Currlongitude, which onLocationChanged set before
			// onCreate started this task.
			GeoPoint point = new GeoPoint((int) (Currlatitude * 1e6),(int) (Currlongitude * 1e6));
			mapOverlays = mapview.getOverlays();
			Drawable drawable = getResources().getDrawable(R.drawable.arrow);
			ItemOverlay itemOverlay = new ItemOverlay(drawable,ctx,MapViewActivity.this);
			OverlayItem overlayItem = new OverlayItem(point, "Current Location", Locality);
			itemOverlay.addItem(overlayItem);				 
			mapOverlays.add(itemOverlay);
			MapController mapController;
			mapController = mapview.getController();
			mapController.animateTo(point);
			mapController.setZoom(15);
		}

		@Override
		public String doInBackground(String... params) {
			// Here x carries the longitude and y the latitude, the reverse of the x and y order
			// AllPlacesTask posts. The response is parsed by AddressXmlHandler straight into a
			// fresh curLocationDetail, and errors are logged. The constant return value only
			// signals completion.
			try
			{			    			    		
				String key = "YOUR_API_KEY";
				XMLReader xr = SAXParserFactory.newInstance().newSAXParser().getXMLReader();
				String url = AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/reversegeocode/key="+key+"&rtype=json&x="+CurrentLon+"&y="+CurrentLat);
				URL place = new URL(url);
				curLocationDetail = new ArrayList<Address>();
				AddressXmlHandler locationHandler =  new AddressXmlHandler(curLocationDetail);
				xr.setContentHandler(locationHandler);
				xr.parse(new InputSource(place.openStream()));
			}						
			catch (Exception e) {
				Log.e("Error", "Parsing data" + e.toString());
			}
			return "Locality";
		}

	}

	/**
	 * Geocoding search task 
	 * This method searches the location and marks it on Map
	 * 
	 */
	class GeocodeSearchTask extends CustomTask<String, Void, String>{
		/**
		 * Match type from the last parsed "result". It stays null when parsing fails before it is
		 * read.
		 */
		String type;
		final MapViewActivity activity = MapViewActivity.this;

		@Override
		public void onPreExecute(){
			try{
				if (mPdialog == null)
					mPdialog = new ProgressDialog(MapViewActivity.this);
				mPdialog.setMessage("Getting Search Results...");
				mPdialog.setIndeterminate(true);
				mPdialog.setCancelable(false);
				mPdialog.show();
			}catch (Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(String results){
			if (mPdialog != null && mPdialog.isShowing())
				mPdialog.dismiss();
			if (results != null && results.length() >= 20){
				JSONObject jsonObject = null;
				// Both lists are cleared before parsing, so a partial parse leaves only the
				// entries read this time.
				suggestData.clear();
				searchData.clear();
				try {
					JSONArray jsArray = null;
					try {
						jsonObject = new JSONObject(results);
						// "alternates" holds the suggestion entries, while "result" below holds
						// the best match with its type, address and pos object.
						jsArray = jsonObject.getJSONArray("alternates");

					} catch (JSONException e) {
						Log.e("JSON Parser", "Error parsing data " + e.toString());
						jsArray = null;
					}

					JSONObject curPos =  jsonObject.getJSONObject("result");
					type = curPos.getString("type");
					String address = curPos.getString("address");
					// lev is read only to require its presence in the main result.
					curPos.getString("lev");
					JSONObject coordinates =  curPos.getJSONObject("pos");
					lat = coordinates.getString("lat");
					lon = coordinates.getString("lon");
					// Each alternate adds its address and lev to suggestData. An entry that fails
					// to parse is logged and skipped.
					for (int i= 0; i < jsArray.length() ; i++) {
						try {
							String jsonString = jsArray.optString(i, "default");
							JSONTokener jsonParser = new JSONTokener(jsonString);
							JSONObject pari = (JSONObject) jsonParser.nextValue();
							String altAddress = pari.getString("address");			
							String lev = pari.getString("lev");
							HashMap<String, String> map = new HashMap<String, String>();
							map.put("address", altAddress);
							map.put("lev", lev);
							suggestData.add(map);
						} catch (JSONException e) {
							Log.e("JSON Parser", "Error parsing data " + e.toString());
						}	
					}
					HashMap<String, String> map1 = new HashMap<String,String>();
					map1.put("type", type);
					map1.put("address", address);
					map1.put("lat", lat);
					map1.put("lon", lon);
					// searchData receives a single map for the main result.
					searchData.add(map1);
				}catch (Exception e){
					e.printStackTrace();
				}
				// For an exact match, the map animates to the result and a place query starts at
				// its coordinates; lat "19.5" becomes 19500000 microdegrees. Any other type,
				// including null after a failed parse, shows the suggestion list instead. Calling
				// equalsIgnoreCase on the constant keeps a null type from throwing.
				if("exact".equalsIgnoreCase(type)) {
					for (int i = 0; i < searchData.size(); i++) {
						Double x = Double.parseDouble(searchData.get(i).get("lat"));
						Double y = Double.parseDouble(searchData.get(i).get("lon"));
						mapOverlays = mapview.getOverlays();
						GeoPoint currPoint = new GeoPoint((int) (x * 1e6),(int) (y * 1e6));
						MapController mapController = mapview.getController();
						mapController.animateTo(currPoint);
						mapController.setZoom(15);
					}													
					suggestlist.setVisibility(View.GONE);
					// In AllPlacesTask, a set gpsFlag replaces these lat and lon values with the
					// device coordinates.
					mGetAllList = (AllPlacesTask) new AllPlacesTask().execute(lat, lon);
					return;
				}
				try {
					suggestlist.setVisibility(View.VISIBLE);
					SuggestionListAdapter mSuggestionListAdapter = new SuggestionListAdapter(MapViewActivity.this, suggestData);
					suggestlist.setAdapter(mSuggestionListAdapter);						
					mSuggestionListAdapter.notifyDataSetChanged();
					// SuggestItemClickListener receives this task, so a tapped suggestion is
					// handled with access to it.
					suggestlist.setOnItemClickListener(new SuggestItemClickListener(this));
				} catch (Exception e){
					e.printStackTrace();
				}
			}
		}

		@Override
		public String doInBackground(String... params){
			// Posts the area text as the single "addr" pair. Returns the raw response, or null on
			// a malformed URL or an I/O failure.
			String response = null;
			String address = params[0];
			try{
				URL url = new URL(AppConstants.url("jalvovik.places.url", "http://apis.mapmyindia.com/v2.0/geocode/key=YOUR_API_KEY&rtype=json"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
				nameValuePairs.add(new BasicNameValuePair("addr", address));
				HttpUtil httpUtil = new HttpUtil();
				response = httpUtil.httpPostUrl(url, MapViewActivity.this, nameValuePairs);
			}catch (MalformedURLException e){
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}
			return response;
		}
	}	

	/**
	 * Dialog showing the address details
	 */
	class AddressDialog extends AlertDialog{

		/**
		 * AlertDialog's constructor is protected; this subclass makes it reachable from
		 * enableLocationSettings and setItem.
		 */
		protected AddressDialog(Context context) {
			super(context);
		}

	}

	// Show list
	public class ShowListAdapter extends ArrayAdapter<HashMap<String, String>> {
		/**
		 * Binds mixed ATM and branch records to showlist rows with holder reuse. The constructor
		 * casts its activity argument, so it must be a MapViewActivity.
		 */
		MapViewActivity activity;
		List<HashMap<String, String>> showList;

		public ShowListAdapter(Activity mActivity, List<HashMap<String, String>> mPlaces) {
			super(MapViewActivity.this, R.layout.showlist, mPlaces);
			this.activity = (MapViewActivity) mActivity;
			this.showList = mPlaces;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ShowListViewHolder viewHolder;
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.showlist, parent, false);
				viewHolder = new ShowListViewHolder();
				viewHolder.textView = (TextView) convertView.findViewById(R.id.text);
				viewHolder.textView.setTypeface(fontFace);
				viewHolder.distanceView = (TextView) convertView.findViewById(R.id.dist);
				viewHolder.distanceView.setTypeface(fontFace);
				viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				viewHolder.directView = (ImageView) convertView.findViewById(R.id.direct);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ShowListViewHolder) convertView.getTag();
			}
			// Binding a row also sets branchOverFlag, atmOverFlag and offerOverFlag, so these
			// flags describe the type of the row bound most recently. DirectionsTask reads them to
			// choose its destination icon.
			if(showList.get(position).get("type").equalsIgnoreCase("ATMs")) {
				branchOverFlag = false;
				atmOverFlag = true;
				offerOverFlag = false;
				viewHolder.textView.setText(showList.get(position).get("landmark"));
				viewHolder.iconView.setImageResource(R.drawable.atm_icon);
				viewHolder.distanceView.setText("");
				viewHolder.directView.setBackgroundResource(R.drawable.direction);
			} else if(showList.get(position).get("type").equalsIgnoreCase("Branches")) {
				branchOverFlag = true;
				atmOverFlag = false;
				offerOverFlag = false;
				viewHolder.textView.setText(showList.get(position).get("landmark"));
				viewHolder.iconView.setImageResource(R.drawable.branch_icon);
				viewHolder.distanceView.setText("");
				viewHolder.directView.setBackgroundResource(R.drawable.direction);
			}
			// The direction image's PlaceItemClickListener receives this adapter and the row
			// position.
			viewHolder.directView.setOnClickListener(new PlaceItemClickListener(this,position));
			return convertView;
		}
	}

	static class ShowListViewHolder
	{
		TextView textView;	
		TextView distanceView;
		ImageView iconView;
		ImageView directView;
	}

	public class SuggestionListAdapter extends ArrayAdapter<HashMap<String, String>>
	{
		/**
		 * One-based number of the suggestion being bound, rewritten by each getView call.
		 */
		int position = 0;
		private Activity activity;
		private List<HashMap<String, String>> suggestions;

		public SuggestionListAdapter(Activity mActivity, List<HashMap<String, String>> mSuggestion) {
			super(MapViewActivity.this, R.layout.suggestionlist, mSuggestion);
			this.activity = mActivity;
			this.suggestions = mSuggestion;
		}
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			// Position 0 shows "1." and position 2 shows "3.", as in DirectionListAdapter.
			position = pos + 1;
			// Like the directions adapter, this inflates a fresh row on every call and ignores
			// convertView.
			View row = inflater.inflate(R.layout.suggestionlist, parent, false);
			SuggestionViewHolder viewHolder = new SuggestionViewHolder();
			viewHolder.detailText = (TextView) row.findViewById(R.id.sgdetail);
			viewHolder.detailText.setTypeface(fontFace);
			viewHolder.serialNoText = (TextView) row.findViewById(R.id.sgsrno);
			viewHolder.serialNoText.setTypeface(fontFace);
			row.setTag(viewHolder);
			viewHolder.serialNoText.setText(position +".");
			viewHolder.detailText.setText(suggestions.get(pos).get("address"));
			return row;
		}
	}

	static class SuggestionViewHolder
	{
		/**
		 * Child views of one suggestionlist row.
		 */
		TextView serialNoText;
		TextView detailText;
	}

}
