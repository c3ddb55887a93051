package com.jalvovik.hdfc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalvovik.config.AppConstants;
import com.jalvovik.net.HttpUtil;
import com.jalvovik.task.CustomTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Offers found by AdvancSearchActivity (extra "response": a JSON array of offers, each with name,
 * address, otype, offers, category, subcategory, validity, latitude, longitude, area and cuisine).
 * The filter dialog picks a category, which is fetched again from R.string.OFFERS_LIVE_URL, and
 * optionally one area and some cuisines, which narrow the offers shown.
 */
public class ShowOffersActivity extends Activity {

	/** Segment of the user (R.string.normal_user, classic_user, …), which picks the layouts. */
	public static String userType = "default";

	final String NO_FILTER_SELECTED = "Please select a filter";
	String noNetwork;
	private String offersUrl;
	private Bundle searchParams;

	String CurrentLat, CurrentLon, Locality;
	String latEnterCity, lonEnterCity;

	/** All offers of the last response, and those that pass the area and cuisine filters. */
	private final List<HashMap<String, String>> allOffers = new ArrayList<HashMap<String, String>>();
	private final List<HashMap<String, String>> shownOffers = new ArrayList<HashMap<String, String>>();
	OffersAdapter oDataAdapter;
	private ListView offersListView;
	TextView textCategorySelected;
	TextView filterCategoryText;

	final ArrayList<String> categoryArrayList = new ArrayList<String>();
	final ArrayList<String> areaArrayList = new ArrayList<String>();
	final ArrayList<String> cuisineArrayList = new ArrayList<String>();
	ListView areaListView;
	ListView cuisineListView;

	String clickedCategory;
	String currentCategory;
	boolean fromFilterGoFlag;
	GetOffersTask getOffersData;

	/** Area and cuisines ticked in the dialog, and the ones applied by the last "Go". */
	String filterOffersByThisArea = "";
	int selectedAreaRadioPosition = -1;
	final ArrayList<String> filterOffersByThisAreaList = new ArrayList<String>();
	final ArrayList<String> filterOffersByThisCuisineList = new ArrayList<String>();
	final ArrayList<Boolean> positionArray_c = new ArrayList<Boolean>();
	String areaStringTOFilterOffer = "";
	String cuisineStringTOFilterOffer = "";
	int last_selectedAreaRadioPosition = -1;
	final ArrayList<String> last_filterOffersByThisCuisineList = new ArrayList<String>();
	final ArrayList<Boolean> last_positionArray_c = new ArrayList<Boolean>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		searchParams = getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle();
		if (searchParams.getString("nameParam") != null) {
			userType = searchParams.getString("nameParam");
		}
		noNetwork = getResources().getString(R.string.no_network);
		offersUrl = AppConstants.url("jalvovik.offers.url", getResources().getString(R.string.OFFERS_LIVE_URL));
		latEnterCity = searchParams.getString("latEnterCity");
		lonEnterCity = searchParams.getString("lonEnterCity");
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				CurrentLat = String.valueOf(location.getLatitude());
				CurrentLon = String.valueOf(location.getLongitude());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		LinearLayout bar = new LinearLayout(this);
		ImageView backButton = new ImageView(this);
		backButton.setId(R.id.backbutton);
		backButton.setImageResource(android.R.drawable.ic_menu_revert);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bar.addView(backButton);
		textCategorySelected = new TextView(this);
		bar.addView(textCategorySelected, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button filterButton = new Button(this);
		filterButton.setText("Filter");
		filterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFilterDialog();
			}
		});
		bar.addView(filterButton);
		root.addView(bar);
		offersListView = new ListView(this);
		oDataAdapter = new OffersAdapter(this, shownOffers);
		offersListView.setAdapter(oDataAdapter);
		offersListView.setOnItemClickListener(new OfferItemClickListener(this));
		root.addView(offersListView);
		setContentView(root);

		getOffersData = new GetOffersTask();
		getOffersData.onPostExecute(searchParams.getString("response"));
	}

	/** Empties the offers list while the offers of currentCategory are fetched. */
	void changeOffersListBachground() {
		textCategorySelected.setText(currentCategory);
		shownOffers.clear();
		oDataAdapter.notifyDataSetChanged();
	}

	/** Dialog of categories; after a pick, the areas (and for Dining the cuisines) to narrow by. */
	private void showFilterDialog() {
		Dialog dialog = new Dialog(this);
		dialog.setTitle("Filter offers");
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);

		LinearLayout filterLayout = new LinearLayout(this);
		filterCategoryText = new TextView(this);
		filterLayout.addView(filterCategoryText);
		ImageView filterIcon = new ImageView(this);
		filterIcon.setImageResource(android.R.drawable.arrow_down_float);
		filterLayout.addView(filterIcon);
		content.addView(filterLayout);

		LinearLayout categoryLayout = new LinearLayout(this);
		ListView categoryListView = new ListView(this);
		categoryListView.setAdapter(new ArrayAdapter<String>(this, R.layout.filterlist_row, categoryArrayList));
		categoryLayout.addView(categoryListView);
		content.addView(categoryLayout);

		LinearLayout cuisineLayout = new LinearLayout(this);
		cuisineListView = new ListView(this);
		cuisineLayout.addView(cuisineListView);
		content.addView(cuisineLayout);
		LinearLayout areaLayout = new LinearLayout(this);
		areaListView = new ListView(this);
		areaLayout.addView(areaListView);
		content.addView(areaLayout);

		LinearLayout buttons = new LinearLayout(this);
		Button go = new Button(this);
		go.setText("Go");
		go.setOnClickListener(new FilterGoClickListener(this, dialog));
		buttons.addView(go);
		Button reset = new Button(this);
		reset.setText("Cancel");
		reset.setOnClickListener(new FilterResetClickListener(this, dialog));
		buttons.addView(reset);
		content.addView(buttons);

		filterLayout.setVisibility(View.GONE);
		filterIcon.setVisibility(View.GONE);
		cuisineLayout.setVisibility(View.GONE);
		areaLayout.setVisibility(View.GONE);
		categoryListView.setOnItemClickListener(new FilterCategoryItemClickListener(this, categoryLayout,
				cuisineLayout, areaLayout, dialog, filterLayout, filterIcon));
		filterCategoryText.setOnClickListener(new FilterSectionClickListener(this, categoryLayout,
				filterLayout, cuisineLayout, areaLayout, filterIcon));
		filterIcon.setOnClickListener(new FilterSectionToggleClickListener(this, categoryLayout,
				filterLayout, cuisineLayout, areaLayout, filterIcon));
		dialog.setContentView(content);
		dialog.show();
	}

	/** Shows a message in the offers dialog, closed by its exit button. */
	private void showMessage(String title, String message, View.OnClickListener exitListener, OffersDialog dialog) {
		View view = LayoutInflater.from(this).inflate(R.layout.addressdialog, null);
		dialog.setView(view, 0, 0, 0, 0);
		view.findViewById(R.id.exit).setOnClickListener(exitListener);
		((TextView) view.findViewById(R.id.addtitle)).setText(title);
		((TextView) view.findViewById(R.id.adddetails)).setText(message);
		dialog.show();
	}

	/** Keeps the offers of allOffers that lie in the chosen area and have one of the chosen cuisines. */
	void applyFilters() {
		shownOffers.clear();
		List<String> cuisines = new ArrayList<String>();
		for (String cuisine : cuisineStringTOFilterOffer.split(",")) {
			if (cuisine.length() != 0) {
				cuisines.add(cuisine);
			}
		}
		for (HashMap<String, String> offer : allOffers) {
			if (areaStringTOFilterOffer.length() != 0 && !areaStringTOFilterOffer.equalsIgnoreCase(offer.get("area"))) {
				continue;
			}
			if (!cuisines.isEmpty() && !cuisines.contains(offer.get("cuisine"))) {
				continue;
			}
			shownOffers.add(offer);
		}
		oDataAdapter.notifyDataSetChanged();
	}

	/**
	 * Fetches the offers of a category around a point (latitude, longitude, category), then fills
	 * the category, area and cuisine lists and shows the offers that pass the filters.
	 */
	class GetOffersTask extends CustomTask<String, Void, String> {
		private ProgressDialog progressDialog;

		@Override
		public void onPreExecute() {
			progressDialog = new ProgressDialog(ShowOffersActivity.this);
			progressDialog.setMessage("Getting Offers...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		@Override
		public String doInBackground(String... params) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("x", params[0]));
			nameValuePairs.add(new BasicNameValuePair("y", params[1]));
			nameValuePairs.add(new BasicNameValuePair("rtype", "json/xml"));
			nameValuePairs.add(new BasicNameValuePair("type", "offers"));
			nameValuePairs.add(new BasicNameValuePair("radius", "" + searchParams.getString("radius", "10")));
			nameValuePairs.add(new BasicNameValuePair("City", searchParams.getString("city", "")));
			nameValuePairs.add(new BasicNameValuePair("Area", searchParams.getString("area", "")));
			nameValuePairs.add(new BasicNameValuePair("EMI", searchParams.getString("emi", "")));
			nameValuePairs.add(new BasicNameValuePair("Category", params[2]));
			try {
				return HttpUtil.postForm(offersUrl, nameValuePairs);
			} catch (Exception e) {
				e.printStackTrace();
				return HttpUtil.isConnected(ShowOffersActivity.this) ? "timeout" : "nonetwork";
			}
		}

		@Override
		public void onPostExecute(String response) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if ("timeout".equalsIgnoreCase(response)) {
				Toast.makeText(ShowOffersActivity.this, getResources().getString(R.string.unable_to_connect), Toast.LENGTH_LONG).show();
				return;
			} else if ("nonetwork".equalsIgnoreCase(response)) {
				Toast.makeText(ShowOffersActivity.this, noNetwork, Toast.LENGTH_LONG).show();
				return;
			}
			allOffers.clear();
			try {
				JSONArray offers = new JSONArray(response);
				for (int i = 0; i < offers.length(); i++) {
					JSONObject offer = offers.getJSONObject(i);
					HashMap<String, String> map = new HashMap<String, String>();
					Iterator<String> keys = offer.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						map.put(key, offer.optString(key));
					}
					allOffers.add(map);
				}
			} catch (Exception e) {
				OffersDialog dialog = new OffersDialog(ShowOffersActivity.this);
				showMessage("No Offers!", "No offers available for the current selection",
						new OffersDialogCancelListener(this, dialog), dialog);
			}
			if (!fromFilterGoFlag) {
				categoryArrayList.clear();
				addValues(categoryArrayList, "category");
				Collections.sort(categoryArrayList, new OfferNameComparator(this));
			}
			areaArrayList.clear();
			addValues(areaArrayList, "area");
			Collections.sort(areaArrayList, new AreaNameComparator(this));
			cuisineArrayList.clear();
			addValues(cuisineArrayList, "cuisine");
			Collections.sort(cuisineArrayList, new CuisineNameComparator(this));
			positionArray_c.clear();
			for (String cuisine : cuisineArrayList) {
				positionArray_c.add(filterOffersByThisCuisineList.contains(cuisine));
			}
			applyFilters();
			if (fromFilterGoFlag && !allOffers.isEmpty() && shownOffers.isEmpty()) {
				OffersDialog dialog = new OffersDialog(ShowOffersActivity.this);
				showMessage("No Offers!", "No offers match the selected filters",
						new OffersCancelClickListener(ShowOffersActivity.this, dialog), dialog);
			}
		}

		/** Adds each distinct non-empty value of key among all offers. */
		private void addValues(List<String> values, String key) {
			for (HashMap<String, String> offer : allOffers) {
				String value = offer.get(key);
				if (value != null && value.length() != 0 && !values.contains(value)) {
					values.add(value);
				}
			}
		}
	}

	/** The list of offers: name and offer text. */
	class OffersAdapter extends ArrayAdapter<HashMap<String, String>> {

		OffersAdapter(Context context, List<HashMap<String, String>> offers) {
			super(context, android.R.layout.simple_list_item_2, android.R.id.text1, offers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = super.getView(position, convertView, parent);
			((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).get("name"));
			((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).get("offers"));
			return row;
		}
	}

	/** Areas of the offers, one radio button each; one may be chosen. */
	class AreaFilterAdapter extends ArrayAdapter<String> {
		final ShowOffersActivity activity;
		final List<Boolean> checkedStates = new ArrayList<Boolean>();
		boolean selectionMade;

		AreaFilterAdapter(ShowOffersActivity activity, int resource, List<String> areas) {
			super(activity, resource, areas);
			this.activity = activity;
			for (int i = 0; i < areas.size(); i++) {
				checkedStates.add(i == activity.selectedAreaRadioPosition);
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RadioButton radio = new RadioButton(getContext());
			radio.setText(getItem(position));
			radio.setChecked(position == activity.selectedAreaRadioPosition);
			radio.setOnCheckedChangeListener(new AreaRadioCheckListener(this, position));
			return radio;
		}
	}

	class AreaListAdapter extends AreaFilterAdapter {
		AreaListAdapter(ShowOffersActivity activity, int resource, List<String> areas) {
			super(activity, resource, areas);
		}
	}

	/** Cuisines of the offers, one check box each. */
	class CuisineAdapter extends ArrayAdapter<String> {
		final ShowOffersActivity activity;
		final List<String> cuisines;

		CuisineAdapter(ShowOffersActivity activity, int resource, List<String> cuisines) {
			super(activity, resource, cuisines);
			this.activity = activity;
			this.cuisines = cuisines;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CheckBox box = new CheckBox(getContext());
			box.setText(cuisines.get(position));
			box.setChecked(activity.positionArray_c.get(position));
			box.setOnCheckedChangeListener(new CuisineCheckListener(this, position));
			return box;
		}
	}

	class CuisineListAdapter extends CuisineAdapter {
		CuisineListAdapter(ShowOffersActivity activity, int resource, List<String> cuisines) {
			super(activity, resource, cuisines);
		}
	}

	/** Dialog telling that no offers were found. */
	class OffersDialog extends AlertDialog {
		OffersDialog(Context context) {
			super(context);
		}
	}
}
