/*
 * Builds one startup screen page from an optional background color resource id and image resource
 * id in its arguments. When the arguments or either key are missing, it falls back to the first
 * screen's color and drawable.
 */
package com.branevex.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.branevex.whizlib.R;

public class StartupScreenFragment extends Fragment {

	private LinearLayout screenContainer;
	private ImageView screenImage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle b = getArguments();
		// Both values are resource ids, not raw colors or bitmaps. The color id is only resolved
		// below through getResources().getColor.
		int bgColor = (b != null) && b.containsKey("bgColor")? b.getInt("bgColor") : R.color.screen1_bg;
		int imageRes = (b != null) && b.containsKey("image")? b.getInt("image") : R.drawable.screen1;

		ViewGroup screenView = (ViewGroup) inflater.inflate(R.layout.launcher_screen1, container, false);

		screenContainer = (LinearLayout)screenView.findViewById(R.id.screen_container);
		screenContainer.setBackgroundColor(getResources().getColor(bgColor));

		screenImage = (ImageView)screenView.findViewById(R.id.screen);
		screenImage.setImageResource(imageRes);

		return screenView;
	}
}
