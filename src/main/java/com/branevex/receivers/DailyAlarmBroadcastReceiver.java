/*
 * Schedules two daily repeating wake-up alarms at random times and hands each firing to
 * DailyAlarmService under a wake lock. setAlarms creates the morning alarm only when none exists,
 * and creates the evening alarm only together with a new morning one, after which it enables
 * StartupBroadcastReceiver. resetAlarms and resetV72Alarms cancel alarms under given request codes
 * and then call setAlarms. triggerAlarmNow starts the service at once with a forced flag.
 */
package com.branevex.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.branevex.config.AppConfig;
import com.branevex.services.DailyAlarmService;

import java.util.Calendar;
import java.util.Random;

public class DailyAlarmBroadcastReceiver extends WakefulBroadcastReceiver {
  
  private static final String TAG = "DailyAlarmBR";

  /**
   * The intents differ only in extras, which PendingIntent matching ignores, so the request codes
   * keep the alarms apart. setAlarms uses only the FLEXI codes, and the other two are only
   * cancelled.
   */
  public static final int MORNING_ALARM_REQUEST_CODE = 1;
  public static final int EVENING_ALARM_REQUEST_CODE = 2;
  public static final int FLEXI_MORNING_ALARM_REQUEST_CODE = 10;
  public static final int FLEXI_EVENING_ALARM_REQUEST_CODE = 20;
  
  @Override
  public void onReceive(Context context, Intent intent) {
    // The alarm intent itself is retargeted, so its type extra reaches the service. The wake lock
    // is held until completeWakefulIntent is called with that intent.
    ComponentName comp = new ComponentName(context.getPackageName(),
      DailyAlarmService.class.getName());
    startWakefulService(context, (intent.setComponent(comp)));
  }

  /**
   * Picks one of 100 evenly spaced points from m up to below n and truncates the result. With m 0
   * and n 60, a draw of 50 gives 30.0, so 30, and a draw of 99 gives 59.4, so 59.
   */
  private static int getRandom(int m, int n) {
    double value = new Random().nextInt(100) * ((n - m) * 1d) / 100d + m * 1d;
    return (int) (value == n ? n - 1 : value);
  }

  public static void setAlarms(Context context) {
	  AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	  	Intent intent;
	    PendingIntent pendingIntent;

	    // Morning Alarm
	    intent = new Intent(context, DailyAlarmBroadcastReceiver.class);
	    intent.putExtra( "type" , FLEXI_MORNING_ALARM_REQUEST_CODE);
	    // FLAG_NO_CREATE returns an existing matching PendingIntent or null, so this checks
	    // whether the alarm is already scheduled. Only on null is a new one made with
	    // FLAG_UPDATE_CURRENT.
	    pendingIntent = PendingIntent.getBroadcast(context, FLEXI_MORNING_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
	    if(pendingIntent == null) {
	    	pendingIntent = PendingIntent.getBroadcast(context, FLEXI_MORNING_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    	Calendar timer = Calendar.getInstance();
	    	timer.setTimeInMillis(System.currentTimeMillis());
	    	// The hour is drawn between the two AppConfig values. The timer keeps today's date, so
	    	// the first trigger can fall earlier in the day than now.
	    	int hour = getRandom(AppConfig.dashboardTileCount, AppConfig.maxRetries);
	    	int mins = getRandom(0, 60);
	    	int sec = getRandom(0, 60);
	    	
	    	timer.set(Calendar.HOUR_OF_DAY, hour);
	    	timer.set(Calendar.MINUTE, mins);
	    	timer.set(Calendar.SECOND, sec);
	        // Inexact repeating lets the system batch the alarm, so daily firings can drift from
	        // the chosen time.
	        manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, timer.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	        Log.i(TAG, "set morning alarm for: " + timer.getTime());

	        // Evening Alarm, only scheduled together with a new morning alarm
	        intent = new Intent(context, DailyAlarmBroadcastReceiver.class);
	        intent.putExtra( "type" , FLEXI_EVENING_ALARM_REQUEST_CODE);
	        pendingIntent = PendingIntent.getBroadcast(context, FLEXI_EVENING_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
	        if(pendingIntent == null) {
		        pendingIntent = PendingIntent.getBroadcast(context, FLEXI_EVENING_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	            Calendar eveningTimer = Calendar.getInstance();
	            eveningTimer.setTimeInMillis(System.currentTimeMillis());
	    	
	    	    int eveningHour = getRandom(AppConfig.timeoutSeconds, AppConfig.refreshIntervalHours);
	    	    int eveningMins = getRandom(0, 60);
	    	    int eveningSec = getRandom(0, 60);
	    	
	    	    eveningTimer.set(Calendar.HOUR_OF_DAY, eveningHour);
	    	    eveningTimer.set(Calendar.MINUTE, eveningMins);
	    	    eveningTimer.set(Calendar.SECOND, eveningSec);
	            manager.setInexactRepeating(AlarmManager.RTC_WAKEUP, eveningTimer.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
	        
	            Log.i(TAG, "set evening alarm for: " + eveningTimer.getTime());
	        
	            // Enabled only when both alarms were just created. DONT_KILL_APP keeps the running
	            // app alive through the component change.
	            ComponentName receiver = new ComponentName(context, StartupBroadcastReceiver.class);
	            context.getPackageManager().setComponentEnabledSetting(receiver,
	        	        PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
	        	        PackageManager.DONT_KILL_APP);
	        
	        } else {
	    	    Log.i(TAG, "evening alarm is already active");
	        }
	    } else {
	    	Log.i(TAG, "morning alarm is already active");
	    }
	}

  public static void resetAlarms(Context context) {
    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Checks request codes 0, 1 and 2 in turn and cancels any that exist. FLEXI alarms are left in
    // place, so when they exist setAlarms finds them and schedules nothing.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(context, DailyAlarmBroadcastReceiver.class), PendingIntent.FLAG_NO_CREATE);
    if(pendingIntent != null) {
      manager.cancel(pendingIntent);
    }

    Intent intent = new Intent(context, DailyAlarmBroadcastReceiver.class);
    intent.putExtra( "type" , MORNING_ALARM_REQUEST_CODE);
    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, MORNING_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
    if(pendingIntent1 != null) {
      manager.cancel(pendingIntent1);
    }
    
    Intent intent2 = new Intent(context, DailyAlarmBroadcastReceiver.class);
    intent2.putExtra( "type" , EVENING_ALARM_REQUEST_CODE);
    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, EVENING_ALARM_REQUEST_CODE, intent2, PendingIntent.FLAG_NO_CREATE);
    if(pendingIntent2 != null) {
      manager.cancel(pendingIntent2);
    }
    
    setAlarms(context);
  }
  
  /**
   * Cancels the alarms under both FLEXI codes. setAlarms then relies on its FLAG_NO_CREATE check
   * to decide whether new ones are made.
   */
  public static void resetV72Alarms(Context context) {
	    AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    Intent intent = new Intent(context, DailyAlarmBroadcastReceiver.class);
	    intent.putExtra( "type" , FLEXI_MORNING_ALARM_REQUEST_CODE);
	    PendingIntent pendingIntent1 = PendingIntent.getBroadcast(context, FLEXI_MORNING_ALARM_REQUEST_CODE, intent, PendingIntent.FLAG_NO_CREATE);
	    if(pendingIntent1 != null) {
	      manager.cancel(pendingIntent1);
	    }
	    
	    Intent intent2 = new Intent(context, DailyAlarmBroadcastReceiver.class);
	    intent2.putExtra( "type" , FLEXI_EVENING_ALARM_REQUEST_CODE);
	    PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, FLEXI_EVENING_ALARM_REQUEST_CODE, intent2, PendingIntent.FLAG_NO_CREATE);
	    if(pendingIntent2 != null) {
	      manager.cancel(pendingIntent2);
	    }
	    
	    setAlarms(context);	  
  }
  
  /**
   * Skips the receiver and AlarmManager and addresses the service directly. The service gets
   * forced=true instead of a type extra, under the same wake lock rule.
   */
  public static void triggerAlarmNow(Context context) {
		Intent intent = new Intent(context, DailyAlarmService.class);
		intent.putExtra("forced", true);
		startWakefulService(context, intent);
  }
  
}
