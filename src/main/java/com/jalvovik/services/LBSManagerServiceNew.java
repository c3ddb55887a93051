package com.jalvovik.services;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.jalvovik.config.AppConstants;
import com.jalvovik.db.OfferDatabaseHelper;
import com.jalvovik.hdfc.HDFCBank;
import com.jalvovik.hdfc.R;
import com.jalvovik.net.HttpUtil;
import com.ralsalor.a.a.a.h;
import com.ralsalor.a.a.b_2;
import com.ralsalor.a.a.g;
import com.ralsalor.a.a.i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

/**
 * Service running in background checking for location changes. It downloads offers data from the server
 * to a local database when needed, uses {@link LocationManager} to request location updates and registers
 * geo fences around the nearby offers.
 */
public class LBSManagerServiceNew extends Service implements LocationListener {
	
	/**
	 * Local database helper for reading the nearby offers
	 */
	OfferDatabaseHelper dbHelper;
	
	/**
	 * Last polled location.
	 */
	Location lastLocation;
	
	
	public final String logTag = "LBSManagerServiceNew";
	
	/**
	 * List containing offer IDs for which notifications were shown in this session.
	 */
	ArrayList<String> sentOfferIds = new ArrayList<String>();
	
	/**
	 * true to fetch the offers from the server, false to read them from the local database.
	 */
	boolean useCache = true;
	
	/**
	 * Ralsalor configuration passed with the fence request
	 */
	final com.ralsalor.a.a.a.d configProvider = com.ralsalor.a.a.a.d.a();
	
	/**
	 * Ralsalor client object that receives the fence requests
	 */
	com.ralsalor.a.a.d dataClient;
	
	/**
	 * Location manager
	 */
	private LocationManager locationManager;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		com.ralsalor.wlclient.a.a_2.a(this); 
		com.ralsalor.wlclient.a.a_2 ralsalorClient = com.ralsalor.wlclient.a.a_2.d();	
		dataClient = ralsalorClient.f();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startLocationCheck();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(locationManager!=null){
			locationManager.removeUpdates(this);
		}
	}

	/**
	 * Requests location check.
	 */
	private void startLocationCheck() {
		try{
			com.ralsalor.wlclient.a.a_2.a(this); 
			com.ralsalor.wlclient.a.a_2 ralsalorClient = com.ralsalor.wlclient.a.a_2.d();			
			dataClient = ralsalorClient.f();
			OfferDatabaseHelper.databaseExists();
			dbHelper = new OfferDatabaseHelper(this);
			dbHelper.setDatabase(this.dbHelper.getWritableDatabase());		//open db
			 
			float hours = (float) this.getHoursSinceLastFetch();
			// fetch from server when never fetched or the data is too old
			if(hours == -1 || hours > AppConstants.textSizeSp|| hours ==0){
				useCache = true;
				requestLocation();
			}else{
				useCache = false;
				requestLocation();
			}
		}catch (Exception e){
		}
	}
	
	/**
	 * Requests location from Platform or Network management.
	 */
	void requestLocation(){
		 try {
			 //get the location manager
			if(locationManager == null)locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

			//Creating a criteria object to retrieve provider
			Criteria criteria = new Criteria();
			criteria.setAccuracy(Criteria.ACCURACY_FINE);
			criteria.setAltitudeRequired(false);
			criteria.setBearingRequired(false);
			criteria.setCostAllowed(true);
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			
			//get the best provider for the criteria
			locationManager.getBestProvider(criteria, false);

			//check which providers are enabled
			boolean GpsStatus = false;
			boolean netStatus = false;
			try{
				GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				netStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}catch(Exception e){
			}

			if (!GpsStatus&&!netStatus ) {
			}else{
				// Use Cellid/Wifi location if Network enabled
				if (netStatus) {
					lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
					//if last known location not found
					if(lastLocation == null) {
						//request updates until the first fix
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000*60*2, 0, this);					
						return;
					}
					//Get Location using Gps if Enabled
				}else if (GpsStatus) {
					lastLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					//if last known location not found
					if(lastLocation == null) {
						//request updates until the first fix
						locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000*60*15, 0, this);					
						return;
					}
				}
				//done with request... start getting offers and populate details
				if(lastLocation != null) { processLocation(lastLocation, useCache);}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Processes location information and downloads information.
	 * @param l
	 * @param useCacheOnly true to fetch offers from the server, false to use the local database
	 */
	private void processLocation(Location l, boolean useCacheOnly){
		if(l != null) {
			try{
				//get the location
				h area = new h(new com.ralsalor.a.a.a.c(l.getLatitude(), l.getLongitude()), 500L);

				//refresh offers list
				if(useCacheOnly){
					//post a request to fetch offers
					new OffersFetchTask(this, area, new ArrayList<NameValuePair>(), false).execute(new String[0]);
				}else{
					// use the offer details from local database
					List<HashMap<String, String>> nearbyOffers = dbHelper.getNearbyOffers(area, AppConstants.upperLimit);
					sentOfferIds.clear();
					registerGeoFences(area, nearbyOffers);
				}
			}catch(Exception e){
			}
		}
	}
	
	/**
	 * Requests location refresh.
	 */
	final void refreshLocation(){
		try{
			useCache = false;
			requestLocation();
		}catch(Exception e){
		}
	}
	
	/**
	 * Register Geo fences around coordinates in the nearbyOffers list.
	 * @param area
	 * @param nearbyOffers
	 */
	private void registerGeoFences(h area, List<HashMap<String, String>> nearbyOffers){
		try {
			i fences = new i();
			int size = nearbyOffers.size();
			Double lat, lon;
			String offerText, id,offerId,campaginId;
			double dist;
			Date time;
			int hour;
			String allOffers = "";
			
			for(int i = 0; i < size; i++){
				//get attributes
				HashMap<String, String> nearbyOffer = nearbyOffers.get(i);
				lat = Double.parseDouble(nearbyOffer.get("LAT"));
				lon = Double.parseDouble(nearbyOffer.get("LON"));
				offerText = nearbyOffer.get("offers");
				id = nearbyOffer.get("ID");
				
				dist = Double.valueOf(nearbyOffer.get("DISTANCE_NEARBY"));
				
				campaginId = nearbyOffer.get("CAMPAIN_ID");
				offerId = nearbyOffer.get("OFFER_ID");
				
				allOffers = allOffers.concat(offerText);
				//if user inside radius, show notification right-away and mark offer visited in DB
				if (dist <= AppConstants.lowerLimit) {
					time = new Date();
					hour = time.getHours();
					if(hour > AppConstants.pinLength && hour < AppConstants.sessionTimeout ){
						showOfferNotification(this, offerText,offerId,campaginId);
						dbHelper.markOfferVisited(id);
					}
				} else {
					com.ralsalor.a.a.a.a.c builder = new com.ralsalor.a.a.a.a.c();
					builder.a(com.ralsalor.a.a.c.LOW);
					builder.a(new com.ralsalor.a.a.a.b(new com.ralsalor.a.a.a.c(lat,lon), AppConstants.lowerLimit));
					builder.a(new GeoFenceOfferCallback(this, id, offerText,offerId,campaginId));
					fences.a().put(id, builder);
				}
			}
			
			//fence around the whole area, to refresh fences location
			com.ralsalor.a.a.a.a.d builder2 = new com.ralsalor.a.a.a.a.d();
			builder2.a(com.ralsalor.a.a.c.LOW);
			builder2.a(new com.ralsalor.a.a.a.b(area.a(), AppConstants.upperLimit));
			builder2.a(new LocationRefreshCallback(this));
			fences.a().put("leftAreaB", builder2);
			
			
			//listener with a no-op callback
			com.ralsalor.a.a.a_2 listener = new com.ralsalor.a.a.a_2();
			listener.a(new NoOpCallback(this));
			
			//define a geo fence request
			g request = new g();
			request.a(new b_2().a(configProvider));
			request.a(fences);
			request.a(Arrays.asList(listener));
			
			//send request to ralsalor
			dataClient.a(request);
			
		} catch (Exception e) {
		}
	}
	/**
	* Returns the hours since the last offers fetch, or -1 if there was none.
	*/
	private double getHoursSinceLastFetch() {
		double difference = 0;
		try {
			if (getLastSyncTime().length() > 0) {
				double thenTime = Double.parseDouble(getLastSyncTime());
				double nowTime = System.currentTimeMillis();
				difference = (nowTime - thenTime) / 1000 / 3600;
			} else {
				difference = -1;
			}
		} catch (Exception e) {
		}
		return difference;
	}
	
	/** Returns the time at which db was updated last time * @return */
	private String getLastSyncTime() {
		String timeString = null;
		try {
			timeString = "";
			if (dbHelper != null) {
				timeString = dbHelper.getDbUpdateTime();
			}
		} catch (Exception e) {
		}
		return timeString;
	}
	
	/**
	 * Schedule alarm to fetch and update the DB with GeoFence data
	 * @param context Application Context
	 */
	public void scheduleAlarm(Context context) {
		try {
			Intent i = new Intent(context, GeoFenceDBAlarmReceiver.class);

			i.setAction(AppConstants.dbUpdateAction);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					123456789, i, 0);
			AlarmManager alarmManager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			// interval in hours converted to millis
			long firstMillis = (long) (AppConstants.textSizeSp * 60 * 60 * 1000);
			alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					SystemClock.elapsedRealtime() + firstMillis, firstMillis,
					pendingIntent);

		} catch (Exception e) {
		}
	}
	
	@SuppressWarnings("deprecation")
	public void showOfferNotification(Context context, String notificationTxt,String offerId,String campaginId){
		try{
			long when = System.currentTimeMillis();
			NotificationManager notificationManager = 
					(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification(R.drawable.logo, notificationTxt, when);

			String title = context.getString(com.pritafen.hdfc.R.string.app_name);

			Intent notifyIntent = new Intent(context, HDFCBank.class);
			notifyIntent.putExtra("NOTIFICATION_TYPE", "GEO_FENCE");
			notifyIntent.putExtra("OFFERID",offerId);
			notifyIntent.putExtra("ID",campaginId);
			notifyIntent.putExtra("MESSAGE",notificationTxt);

			notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent intent = PendingIntent.getActivity(context, NotificationIdGenerator.nextNotificationId(context), 
					notifyIntent, 2);
			notification.setLatestEventInfo(context, title, notificationTxt, intent);
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
			notification.defaults |= Notification.DEFAULT_SOUND ;
			notification.defaults |= Notification.DEFAULT_VIBRATE ;
			notificationManager.notify((int) System.currentTimeMillis(), notification);
			
			if(offerId!=null && offerId.trim().length()>0 && campaginId!=null && campaginId.trim().length()>0 ){
				String trackUrl=AppConstants.url("jalvovik.offers.url", "http://analytics.example/geofenceClick.html?deviceToken="+GCMRegistrar.d(this)+"&OFFERID="+offerId+"&ID="+campaginId);
				
				trackUrl(trackUrl);				
			}

		}catch(Exception e){
		}
	}
	
	public void trackUrl(final String szURL){
		// sent from its own thread: callers run on the main thread, which may not use the network
		new Thread() {
			public void run() {
		try {
			 HttpUtil.getText(szURL);
		} catch (Exception e) {
		}
			}
		}.start();
	}
	
	//#################################### Start Listener ##############################//
	
	@Override
	public void onLocationChanged(Location location) {
		try{
			lastLocation = location;
			processLocation(location, useCache);
			if(locationManager != null){
				locationManager.removeUpdates(this);
				locationManager = null;
			}
		}catch(Exception e){
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	
	//#################################### Start - Inner Classes ##############################//
	
	/**
	 * Task that posts a request to server, receives a JSON of offers nearby,
	 * stores them and registers fences for them.
	 *
	 */
	public class OffersFetchTask extends AsyncTask<String, String, String>{
		List<NameValuePair> params;
		Context context;
		h geoArea;
		String latitude, longitude;
		
		public OffersFetchTask(Context context, h area, List<NameValuePair> params, boolean flag){
			this.params = params;
			this.context = context;
			geoArea = area;
			latitude = String.valueOf(geoArea.a().a());
			longitude = String.valueOf(geoArea.a().b());
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if(!HttpUtil.isConnected(context)){
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				//setup post parameters
				List<NameValuePair> postParams = new ArrayList<NameValuePair>();
				postParams.add(new BasicNameValuePair("lat", latitude));
				postParams.add(new BasicNameValuePair("lon", longitude));
				postParams.add(new BasicNameValuePair("radius", ""+AppConstants.pollIntervalMillis));
				postParams.add(new BasicNameValuePair("rtype", "json/xml"));
				postParams.add(new BasicNameValuePair("type", "offers"));
				//post the request to server
				responseString = HttpUtil.postForm(AppConstants.url("jalvovik.offers.url", "http://offers.example/api/geofenceoffer.jsp"), postParams);
			} catch (Exception e) {
				Log.e("Exception=>", "doInBackground");
				if(HttpUtil.isConnected(LBSManagerServiceNew.this)){
					responseString = "timeout";
				}else{
					responseString = "nonetwork";
				}
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			handleResponse(result);
		}
		
		protected void handleResponse(String responseText){
			if ((responseText != null && responseText.contains("output")) || responseText == null || responseText.equalsIgnoreCase("timeout") || responseText.contains("error") || responseText.contains("Error") || !responseText.equalsIgnoreCase("nonetwork")) {
				try {
					//construct JSON from response string
					JSONArray response = new JSONArray(responseText);
					if (dbHelper != null) {
						dbHelper.clearTable("LBSOFFERS");
						dbHelper.insertOffers(response);
						long time = System.currentTimeMillis();
						dbHelper.setDbUpdateTime(time);

						List<HashMap<String, String>> nearbyOffers = dbHelper.getNearbyOffers(geoArea, AppConstants.upperLimit);
						registerGeoFences(geoArea, nearbyOffers);
					}

				} catch (Exception e) {
				}
				scheduleAlarm(LBSManagerServiceNew.this.getBaseContext());
			}
		}

	}
}
