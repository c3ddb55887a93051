package com.branevex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.branevex.db.BraneVexHelperManager;
import com.branevex.db.DataHelper;
import com.branevex.db.SplitGroupDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.SplitGroup;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.whizlib.R;
import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * The split group editor (CreateGroupActivity) as a group's screen opens it for an existing group.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {

	private DataHelper helper;
	private ConnectionSource conn;
	private ActivityController<CreateGroupActivity> controller;

	@Before
	public void setUp() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		helper = NeoTransactionScreensTest.openWithUser(app);
		conn = helper.getConnectionSource();
		DaoFactory.getContactDao(conn).createOrUpdate(contact("+919876543210", "Asha Rao", true));
		DaoFactory.getContactDao(conn).createOrUpdate(contact("+919800000001", "Ravi Kumar", false));
	}

	@After
	public void tearDown() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		helper.clearDatabase();
		BraneVexHelperManager.releaseHelper();
	}

	private static Contact contact(String phone, String name, boolean me) {
		Contact contact = new Contact();
		contact.setPhoneNumber(phone);
		contact.setName(name);
		contact.setIsMe(me);
		return contact;
	}

	private static SplitGroupMember member(String groupId, String phone, String name) {
		SplitGroupMember member = new SplitGroupMember();
		member.setSplitGroupMemberId(groupId + phone);
		member.setSplitGroupId(groupId);
		member.setPhoneNumber(phone);
		member.setName(name);
		return member;
	}

	@Test
	public void renamingAnExistingGroupSavesTheNewName() throws Exception {
		String groupId = "u1" + System.currentTimeMillis();
		SplitGroupDao groupDao = DaoFactory.getSplitGroupDao(conn);
		SplitGroup group = new SplitGroup();
		group.setSplitGroupId(groupId);
		group.setGroupName("Goa trip");
		group.setCreatedBy("+919876543210");
		groupDao.create(group);
		DaoFactory.getSplitGroupMemberDao(conn).create(member(groupId, "+919876543210", "Asha Rao"));
		DaoFactory.getSplitGroupMemberDao(conn).create(member(groupId, "+919800000001", "Ravi Kumar"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateGroupActivity.class)
				.putExtra("PROPERTY_NEW_GROUP_CREATION", false).putExtra("PROPERTY_SPLIT_GROUP_ID", groupId);
		controller = Robolectric.buildActivity(CreateGroupActivity.class, intent).setup();
		CreateGroupActivity editor = controller.get();
		settle(editor, 20);
		EditText name = (EditText) editor.findViewById(R.id.groupName);
		assertEquals("Goa trip", name.getText().toString());
		name.setText("Goa trip 2024");

		((ShadowActivity) Shadow.extract(editor)).clickMenuItem(R.id.action_save);
		settle(editor, 250);

		assertTrue(editor.isFinishing());
		assertEquals("Goa trip 2024", groupDao.queryForId(groupId).getGroupName());
	}

	private static void settle(CreateGroupActivity editor, int rounds) throws InterruptedException {
		for (int i = 0; i < rounds && !editor.isFinishing(); i++) {
			Thread.sleep(20);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(Duration.ofMillis(50));
		}
	}
}
