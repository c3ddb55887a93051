/*
 * Runs an advanced offer search screen: a city picker and an area picker filled from a master-data
 * endpoint, a radius seek bar and an EMI checkbox. Pressing search checks the input, saves the
 * radius to shared preferences and fills searchParams, then GeocodeTask turns the city into
 * coordinates and OffersTask posts those coordinates with the bundle values to the offers URL. On
 * success OffersTask opens ShowOffersActivity with the bundle and the raw response. The static
 * progressDialog is shared by the activity and the city, area and geocode tasks, and cityList and
 * areaList are shared by the adapters and the tasks. searchParams must be filled before OffersTask
 * runs, because OffersTask reads city, area and emi from it in the background.
 */
package com.jalvovik.hdfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.jalvovik.config.AppConstants;
import com.jalvovik.net.HttpUtil;
import com.jalvovik.task.CustomTask;

/**
 * One onClick handles the search, menu, back, city and area controls, sorted by view id.
 */
public class AdvancSearchActivity extends Activity implements
		android.view.View.OnClickListener {

	/**
	 * Static, so it is shared by the city, area and geocode tasks; onDestroy clears it only when
	 * its owner activity is this one.
	 */
	static ProgressDialog progressDialog = null;
	AutoCompleteTextView cityText;
	TextView areaText;
	Typeface typeface;
	CityLookupTask cityTask;
	AreaLookupTask areaTask;
	private SeekBar radiusSeekBar;
	/**
	 * Default radius in metres; the seek bar shows it as radiusMeters / 100 (10000 gives 100), and
	 * OffersTask sends radiusMeters / 1000 (10000 gives "10").
	 */
	int radiusMeters = 10000;
	int lastRadiusStep;
	private ImageView downCityButton, downAreaButton;

	private CheckBox emiCheckBox;

	private Spinner citySpinner;
	private Spinner areaSpinner;
	private Resources resources;
	ItemSpinnerAdapter cityAdapter;
	ItemSpinnerAdapter areaAdapter;

	InputMethodManager inputMethodManager;
	Bundle searchParams;
	String classicUserType;
	ImageView backButton,
	menuButton, searchButton;

	String imperialUserType;
	String preferredUserType;
	String normalUserType;

	public AdvancSearchActivity() {
	}

	int lastCityPosition = 0;
	int lastAreaPosition = -1;
	int selectedIndex;
	private String noNetworkMessage = null;
	private String unableToConnectMessage = null;
	/**
	 * Text placed in the bundle under "radius"; the offers request itself sends radiusMeters in
	 * kilometres.
	 */
	String radius = "10";
	/**
	 * "YES" while the EMI checkbox is checked, "" otherwise; forwarded as "emi" in the bundle and
	 * as "EMI" in the offers request.
	 */
	String emi = "";
	boolean advSearch = false;
	
	/**
	 * AlertDialog subclass that gives access to the protected constructor, so the activity can
	 * build the custom-view "No Area", "No Data" and "No Offers" dialogs.
	 */
	class AddressDialog extends AlertDialog{

		protected AddressDialog(Context context) {
			super(context);
		}
		
	}
	
	/**
	 * Set by GeocodeTask from result.pos, then passed to OffersTask and put in the bundle as
	 * latEnterCity and lonEnterCity.
	 */
	private String latitude = null;
	private String longitude = null;

	/**
	 * Mutated in place by CityLookupTask, because three adapters hold this same list object;
	 * assigning a new list would disconnect them.
	 */
	private ArrayList<String> cityList = new ArrayList<String>();

	private ArrayList<String> areaList = new ArrayList<String>();
	/**
	 * Both URLs stay null until onCreate resolves them through AppConstants.url, with a string
	 * resource as the second argument.
	 */
	private String advSearchMasterUrl = null;
	private String offersUrl = null;

	// Formats a distance in metres as "<km> KM <m> M".
	final String formatRadius(int meters) {
		// Integer division splits off whole kilometres: 12345 gives 12 and 345, so the text is "12
		// KM 345 M"; the default 10000 gives "10 KM 0 M".
		int kilometers = meters / 1000;
		int remainder = meters % 1000;
		return kilometers + " KM" + " " + remainder + " M";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The labels are read from resources so that the "nameParam" extra can be compared with
		// them by exact match to choose one of four layouts.
		classicUserType = this.getResources().getString(R.string.classic_user);
		imperialUserType = this.getResources().getString(
				R.string.imperial_user);
		preferredUserType = this.getResources().getString(
				R.string.preferred_user);
		normalUserType = this.getResources().getString(R.string.normal_user);

		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.isAcceptingText();

		// Non-cancelable, so the user cannot dismiss it while a city or area request is running.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("Please wait...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);

		resources = getResources();
		noNetworkMessage = resources.getString(R.string.no_network);
		unableToConnectMessage = resources.getString(R.string.unable_to_connect);
		advSearchMasterUrl = AppConstants.url("jalvovik.offers.url", resources.getString(R.string.ADV_SEARCH_MASTER_LIVE_URL));
		offersUrl = AppConstants.url("jalvovik.offers.url", resources.getString(R.string.OFFERS_LIVE_URL));

		// The user type is also stored in the static ShowOffersActivity.userType; OffersTask later
		// forwards it to the next screen as "nameParam".
		ShowOffersActivity.userType = getIntent().getStringExtra("nameParam");
		if (normalUserType.equals(ShowOffersActivity.userType)) {
			setContentView(R.layout.adv_search_layout);
		} else if (imperialUserType.equals(ShowOffersActivity.userType)) {
			setContentView(R.layout.adv_search_layout_imperial);
		} else if (classicUserType.equals(ShowOffersActivity.userType)) {
			setContentView(R.layout.adv_search_layout_classic);
		} else if (preferredUserType.equals(ShowOffersActivity.userType)) {
			setContentView(R.layout.adv_search_layout_preferred);
		}

		typeface = Typeface.createFromAsset(getBaseContext().getAssets(),
				"fonts/hlr___.ttf");
		
		radiusSeekBar = (SeekBar) findViewById(R.id.seekbar);

		// Progress is counted in 100 m steps, so the default 10000 m puts the thumb at 100, and
		// the label reads "(10 KM 0 M)".
		radiusSeekBar.setProgress(radiusMeters / 100);
		String radiusText = formatRadius(radiusMeters);
		(((TextView) findViewById(R.id.radius))).setText("(" + radiusText
				+ ")");

		// radiusListener is a field initialiser, so it already exists before onCreate runs.
		radiusSeekBar.setOnSeekBarChangeListener(radiusListener);

		searchButton = (ImageView) findViewById(R.id.img_btn_adv_search);
		searchButton.setOnClickListener(this);

		backButton = (ImageView) findViewById(R.id.backbutton);
		backButton.setOnClickListener(this);

		menuButton = (ImageView) findViewById(R.id.menu);
		menuButton.setOnClickListener(this);

		emiCheckBox = (CheckBox) findViewById(R.id.ck_box_emi);
		emiCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box sets emi to "YES"; unchecking resets it to "", which
						// the search step treats as no EMI filter.
						String emiString = "";
						if (isChecked) {
							emi = emiString = "YES";
						} else {
							emi = "";
						}
					}
				});

		downCityButton = (ImageView) findViewById(R.id.downCity);
		downAreaButton = (ImageView) findViewById(R.id.downArea);
		downCityButton.setOnClickListener(this);
		downAreaButton.setOnClickListener(this);

		TextView cityTitleText = (TextView) findViewById(R.id.text_view_city);		
		cityTitleText.setText(Html.fromHtml("City<font color='red'> *</font>"),
				TextView.BufferType.SPANNABLE); // Set as mandatory.

		cityText = (AutoCompleteTextView) findViewById(R.id.auto_text_city);
		cityText.setTypeface(typeface);

		areaText = (TextView) findViewById(R.id.text_area);
		areaText.setTypeface(typeface);
		areaText.setOnClickListener(this);

		// The city list is fetched at start only when online; otherwise it stays empty until a
		// city-arrow click, which fetches again whenever cityList is empty.
		if (HttpUtil.isConnected(this)) {
			cityTask = (CityLookupTask) new CityLookupTask().execute();
		} else {
			Toast.makeText(this, noNetworkMessage, Toast.LENGTH_LONG).show();
		}

		citySpinner = (Spinner) findViewById(R.id.spinner_city);
		// The same cityList backs this spinner, the autocomplete field and the city ListView, so
		// one CityLookupTask result updates all three once they are notified.
		cityAdapter = new ItemSpinnerAdapter(this, R.layout.my_spinner_text,
				cityList);
		citySpinner.setAdapter(cityAdapter);
		citySpinner
				.setOnItemSelectedListener(new CitySpinnerSelectListener(this));
		ArrayAdapter<String> cityTextAdapter = new ArrayAdapter<String>(
				AdvancSearchActivity.this, R.layout.my_spinner_text, cityList);
		cityText.setAdapter(cityTextAdapter);

		ListView cityListView = (ListView)findViewById(R.id.city_list);
		ItemSpinnerAdapter citiesAdapter = new ItemSpinnerAdapter(this, 
				R.layout.my_spinner_text, cityList);
		cityListView.setAdapter(citiesAdapter);

		cityText.setOnEditorActionListener(new SearchEditorActionListener(this));
		cityText.setOnTouchListener(new AutoCompleteTouchListener(this));
		cityText.setOnItemSelectedListener(new SpinnerKeyboardHideListener(this));

		cityText.addTextChangedListener(new SearchTextWatcher(this));

		areaSpinner = (Spinner) findViewById(R.id.spinner_area);

		// areaList starts empty and is filled only by AreaLookupTask after the user asks for
		// areas.
		areaAdapter = new ItemSpinnerAdapter(this, R.layout.my_spinner_text,
				areaList);
		areaSpinner.setAdapter(areaAdapter);
		areaSpinner
				.setOnItemSelectedListener(new SpinnerTextSelectListener(this));
	}

	/**
	 * Dismisses the shared dialog and asks any city or area lookup to cancel; GeocodeTask and
	 * OffersTask are not kept in fields, so they are not cancelled here.
	 */
	protected void onPause() {
		super.onPause();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (cityTask != null) {
			cityTask.cancel(true);
		}
		if (areaTask != null) {
			areaTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The ownership check makes sure only a dialog that reports this activity as its owner is
		// dismissed and cleared from the static field.
		if (progressDialog != null && progressDialog.getOwnerActivity() == this) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Built at construction with a reference to this activity, ahead of onCreate wiring it to the
	 * seek bar.
	 */
	private SeekBar.OnSeekBarChangeListener radiusListener = new RadiusSeekBarListener(
			this);

	@Override
	public void onClick(View view) {
		// The ids in the two switches do not overlap, so one click runs at most one case in total.
		switch (view.getId()) {
		case R.id.downCity:
		case R.id.text_city:
			if(!HttpUtil.isConnected(this)){
				Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
				break;
			}
			// A city list that is already loaded is reused, and the spinner opens without a
			// network call.
			if (cityList.size() != 0) {
				// do not request network.
				citySpinner.performClick();
			} else{
				cityTask = (CityLookupTask) new CityLookupTask().execute();
			}

			break;
			
		case R.id.downArea:
		case R.id.text_area:
			// The area request sends the typed city as its "City" parameter, so an empty city
			// stops it here.
			if(cityText.getText().length() == 0){
				Toast.makeText(AdvancSearchActivity.this, "Please enter City first!", Toast.LENGTH_LONG).show();
				break;
			}
			if(!HttpUtil.isConnected(this)){
				Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
				break;
			}
			// Areas are not cached; each click sends a new request for the current city text.
			areaTask = (AreaLookupTask) new AreaLookupTask().execute(cityText.getText().toString()+"");
			
			break;
		}

		switch (view.getId()) { // advanSearch button

		case R.id.img_btn_adv_search:
			if(!HttpUtil.isConnected(AdvancSearchActivity.this)){
				Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
				break;
			}
			// The city text is required, because GeocodeTask geocodes it to get the search
			// coordinates.
			if (cityText.getText().toString().length() == 0) {
				Toast.makeText(AdvancSearchActivity.this,
						"Please enter City first!", Toast.LENGTH_LONG).show();
				break;
			}
			advSearch = true;

			// Mode 0 is private mode; commit writes synchronously, so the radius is saved before
			// the search tasks start.
			SharedPreferences radiusSharedPrefs = getSharedPreferences(
					"RADIUS", 0);

			SharedPreferences.Editor editor = radiusSharedPrefs.edit();
			editor.putInt("radius", radiusMeters);
			editor.commit();

			// A fresh bundle on each search; OffersTask adds the coordinates, user type and
			// response to it before starting ShowOffersActivity.
			searchParams = new Bundle();
			
			String selectedCity = cityText.getText().toString();
			String selectedArea = areaText.getText().toString();
			
			searchParams.putBoolean("advSearch", advSearch);
			if(selectedCity.length() != 0){
				searchParams.putString("city", selectedCity);
			}else{
				searchParams.putString("city", "");
			}
			// "Select Area" is the placeholder AreaLookupTask puts first in the list, so choosing
			// it counts as no area and sends "".
			if(selectedArea.length() != 0 && !selectedArea.equalsIgnoreCase("Select Area")){
				searchParams.putString("area", selectedArea);
			}else{
				searchParams.putString("area", "");
			}
			if(emi.length() != 0){
				searchParams.putString("emi", emi);
			}else{
				searchParams.putString("emi", "");
			}
			searchParams.putString("radius", "" + radius);
			
			// Geocoding comes first; its onPostExecute starts OffersTask only for an "exact" or
			// "best" match.
			new GeocodeTask().execute(selectedCity);
			break;

		case R.id.menu:
			// CLEAR_TOP returns to an existing HDFCBank instance in the task; the extras bundle is
			// empty.
			Intent intent = new Intent(AdvancSearchActivity.this, HDFCBank.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			finish();
			startActivity(intent);
			break;
		case R.id.backbutton:
			finish();
			break;
		}

	}
	
	/**
	 * Non-cancelable, so only the exit image (SearchDialogCancelListener) closes it; it also
	 * clears the area text so no stale area is searched.
	 */
	private void showNoAreaDialog(){
			final View addDialogView = LayoutInflater.from(AdvancSearchActivity.this).inflate(R.layout.addressdialog, null);
			AddressDialog dialog = new AddressDialog(AdvancSearchActivity.this);
			dialog.setInverseBackgroundForced(true);
			dialog.setView(addDialogView, 0, 0, 0, 0);
			dialog.setCancelable(false);
			dialog.setIcon(android.R.drawable.btn_default);
			dialog.show();
			ImageView exitButton = (ImageView)addDialogView.findViewById(R.id.exit);
			exitButton.setOnClickListener(new SearchDialogCancelListener(this, dialog));
			TextView noOfferTitleTextView = (TextView)addDialogView.findViewById(R.id.addtitle);
			noOfferTitleTextView.setText("No Area!");
			TextView noOfferDetailsTextView = (TextView)addDialogView.findViewById(R.id.adddetails);
			noOfferDetailsTextView.setText("Area not found around "+cityText.getText().toString() +". Please, Select other City!");
			areaText.setText("");
			dialog.show();
		
	}

	/**
	 * Posts master=Area and City=<city> to advSearchMasterUrl and parses the first line of the
	 * reply.
	 */
	private class AreaLookupTask extends
			CustomTask<String, Void, String> {

		@Override
		public void onPreExecute() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.show();
			} else {
				progressDialog.show();
			}
		}

		@Override
		public void onPostExecute(String rsltObject) {
			String result = null;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A reply holding "output" is taken as a server message and shows the no-area dialog;
			// if it is not valid JSON, the normal parsing path runs instead.
			if(rsltObject != null && rsltObject.contains("output")){
				try {
					result = new JSONObject(rsltObject).getString("output");
					showNoAreaDialog();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			// Null or fewer than 2 characters counts as no network; "{}" passes this check.
			if(rsltObject == null || rsltObject.length() < 2){
				Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
				return;
			}
				
			// Clearing first makes sure areas from a previously chosen city do not survive a new
			// result.
			if (areaList != null) {
				areaList.clear();
			}			
			
			try {
				JSONObject rootJObj = new JSONObject(rsltObject);
				JSONArray areaJArr = rootJObj.getJSONArray("dropdown");
				System.out.println("areaJArr Length:"+areaJArr.length());
				// An empty array, or one whose first entry is "-", leaves the list empty and
				// returns without a dialog.
				if(areaJArr.length() == 0 || areaJArr.getString(0).equalsIgnoreCase("-")){
					areaAdapter.notifyDataSetChanged();
					return;
				}
				System.out.println("areaJArr LengthIN:"+areaJArr.length());
				for (int iCount = 0; iCount < areaJArr.length(); iCount++) {
					// Drops "-", "" and " " entries: ["Andheri","-"," ","Bandra"] keeps Andheri
					// and Bandra.
					if (!areaJArr.getString(iCount).equalsIgnoreCase("-") && !areaJArr.getString(iCount).equalsIgnoreCase("") && !areaJArr.getString(iCount).equalsIgnoreCase(" ")) {
						areaList.add(areaJArr.getString(iCount));
					}
				}
				// The placeholder goes in only when at least one real area exists, giving for
				// example ["Select Area","Andheri","Bandra"].
				if(areaList.size() != 0){
					areaList.add(0, "Select Area");
				}else{
					showNoAreaDialog();
				}
				areaAdapter.notifyDataSetChanged();
				
			} catch (Exception e) {
				e.printStackTrace();
				
			}finally {
				// Runs after both the normal path and a caught exception, and opens the dropdown
				// whenever the list holds entries.
				if(areaList.size() != 0){
					areaSpinner.performClick();
				}
			}
		}

		@Override
		public String doInBackground(String... params) {
			// IO errors are logged and null is returned, which onPostExecute reports as no
			// network.
			String selectedCity = params[0];
			String result = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs.add(new BasicNameValuePair("master",
						"Area"));
				nameValuePairs.add(new BasicNameValuePair("City",
						selectedCity));

				new HttpUtil();
				result = HttpUtil.postFirstLine(advSearchMasterUrl,
						nameValuePairs);

			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Caches the row TextView in the view tag, so a recycled convertView skips findViewById.
	 */
	static class ViewHolder {
		TextView textView;
	}

	/**
	 * Keeps the same list it passes to ArrayAdapter, so getView always reads the current contents;
	 * dropdown rows still come from ArrayAdapter's own getDropDownView.
	 */
	public class ItemSpinnerAdapter extends ArrayAdapter<String> {

		private List<String> items;

		public ItemSpinnerAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			this.items = objects;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.my_spinner_text, parent, false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.spinnerText);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Binds by position into the shared list; the caller must notify the adapter after
			// changing the list so that positions stay in range.
			holder.textView.setText(items.get(position));


			return convertView;
		}

	}

	/**
	 * Posts master=City to advSearchMasterUrl and loads the reply into the shared cityList.
	 */
	class CityLookupTask extends CustomTask<String, Void, String> {

		private CityLookupTask() {
		}

		@Override
		public void onPreExecute() {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog.show();
			} else {
				progressDialog.show();
			}
		}

		@Override
		public void onPostExecute(String rsltObject) {
			String result = null;
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A server "output" message is shown in a "No Data!" dialog; unlike the area and
			// offers dialogs it stays cancelable, and its exit image uses
			// CityDialogCancelListener.
			if(rsltObject != null && rsltObject.contains("output")){
				try {
					result = new JSONObject(rsltObject).getString("output");
					final View addDialogView = LayoutInflater.from(AdvancSearchActivity.this).inflate(R.layout.addressdialog, null);
					AddressDialog dialog = new AddressDialog(AdvancSearchActivity.this);
					dialog.setInverseBackgroundForced(true);
					dialog.setView(addDialogView, 0, 0, 0, 0);
					dialog.setIcon(android.R.drawable.btn_default);
					dialog.show();
					ImageView exitButton = (ImageView)addDialogView.findViewById(R.id.exit);
					exitButton.setOnClickListener(new CityDialogCancelListener(this, dialog));
					TextView noOfferTitleTextView = (TextView)addDialogView.findViewById(R.id.addtitle);
					noOfferTitleTextView.setText("No Data!");
					TextView noOfferDetailsTextView = (TextView)addDialogView.findViewById(R.id.adddetails);
					noOfferDetailsTextView.setText(result);
					dialog.show();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Replies under 20 characters are treated as no network, a stricter limit than the 2
			// used for areas.
			if(rsltObject == null || rsltObject.length() < 20){
				Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
				return;
			}
				
			if (cityList != null) {
				cityList.clear();
			}

			try {
				JSONObject rootJObj = new JSONObject(rsltObject);
				JSONArray cityJArr = rootJObj.getJSONArray("dropdown");
				System.out.println("cityJArr Length:"+cityJArr.length());
				// A return inside try still runs the finally block, so the autocomplete and list
				// adapters are notified even for an empty array.
				if(cityJArr.length() == 0){
					return;
				}
				System.out.println("cityJArr LengthIN:"+cityJArr.length());
				for (int iCount = 0; iCount < cityJArr.length(); iCount++) {
					// Only "-" and "" are filtered here; unlike the area list, " " entries are
					// kept.
					if (!cityJArr.getString(iCount).equalsIgnoreCase("-") && !cityJArr.getString(iCount).equalsIgnoreCase("")) {
						cityList.add(cityJArr.getString(iCount));
					}
				}
				
				cityAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				((ArrayAdapter<?>) cityText.getAdapter()).notifyDataSetChanged();
				((ArrayAdapter<?>) ((ListView) findViewById(R.id.city_list)).getAdapter()).notifyDataSetChanged();
				if(cityList.size() != 0){
					// do nothing
				}
			}
		}

		@Override
		public String doInBackground(String... params) {
			String result = null;

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
				nameValuePairs
				.add(new BasicNameValuePair("master", "City"));

				new HttpUtil();
				result = HttpUtil.postFirstLine(advSearchMasterUrl, nameValuePairs);


			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return result;
		}
	}

	/**
	 * Posts addr=<city> to a geocoding endpoint and expects JSON with an "alternates" array and a
	 * "result" object holding type and pos.
	 */
	private class GeocodeTask extends CustomTask<String, Void, String> {

		String type;

		@Override
		public void onPreExecute() {
			// Creates a new dialog if onDestroy has already cleared the static one.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(AdvancSearchActivity.this);
				}
			progressDialog.setMessage("Please wait....");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public void onPostExecute(String response) {

			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			
			// A reply under 20 characters ends the search silently, with no toast.
			if(response == null || response.length() < 20){
				return;
			}
			
			try {
				// All of these keys must be present; a missing one throws before latitude and
				// longitude are set.
				JSONObject jObject = new JSONObject(response);
				JSONArray alternates = jObject.getJSONArray("alternates");
				JSONObject resultjObject = jObject.getJSONObject("result");
				
				type = resultjObject.getString("type");
				String address = resultjObject.getString("address");
				String lev = resultjObject.getString("lev");
				JSONObject point = resultjObject.getJSONObject("pos");
				// Parsing done!

				latitude = point.getString("lat");
				longitude = point.getString("lon");
			} catch (JSONException e) {
				Log.e("JSON Parser", "Error parsing data " + e.toString());
			}
			try {
				// type starts as null in each task; if parsing failed, the exception here is
				// caught and no offers search starts.
				if (type.equalsIgnoreCase("exact") || type.equalsIgnoreCase("best")) {
					// The third argument fills OffersTask's optional parameter slot with "".
					new OffersTask().execute(latitude, longitude,"");
				} else {
					Toast.makeText(AdvancSearchActivity.this, "Please, Try again later!",
							Toast.LENGTH_LONG).show();
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public String doInBackground(String... arg0) {
			String response = null;
			// This local cityText shadows the activity's AutoCompleteTextView field.
			String cityText = arg0[0];
			try {
				URL url = new URL(AppConstants.url("jalvovik.places.url",
						"http://apis.mapmyindia.com/v2.0/geocode/key=YOUR_MAPMYINDIA_API_KEY&rtype=json"));
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(
						1);


				nameValuePairs.add(new BasicNameValuePair("addr", cityText));

				HttpUtil httpUtil = new HttpUtil();
				response = httpUtil.httpPostUrl(url, AdvancSearchActivity.this, nameValuePairs);

			} catch (MalformedURLException e) {
				e.printStackTrace();
				Log.d("doInBackground=>",
						"GetCityOffersData catch Exception");
			} catch (IOException e) {
				e.printStackTrace();
			}
			return response;
		}

	}
	
	class OffersTask extends CustomTask<String, Void, String> {
		/**
		 * This field shadows the static dialog, so onPause and onDestroy never dismiss this one.
		 */
		ProgressDialog progressDialog;

		private OffersTask() {
		}

		@Override
		public void onPreExecute() {

			try {
				if(progressDialog == null){
					progressDialog = new ProgressDialog(AdvancSearchActivity.this);
				}
				progressDialog.setMessage("Getting Offers...");
			    progressDialog.setIndeterminate(false);
			    progressDialog.setCancelable(false);
			    progressDialog.show();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPostExecute(String rsltObject) {
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String result = null;
			// An "output" reply shows a fixed "No Offers!" message and ignores the server text;
			// the non-cancelable dialog closes through AreaDialogCancelListener.
			if(rsltObject != null && rsltObject.contains("output")){
				try {
					result = new JSONObject(rsltObject).getString("output");
					final View addDialogView = LayoutInflater.from(AdvancSearchActivity.this).inflate(R.layout.addressdialog, null);
					AddressDialog dialog = new AddressDialog(AdvancSearchActivity.this);
					dialog.setInverseBackgroundForced(true);
					dialog.setCancelable(false);
					dialog.setView(addDialogView, 0, 0, 0, 0);
					dialog.setIcon(android.R.drawable.btn_default);
					ImageView exitButton = (ImageView)addDialogView.findViewById(R.id.exit);
					exitButton.setOnClickListener(new AreaDialogCancelListener(this, dialog));
					TextView noOfferTitleTextView = (TextView)addDialogView.findViewById(R.id.addtitle);
					noOfferTitleTextView.setText("No Offers!");
					TextView noOfferDetailsTextView = (TextView)addDialogView.findViewById(R.id.adddetails);
					noOfferDetailsTextView.setText("No offers available for the current selection");
					dialog.show();
					return;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			else if(rsltObject != null){
				// "timeout" and "nonetwork" are the values doInBackground returns when the request
				// fails.
				if(rsltObject.equalsIgnoreCase("timeout")){
					Toast.makeText(AdvancSearchActivity.this, unableToConnectMessage, Toast.LENGTH_LONG).show();
					return;
				}else if(rsltObject.equalsIgnoreCase("nonetwork")){
					Toast.makeText(AdvancSearchActivity.this, noNetworkMessage, Toast.LENGTH_LONG).show();
					return;
				}
			}
			// Any other reply, null included, opens ShowOffersActivity; CLEAR_TOP with SINGLE_TOP
			// reuses an instance already on top of the back stack.
			Intent intent = new Intent(AdvancSearchActivity.this, ShowOffersActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			searchParams.putString("latEnterCity", latitude);
			searchParams.putString("lonEnterCity", longitude);
			searchParams.putString("nameParam", ShowOffersActivity.userType);
			searchParams.putString("response", rsltObject);
			intent.putExtras(searchParams);
			// finish runs before startActivity, so this search screen is removed from the back
			// stack.
			finish();
			startActivity(intent);
			
		}

		@Override
		public String doInBackground(String... params) {		
			String latitudeText = params[0];
			String longitudeText = params[1];
			String optionalParam = params[2];
			String response = null;
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// Latitude is sent as x and longitude as y.
				nameValuePairs.add(new BasicNameValuePair("x",latitudeText));
				nameValuePairs.add(new BasicNameValuePair("y",longitudeText));
				nameValuePairs.add(new BasicNameValuePair("rtype","json/xml"));
				nameValuePairs.add(new BasicNameValuePair("type","offers"));
				
				// Whole kilometres by integer division: 10000 m sends "10", 1500 m sends "1".
				nameValuePairs.add(new BasicNameValuePair("radius",""+radiusMeters/1000));
				nameValuePairs.add(new BasicNameValuePair("City", searchParams.getString("city")));
				nameValuePairs.add(new BasicNameValuePair("Area", searchParams.getString("area")));
				nameValuePairs.add(new BasicNameValuePair("EMI", searchParams.getString("emi")));

				System.out.println("GetOffersData.doInBackground() URL:"+offersUrl+", Lat:"+latitudeText+", Long:"+longitudeText);
				response = HttpUtil.postForm(offersUrl, nameValuePairs);

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure becomes a sentinel chosen by connectivity at that moment: "timeout"
				// when still online, "nonetwork" otherwise.
				if(HttpUtil.isConnected(AdvancSearchActivity.this)){
					response="timeout";
				}else{
					response="nonetwork";
				}
			}
			return response;
		}

	}

}
