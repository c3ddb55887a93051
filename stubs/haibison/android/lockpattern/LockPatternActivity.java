// Stand-in for haibison's LockPattern library with obfuscated names.
package haibison.android.lockpattern;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Stand-in for haibison's LockPattern library: a plain pattern screen of nine buttons. A pattern
 * is the order in which at least four of them are tapped, written as the digits 1 to 9. To create,
 * the pattern is entered twice and returned in EXTRA_PATTERN; to compare, it must equal the given
 * one (an empty or too-short drawing never matches), and the "ok" PendingIntent is then sent. Back cancels.
 */
public class LockPatternActivity extends Activity {

	public static final String ACTION_CREATE_PATTERN = LockPatternActivity.class.getName() + ".create_pattern";
	public static final String ACTION_COMPARE_PATTERN = LockPatternActivity.class.getName() + ".compare_pattern";
	public static final String EXTRA_PATTERN = LockPatternActivity.class.getName() + ".pattern";
	public static final String EXTRA_PENDING_INTENT_OK = LockPatternActivity.class.getName() + ".pending_intent_ok";

	private static final int MIN_CELLS = 4;

	/** Stand-in for the library's IntentBuilder (obfuscated name). */
	public static class b {

		private final Intent intent;

		private b(Context context, String action) {
			intent = new Intent(action, null, context, LockPatternActivity.class);
		}

		/** A screen that creates a new pattern. */
		public static b a(Context context) {
			return new b(context, ACTION_CREATE_PATTERN);
		}

		/** A screen that compares what is entered with pattern. */
		public static b a(Context context, char[] pattern) {
			b builder = new b(context, ACTION_COMPARE_PATTERN);
			builder.intent.putExtra(EXTRA_PATTERN, pattern);
			return builder;
		}

		/** Sent when the pattern was created or matched. */
		public b a(PendingIntent ok) {
			intent.putExtra(EXTRA_PENDING_INTENT_OK, ok);
			return this;
		}

		/** Starts the screen for a result with this request code. */
		public void a(Activity activity, int requestCode) {
			activity.startActivityForResult(intent, requestCode);
		}
	}

	private final StringBuilder entered = new StringBuilder();
	private String firstEntry;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		message = new TextView(this);
		root.addView(message);
		GridLayout grid = new GridLayout(this);
		grid.setColumnCount(3);
		for (int i = 1; i <= 9; i++) {
			final Button cell = new Button(this);
			cell.setText(String.valueOf(i));
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String digit = cell.getText().toString();
					if (entered.indexOf(digit) < 0) {
						entered.append(digit);
						message.setText(entered);
					}
				}
			});
			grid.addView(cell);
		}
		root.addView(grid);
		Button done = new Button(this);
		done.setText(android.R.string.ok);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				done();
			}
		});
		root.addView(done);
		setContentView(root);
		message.setText(ACTION_COMPARE_PATTERN.equals(getIntent().getAction())
				? "Draw your pattern" : "Draw a new pattern");
	}

	private void done() {
		String pattern = entered.toString();
		entered.setLength(0);
		if (ACTION_COMPARE_PATTERN.equals(getIntent().getAction())) {
			char[] expected = getIntent().getCharArrayExtra(EXTRA_PATTERN);
			if (expected != null && pattern.length() >= MIN_CELLS && Arrays.equals(expected, pattern.toCharArray())) {
				finishOk(pattern);
			} else {
				message.setText("Wrong pattern, try again");
			}
		} else if (pattern.length() < MIN_CELLS) {
			message.setText("Connect at least " + MIN_CELLS + " dots");
		} else if (firstEntry == null) {
			firstEntry = pattern;
			message.setText("Draw the pattern again to confirm");
		} else if (firstEntry.equals(pattern)) {
			finishOk(pattern);
		} else {
			firstEntry = null;
			message.setText("The patterns differ; draw a new pattern");
		}
	}

	private void finishOk(String pattern) {
		Intent result = new Intent();
		result.putExtra(EXTRA_PATTERN, pattern.toCharArray());
		setResult(RESULT_OK, result);
		PendingIntent ok = getIntent().getParcelableExtra(EXTRA_PENDING_INTENT_OK);
		if (ok != null) {
			try {
				ok.send();
			} catch (PendingIntent.CanceledException ignored) {
				// the caller no longer waits for it
			}
		}
		finish();
	}
}
