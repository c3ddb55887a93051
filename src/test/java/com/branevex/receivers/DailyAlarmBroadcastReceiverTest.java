package com.branevex.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * setAlarms schedules the daily morning alarm between AppConfig's 9 and 12 o'clock and the
 * evening one between 19 and 22 o'clock, then enables the boot receiver that sets them again.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyAlarmBroadcastReceiverTest {

	@Test
	public void schedulesMorningAndEveningAlarmsInTheConfiguredHours() {
		Context context = RuntimeEnvironment.getApplication();
		DailyAlarmBroadcastReceiver.setAlarms(context);

		ShadowAlarmManager alarms = Shadow.extract(context.getSystemService(Context.ALARM_SERVICE));
		List<Integer> hours = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(alarm.getTriggerAtMs());
			hours.add(cal.get(Calendar.HOUR_OF_DAY));
		}
		Collections.sort(hours);
		assertEquals(2, hours.size());
		assertTrue("morning hour " + hours.get(0), hours.get(0) >= 9 && hours.get(0) < 12);
		assertTrue("evening hour " + hours.get(1), hours.get(1) >= 19 && hours.get(1) < 22);
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
				.getComponentEnabledSetting(new ComponentName(context, StartupBroadcastReceiver.class)));
	}
}
