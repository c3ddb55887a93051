package com.jalvovik.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.jalvovik.config.AppConstants;
import com.jalvovik.hdfc.HDFCBank;
import com.jalvovik.hdfc.R;
import com.branevex.receivers.IncomingSmsBroadcastReceiver;

import java.util.Date;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Intercepts SMS and looks for the sender/message combinations coded in strings.xml. If a match is found, a notification is sent
 */
public class SMSReceiver extends BroadcastReceiver {
	String messageBody = "";
	String senderAddress = "";
	String[] strRulesArray;
	String[] strbuttonTextArray;
	String[] strMsgArrray;
	String pendingText = "";
	int ImageTextArray_Active, ImageTextArray_second;
	String templateTextArray;
	public static ProgressDialog progDialog_OTP;
	int[] notificationIDRandom = new int[2];

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		String notificationStatus = context.getSharedPreferences(AppConstants.notificationPrefName, Context.MODE_PRIVATE).getString(AppConstants.notificationStatusOn, "ON");
		Log.e("onReceive------>USER_NOTISTATUS : ", notificationStatus);
		if (notificationStatus.equalsIgnoreCase("ON")) {
			Bundle bundle = intent.getExtras();
			boolean flag = bundle != null;
			try {
				Log.e("(bundle != null) : ", "" + flag);
				if (bundle != null) {
					Object[] pdus = (Object[]) bundle.get("pdus");
					for (Object pdu : pdus) {
						SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdu);
						String senderNum = smsMessage.getDisplayOriginatingAddress();
						senderAddress = "" + senderNum;
						Log.e("senderNum", senderNum);
						if (senderNum.contains("HDFCBK")) {
							String message = smsMessage.getDisplayMessageBody();
							messageBody = "" + message;
							Log.i("SmsReceiver", "senderNum: " + senderNum);
							if (message.contains("One Time Password")) {
								String otp = extractOtp(message);
								JSONObject jsonObject = new JSONObject();
								jsonObject.put("code", otp);
								if (HDFCBank.getInstance() != null)
									HDFCBank.getInstance().loadUrl("javascript:setOTP( " + jsonObject + " );");
							} else {
								boolean isFired = checkMessage(context, message);
								if (isFired) {
									showRuleNotification(context, message);
								}
								markSmsRead(context, senderNum, message);
							}
						}
					}
				}
			} catch (Exception e) {
				Log.e("SmsReceiver", "Exception smsReceiver" + e);
			}
			new IncomingSmsBroadcastReceiver().onReceive(context, intent);
		}

	}

	private String extractOtp(String message) {
		String number = null;

		if (message.contains("One Time Password")) {
			int indexOf = message.indexOf("is");
			System.out.println(indexOf);
			if (indexOf != -1) {
				number = message.substring(indexOf + 3, indexOf + 3 + 7);
			}
		}

		return number;
	}

	public static void showOtpProgress() {
		progDialog_OTP = new ProgressDialog(HDFCBank.getInstance());
		progDialog_OTP.setMessage("Please wait. We are reading your OTP.");
		progDialog_OTP.setCancelable(false);
		progDialog_OTP.show();
	}

	public static void hideOtpProgress() {
		if (progDialog_OTP != null && progDialog_OTP.isShowing()) {
			progDialog_OTP.dismiss();
		}
	}

	private boolean checkMessage(Context context, String message) {
		boolean isMatched = false;
		try {
			// removing case
			message = message.toLowerCase();
			// get all rules with the image and template for each
			String strRules = context.getResources().getString(R.string.sms_rules);
			String strRulesSeperator = context.getResources().getString(R.string.sms_rules_seperator);
			String strImage = context.getResources().getString(R.string.img_rules);
			String strTemp = context.getResources().getString(R.string.temp_rules);
			String[] rules = strRules.split(strRulesSeperator);
			String[] strImageArray = strImage.split(strRulesSeperator);
			String[] strTempArray = strTemp.split(strRulesSeperator);
			for (int i = 0; i < rules.length; i++) {
				String string = rules[i];
				if (string.contains("@")) {
					// rule format: keywords@buttons, both separated by '|'
					strRulesArray = string.split("@");
					strMsgArrray = strRulesArray[0].split("\\|");
					Vector vector_Click = new Vector();
					for (int n = 0; n < strMsgArrray.length; n++) {
						if (!message.contains(strMsgArrray[n])) {
							vector_Click.add(false);
							break;
						} else {
							vector_Click.add(true);
							Log.e("MEssage  ", strMsgArrray[n]);
							if (n == strMsgArrray.length - 1) {
								break;
							}
						}
					}
					if (!vector_Click.contains(false)) {
						Log.e("Show message", "Show message    " + i);
						strbuttonTextArray = strRulesArray[1].split("\\|");
						templateTextArray = strTempArray[i];

						if (!strImageArray[i].contains(",")) {
							ImageTextArray_Active = getDrawableId(context, strImageArray[i]);
							Log.e("ImgTextArray", "  " + ImageTextArray_Active);
						} else {
							String[] twoImage = strImageArray[i].split(",");
							ImageTextArray_Active = getDrawableId(context, twoImage[0]);
							ImageTextArray_second = getDrawableId(context, twoImage[1]);
							Log.e("ImgTextArray", "  " + ImageTextArray_Active + ImageTextArray_second);
						}

						if (strRulesArray[1].contains("\\|")) {
							Log.v("strBtnTextArray", strbuttonTextArray.length + "  " + strbuttonTextArray[0]);
							Log.v("strBtnTextArray", strbuttonTextArray[1]);
						} else {
							Log.v("strBtnTextArray", strbuttonTextArray.length + "  " + strbuttonTextArray[0]);
						}
						isMatched = true;
						break;
					}
				}
			}

		} catch (Exception e) {
			Log.e("Error Occured in SmsReceiver::checkMessage : ", e.toString());
		}
		return isMatched;
	}

	public int getDrawableId(Context context, String imgname) {

		Resources res = context.getResources();
		return res.getIdentifier(imgname, "drawable", context.getPackageName());
	}

	@SuppressWarnings("deprecation")
	private void showRuleNotification(Context context, String displayMessage) {
		int nFlag = (int) System.currentTimeMillis();
		String dt = String.valueOf(new Date().getTime());
		dt.substring(dt.length() - 5);
		int notifyId = NotificationIdGenerator.nextNotificationId(context);
		Intent notificationIntent = new Intent(context, HDFCBank.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		notificationIntent.putExtra("Title", senderAddress);
		notificationIntent.putExtra("Message", messageBody);
		notificationIntent.putExtra("notifyId", notifyId + 1);
		Log.e("btn notifyId", "  " + (notifyId + 1));

		Log.e("btn ", "  " + strbuttonTextArray.length);
		if (strbuttonTextArray.length > 1) {
			notificationIntent.putExtra("buttonText", strbuttonTextArray[0] + "," + strbuttonTextArray[1]);
		} else {
			notificationIntent.putExtra("buttonText", strbuttonTextArray[0]);
		}

		Log.e("btn ", "  " + strRulesArray[1]);
		notificationIntent.putExtra("template", templateTextArray);
		notificationIntent.putExtra("btnClicked1", "true");

		PendingIntent intent = PendingIntent.getActivity(context, nFlag, notificationIntent, 0);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setStyle(new Notification.BigTextStyle(builder).bigText(displayMessage)
				.setBigContentTitle("Example Bank"))
				.addAction(ImageTextArray_Active, strbuttonTextArray[0], intent)
				.setContentTitle("Example Bank")
				.setContentText(displayMessage)
				.setAutoCancel(false);

		builder.setContentIntent(intent);
		builder.setSmallIcon(R.drawable.logo);
		NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nManager.notify(notifyId + 1, builder.build());
	}

	private void markSmsRead(Context cntx, String n, String smsBody) {
		Uri uriSMSURI = Uri.parse("content://sms/inbox");
		Cursor c = cntx.getContentResolver().query(uriSMSURI, null, null, null, null);
		try {
			while (c.moveToNext()) {
				String addressInSms = c.getString(c.getColumnIndex("address"));
				int readInt = c.getInt(c.getColumnIndex("read"));
				String bodyInSms = c.getString(c.getColumnIndex("body"));
				if (addressInSms.equals(n) && readInt == 0 && bodyInSms.startsWith(smsBody)) {
					String thread_id = c.getString(c.getColumnIndex("_id"));
					ContentValues values = new ContentValues();
					values.put("read", true);
					cntx.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + thread_id, null);
					return;
				}
			}
		} catch (Exception e) {
			Log.e("Mark Read", "Error in Read: " + e.toString());
		}
	}
}
