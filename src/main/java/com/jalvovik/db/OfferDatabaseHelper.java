/*
 * Keeps location-based offers in a local SQLite database and answers which stored offers lie
 * within a given radius of a point. Offers arrive as a JSON array through insertOffers.
 * getNearbyOffers first narrows rows with a latitude/longitude box built by offsetPoint, then
 * keeps the rows whose haversine distance from calculateDistance is within the radius. Marking an
 * offer visited sets its flag and raises a per-offer count in a second table, and getNearbyOffers
 * drops offers whose count is above two. A one-row status table holds the last update time, and
 * most methods open the database through the helper and close it before returning.
 */
package com.jalvovik.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.util.Log;

import com.ralsalor.a.a.a.h;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferDatabaseHelper extends SQLiteOpenHelper
{
	private final Context context;
	/**
	 * Static, so a connection set through setDatabase is shared by every helper instance; the
	 * close override closes only this field, not the connection opened by getWritableDatabase.
	 */
	public static SQLiteDatabase database;

	public OfferDatabaseHelper(Context context)
	{
		// Database file name and schema version 1; raising the version makes onUpgrade drop and
		// rebuild all tables.
		super(context, "lbscompainsnapwork", null, 1);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		Log.e("LBSDatabaseHelper", "onCreate");
		// Every LBSOFFERS column except ID is TEXT, so coordinates are cast to REAL in
		// getNearbyOffers; this column order fixes the cursor indices used there (ID 0, LAT 1, LON
		// 4, OFFER_ID 6, CAMPAIN_ID 11).
		db.execSQL("CREATE TABLE LBSOFFERS(ID INTEGER PRIMARY KEY AUTOINCREMENT,LAT TEXT,DISTANCE TEXT,EXP_DATE TEXT, LON TEXT,OFFER_UDATE TEXT,OFFER_ID TEXT,offers TEXT,OFFER_CDATE TEXT,RADIUS TEXT,OFFERVISITED TEXT, CAMPAIN_ID TEXT)");
		db.execSQL("CREATE TABLE LBSSERVICESTATUS(OFFERDOWNLOADED TEXT, REGIONCREATED TEXT, TIMERSET TEXT,DB_UPDATE_TIME TEXT)");
		db.execSQL("CREATE TABLE LBSOFFERSVISITCOUNT(OFFER_ID TEXT,VISITCOUNT INTEGER)");
		ContentValues values = new ContentValues();

		values.put("OFFERDOWNLOADED", "");
		values.put("REGIONCREATED", "");
		values.put("TIMERSET", "");
		values.put("DB_UPDATE_TIME", "");
		// Seeds the single status row that setDbUpdateTime later rewrites through rowid 1; without
		// it that update would match nothing.
		db.insert("LBSSERVICESTATUS", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{

		Log.e("LBSDatabaseHelper", "onUpgrade");
		// Stored offers, visit counts and the status row are all discarded on a version change,
		// then recreated by onCreate with only a blank status row.
		db.execSQL("DROP TABLE IF EXISTS LBSOFFERS");
		db.execSQL("DROP TABLE IF EXISTS LBSSERVICESTATUS");
		db.execSQL("DROP TABLE IF EXISTS LBSOFFERSVISITCOUNT");
		onCreate(db);
	}


	public static boolean databaseExists()
	{

		try
		{
			// Fixed absolute path whose file name matches the name given to the constructor; only
			// the file's existence is checked, the database is not opened.
			File databaseFile = new File("/data/data/com.jalvovik.hdfc/databases/lbscompainsnapwork");
			return databaseFile.exists();
		} catch (SQLiteException e)
		{

		}
		return false;
	}

	public void setDatabase(SQLiteDatabase thedatabase)
	{
		try
		{
			database = thedatabase;
		} catch (Exception e)
		{

		}
	}

	@Override
	public void close()
	{
		try
		{
			database.close();
		} catch (Exception e)
		{
			database.close();
		}
	}

	public String getDbUpdateTime()
	{

		String returnValue = "";
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = this.getWritableDatabase();
			cursor = db.rawQuery("SELECT  * FROM LBSSERVICESTATUS", null);

			if (cursor.moveToFirst())
			{
				do
				{
					// Column 3 is DB_UPDATE_TIME, read from the last row; the result is the
					// decimal text written by setDbUpdateTime, or "" if it was never set, the
					// table is empty or the query fails.
					returnValue = cursor.getString(3);
				} while (cursor.moveToNext());
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		if (cursor != null)
		{
			cursor.close();
			db.close();
		}

		return returnValue;
	}

	public void setDbUpdateTime(long timeValue)
	{

		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();

		values.put("OFFERDOWNLOADED", "");
		values.put("REGIONCREATED", "");
		values.put("TIMERSET", "");
		// The long is stored as decimal text, so 1500 becomes "1500"; each call also resets the
		// other three status columns to "".
		values.put("DB_UPDATE_TIME", "" + timeValue);
		try
		{
			// rowid 1 is the row inserted in onCreate.
			db.update("LBSSERVICESTATUS", values, "rowid =1", null);

		} catch (Exception e)
		{
			Log.e("DB Error", e.toString());
		}
		if (db.isOpen())
			db.close();
	}

	public void markOfferVisited(String offerid)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("OFFERVISITED", "Y");
		try
		{
			db.isOpen();
			// Matches on the row ID, not OFFER_ID; incrementVisitCount then maps that ID to
			// OFFER_ID for the count table.
			db.update("LBSOFFERS", values, "ID=?", new String[] { offerid });
			incrementVisitCount(offerid);
		} catch (Exception e)
		{
			Log.e("DB Error", e.toString());
		}

		// The isOpen check matters because incrementVisitCount works on the same cached database
		// object and may already have closed it.
		if (db.isOpen())
			db.close();
	}

	public void clearTable(String tableName)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// tableName is concatenated into the statement, so callers pass one of the table names
		// from onCreate; every row is removed while the table itself stays.
		db.execSQL("delete from " + tableName);
		if (db.isOpen())
			db.close();
	}

	public void insertOffers(JSONArray offers)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		for (int i = 0; i < offers.length(); i++)
		{
			try
			{
				// A missing key throws JSONException, which skips only that element; the other
				// elements are still inserted.
				JSONObject object = offers.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("LAT", object.getString("LAT"));
				values.put("LON", object.getString("LON"));
				values.put("DISTANCE", object.getString("DISTANCE"));
				values.put("EXP_DATE", object.getString("EXP_DATE"));
				values.put("OFFER_UDATE", object.getString("OFFER_UDATE"));
				values.put("OFFER_ID", object.getString("OFFER_ID"));
				values.put("offers", object.getString("offers"));
				values.put("OFFER_CDATE", object.getString("OFFER_CDATE"));
				values.put("RADIUS", object.getString("RADIUS"));
				// The JSON field ID goes into CAMPAIN_ID because ID is the autoincrement key here;
				// OFFERVISITED starts at N so getNearbyOffers can return the row.
				values.put("CAMPAIN_ID", object.getString("ID"));
				values.put("OFFERVISITED", "N");
				db.insert("LBSOFFERS", null, values);

			} catch (JSONException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				Log.e("DB ERROR", e.toString());
				e.printStackTrace();
			}
		}

		if (db.isOpen())
			db.close();
	}

	public ArrayList<String> getFrequentlyVisitedOfferIds()
	{
		ArrayList<String> offerIds = new ArrayList<String>();
		try
		{
			SQLiteDatabase db = this.getWritableDatabase();

			// VISITCOUNT > 2 selects offers with three or more recorded visits; column 0 is
			// OFFER_ID.
			Cursor cursor = db.rawQuery("SELECT * FROM LBSOFFERSVISITCOUNT WHERE VISITCOUNT >2", null);

			if (cursor.moveToFirst())
			{
				do
				{
					offerIds.add(cursor.getString(0));
				} while (cursor.moveToNext());
			}

			if (cursor != null)
			{
				cursor.close();
				db.close();
			}
		} catch (Exception e)
		{
			// On an error the ids read so far are returned.
			Log.e("Error Occured in LBSDBHelper::getAllOffersVisited3Times : ", e.getMessage());
		}

		return offerIds;
	}

	/**
	 * radius is in meters, the unit of calculateDistance; each returned map holds every LBSOFFERS
	 * column by name plus DISTANCE_NEARBY, the computed distance.
	 */
	public List<HashMap<String, String>> getNearbyOffers(h point, double radius)
	{
		List<String> distances = new ArrayList<String>();
		List<HashMap<String, String>> offers = new ArrayList<HashMap<String, String>>();
		double latitude = 0.0;
		double longitude = 0.0;
		// ids of offers visited more than twice are left out of the result
		ArrayList<String> offersVisitIds = getFrequentlyVisitedOfferIds();

		latitude = point.a().a();
		longitude = point.a().b();

		PointF P = new PointF((float) latitude, (float) longitude);

		// Points radius meters away at headings 0, 90, 180 and 270 bound the search box; for 1000
		// m, N.x is about 0.009 degrees above P.x.
		PointF N = offsetPoint(P, 1 * radius, 0);
		PointF E = offsetPoint(P, 1 * radius, 90);
		PointF S = offsetPoint(P, 1 * radius, 180);
		PointF W = offsetPoint(P, 1 * radius, 270);

		// The box lets SQLite discard distant rows, and rows already marked visited are excluded;
		// only rows inside the box reach the exact haversine check below.
		String whereClause = " WHERE CAST(LAT AS REAL) > " + String.valueOf(S.x) + " AND CAST(LAT AS REAL) < " + String.valueOf(N.x) + " AND CAST(LON AS REAL) < " + String.valueOf(E.y) + " AND CAST(LON AS REAL) > "
		    + String.valueOf(W.y) + " AND OFFERVISITED = 'N'";

		String selectQuery =

		"SELECT  * FROM LBSOFFERS " + whereClause;

		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = this.getWritableDatabase();
			cursor = db.rawQuery(selectQuery, null);
			if (cursor.moveToFirst())
			{
				do
				{
					PointF distancePoint;
					// Index 1 is LAT and 4 is LON, matching the column order in onCreate.
					distancePoint = new PointF((float) Double.parseDouble(cursor.getString(1)), (float) Double.parseDouble(cursor.getString(4)));
					HashMap<String, String> offer = new HashMap<String, String>();

					// isWithinDistance stores the computed value in the static field distance,
					// which the next lines read, so no other distance calculation may run between
					// these calls.
					if (isWithinDistance(distancePoint, P, radius))
					{
						distances.add(cursor.getString(3) + "-" + distance + "KM" + ", Lat:" + cursor.getString(9) + ", Long" + cursor.getString(10));
						offer.put("DISTANCE_NEARBY", String.valueOf(distance));
						offer.put("ID", cursor.getString(0));
						offer.put("LAT", cursor.getString(1));
						offer.put("DISTANCE", cursor.getString(2));
						offer.put("EXP_DATE", cursor.getString(3));
						offer.put("LON", cursor.getString(4));
						offer.put("OFFER_UDATE", cursor.getString(5));
						offer.put("OFFER_ID", cursor.getString(6));
						offer.put("offers", cursor.getString(7));
						offer.put("OFFER_CDATE", cursor.getString(8));
						offer.put("RADIUS", cursor.getString(9));
						offer.put("OFFERVISITED", cursor.getString(10));
						offer.put("CAMPAIN_ID", cursor.getString(11));
						if (offersVisitIds != null)
						{
							// Index 6 is OFFER_ID, the key used in LBSOFFERSVISITCOUNT.
							if (!offersVisitIds.contains(cursor.getString(6)))
							{
								offers.add(offer);
							}
						} else
						{
							offers.add(offer);
						}
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (cursor != null)
		{
			cursor.close();
			db.close();
		}
		return offers;
	}

	/**
	 * Shared by all callers and overwritten by each calculateDistance call.
	 */
	static double distance = 0;

	public static boolean isWithinDistance(PointF P1, PointF P2, double dist)
	{
		return calculateDistance(P1, P2) <= dist;
	}

	// haversine distance in meters; the result is also kept in distance
	public static double calculateDistance(PointF P1, PointF P2)
	{
		double earthRadius = 6371000;
		double dLat = Math.toRadians(P2.x - P1.x);
		double dLng = Math.toRadians(P2.y - P1.y);
		double rLat1 = Math.toRadians(P1.x);
		double rLat2 = Math.toRadians(P2.x);
		// a is the haversine of the central angle; points 0.009 degrees of latitude apart give c
		// of about 0.000157 rad, about 1000 m.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.sin(dLng / 2) * Math.sin(dLng / 2) * Math.cos(rLat1) * Math.cos(rLat2);
		final double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		distance = earthRadius * c;
		return distance;
	}

	/**
	 * Returns the point reached by travelling meters along a great circle from point at heading
	 * degrees clockwise from north, with x as latitude and y as longitude in degrees.
	 */
	public static PointF offsetPoint(PointF point, double meters, double heading)
	{
		double R = 6371000;
		double lat1 = Math.toRadians(point.x);
		double lon1 = Math.toRadians(point.y);
		double dByR = meters / R;
		heading = Math.toRadians(heading);

		double destinationLat = Math.asin(

		Math.sin(lat1) * Math.cos(dByR) + Math.cos(lat1) * Math.sin(dByR) * Math.cos(heading));

		// At heading 0 or 180 the atan2 term is zero, so N and S keep P's longitude; at heading 90
		// from latitude 60, a 1000 m step moves longitude by about 0.018 degrees.
		double destinationLon = lon1
		    + Math.atan2(
		        Math.sin(heading) * Math.sin(dByR) * Math.cos(lat1),
		        Math.cos(dByR) - Math.sin(lat1) * Math.sin(destinationLat)

		    )

		;

		// normalize to -180..+180

		destinationLon = (destinationLon + Math.PI) % (2 * Math.PI) - Math.PI;

		destinationLat = Math.toDegrees(destinationLat);
		destinationLon = Math.toDegrees(destinationLon);

		PointF result = new PointF((float) destinationLat, (float) destinationLon);

		return result;
	}

	/**
	 * offerId is an LBSOFFERS row ID, while the count row is keyed by that row's OFFER_ID;
	 * failures are swallowed, so a missing row or a query error leaves the count unchanged.
	 */
	public void incrementVisitCount(String offerId)
	{
		try
		{
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try
			{
				String selectOfferIdQuery = "SELECT OFFER_ID FROM LBSOFFERS WHERE ID = ?";
				String offerIdStr = null;
				String selectCountQuery = null;
				String countValStr = null;
				int countVal = 0;
				db = this.getWritableDatabase();
				cursor = db.rawQuery(selectOfferIdQuery, new String[] { offerId });
				if (cursor != null)
				{
					if (cursor.moveToFirst())
					{
						do
						{
							offerIdStr = cursor.getString(0);
						} while (cursor.moveToNext());

						if (offerIdStr != null)
						{
							if (cursor != null)
							{
								cursor.close();
								cursor = null;
							}

							// An aggregate without GROUP BY returns exactly one row: count(*)
							// tells whether a count row exists and VISITCOUNT gives its value.
							selectCountQuery = "SELECT count(*),VISITCOUNT FROM LBSOFFERSVISITCOUNT WHERE OFFER_ID = ?";

							cursor = db.rawQuery(selectCountQuery, new String[] { offerIdStr });

							if (cursor != null)
							{
								if (cursor.moveToFirst())
								{

									do
									{
										countValStr = cursor.getString(0);
										// With no count row countValStr stays "0", which leads to
										// the insert below; otherwise it takes the stored
										// VISITCOUNT, and a null VISITCOUNT ends the method with
										// no change.
										if (!countValStr.equals("0"))
										{
											countValStr = cursor.getString(1);
										}
									} while (cursor.moveToNext());

									if (countValStr != null)
									{
										try
										{
											countVal = Integer.parseInt(countValStr);
										} catch (Exception e)
										{

										}
										if (cursor != null)
										{
											cursor.close();
											cursor = null;
										}

										// A first visit inserts 1; later visits write the stored
										// value plus one, so 2 becomes 3, after which
										// getFrequentlyVisitedOfferIds returns this offer.
										if (countVal == 0)
										{
											ContentValues values = new ContentValues();
											values.put("OFFER_ID", offerIdStr);
											values.put("VISITCOUNT", 1);
											db.insert("LBSOFFERSVISITCOUNT", null, values);
										} else
										{
											ContentValues values = new ContentValues();
											countVal = countVal + 1;
											values.put("VISITCOUNT", countVal);
											db.update("LBSOFFERSVISITCOUNT", values, "OFFER_ID=?", new String[] { offerIdStr });
										}
									}
								}
							}
						}
					}
				}
			} catch (Exception e)
			{

			}

			// a cursor is still open only when a lookup found nothing usable or failed midway
			if (cursor != null)
			{
				cursor.close();
				db.close();
			}
		} catch (Exception e)
		{

		}
	}
}
