package com.branevex.start;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.branevex.passcodelock.AbstractPasscodeKeyboardActivity;
import com.branevex.passcodelock.PasscodeManagePasswordActivity;
import com.branevex.server.ExpenseServer;
import com.jalvovik.server.BankPlacesServer;
import com.jalvovik.server.VideoBankingServer;
import com.pritafen.server.UpiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program as Android does, under Robolectric: the Application named in the manifest,
 * then the MAIN/LAUNCHER activity that the package manager returns (-Dentry=expense|bank), and
 * prints the visible texts of each screen that the first run leads to. -Dsms=FILE fills the SMS
 * inbox, one message a line: SENDER|BODY; -Dpin=NNNN is the PIN the user sets when asked. With -Dbranevex.server.url=http://127.0.0.1:PORT it runs
 * the expense server stand-in there for the run; likewise -Djalvovik.places.url (place and offers
 * server, with -Djalvovik.offers.url at the same address), -Dpritafen.upi.url (UPI server, path /upi/)
 * and -Dralsalor.wl.url (video banking server).
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {

	@Test
	public void start() throws Exception {
		// the server stand-ins, on this machine, each where its setting points the app
		ExpenseServer server = port("branevex.server.url") < 0 ? null : ExpenseServer.start(port("branevex.server.url"));
		BankPlacesServer places = port("jalvovik.places.url") < 0 ? null : BankPlacesServer.start(port("jalvovik.places.url"));
		UpiServer upi = port("pritafen.upi.url") < 0 ? null : UpiServer.start(port("pritafen.upi.url"));
		VideoBankingServer video = port("ralsalor.wl.url") < 0 ? null : VideoBankingServer.start(port("ralsalor.wl.url"));
		try {
			run();
		} finally {
			if (server != null) {
				server.stop();
			}
			if (places != null) {
				places.stop();
			}
			if (upi != null) {
				upi.stop();
			}
			if (video != null) {
				video.stop();
			}
		}
	}

	/** The port of the URL that the system property names, or -1 when it is not set. */
	private static int port(String property) {
		String url = System.getProperty(property);
		return url == null ? -1 : java.net.URI.create(url).getPort();
	}

	private void run() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String sms = System.getProperty("sms");
		if (sms != null) {
			fillInbox(Files.readAllLines(Paths.get(sms), StandardCharsets.UTF_8));
		}
		String account = System.getProperty("account", "user@example.com");
		((ShadowAccountManager) Shadow.extract(AccountManager.get(context))).addAccount(new Account(account, "com.google"));
		Class<? extends Activity> launcher = launcher(context, System.getProperty("entry", "expense"));
		System.out.println("Application: " + context.getClass().getName());
		java.util.Set<Integer> tapped = new java.util.HashSet<Integer>();
		String pin = System.getProperty("pin");
		Activity activity = Robolectric.buildActivity(launcher).setup().get();
		Activity caller = null;
		Intent started = null;
		for (int step = 0; step < 8 && activity != null; step++) {
			settle(3000);
			print(activity);
			Intent next = ((ShadowActivity) Shadow.extract(activity)).getNextStartedActivity();
			if (next == null) {
				View button = firstShown(activity, tapped, "create_account_btn", "start_btn");
				if (button == null && pin != null && activity instanceof AbstractPasscodeKeyboardActivity) {
					// the PIN set-up (-Dpin entered twice) or the lock screen (once), then back to the screen that asked for it
					boolean set = activity instanceof PasscodeManagePasswordActivity;
					System.out.println("-> enter PIN " + pin + (set ? " twice" : ""));
					for (char digit : (set ? pin + pin : pin).toCharArray()) {
						tap(activity.findViewById(activity.getResources().getIdentifier("button" + digit, "id", activity.getPackageName())));
					}
					settle(3000);
					ShadowActivity shadow = Shadow.extract(activity);
					((ShadowActivity) Shadow.extract(caller)).receiveResult(started, shadow.getResultCode(), shadow.getResultIntent());
					activity = caller;
					tapped.clear();
					continue;
				}
				if (button == null) {
					break;
				}
				System.out.println("-> tap \"" + ((TextView) button).getText() + "\"");
				tap(button);
				runStartedServices(context, 30000);
				continue;
			}
			if (next.getComponent() == null) {
				break;
			}
			caller = activity;
			started = next;
			activity = start(next);
		}
	}

	/** The user's first visible choice among the named buttons, or null. */
	static View firstShown(Activity activity, java.util.Set<Integer> tapped, String... ids) {
		for (String id : ids) {
			View view = activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
			if (view != null && view.isShown() && tapped.add(view.getId())) {
				return view;
			}
		}
		return null;
	}

	/** Runs the services the screen started, as Android would, until they are done; returns their names. */
	static List<String> runStartedServices(Context context, long millis) throws Exception {
		ShadowApplication app = (ShadowApplication) Shadow.extract(context);
		List<String> names = new ArrayList<String>();
		Intent intent;
		while ((intent = app.getNextStartedService()) != null) {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			System.out.println("-> service " + type.getSimpleName());
			names.add(type.getSimpleName());
			ServiceController<? extends Service> service = Robolectric.buildService(type, intent).create().startCommand(0, 1);
			settle(millis);
		}
		return names;
	}

	/** Serves the lines as the SMS inbox, a fresh cursor on each query, as the provider does. */
	static void fillInbox(List<String> lines) {
		Inbox.lines = lines;
		Robolectric.setupContentProvider(Inbox.class, "sms");
	}

	/** The device's SMS inbox: one received message a line, SENDER|BODY, a minute apart. */
	public static class Inbox extends ContentProvider {
		static List<String> lines;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "type", "address", "body", "date" });
			long now = System.currentTimeMillis();
			for (int i = 0; i < lines.size(); i++) {
				String line = lines.get(i);
				cursor.addRow(new Object[] { 1, line.substring(0, line.indexOf('|')), line.substring(line.indexOf('|') + 1), now - 60000L * (i + 1) });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> launcher(Context context, String entry) throws ClassNotFoundException {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
		for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
			String name = info.activityInfo.name;
			if (name.equals(entry) || name.endsWith(".HDFCBank") == "bank".equals(entry)) {
				return (Class<? extends Activity>) Class.forName(name);
			}
		}
		throw new IllegalArgumentException("no launcher entry " + entry);
	}

	@SuppressWarnings("unchecked")
	static Activity start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			Thread.sleep(50);
			((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		} while (System.currentTimeMillis() < end);
	}

	/**
	 * Taps the view as a finger does: scrolls it onto the screen, then a touch down and up at its
	 * centre on the window, so a view that is hidden or 0 px is not reached.
	 */
	public static void tap(View view) {
		if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0) {
			throw new AssertionError("can't tap " + (view.getId() == View.NO_ID ? view : view.getResources().getResourceEntryName(view.getId())) + ": " + (view.isShown() ? view.getWidth() + "x" + view.getHeight() + " px" : "not shown"));
		}
		view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long now = android.os.SystemClock.uptimeMillis();
		for (int action : new int[] { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP }) {
			android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now, action, x, y, 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
		}
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idle();
	}

	/**
	 * Taps a form's field as a finger does and checks that it answers: an edit field takes the
	 * focus, a radio button is checked, a check box turns, a spinner opens its list (then closed).
	 */
	public static void tapField(View field) {
		boolean checked = field instanceof android.widget.Checkable && ((android.widget.Checkable) field).isChecked();
		tap(field);
		boolean answered = field.isFocused();
		if (field instanceof android.widget.RadioButton) {
			answered = ((android.widget.RadioButton) field).isChecked();
		} else if (field instanceof android.widget.Checkable) {
			answered = ((android.widget.Checkable) field).isChecked() != checked;
		} else if (field instanceof android.widget.Spinner) {
			android.widget.ListPopupWindow list = org.robolectric.shadows.ShadowListPopupWindow.getLatestListPopupWindow();
			answered = list != null && list.isShowing() && list.getAnchorView() == field;
			if (answered) {
				list.dismiss();
			}
		}
		if (!answered) {
			throw new AssertionError(field.getResources().getResourceEntryName(field.getId()) + " doesn't answer a tap");
		}
	}

	/**
	 * Taps a row of a list or grid as a finger does: the row's window has the focus, as a shown
	 * window has on a device, and the list takes the tap once the row's pressed state has shown.
	 */
	public static void tapItem(View row) {
		((org.robolectric.shadows.ShadowViewRootImpl) Shadow.extract(row.getViewRootImpl())).callWindowFocusChanged(true);
		tap(row);
		((ShadowLooper) Shadow.extract(Looper.getMainLooper())).idleFor(java.time.Duration.ofMillis(500));
	}

	/** In the date picker that the screen shows under the tag, sets the date and taps OK. */
	public static void pickDate(android.support.v4.app.FragmentActivity activity, String tag, int year, int month, int day) {
		android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
		picker.updateDate(year, month, day);
		tap(picker.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
	}

	static List<String> visibleTexts(View view, List<String> texts) {
		if (!view.isShown()) {
			return texts;
		}
		if (view instanceof WebView) {
			String url = ((ShadowWebView) Shadow.extract(view)).getLastLoadedUrl();
			texts.add("[web page " + url + "]");
			if (url != null && url.startsWith(ASSETS)) {
				texts.addAll(pageTexts(view.getContext(), url.substring(ASSETS.length())));
			}
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				visibleTexts(group.getChildAt(i), texts);
			}
		}
		return texts;
	}

	static final String ASSETS = "file:///android_asset/";

	/** The text lines of a page in the app's assets, without its markup and scripts. */
	static List<String> pageTexts(Context context, String path) {
		List<String> lines = new ArrayList<String>();
		try {
			java.util.Scanner scanner = new java.util.Scanner(context.getAssets().open(path), "UTF-8").useDelimiter("\\A");
			String html = scanner.hasNext() ? scanner.next() : "";
			html = html.replaceAll("(?s)<(script|style|head)[^>]*>.*?</\\1>", "").replaceAll("<[^>]+>", "\n");
			for (String line : html.split("\n")) {
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
		} catch (IOException e) {
			lines.add("(page not readable: " + e + ")");
		}
		return lines;
	}

	static void print(Activity activity) {
		System.out.println("== Screen: " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
		for (String text : visibleTexts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
			System.out.println("   " + text);
		}
	}
}
