package com.jalvovik.services;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.jalvovik.hdfc.HDFCBank;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Job of area R: an OTP SMS from the bank reaches the bank's page while it is open. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {

	@Test
	public void otpSmsFromTheBankIsHandedToTheOpenPage() throws Exception {
		Robolectric.buildActivity(HDFCBank.class).setup();
		Context context = RuntimeEnvironment.getApplication();

		Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] {deliverPdu("VM-HDFCBK",
						"Your One Time Password is 4829163 for the payment of Rs 500.00")})
				.putExtra("format", "3gpp");
		// Delivered as Android does: to the receiver the manifest registers for SMS_RECEIVED.
		context.sendBroadcast(sms);
		ShadowLooper.idleMainLooper();

		assertEquals("javascript:setOTP( {\"code\":\"4829163\"} );",
				((ShadowWebView) Shadow.extract(HDFCBank.webView)).getLastLoadedUrl());
	}

	/** A GSM SMS-DELIVER PDU from an alphanumeric sender, both in the 7-bit default alphabet. */
	public static byte[] deliverPdu(String sender, String body) {
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		pdu.write(0x00); // no service centre address
		pdu.write(0x04); // SMS-DELIVER, no more messages
		byte[] address = pack(sender);
		pdu.write((sender.length() * 7 + 3) / 4); // address length in semi-octets
		pdu.write(0xD0); // alphanumeric address
		pdu.write(address, 0, address.length);
		pdu.write(0x00); // protocol id
		pdu.write(0x00); // 7-bit default alphabet
		pdu.write(new byte[] {0x62, 0x21, 0x51, 0x32, 0x00, 0x00, 0x00}, 0, 7); // time stamp
		pdu.write(body.length());
		byte[] text = pack(body);
		pdu.write(text, 0, text.length);
		return pdu.toByteArray();
	}

	private static byte[] pack(String text) {
		byte[] packed = new byte[(text.length() * 7 + 7) / 8];
		for (int i = 0; i < text.length(); i++) {
			int septet = text.charAt(i) & 0x7F;
			int bit = i * 7;
			packed[bit / 8] |= (byte) (septet << (bit % 8));
			if (bit % 8 > 1) {
				packed[bit / 8 + 1] |= (byte) (septet >> (8 - bit % 8));
			}
		}
		return packed;
	}
}
