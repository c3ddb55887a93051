package com.jalvovik.services;

import com.jalvovik.config.AppConstants;
import com.ralsalor.a.a.e;
import com.ralsalor.a.a.h;

import java.util.Date;

/**
 * GeoFence callback for when user enters a known location.
 *
 */
class GeoFenceOfferCallback implements h {
	
	final LBSManagerServiceNew owner;
	private final String recordId;
	private final String offerText;
	private final String offerId;
	private final String campaignId;
	
	GeoFenceOfferCallback(LBSManagerServiceNew owner, String recordId, String offerText,String offerId,String campaignId){
		this.owner = owner;
		this.recordId = recordId;
		this.offerText = offerText;
		this.offerId=offerId;
		this.campaignId=campaignId;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void a(e arg0) {
		try {
			Date time = new Date();
			int hour = time.getHours();
			if (hour > AppConstants.pinLength
					&& hour < AppConstants.sessionTimeout
					&& !owner.sentOfferIds.contains(recordId)) {
				owner.sentOfferIds.add(recordId);
				owner.showOfferNotification(owner, offerText,offerId,campaignId);
				owner.dbHelper.markOfferVisited(recordId);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
