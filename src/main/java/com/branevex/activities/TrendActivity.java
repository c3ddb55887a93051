/*
 * Hosts a single TrendFragment set to the "trend" view over the inherited period type and date
 * range, and places it in the fragment container on each create.
 */
package com.branevex.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.branevex.fragments.TrendFragment;
import com.branevex.whizlib.R;

public class TrendActivity extends BaseActivity {
	
	private TrendFragment trendFragment;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent().getExtras();
        setupViewComponents();
        setTitle("Trend");
    }
    
	@Override
	protected void initContentView() {
		setContentView(R.layout.trend_view);
	}
	
    @Override
    public String getScreenName() {
    	return "Trend View";
    }
    
    /**
     * periodType, begDate and endDate must already be set, since their values go straight into the
     * arguments. replace swaps out a restored fragment instead of stacking a second one, and
     * commitAllowingStateLoss avoids the exception a plain commit throws after state has been
     * saved.
     */
    public void setupViewComponents(){

    	trendFragment = new TrendFragment();
    	Bundle args = new Bundle();
		args.putString("viewType", "trend");
		args.putString("period_type",periodType);
    	args.putLong("beg_date",begDate.getTime());
		args.putLong("end_date",endDate.getTime());
		trendFragment.setArguments(args);
		trendFragment.setSelectionListener(new TrendPeriodSelectionListener(this));
		FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
		trans.replace(R.id.fragment_container, trendFragment);
    	trans.commitAllowingStateLoss();
    }
}
