package com.jalvovik.hdfc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Relationship-manager contacts: a city is picked and its two phone numbers are shown, each of
 * which can be called. The web app passes the cities and their numbers as the string-array extras
 * "cities", "numbers1" and "numbers2" (one entry per city).
 */
public class ContactsActivity extends Activity {

	Spinner cityspinner;
	/** Set when the city list was opened from the city field. */
	boolean temp;
	private String[] cities;
	private String[] numbers1;
	private String[] numbers2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cities = getIntent().getStringArrayExtra("cities");
		numbers1 = getIntent().getStringArrayExtra("numbers1");
		numbers2 = getIntent().getStringArrayExtra("numbers2");
		if (cities == null) {
			cities = new String[0];
		}

		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		Button close = new Button(this);
		close.setText("Close");
		close.setOnClickListener(new ContactsCloseListener(this));
		root.addView(close);

		final TextView cityText = new TextView(this);
		cityText.setOnClickListener(new CitySpinnerClickListener(this));
		root.addView(cityText);
		cityspinner = new Spinner(this, Spinner.MODE_DIALOG);
		cityspinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, cities));
		root.addView(cityspinner);

		final TextView number1 = new TextView(this);
		number1.setId(R.id.text_imperia_cus_no1);
		number1.setOnClickListener(new CallContactOneListener(this));
		root.addView(number1);
		final TextView number2 = new TextView(this);
		number2.setId(R.id.text_imperia_cus_no2);
		number2.setOnClickListener(new CallContactTwoListener(this));
		root.addView(number2);
		setContentView(root);

		cityspinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				cityText.setText(cities[position]);
				number1.setText(numberAt(numbers1, position));
				number2.setText(numberAt(numbers2, position));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private static String numberAt(String[] numbers, int position) {
		return numbers != null && position < numbers.length ? numbers[position] : "";
	}
}
