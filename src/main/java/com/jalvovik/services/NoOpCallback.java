package com.jalvovik.services;

import com.ralsalor.a.a.a.f;
import com.ralsalor.a.a.a.g;

/**
 * Callback that ignores what it receives.
 *
 */
class NoOpCallback implements g {
	
	final LBSManagerServiceNew owner;
	
	NoOpCallback(LBSManagerServiceNew owner){
		this.owner = owner;
	}

	@Override
	public void a(f arg0) {
	}
	
}
