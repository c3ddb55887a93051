package com.ralsalor.location.trigger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.ralsalor.location.api.ScanOptions;
import com.ralsalor.location.api.wifi.triggers.ChangeState;
import com.ralsalor.location.api.wifi.triggers.DwellEnterState;
import com.ralsalor.location.api.wifi.triggers.EnterState;
import com.ralsalor.location.api.wifi.triggers.ExitState;
import com.ralsalor.location.api.wifi.triggers.InsideState;
import com.ralsalor.location.api.wifi.triggers.OutsideState;
import com.ralsalor.location.internal.wifi.ScanEntry;
import com.ralsalor.wifi.model.AccessPoint;
import com.ralsalor.wifi.model.AccessPointFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

/** Job 121: zone triggers fed with sequences of scan samples. */
public class WifiTriggersTest {

	private static final AccessPointFilter HOME = new Gson().fromJson("{\"ssid\":\"home\"}", AccessPointFilter.class);
	private static final List<AccessPointFilter> ZONE = Collections.singletonList(HOME);

	private static LocationSample sample(long time, AccessPoint connected, ScanEntry... entries) {
		return new LocationSample(Arrays.asList(entries), connected, null, time);
	}

	private static ScanEntry home(int strength) {
		return new ScanEntry("home", "aa:bb:cc:dd:ee:01", strength, false);
	}

	private static List<Boolean> feed(TriggerBase trigger, LocationSample... samples) {
		List<Boolean> fired = new ArrayList<Boolean>();
		for (LocationSample s : samples)
			fired.add(trigger.update(s));
		return fired;
	}

	@Test
	public void enterAndExitFollowTheConnectedAccessPoint() {
		AccessPoint homeAp = new AccessPoint("home", "aa:bb:cc:dd:ee:01");
		AccessPoint office = new AccessPoint("office", "aa:bb:cc:dd:ee:02");
		LocationSample[] seq = {
				sample(1, office), sample(2, homeAp), sample(3, homeAp), sample(4, null), sample(5, homeAp) };

		assertEquals(Arrays.asList(false, true, false, false, true), feed(new EnterTrigger(new EnterState(HOME)), seq));
		assertEquals(Arrays.asList(false, false, false, true, false), feed(new ExitTrigger(new ExitState(HOME)), seq));
	}

	@Test
	public void dwellEnterFiresOnceAfterTheDwellTimeInside() {
		DwellEnterTrigger t = new DwellEnterTrigger(new DwellEnterState(ZONE, true, null, 5000));

		assertEquals(Arrays.asList(false, false, false, true, false, false, false, false),
				feed(t, sample(0, null), sample(1000, null, home(90)), sample(4000, null, home(90)),
						sample(6000, null, home(90)), sample(9000, null, home(90)),
						// leaving ends the run; the return starts a new one
						sample(9500, null), sample(10000, null, home(90)), sample(12000, null, home(90))));
	}

	@Test
	public void insideNeedsStrongSignalToEnterWhenStrictAndOutsideFiresOnReturn() {
		InsideTransitionTrigger inside = new InsideTransitionTrigger(new InsideState(ZONE, true, ScanOptions.HIGH));
		// from outside, a weak signal (70 < 80) does not enter, a strong one does; once inside a weak one keeps it
		assertEquals(Arrays.asList(false, false, true, false),
				feed(inside, sample(1, null), sample(2, null, home(70)), sample(3, null, home(85)),
						sample(4, null, home(60))));

		// other networks are not allowed: an unknown network seen with home makes the position outside
		OutsideTransitionTrigger outside = new OutsideTransitionTrigger(new OutsideState(ZONE, false, null));
		ScanEntry cafe = new ScanEntry("cafe", "aa:bb:cc:dd:ee:03", 90, false);
		assertEquals(Arrays.asList(false, false, true),
				feed(outside, sample(1, null, home(90), cafe), sample(2, null, home(90)), sample(3, null, home(90), cafe)));
	}

	@Test
	public void changeFiresOnlyWhenTheSampleDiffers() {
		ChangeTrigger t = new ChangeTrigger(new ChangeState());
		assertTrue(t.update(sample(1, null, home(50))));
		assertFalse(t.update(sample(1, null, home(50))));
		assertTrue(t.update(sample(1, null, home(50), new ScanEntry("cafe", null, 40, false))));
	}
}
