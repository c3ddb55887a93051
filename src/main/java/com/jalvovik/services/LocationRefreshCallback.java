package com.jalvovik.services;

import com.ralsalor.a.a.e;
import com.ralsalor.a.a.h;

/**
 * GeoFence callback for when user reaches outside of area covered by fences.
 */
class LocationRefreshCallback implements h{
	
	final LBSManagerServiceNew owner;
	
	LocationRefreshCallback(LBSManagerServiceNew owner){
		this.owner = owner;
	}
	
	@Override
	public void a(e arg0) {
		try {
			owner.refreshLocation();
		} catch (Exception e) {
		}
	}
}
