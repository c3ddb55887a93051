package com.branevex.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branevex.adapters.SplitContactAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupNameTextWatcherTest {

	@Test
	public void onlyANameOtherThanTheGroupsOwnMarksTheSplitModified() {
		SplitNewGroupFragment fragment = new SplitNewGroupFragment();
		fragment.splitCalculator = new SplitContactAdapter(RuntimeEnvironment.getApplication(), fragment);
		fragment.groupName = "Goa trip";
		GroupNameTextWatcher watcher = new GroupNameTextWatcher(fragment);

		watcher.onTextChanged("Goa trip", 0, 0, 8);
		assertFalse(fragment.isSplitModified());

		watcher.onTextChanged("Goa trip 2", 0, 0, 10);
		assertTrue(fragment.isSplitModified());
	}
}
