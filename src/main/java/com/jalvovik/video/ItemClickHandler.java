package com.jalvovik.video;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

/**
 * "Connect to VideoBanking" opens the video banking URL once the screen is ready; "Check Bandwith"
 * does nothing.
 */
class ItemClickHandler implements AdapterView.OnItemClickListener {

	final MainActivity activity;

	ItemClickHandler(MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (position == 1 && activity.ready && MainActivity.videoUrl != null) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MainActivity.videoUrl)));
		}
	}

}
