/*
 * Static helpers and shared constants for the app: preference keys, broadcast actions,
 * notification types, formatting, hashing, image and file lookups, and database-backed
 * notification logic. The getX/putX methods all read and write one private SharedPreferences file.
 * Most stateful helpers here are built on them, including the deletion markers, the referral alert
 * count and time, and the once-only flags. Referral alerts run in two steps:
 * canSendReferralEnabledAlert decides, and sendReferralNotification posts the alert and then
 * records the time and count that the check reads. Transaction alerts run from
 * processDebitTxnsForUserInput through processTransactionForSmartNotification into
 * transactionCanBeAutoLinked, which may update and save accounts and the transaction. Cached
 * formats, the random source, the foreground flag and the current activity are unsynchronized
 * static state shared by every caller.
 */
package com.branevex;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.activities.CreateGroupActivity;
import com.branevex.analytics.TrackerFactory;
import com.branevex.cache.CategoryUserOrderComparator;
import com.branevex.cache.DataCache;
import com.branevex.client.AppPropertyClient;
import com.branevex.client.ReferralCampaignClient;
import com.branevex.config.AppConfig;
import com.branevex.db.AppPropertyDao;
import com.branevex.db.CloudFileDao;
import com.branevex.db.MsgTemplateDao;
import com.branevex.db.ReferralCampaignDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserNotificationDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.AppProperty;
import com.branevex.db.model.AutoLinkBank;
import com.branevex.db.model.Bank;
import com.branevex.db.model.Biller;
import com.branevex.db.model.Category;
import com.branevex.db.model.CloudFile;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MsgTemplate;
import com.branevex.db.model.ReferralCampaign;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.User;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserBiller;
import com.branevex.db.model.UserNotification;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.ReferralBonanzaDialog;
import com.branevex.services.BaseIntentService;
import com.branevex.services.NotificationService;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Normalizer;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Every member is static and the class keeps no per-instance state, so callers reach everything as
 * Utils.member. Several static fields below are public and non-final, so any caller can replace
 * them for the whole process.
 */
public class Utils {

	/**
	 * Created on the first getNextRandomBoolean call and reused afterwards; randInt does not use
	 * it and builds its own Random on every call.
	 */
	private static Random mRandom;
	
	public static final String INDEX_TXNS_PROCESSED_TILL_DATE = "index_lmd";

	/**
	 * Preference Name
	 */
	public static final String WHIZLIB_PREFERENCES = "whizlib.preferences";
	
	public static final String PROPERTY_REG_ID = "reg_id";
	
	public static final String PROPERTY_LATEST_APP_VERSION = "moneyview.version.latest";
	
	public static final String PROPERTY_UPDATE_PROMPT_COUNT = "moneyview.update.count";
	
	/**
	 * The value ends with a dot, unlike the other keys here, so it reads as a prefix to which a
	 * suffix is appended to form the full key.
	 */
	public static final String PROPERTY_IGNORE_UPDATE = "moneyview.ignore.update.";
	
	public static final String SHOW_ALERT_V13 = "alert.v13.first_load";

	public static final String CASH_MGMT_V12_SHOW_ALERT = "cash.mgmt.v12.first_load";
	
	public static final String CURRENT_VERSION_LOAD_COUNT = "CURRENT_VERSION_LOAD_COUNT";
	
	public static final String NEW_INSTALL_VERSION = "NEW_INSTALL_VERSION";
	
	public static final String PROPERTY_SIMULATION_MODE = "simulation_mode";
	
	public static final String PROPERTY_URE_MARKED_FOR_DELETE = "ures_marked_for_delete";

	public static final String PROPERTY_TXNS_MARKED_FOR_DELETE = "txns_marked_for_delete";
	
	public static final String PROPERTY_REGISTRATION_METHOD = "PROPERTY_REG_METHOD";
	
	public static final String PROPERTY_REGISTRATION_EVENT_LOGGED = "PROPERTY_REGISTRATION_EVENT_LOGGED";
	
	public static final String PROPERTY_USER_QUALITY_LOGGED = "uq_logged";
	
	public static final String PROPERTY_ATTRIBUTION = "new_user";

	public static final String PROPERTY_MV_OPEN_LOGGED = "mv_open_logged";
	
	
	public static final String PROPERTY_SEND_MAT_ATTRIBUTION = "mat_attribution";
	
	public static final String PROPERTY_ATTRIBUTION_SENT = "attribution_sent";

	public static final String PROPERTY_MAT_ATTRIBUTION_DATE = "mat_attr_date";
	
	public static final String PROPERTY_MAT_USER_QUALITY_DATE = "mat_uq_date";

	public static final String PROPERTY_MAT_REGISTRATION_DATE = "mat_reg_date";
	
	public static final String PROPERTY_MAT_ATTRIBUTION_COUNT = "mat_attr_count";
	
	public static final String PROPERTY_RESTORE_FLOW = "mv_restore";
	
	public static final String NOTIFICATION_TYPE_READY = "mv_ready";
	
	public static final String PROPERTY_ASSUME_ADMIN = "assume_admin";
	
	public static final String PROPERTY_ADMIN_USER_ID = "admin_user_id";
	
	public static final String PROPERTY_LAST_PING_DATE = "last_ping_date";
	
	public static final String PROPERTY_SEND_FOR_ANALYSIS = "send_for_analysis";
	
	/**
	 * Property to indicate whether new SMS has come
	 */
	public static final String PROPERTY_SYNC_NEW_SMS = "sync_new_sms";
	
	public static final String PROPERTY_SYNC_SPLIT_DATA_ONLY = "sync_split_data";
	
	public static final String PROPERTY_SYNC_REFERRAL_DATA_ONLY = "sync_referral_data";
	
	/**
	 * Property to indicate whether new data has been sent
	 * to the server
	 */
	public static final String PROPERTY_SYNC_NEW_DATA_ONLY = "sync_new_data";
	/**
	 * Property to indicate if sync is in progress
	 */
	public static final String PROPERTY_SYNC_IN_PROGRESS = "sync_in_progress";
	
	/**
	 * Property to store the last sync time
	 */
	public static final String PROPERTY_LAST_SYNC_TIME = "last_sync_time";
	
	/**
	 * Property to indicate if the user is ready
	 * for sync process
	 */
	public static final String PROPERTY_READY_FOR_SYNC = "ready_for_sync";
	
	/**
	 * Property to indicate whether sync has to be forced
	 * and the last time it was initiated manually
	 */
	public static final String PROPERTY_FORCE_SYNC = "force_sync";
	public static final String PROPERTY_FORCE_SPLIT_SYNC = "force_split_sync";
	public static final String PROPERTY_LAST_FORCE_SYNC_TIME = "lfs_time";
	/**
	 * Properties to store details about last SMS batch sent for processing
	 */
	public static final String PROPERTY_LAST_PROCESSED_SMS_ID = "lpsmsid";
	public static final String PROPERTY_FIRST_PROCESSED_SMS_ID = "fpsmsid";
	public static final String PROPERTY_LAST_PROCESSED_SMS_TIME = "lpst";
	
	public static final String PROPERTY_EXISTING_USER = "existing_user";
	
	public static final String PROPERTY_REFERRER = "referrer";
	
	public static final String PROPERTY_REFERRER_SENT_TO_SERVER = "referrer_sent";

	public static final String PROPERTY_LAST_BUDGET_NOTIFICATION_SEND = "last_budget_notification_send";
	
	public static final String PROPERTY_USER_TXN_ID = "txnId";
	
	/**
	 * Properties to indicate sync day/hour
	 */
	public static final String PROPERTY_SYNC_DAY = "sync_day";
	public static final String PROPERTY_SYNC_DAY_COUNT = "sync_day_count";
	public static final String PROPERTY_SYNC_HOUR = "sync_hour";
	public static final String PROPERTY_SYNC_HOUR_COUNT = "sync_hour_count";
	
	/**
	 * Property to set if flag from server to refresh merchants
	 */
	public static final String PROPERTY_REFRESH_MERCHANTS = "refresh_merchants";

	/**
	 * Property to set if flag from server to refresh templates
	 */
	public static final String PROPERTY_REFRESH_TEMPLATES = "refresh_templates";
	
	/**
	 * Property to store the private key
	 */
	public static final String PROPERTY_PRIVATE_KEY = "private_key";
	
	public static final String PROPERTY_PHONE_NUMBER = "phone_number";
	
	public static final String PROPERTY_MOBILE_VERIFICATION_CODE = "mobile_verification_code";
	
	public static final String PROPERTY_RATE_PROMPT_RESPONSE = "rate_prompt_response";
	
	public static final String PROPERTY_SHARE_PROMPT_RESPONSE = "share_prompt_response";
	
	public static final String PROPERTY_SET_PIN_PROMPT_RESPONSE = "set_pin_prompt_response";
	
	public static final String PROPERTY_REFERRAL_BONANZA_SHOWN = "referral_bonanza_shown";
	
	public static final String PROPERTY_SHOW_LINKED_DEBIT_CARDS = "show_linked_debit_cards";
	
	public static final String PROPERTY_MY_NAME = "my_name";
	
	public static final String PROPERTY_MY_PHONE_NUMBER = "my_phone_number";
	
	public static final String PROPERTY_USER_ID = "user_id";
	
	public static final String PROPERTY_APP_VERSION = "app_version";
	
	public static final String PROPERTY_NOT_ENOUGH_TXNS_MSG = "not_enough_txns";
	
	public static final String PROPERTY_BILLS_DUPLICATED = "bills.duplicated";
	
	public static final String PROPERTY_BILLS_DUPLICATED_MSG_TIMESTAMP = "bills.duplicated.lsts";
	
	public static final String PROPERTY_BILLS_DUPLICATED_HIDE = "bills.duplicated.hide";
	
	public static final String PROPERTY_USER_BUDGET_INFERRED = "user_budget_inferred";
	
	public static final String PROPERTY_USER_BUDGET = "user_budget";
	
	public static final String PROPERTY_FIRST_PROCESSED_CONTACTS = "first.processed.contacts";
	
	public static final String PROPERTY_AUTO_VERIFY = "split.auto_verify";
	
	public static final String PROPERTY_CATEGORY_VIEW_TYPE_LIST = "category.view.type.list";
	
	public static final String PROPERTY_SYNC_FORCE_MSG_TEMPLATES = "sync.force.msg_templates";
	
	public static final String PROPERTY_SOURCE = "source";
	
	public static final String PROPERTY_VALID_TXN_COUNT_AT_INIT = "PROPERTY_VALID_TXN_COUNT_AT_INIT";
	
	public static final String PROTECT_BALANCE_SUMMARY_VISIBLE_COUNT = "PROTECT_BALANCE_SUMMARY_VISIBLE_COUNT";
	
	public static final String PROPERTY_ACCOUNT_NAME = "account_name";

	public static final String PROPERTY_USE_SANDBOX = "use_sandbox";
	
	public static final String PROPERTY_USE_BUNDLED_DATA = "use_bundled_data";
	
	public static final boolean DEFAULT_USE_BUNDLED_DATA = true;
	
	public static final String PROPERTY_LAST_REFRESH_ALL_TEMPLATES_DATE = "lrat_date";
	
	public static final String PROPERTY_NODATA_AFTER_FLOW = "PROPERTY_NODATA_AFTER_FLOW";
	
	public static final String PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE = "PROPERTY_NODATAFLOW_GOT_ACCOUNT_BALANCE";
	
	public static final String PROPERTY_NODATAFLOW_BALANCE_REQUESTED = "PROPERTY_NODATAFLOW_BALANCE_REQUESTED";
	
	public static final String PROPERTY_NODATAFLOW_BALANCE_REFRESHED = "PROPERTY_NODATAFLOW_BALANCE_REFRESHED";
	
	public static final String PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE = "PROPERTY_NODATAFLOW_SMS_REGISTRATION_DONE";
	
	public static final String PROPERTY_NODATAFLOW_BANK = "PROPERTY_NODATAFLOW_BANK";
	
	public static final String PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED = "PROPERTY_NODATAFLOW_OTHER_BANK_SELECTED";
	
	public static final String PROPERTY_NODATA_FLOW_IN_PROGRESS = "PROPERTY_NODATA_FLOW_IN_PROGRESS";
	
	public static final String PROPERTY_NODATA_FLOW_Q1_SELECTION = "PROPERTY_NODATA_FLOW_Q1_SELECTION";
    
	public static final String PROPERTY_NODATA_FLOW_Q2_SELECTION = "PROPERTY_NODATA_FLOW_Q2_SELECTION";
    
	public static final String PROPERTY_NODATA_FLOW_Q3_SELECTION = "PROPERTY_NODATA_FLOW_Q3_SELECTION";
	
	public static final String PROPERTY_NODATA_FLOW_LETS_GO_FRGT_COMPLETED = "PROPERTY_NODATA_FLOW_LETS_GO_FRGT_COMPLETED";
	
	public static final String PROPERTY_NODATA_FLOW_DONE = "PROPERTY_NODATA_FLOW_DONE";
	
	public static final String PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED = "PROPERTY_NODATA_FLOW_PHONE_NOT_LINKED";
	
	public static final String PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE = "PROPERTY_NODATA_FLOW_BANK_ENQUIRY_CALL_DONE";
	
	public static final String PROPERTY_NODATA_PROCEED_CLICKED = "PROPERTY_NODATA_PROCEED_CLICKED";
	
	public static final String PROPERTY_NODATA_FLOW_Q1_COMPLETED = "PROPERTY_NODATA_FLOW_Q1_COMPLETED";
	
	public static final String PROPERTY_NODATA_FLOW_Q2_COMPLETED = "PROPERTY_NODATA_FLOW_Q2_COMPLETED";
	
	public static final String PROPERTY_NODATA_FLOW_Q3_COMPLETED = "PROPERTY_NODATA_FLOW_Q3_COMPLETED";
	
	public static final String PROPERTY_NODATA_FLOW_COMPLETED = "PROPERTY_NODATA_FLOW_COMPLETED";
	
	public static final String PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS = "PROPERTY_NODATA_FLOW_TIMEOUT_FOR_SMS";
	
	public static final String PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST = "PROPERTY_NODATA_FLOW_NO_BANK_IN_LIST";
	
	public static final String PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT = "PROPERTY_NODATA_FLOW_SMS_BANKING_REGISTRATION_SMS_NOT_PRESENT";
	
	public static final String PROPERTY_REFERRAL_ENABLED_NOTIFICATION_COUNT = "referral_notif_count";
	
	public static final String PROPERTY_REFERRAL_ENABLED_NOTIFICATION_TIME = "referral_notif_time";
	
	public static final String PROPERTY_REFERRAL_REDEEM_SUCCESS = "referral_redeem_success";
	
	public static final String PROPERTY_WHIZ_PAY_ENABLED = "whiz_pay_enabled";
	
	public static final String ACTION_BILLER_TYPE_SELECT = "biller_type_select";
	
	public static final String ACTION_BILLER_TYPE_UPDATE = "biller_type_update";
	
	public static final int BACKUP_FORMAT_VERSION = 1;
	
	/**
	 * Bucket for group profile pictures and bill attachments queued by the
	 * submit...CloudFileRequest methods.
	 */
	private static final String BUCKET_NAME_ATTACHMENTS = "attachments.finance-app.example";
	/**
	 * Bucket for the two category icon rows written by submitCategoryCloudFileRequest.
	 */
	private static final String BUCKET_NAME_CATEGORY_IMAGES = "images.category.finance-app.example";
	/**
	 * Bucket for contact profile pictures; objects there are named by an MD5 hex digest, see
	 * submitProfilePictureCloudFileRequest.
	 */
	private static final String BUCKET_NAME_CONTACT_IMAGES = "images.contact.finance-app.example";
	
	public static final String EXTRA_SMS_NOTIFICATIONS = "sms_notifications";
	
	public static final String FIRST_RUN = "first_run";
	
	/**
	 * These build-number constants rise with each release name but skip values (6, 23 and 25 to 27
	 * are absent), so compare against them directly rather than stepping from one to the next.
	 */
	public static final int MONEYVIEW_VERSION_MERCURY = 3;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_1 = 4;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_2 = 5;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_3 = 7;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_4 = 8;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_5 = 9;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_6 = 10;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_7 = 11;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_8 = 12;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_9 = 13;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_9A = 14;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_9B = 15;
	public static final int MONEYVIEW_VERSION_VENUS_1_2_9C = 16;
	public static final int MONEYVIEW_VERSION_VENUS_1_3 = 17;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_0 = 18;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_1 = 19;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_2 = 20;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_3 = 21;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_4 = 22;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_5 = 24;
	public static final int MONEYVIEW_VERSION_VENUS_1_3_6 = 28;
	
	/**
	 * Thirty days in milliseconds: 30 × 24 × 60 × 60 × 1000 = 2,592,000,000. This needs the long
	 * literal because it exceeds Integer.MAX_VALUE (2,147,483,647).
	 */
	public static final long ONE_MONTH = 2592000000L;
	
	/**
	 * Four consecutive, distinct request codes, so a result handler can tell the PIN-setting and
	 * unlock flows apart by code alone.
	 */
	public static final int REQUEST_CODE_SET_PIN = 10000;
	public static final int REQUEST_CODE_UNLOCK_SCREEN = 10001;
	public static final int REQUEST_CODE_UNLOCK_SCREEN_FOR_BACKUP = 10002;
	public static final int REQUEST_CODE_UNLOCK_SCREEN_FOR_AUTO_BACKUP = 10003;
	
	/**
	 * A compile-time constant: branches testing it are fixed when the code is built, and flipping
	 * it requires a rebuild.
	 */
	public static final boolean SIMULATE_NO_CONNECTIVITY = false;
	
	/**
	 * Scheme prefix; appending a number gives a string that Uri.parse turns into a telephone Uri.
	 */
	public static final String URI_TELEPHONE = "tel:";
	
	/**
	 * Universal Image Loader options. The placeholder drawable is shown while loading, for a null
	 * or empty URI, and on failure. Results are cached in memory and on disk, EXIF orientation is
	 * applied, and bitmaps decode as RGB_565 (2 bytes per pixel, no alpha) instead of 4 bytes.
	 * setBankIcon passes these for remote bank logos.
	 */
	public static final DisplayImageOptions BANK_IMAGE_OPTIONS = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bank_unknown)
			.showImageForEmptyUri(R.drawable.bank_unknown).showImageOnFail(R.drawable.bank_unknown).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Same settings as the bank options but with the biller placeholder; setBillerIcon passes
	 * these for remote biller logos.
	 */
	public static final DisplayImageOptions BILLER_IMAGE_OPTIONS = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.biller_unknown)
			.showImageForEmptyUri(R.drawable.biller_unknown).showImageOnFail(R.drawable.biller_unknown).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	/**
	 * Built with the same placeholder and settings as BANK_IMAGE_OPTIONS.
	 */
	public static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bank_unknown)
			.showImageForEmptyUri(R.drawable.bank_unknown).showImageOnFail(R.drawable.bank_unknown).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	
	private static User theUser = null;
	
	/**
	 * 48 opaque ARGB colours parsed once at class load. getRandomCategoryColor picks an index
	 * uniformly from the whole array, so editing it changes both the palette and the odds of each
	 * entry.
	 */
	public static int[] CATEGORY_DEFAULT_COLORS = {
		Color.parseColor("#FFF44336"), Color.parseColor("#FFFF1744"), Color.parseColor("#FFFF5252"),
		Color.parseColor("#FFD50000"), Color.parseColor("#FFE91E63"), Color.parseColor("#FFFF4081"),
		Color.parseColor("#FFF50057"), Color.parseColor("#FFC51162"), Color.parseColor("#FF9C27B0"),
		Color.parseColor("#FFE040FB"), Color.parseColor("#FFD500F9"), Color.parseColor("#FFAA00FF"),
		Color.parseColor("#FF673AB7"), Color.parseColor("#FF7C4DFF"), Color.parseColor("#FF651FFF"),
		Color.parseColor("#FF6200EA"), Color.parseColor("#FF3F51B5"), Color.parseColor("#FF536DFE"),
		Color.parseColor("#FF3D5AFE"), Color.parseColor("#FF304FFE"), Color.parseColor("#FF2196F3"),
		Color.parseColor("#FF448AFF"), Color.parseColor("#FF2979FF"), Color.parseColor("#FF2962FF"),
		Color.parseColor("#FF0091EA"), Color.parseColor("#FF00BCD4"), Color.parseColor("#FF00838F"),
		Color.parseColor("#FF009688"), Color.parseColor("#FF00796B"), Color.parseColor("#FF4CAF50"),
		Color.parseColor("#FF4CAF50"), Color.parseColor("#FF1B5E20"), Color.parseColor("#FF1B5E20"),
		Color.parseColor("#FF1B5E20"), Color.parseColor("#FF1B5E20"), Color.parseColor("#FF1B5E20"),
		Color.parseColor("#FF1B5E20"), Color.parseColor("#FFFF5722"), Color.parseColor("#FFFF3D00"),
		Color.parseColor("#FFDD2C00"), Color.parseColor("#FF795548"), Color.parseColor("#FF5D4037"),
		Color.parseColor("#FF3E2723"), Color.parseColor("#FF757575"), Color.parseColor("#FF424242"),
		Color.parseColor("#FF607D8B"), Color.parseColor("#FF455A64"), Color.parseColor("#FF263238")};

	/**
	 * Inverse of convertDpToPixel: divides by densityDpi/160, the number of pixels per dp. At 320
	 * dpi the factor is 2, so 96 px gives 48 dp; the result is not rounded.
	 */
	public static float convertPixelsToDp(Context context, float px){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float dp = px / (metrics.densityDpi / 160f);
	    
	    return dp;
	}
	
	/**
	 * The int cast truncates toward zero rather than rounding: 3.4 dp at 240 dpi is 3.4 × 1.5 =
	 * 5.1 px, returned as 5, and anything under 1 px becomes 0.
	 */
	public static int convertDpToPixelInt(Context context, float dp) {
		return (int)convertDpToPixel(context, dp);
	}

	/**
	 * Centre of the view in screen coordinates.
	 */
	public static Point getOnScreenCoordinates(View view) {
		// getLocationOnScreen writes the view's top-left corner into this two-slot array, x first
		// and then y.
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// Half the width and height are added to move from the corner to the centre. Integer
		// division drops the odd pixel, so a 101-px-wide view adds 50. Before layout the size is
		// 0, so the corner itself comes back.
		return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
	}
	
	/**
	 * At 160 dpi one dp equals one pixel, and multiplying by densityDpi/160 scales from there. For
	 * example, 48 dp at 480 dpi gives 48 × 3 = 144 px.
	 */
	public static float convertDpToPixel(Context context, float dp) {
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    float px = dp * (metrics.densityDpi / 160f);
	    
	    return px;
	}
	
	/**
	 * Despite the name, encodes the given bytes as Base64
	 */
	static String convertToHex(byte[] data) { 
        // NO_OPTIONS is 0, the Base64.DEFAULT flag set, which wraps long output and ends it with a
        // newline. A 20-byte SHA-1 digest becomes 28 Base64 characters plus that newline. The
        // StringBuffer adds nothing beyond the encoded string.
        StringBuffer buf = new StringBuffer();
        buf.append(Base64.encodeToString(data, 0, data.length, NO_OPTIONS));
        return buf.toString(); 
	}     

    /** 
     * Create a Base64 encoded sha1 hash for the given clear text string.
     * @param clearText Input string.
     * @return The sha1 hash of clear text.
     */  	
    public static String hashSHA(String clearText){                       	
    	String sha1 = null;
    	try{  
    		MessageDigest sha;  
    		sha = MessageDigest.getInstance("SHA-1");                 
    		// The ASCII charset replaces any character it cannot encode with '?'. Inputs that
    		// differ only in non-ASCII characters at the same positions therefore produce the same
    		// digest.
    		sha.update(clearText.getBytes("ASCII"));
    		byte[] result = sha.digest();                 
    		// The result is Base64, not hex, because convertToHex encodes that way.
    		sha1 = Utils.convertToHex(result);             
    	} catch (Exception e){  
    		Log.e(Utils.TAG, "Error generating SHA1 hash", e);  
    	}
    	// trim removes the trailing newline that the default Base64 flags append, leaving the
    	// 28-character digest.
    	return sha1.trim();
    }

    
    /** 
     * Create a hex encoded md5 hash for the given clear text string.
     * @param text Input string.
     * @return The md5 hash of clear text.
     */  	
	public static String hashMD5(String text) {
		StringBuffer hexString = new StringBuffer();
        try{  
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes with no argument uses the platform default charset, so for non-ASCII text
            // the digest depends on that charset.
            md.update(text.getBytes());  
            byte[] hashCode = md.digest();                                  
                                                               
            for (int i=0; i < hashCode.length; i++) {  
                // Masking with 0xFF first turns the signed byte into a value from 0 to 255, so
                // byte -1 becomes "ff" instead of a sign-extended "ffffffff". Byte 10 becomes "a",
                // which the loop pads to "0a". Sixteen digest bytes always give 32 lowercase hex
                // characters.
                String hexText = Integer.toHexString(hashCode[i] & 0xFF);  
                while (hexText.length() < 2){   
                    // pad single hex digits with a leading zero
                    hexText = "0" + hexText;   
                }  
                hexString.append(hexText);
            }                              
        } catch (Exception e){  
        	Log.e(Utils.TAG, "Error generating MD5 hash", e);  
        }
        // On an exception the buffer is returned as built so far, which is empty when the digest
        // was never computed.
        return hexString.toString();  
	}
	
	/**
	 * Salt wrapped around the clear text before encryption
	 */  
	private static final String PASSWORD_SALT = "PASSWORD_SALT_PLACEHOLDER";
	/**
	 * DES key used to encrypt/decrypt passwords
	 */  	 	
    private static final String PASSWORD_ENC_SECRET = "PASSWORD_SECRET_PLACEHOLDER";
  
    /** 
     * Generate an encrypted password. This will be used for storing passwords. 
     * @param clearText Input string.
     * @return The encrypted password.
     */  	
    public static String encryptPassword(String clearText){          
    	// Starts as the input. The catch overwrites it with the clearText variable as it stands
    	// when the exception happens, so on failure the caller gets text back instead of an
    	// exception.
    	String base64EncryptedString = clearText;
    	try{  
    		// The salt wraps both ends. decryptPassword strips exactly PASSWORD_SALT.length()
    		// characters from each end, so both methods must keep using the same salt.
    		clearText = PASSWORD_SALT + clearText + PASSWORD_SALT;
    		// DESKeySpec takes the first 8 bytes of the secret and throws InvalidKeyException if
    		// there are fewer. decryptPassword builds its key the same way, so changing the secret
    		// makes previously stored values undecryptable.
    		DESKeySpec desKeySpec = new DESKeySpec(PASSWORD_ENC_SECRET.getBytes("UTF-8"));
    		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);                
    		// The bare "DES" transformation uses the provider's default mode and padding;
    		// decryption requests the same name, so both sides match.
    		Cipher cipher = Cipher.getInstance("DES");
    		cipher.init(Cipher.ENCRYPT_MODE, key);            
    		byte[] plainTextBytes = clearText.getBytes("UTF-8");
    		byte[] buf = cipher.doFinal(plainTextBytes);
    		// Flag 0 is Base64.DEFAULT, so the stored string can carry line breaks and a trailing
    		// newline.
    		base64EncryptedString = Base64.encodeToString(buf, 0);   
    	} catch (Exception e){  
    		base64EncryptedString = clearText;
    	}
    	return base64EncryptedString;
    }
   
    /** 
     * Given an encrypted password (string), decrypt the password to obtain the clear one.
     * @param encryptedPassword Encrypted password.
     * @return The clear password.
     */  	
    public static String decryptPassword(String encryptedPassword){
    	// Returned unchanged if any step throws: bad Base64, a key or padding error, or decrypted
    	// text shorter than two salts, which makes substring throw.
    	String clearText = encryptedPassword;
    	try {  
    		DESKeySpec desKeySpec = new DESKeySpec(PASSWORD_ENC_SECRET.getBytes("UTF-8"));
    		SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(desKeySpec);    		
    		byte[] message = Base64.decode(encryptedPassword, 0);
    		Cipher decipher = Cipher.getInstance("DES");    		
    		decipher.init(Cipher.DECRYPT_MODE, key);                   
    		byte[] plainText = decipher.doFinal(message); 
    		// new String without a charset decodes with the platform default, while
    		// encryptPassword encoded with UTF-8; the two agree where the default is UTF-8.
    		String decrypted = new String(plainText); 
    		// Cuts one salt length from each end: with a salt of length L and decrypted text of
    		// length n, the password is characters L up to n - L.
    		clearText = decrypted.substring(PASSWORD_SALT.length(), decrypted.length() - PASSWORD_SALT.length());
    	} catch (Exception e){  
    	}  
    	return clearText;
    }
    
    /**
     * Both bounds are inclusive, and max must be at least min or nextInt throws for a non-positive
     * bound. A fresh Random is created on each call, unlike getNextRandomBoolean.
     */
    public static int randInt(int min, int max) {
		// Example: min 1000 and max 9999 give nextInt(9000), which returns 0 to 8999 and is
		// shifted to 1000 to 9999.
		Random rand = new Random();

		// nextInt is normally exclusive of the top value,
		// so add 1 to make it inclusive
		int randomNum = rand.nextInt((max - min) + 1) + min;

		return randomNum;
	}
	
    /**
     * Four lazily created formatters shared by every caller. DecimalFormat is not synchronized,
     * and each getter resets fraction digits on the shared object, so a format in use on another
     * thread can change under it.
     */
    private static DecimalFormat localCurrencyFormat = null;
    private static DecimalFormat localCurrencyFormatNoDecimals = null;
    private static DecimalFormat localNumberFormat = null;
    private static DecimalFormat localNumberFormatNoDecimals = null;
    
	public static DecimalFormat getCurrencyFormat() {
    	if(localCurrencyFormat == null) {
    		// Cloned so that the settings changed below do not touch the instance NumberFormat
    		// handed out.
    		localCurrencyFormat = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault()).clone();
    		// The symbols come from the default locale, with only the currency symbol swapped for
    		// the rupee sign U+20B9, whatever currency the locale normally uses.
    		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    		decimalFormatSymbols.setCurrencySymbol("\u20B9");
    		localCurrencyFormat.setDecimalFormatSymbols(decimalFormatSymbols);
    	}
    	// Reset on every call, so a caller that changed the digits on the shared object gets two
    	// decimals back next time; 1234.5 prints its fraction as 50.
    	localCurrencyFormat.setMinimumFractionDigits(2);
    	localCurrencyFormat.setMaximumFractionDigits(2);
    	return localCurrencyFormat;
    }
    
    public static DecimalFormat getCurrencyFormatNoDecimals() {
    	if(localCurrencyFormatNoDecimals == null) {
    		localCurrencyFormatNoDecimals = (DecimalFormat) NumberFormat.getCurrencyInstance(Locale.getDefault()).clone();
    		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols();
    		decimalFormatSymbols.setCurrencySymbol("\u20B9");
    		localCurrencyFormatNoDecimals.setDecimalFormatSymbols(decimalFormatSymbols);
    	}
    	// Zero fraction digits with DecimalFormat's default HALF_EVEN rounding: 1234.5 shows 1234
    	// and 1235.5 shows 1236, each half going to the even neighbour (grouping follows the
    	// locale).
    	localCurrencyFormatNoDecimals.setMaximumFractionDigits(0);
    	localCurrencyFormatNoDecimals.setMinimumFractionDigits(0);
    	return localCurrencyFormatNoDecimals;
    }
    
    
    /**
     * Plain locale number format with exactly two decimals and no currency symbol; like the
     * currency getters, it resets its digits on every call.
     */
    public static DecimalFormat getNumberFormat() {
    	if(localNumberFormat == null) {
    		localNumberFormat = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault()).clone();
    	}
    	localNumberFormat.setMinimumFractionDigits(2);
    	localNumberFormat.setMaximumFractionDigits(2);
    	return localNumberFormat;
    }
    
    public static DecimalFormat getNumberFormatNoDecimals() {
    	if(localNumberFormatNoDecimals == null) {
    		localNumberFormatNoDecimals = (DecimalFormat) NumberFormat.getNumberInstance(Locale.getDefault()).clone();
    	}
    	// Only the maximum is set, but lowering it to 0 also lowers the minimum, so the output
    	// never has decimals.
    	localNumberFormatNoDecimals.setMaximumFractionDigits(0);
    	return localNumberFormatNoDecimals;
    }
    
    /**
	 * Returns the 'display' string for a given 'merchant' or 'receiver' in a transaction
	 * For e.g. "ACME STORES" should be displayed as "Acme Stores"
	 * @param merchant
	 * @param receiver 
	 * @return
	 */
	public static String getDisplayStr(String merchant, String receiver) {
		String temp = "";
		if(merchant != null && merchant.trim().length() > 0) {
			temp = merchant;
		}
		else if(receiver != null && receiver.trim().length() > 0) {
			temp = receiver;
		}

		if(temp != null && temp.trim().length() > 0) {
			String arr[] = temp.replaceAll("[^a-zA-Z]+", " ").split(" +");
			StringBuilder sb = new StringBuilder();
			for(int i = 0 ; i < arr.length ; i++) {
				// A leading non-letter becomes a leading space, and split keeps the empty string
				// before it; for example, "#acme" gives ["", "acme"]. That empty piece is skipped
				// here.
				if(arr[i].length() == 0) {
					continue;
				}
				char c = Character.toUpperCase(arr[i].charAt(0));
				sb.append(" ").append(c).append(arr[i].substring(1 , arr[i].length()));
			}
			temp = sb.toString().trim();
		} else {
			temp = "";
		}
		return temp;
	}
	
	/**
	 * Appends identifier to the comma-separated list stored under propertyName: with nothing
	 * stored the list becomes "a", then "a,b". Duplicates are not checked, and an identifier
	 * containing a comma later splits into two. The read-then-write is not atomic, so concurrent
	 * callers can drop an entry.
	 */
	public static void markForDelete(Context context, String propertyName, String identifier) {		
		String mTxns = Utils.getString(context, propertyName, "");
		if(mTxns != null && mTxns.length() > 0) {
			mTxns += COMMA;
		}
		mTxns += identifier;
		
		Utils.putString(context, propertyName, mTxns);
	}
	
	/**
	 * Returns the raw comma-separated list, or "" when nothing was marked; csvToList splits it.
	 */
	public static String getMarkedForDelete(Context context, String propertyName) {
		String mTxns = Utils.getString(context, propertyName, "");
		return mTxns;
	}
    
	/**
	 * Declared after its first use. This compiles because a static final string is a constant
	 * inlined at each use.
	 */
	private static final String COMMA = ",";
	
	/**
	 * Reads an int. If the key holds a long, getInt throws ClassCastException, and the value is
	 * read as a long and cast: a stored 4,294,967,297 (2^32 + 1) comes back as 1, keeping the low
	 * 32 bits. Any other stored type fails again in getLong, and that exception propagates.
	 */
	public static int getInt (Context context, String key, int defaultValue) {
	
		// dumpPrefs only obtains the preferences object and discards it, so this call changes no
		// state.
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		// Overwritten on both paths; MIN_VALUE is never returned by itself.
		int val = Integer.MIN_VALUE;
		try {
			val = preferences.getInt(key, defaultValue);
		}
		catch(Exception e) {
			val = (int) Utils.getLong(context, key, defaultValue);
		}
		return val;
	}
	
	/**
	 * Like the other typed getters, this throws ClassCastException when the key holds a value of
	 * another type, and returns defaultValue when the key is absent.
	 */
	public static long getLong (Context context, String key, long defaultValue) {
	
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getLong(key, defaultValue);
	}
	
	public static float getFloat (Context context, String key, float defaultValue) {
	
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getFloat(key, defaultValue);
	}
	
	public static String getString (Context context, String key, String defaultValue) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getString(key, defaultValue);
	}

	public static boolean getBoolean (Context context, String key, boolean defaultValue) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * commit writes to disk before returning and reports success as the boolean, so it blocks the
	 * caller; every putX here commits one key at a time.
	 */
	public static boolean putInt(Context context, String key, int value) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.edit().putInt(key, value).commit();
	}
	
	public static boolean putLong(Context context, String key, long value) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.edit().putLong(key, value).commit();
	}
	
	public static boolean putFloat(Context context, String key, float value) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.edit().putFloat(key, value).commit();
	}
	
	public static boolean putString(Context context, String key, String value) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.edit().putString(key, value).commit();
	}
	
	public static boolean putBoolean(Context context, String key, boolean value) {
		Utils.dumpPrefs(context);
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		return preferences.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Removes every key in the shared file, including the user id and all once-only flags, so
	 * their checks start over from their defaults.
	 */
	public static void clearPrefs(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
		preferences.edit().clear().commit();
		
		Utils.dumpPrefs(context);
	}
	
	/**
	 * Obtains the shared preferences object and discards it. The getters and setters call it
	 * first, but it reads and writes nothing.
	 */
	public static void dumpPrefs(Context context) {
		context.getSharedPreferences(WHIZLIB_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	/**
	 * Picks the first email ID of the device accounts (Gmail IDs come first)
	 * @param context
	 * @return
	 */
	public static String pickDefaultAccount(Context context) {
		// Stays null when the device has no account name that looks like an email address.
		String accountInfo = null;

		String emailIDs = getUserEmailIds(context);
		
		if(StringUtils.isNotEmpty(emailIDs)) {
			accountInfo = emailIDs;
			//pick the first id from the comma separated list
			int commaIdex = emailIDs.indexOf(COMMA);
			if(commaIdex >= 0) {
			
				accountInfo = emailIDs.substring(0, commaIdex); 
			}
		}
		return accountInfo;
	}
	
	/**
	 * Collects device account names that match the platform email pattern, then lists those ending
	 * with the domain tested below first; each group keeps device order. Which accounts
	 * AccountManager returns depends on the app's permissions and the platform version.
	 */
	public static String getUserEmailIds(Context context) {

		String userEmailIds = "";
		
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;

		Account[] accounts = AccountManager.get(context).getAccounts();
		
		// A LinkedHashSet drops repeated names while keeping first-seen order, so the same address
		// on two accounts appears once.
		Set<String> emailIDs = new LinkedHashSet<String>();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches()) {
				String possibleEmail = account.name;
				emailIDs.add(possibleEmail);
			}
		}

		/*
		 * In case of multiple ids, place gmail.com IDs followed by others
		 */
		if(emailIDs != null && emailIDs.size() > 0) {
			StringBuilder gsb = new StringBuilder();
			int gCount = 0;
			
			StringBuilder osb = new StringBuilder();
			int oCount = 0;
			
			for(String emailId : emailIDs) {
				
				if(emailId.endsWith("@gmail.com")) {
					
					if(gCount > 0) {
						gsb.append(COMMA);
					}
					gsb.append(emailId);
					gCount++;
				} else {
					
					if(oCount > 0) {
						osb.append(",");
					}
					osb.append(emailId);
					oCount++;
				}
			}
			// Joins the two groups with one comma only when both have entries, so the result never
			// starts or ends with a comma. With no matching accounts it stays "".
			if(gCount > 0 && oCount > 0) {
				userEmailIds = gsb.append(",").append(osb).toString();
			} else if(gCount > 0) {
				userEmailIds = gsb.toString();
			} else if(oCount > 0) {
				userEmailIds = osb.toString();
			}
		}
		
		return userEmailIds;
	}
	
	/**
	 * Get version code
	 * @param context
	 * @return
	 */
	public static int getAppVersion(Context context) {
	    // With a null context, or when AppConfig.bankPrefixEnabled is set, the configured build
	    // number is returned and the package manager is not asked. A missing package becomes an
	    // unchecked RuntimeException.
	    try {
	    	if(context == null || AppConfig.bankPrefixEnabled) {
	    		return AppConfig.appBuildNumber;
	    	}
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Get version name
	 * @param context
	 * @return
	 */
	public static String getAppVersionName(Context context) {
	    try {
	    	// Unlike getAppVersion, only the bankPrefixEnabled flag selects the configured value
	    	// here.
	    	if(AppConfig.bankPrefixEnabled) {
	    		return AppConfig.appVersionName;
	    	}
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Get app package name
	 * @param context
	 * @return
	 */
	public static String getAppName(Context context) {
	    // Returns the package name: from AppConfig when bankPrefixEnabled is set, otherwise from
	    // the installed package.
	    try {
	    	if(AppConfig.bankPrefixEnabled) {
	    		return AppConfig.appPackageName;
	    	}
	        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.packageName;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
	
	/**
	 * Parses an already-split query string. Pairs are split on "&" and then on "=", and both
	 * halves are URL-decoded, so "+" becomes a space. "x=1&y=a%20b&z" gives {x=1, y=a b}. "z" and
	 * "z=" have no value part and are skipped, "a=b=c" keeps only "b", and a repeated key keeps
	 * its last value.
	 */
	public static Map<String, String> getParameters(String query) {
		Map<String, String> parameters = new HashMap<String, String>();
		
		if(!StringUtils.isEmpty(query)) {
			String[] params = query.split("&");
			for(String nvPairStr : params) {
				String[] nvPair = nvPairStr.split("=");
				try {
					String key = URLDecoder.decode(nvPair[0], "UTF-8");
					if(nvPair.length > 1) {
						String value = URLDecoder.decode(nvPair[1], "UTF-8");
						parameters.put(key, value);
					}
				} catch(Exception e) {
					// A pair that fails to decode, such as one with a stray "%", is logged and
					// skipped while the rest are still parsed.
					Log.e(TAG, "error processing query param: " + nvPairStr);
				}
			}
		}
		return parameters;
	}

	/**
	 * Tag used on log messages
	 */
	public static final String TAG = "Utils";
	
	/**
	 * Identifier used when we are not able to determine sender from a SMS
	 */
	public static final String UNKNOWN_SENDER = "Unknown Sender";
	
	/**
	 * Identifier used when we are not able to determine receiver from a SMS
	 */
	public static final String UNKNOWN_RECEIVER = "Unknown Receiver";
	
	/**
	 * Used to mark cash withdrawal transaction
	 */
	public static final String CASH_WITHDRAWAL = "Cash Withdrawal";

	/**
	 * Used to mark cash reversal transaction
	 */
	public static final String SENDER_CASH_REVERSAL = "Cash Reversal";
	
	/**
	 * Used to indicate log level. ONLY Log messages with value equal to or above this level are shown 
	 * Log.VERBOSE = 2
	 * Log.DEBUG = 3
	 * Log.INFO = 4
	 * Log.WARN = 5
	 * Log.ERROR = 6
	 * Log.ASSERT = 7
	 */
	public static final int LOG_LEVEL = Log.ERROR;

	// system property "branevex.server.url" points the app at another server (read when Utils loads)
	public static final String SERVER_ADDRESS = System.getProperty("branevex.server.url", "https://api.finance-app.example");
	/**
	 * Concatenated once when the class initialises, so every URL built from SERVER_ADDRESS keeps
	 * that initial value.
	 */
	public static final String SERVER_URL = SERVER_ADDRESS + "/services/api";
	public static final String INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT = "INTENT_ACTION_TYPE_UPDATE_USER_ACCOUNT";
	public static final String INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT = "INTENT_ACTION_SUBTYPE_BALANCE_CHECK_SMS_SENT";
	public static final String PENDING_INTENT_SENT_SMS_BAL_REFRESH = "com.branevex.SENT_SMS_BAL_REFRESH";
	public static final String ON_COMPLETE_INTENT_BALANCE_CHECK_SMS_SENT = "on_complete_intent_balance_check_sms_sent";
	public static final String ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE = "ACTION_NODATAFLOW_GOT_ACCOUNT_BALANCE";
	public static final String ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND = "ACTION_NODATAFLOW_ACCOUNT_BALANCE_NOT_FOUND";
	public static final String ACTION_NODATAFLOW_SMS_REGISTRATION_DONE = "ACTION_NODATAFLOW_SMS_REGISTRATION_DONE";
	public static final String ACTION_NODATAFLOW_TXN_ADDED = "ACTION_NODATAFLOW_TXN_ADDED";
	
	/**
	 * Server details for uploading backup files
	 */
	public static final String BACKUP_UPLOAD_URL = SERVER_ADDRESS + "/uploadBackup";
	
	/**
	 * Server details for uploading files to cloud
	 */
	public static final String FILE_UPLOAD_URL = SERVER_ADDRESS + "/uploadUserFile";
    
	public static final String ACTION_SYNC_COMPLETE = "sync_complete";

	/**
	 * Broadcasts under ACTION_NEW_SMS with the text in the "message" extra. ACTION_NEW_SMS is
	 * declared further down, which works because it is a compile-time constant.
	 */
	public static void displayMessage(Context context, String message) {
		Intent msg = new Intent(Utils.ACTION_NEW_SMS);
		msg.putExtra("message", message);
		context.sendBroadcast(msg);
	}
	
	/**
	 * Broadcasts the GCM registration ID to the UI.
	 * @param context application's context.
	 * @param registrationID registration ID received.
	 */
	public static void onRegisterMessage(Context context, String registrationID) {
		// Uses the same action as displayMessage. The fixed "onRegistration" message lets
		// receivers tell this broadcast apart, and the id travels in the "regId" extra.
		Intent msg = new Intent(Utils.ACTION_NEW_SMS);
		msg.putExtra("message", "onRegistration");
		msg.putExtra("regId", registrationID);

		context.sendBroadcast(msg);
	}

	public static final String ACTION_INIT_COMPLETE = "com.branevex.INIT_COMPLETE";
	public static final String ACTION_NEW_SMS = "com.branevex.NEW_SMS";
	public static final String ACTION_NEW_MERCHANTS = "com.branevex.NEW_MERCHANTS";
	public static final String ACTION_NEW_ALERTS = "com.branevex.NEW_ALERTS";
	public static final String ACTION_NEW_TEMPLATES = "com.branevex.NEW_TEMPLATES";
	
	public static final String ACTION_USER_MOBILE_VERIFIED = "ACTION_USER_MOBILE_VERIFIED";
	public static final String ACTION_USER_MOBILE_VERIFICATION_FAILED = "ACTION_USER_MOBILE_VERIFICATION_FAILED";
	public static final String ACTION_USER_MOBILE_SYNCED = "ACTION_USER_MOBILE_SYNCED";
	public static final String ACTION_USER_MOBILE_SYNC_FAILED = "ACTION_USER_MOBILE_SYNC_FAILED";
	public static final String ACTION_REFERRAL_REDEEM_SUCCESS = "ACTION_REFERRAL_REDEEM_SUCCESS";
	public static final String ACTION_REFERRAL_REDEEM_FAILED = "ACTION_REFERRAL_REDEEM_FAILED";
	
	public static final int ERROR_DB_OPERATION_FAILED = -1001;
	
	/* 
	 * User visible alert messages 
	 */
	public static final String SHOW_ACCOUNTS_ALERT = "show_ac_alert";
	
	public static final String SHOW_BILLS_ALERT = "show_bills_alert";
	
	public static final String ACCESSIBILITY_SERVICE_ID = "accessibility_service_id";
	
	/**
	 * Lazily creates the shared Random without locking. Two threads arriving at once can each
	 * create one, which only affects which instance is kept.
	 */
	public static boolean getNextRandomBoolean() {
		if(mRandom == null) {
			mRandom = new Random();
		}
		return mRandom.nextBoolean();
	}
	
	/**
	 * Returns false for every input, including null.
	 */
	public static boolean isWhizTester(String email) {
		return false;
	}
	
	public static final float SPLIT_CONTACT_PROFILE_PIC_WIDTH = 32;
	
	/**
	 * Builds evenly spaced steps from lowerBound up to one gap past upperBound, then labels
	 * property. For 0, 100 and gap 25: totalLength is 125, and 125 / 25 + 1 = 6 steps (0, 25, 50,
	 * 75, 100, 125). Property 30 gives "25-49", 130 gives "125 and above", and -5 gives "less than
	 * 0". Returns null when gap is not positive or lowerBound is not below upperBound.
	 */
	public static String createRangedAttribute(int property, int lowerBound, int upperBound, int gap) {
		String response = null;
		
		if(gap > 0 && lowerBound < upperBound) {
			int totalLength = upperBound - lowerBound + gap;
			// When the range is not a multiple of gap, the last step falls short of upperBound +
			// gap: 0 to 10 by 4 gives 14 / 4 + 1 = 4 steps (0, 4, 8, 12).
			int[] steps = new int[(totalLength / gap) + 1];
			for(int i = 0 ; i <= (totalLength / gap) ; i++) {
				steps[i] = lowerBound + (i * gap);
			}
			response = createRangedAttribute(property, steps);
		}
		return response;
	}
	
	/**
	 * steps must be sorted ascending for the binary search. Values below the first step, and at or
	 * above the last, get open-ended labels. Everything else lands in a half-open bucket from
	 * steps[i] up to but not including steps[i+1].
	 */
	public static String createRangedAttribute(int property, int steps[]) {
		if(steps == null) {
			throw new IllegalArgumentException("steps cannot be null");
		} else if(steps.length <= 0) {
			throw new IllegalArgumentException("steps length must be greater than 0");
		}
		
		String attribute = null;

		if(property < steps[0]) {
			attribute = "less than " + steps[0];
		} else if(property >= steps[steps.length - 1]) {
			attribute = (steps[steps.length - 1] + " and above");
		} else {
			// A miss returns -(insertionPoint) - 1, and -index - 2 turns that into the bucket's
			// lower step. For steps 0, 25, 50, property 30 gives -3 and then 1, the index of 25.
			// An exact hit already points at its step. The earlier range checks keep the index
			// between 0 and length - 2, so index + 1 is always valid.
			int indexOfArr = Arrays.binarySearch(steps, property);
			
			if(indexOfArr < 0) {
				indexOfArr = -indexOfArr - 2;
			}
			
			// A bucket one wide gets a single number: steps 1, 2, 5 label property 1 as "1" rather
			// than "1-1".
			if(steps[indexOfArr] == (steps[indexOfArr + 1] - 1)) {
				attribute = Integer.toString(steps[indexOfArr]);
			} else {
				attribute = (steps[indexOfArr] + "-" + (steps[indexOfArr + 1] - 1));
			}
		}
		return attribute;
	}
	
	public static final String SENDER_ID = "GCM_SENDER_ID_PLACEHOLDER";
	
	public static final int LOCALYTICS_CUSTOM_METRIC_USER_QUALITY = 0;
	public static final int LOCALYTICS_CUSTOM_METRIC_TXN_COUNT = 1;
	
	public static final String MIN_DATE_FOR_REFERRED_USER = "2015-09-17 00:00:00";
	
	public static final String APP_UPGRADED = "moneyview.upgraded";
	
	public static final String OLD_APP_VERSION = "moneyview.version";
	
	public static final String PROPERTY_REFERRAL_VOUCHER_AVAILABLE = "referral_voucher_available";
	
	public static final String IS_BUDGET_MODIFIED = "is_budget_modified";
    
	/**
	 * Used with matches(), so the whole string must be one or more ASCII digits. It is public and
	 * non-final, and replacing it changes isValidSenderAddress.
	 */
	public static Pattern PATTERN_NUMERIC = Pattern.compile("[0-9]+");
	
	public static boolean SERVER_COMMUNICATION_ENABLED = true;
	
	/**
	 * Standard UTM campaign parameter names.
	 */
	public static final String REFERRER_PARAM_UTM_SOURCE = "utm_source";
	public static final String REFERRER_PARAM_UTM_MEDIUM = "utm_medium";
	public static final String REFERRER_PARAM_UTM_CAMPAIGN = "utm_campaign";
	public static final String REFERRER_PARAM_UTM_TERM = "utm_term";
	public static final String REFERRER_PARAM_UTM_CONTENT = "utm_content";	
	
	/**
	 * Relative folder path of two segments joined with the platform separator.
	 */
	public static final String PAYMENT_SNAPSHOTS_DIRECTORY = "Money View" + File.separator + "Payment Snapshots";
	
	public static final String EXTRA_MESSAGE = "message";
	
	/**
	 * The result codes are all distinct, and success is the only positive one.
	 */
	public static final int PAYMENT_RESULT_USER_CANCEL = -10000;
	public static final int PAYMENT_RESULT_DONE = -10;
	public static final int PAYMENT_RESULT_DONE_FAILED = -1;
	public static final int PAYMENT_RETRY = -10001;
	public static final int PAYMENT_RESULT_DONE_SUCCESS = 1;
	
	/**
	 * Process-wide flag with no synchronization; it starts false and holds whatever the last
	 * setAppInForegoundStatus call stored.
	 */
	private static boolean IS_APP_IN_FOREGROUND = false;
	
	/**
	 * Holds a strong reference to the activity passed in, which stays reachable until a later call
	 * replaces it or sets null.
	 */
	private static Activity CURRENT_ACTIVITY = null;
	
	public static boolean isAppInForeground() {
		return IS_APP_IN_FOREGROUND;
	}

	public static void setAppInForegoundStatus(boolean appInForeground) {
		Utils.IS_APP_IN_FOREGROUND = appInForeground;
	}
	
	public static Activity getCurrentActivity() {
		return CURRENT_ACTIVITY;
	}

	public static void setCurrentActivity(Activity currentActivity) {
		Utils.CURRENT_ACTIVITY = currentActivity;
	}
	
	/**
	 * This and the neighbouring wrappers forward to the tracker from TrackerFactory with no logic
	 * of their own; the one-time guard lives only in checkAndSendRegistrationEvent.
	 */
	public static void activateMAT(BaseActivity baseActivity) {
		TrackerFactory.getInstance().getTracker().activateMAT(baseActivity);
	}
	
	public static void sendRegistrationEvent(BaseActivity baseActivity) {
		TrackerFactory.getInstance().getTracker().sendRegistrationEvent(baseActivity);
	}
	
	/**
	 * Sends the registration event at most once per preference file: only when a user id is stored
	 * and the logged flag is unset, and the flag is set after sending. clearPrefs resets the flag,
	 * and a failure between the send and the flag write leaves it unset.
	 */
	public static void checkAndSendRegistrationEvent(BaseActivity baseActivity) {
		String userId = Utils.getString(baseActivity, PROPERTY_USER_ID, null);
		if (StringUtils.isNotEmpty(userId)) { 
			boolean regEventLogged = Utils.getBoolean(baseActivity, PROPERTY_REGISTRATION_EVENT_LOGGED, false);
			if (!regEventLogged) {
				TrackerFactory.getInstance().getTracker().sendRegistrationEvent(baseActivity);
				Utils.putBoolean(baseActivity, PROPERTY_REGISTRATION_EVENT_LOGGED, true);
			}
		}
	}
	
	public static void sendUserQualityEvent(BaseActivity baseActivity) {
		TrackerFactory.getInstance().getTracker().sendUserQualityEvent(baseActivity);
	}
	
	public static void sendMATEvent(BaseActivity baseActivity) {
		TrackerFactory.getInstance().getTracker().sendMATEvent(baseActivity);
	}
	
	public static void activateApp(BaseActivity activity) {
		TrackerFactory.getInstance().getTracker().activateApp(activity);
	}
	
	public static void deactivateApp(BaseActivity activity) {
		TrackerFactory.getInstance().getTracker().deactivateApp(activity);
	}
	
	public static void publishUserQuality(BaseActivity activity) {
		TrackerFactory.getInstance().getTracker().publishUserQuality(activity);
	}
	
	public static void logFBEvent(Context context, String evtName, Bundle evtParams) {
		TrackerFactory.getInstance().getTracker().logFBEvent(context, evtName, evtParams);
	}
	
	public static void logEvent(Context context, String evtName, Bundle evtParams) {
		TrackerFactory.getInstance().getTracker().logEvent(context, evtName, evtParams);
	}
	
	/**
	 * Four gates in order, cheapest first. (1) The referral.enabled.new app property is on and the
	 * user has referral enabled plus a code. (2) The alert count is below the max property, which
	 * defaults to 2, with -1 meaning unlimited. (3) The gap since the last alert is exceeded,
	 * defaulting to 604,800,000 ms (seven days). (4) The first enabled campaign for this app
	 * version still has room for the user's rewarded referrals. Any exception leaves false.
	 */
	public static boolean canSendReferralEnabledAlert(Context context, ConnectionSource connectionSource, User user) {
		boolean canSend = false;
		
		try {
			AppPropertyDao appPropDao = DaoFactory.getAppPropertyDao(connectionSource);
			boolean referralEnabled = appPropDao.getBoolean("referral.enabled.new", false);
			boolean referralEnabledOnUser = user != null && user.isReferralEnabled() && StringUtils.isNotEmpty(user.getReferralCode()); 
			if(referralEnabled && referralEnabledOnUser) {
				// first check if max alerts count has been reached or not
				int currCount = Utils.getInt(context, PROPERTY_REFERRAL_ENABLED_NOTIFICATION_COUNT, 0);
				int maxCount = appPropDao.getInt("referral.notification.max.count", 2);
				// Example: count 1 with max 2 passes, count 2 with max 2 fails, and max -1 always
				// passes.
				if(maxCount == -1 || currCount < maxCount) {
					// second check the time gap between two consecutive alerts
					long lastAlertTime = Utils.getLong(context, PROPERTY_REFERRAL_ENABLED_NOTIFICATION_TIME, 0);
					long timeGap = appPropDao.getLong("referral.notification.time.gap", 604800000L);
					// With no alert recorded the stored time is 0, so the test compares the
					// current time with the gap alone and passes.
					if(System.currentTimeMillis() > (lastAlertTime + timeGap)) {
						// third check should be made for currently active referral campaign
						// also check the "max-referral-count" constraint for referrer
						ReferralCampaignDao campaignDao = DaoFactory.getReferralCampaignDao(connectionSource);
						List<ReferralCampaign> campaigns = campaignDao.getEnabledCampignsByAppVersion(Utils.getAppVersion(context));
						if(campaigns.size() > 0) {
							// Only the first campaign in the DAO's list is considered.
							ReferralCampaign campaign = campaigns.get(0);
							int maxReferralCount = campaign.getMaxReferralCount();
							// -1 means unlimited. A positive max passes only while the user's
							// rewarded referrals for this campaign stay below it; 0 or any other
							// negative value leaves canSend false.
							if(maxReferralCount == -1) {
								canSend = true;
							} else if(maxReferralCount > 0) {
								long currReferralCount = DaoFactory.getUserReferrerDao(connectionSource).getRewardedReferralCount(user.getId(), campaign.getCampaignIdentifier());
								if(currReferralCount < maxReferralCount) {
									canSend = true;
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "error initializing data", e);
		}
		return canSend;
	}
	
	/**
	 * Posts the referral alert whenever a campaign exists; the limits in
	 * canSendReferralEnabledAlert are not applied here. On success it records the time and
	 * increments the count that the check reads.
	 */
	public static boolean sendReferralNotification(Context context, ConnectionSource connectionSource) {
		boolean sent = false;

		try {
			// Branded builds (bankPrefixEnabled) never post this alert.
			if(AppConfig.bankPrefixEnabled) {
				return sent;
			}
			
			if(context == null || connectionSource == null) {
				return sent;
			}
			// first get referral campaign
			ReferralCampaignDao campaignDao = DaoFactory.getReferralCampaignDao(connectionSource);
			List<ReferralCampaign> campaigns = campaignDao.getEnabledCampignsByAppVersion(Utils.getAppVersion(context));
			if(campaigns.size() > 0) {
				ReferralCampaign campaign = campaigns.get(0);
				if(campaign != null) {
					// get text for notification from campaign and setup notification
					String notificationHeader = "";
					// Header priority: the campaign's own text first, then an amount-bearing
					// default when the benefit is positive, else plain text.
					if(StringUtils.isNotEmpty(campaign.getNotificationHeader())) {
						notificationHeader = campaign.getNotificationHeader();
					} else if(campaign.getReferrerBenefitAmount() > 0) {
						notificationHeader = "Invite and Earn " + Utils.getCurrencyFormatNoDecimals().format(campaign.getReferrerBenefitAmount());
					}  else {
						notificationHeader = "Invite and Earn";
					}

					// When the benefit is positive, the header is run through String.format with
					// the amount, so a campaign header "Earn %s per friend" with benefit 100
					// becomes "Earn ₹100 per friend". A header without a format specifier is
					// unchanged. A stray "%" throws, the exception is caught below, and no alert
					// is posted.
					if(StringUtils.isNotEmpty(notificationHeader) && campaign.getReferrerBenefitAmount() > 0) {
						notificationHeader = String.format(notificationHeader, Utils.getCurrencyFormatNoDecimals().format(campaign.getReferrerBenefitAmount()));
					}

					String notificationSubText = "";
					if(StringUtils.isNotEmpty(campaign.getNotificationSubText())) {
						notificationSubText = campaign.getNotificationSubText();
					} else {
						notificationSubText = "The more you refer, the more credits you get!";
					}
					
					final NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					
					NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
					builder.setSmallIcon(R.drawable.ic_launcher_bw)
					.setContentTitle(notificationHeader)
					.setContentText(notificationSubText);
					
					Intent intent = new Intent(context, NotificationService.class);
					intent.putExtra(NOTIFICATION_TYPE, NOTIFICATION_TYPE_REFERRAL_ENABLED);
					// A random request code from 1000 to 9999 with FLAG_CANCEL_CURRENT: any
					// existing PendingIntent matching the same code and intent is cancelled and
					// replaced, so its old extras are not reused.
					PendingIntent pendingIntent = PendingIntent.getService(context, Utils.randInt(1000, 9999), intent, PendingIntent.FLAG_CANCEL_CURRENT);
					builder.setContentIntent(pendingIntent);
					builder.setAutoCancel(true);
					
					Notification notification = null;
					
					// From API 16, an expanded custom layout is used when an image resolves.
					// Otherwise, and on older versions, a big-text style with the launcher image
					// is used.
					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
						
						int backgroundImageId = -1;
						String backgroundImage = campaign.getNotificationBgImageUrl();
						if(StringUtils.isNotEmpty(backgroundImage)) {
							// getIdentifier returns 0 when no drawable has that name, which the ">
							// 0" checks below treat as absent.
							backgroundImageId = context.getResources().getIdentifier(backgroundImage, "drawable", context.getPackageName());
						}
						
						int bigImageId = -1;
						Bitmap bigImageBitmap = null;
						String bigImageStr = campaign.getNotificationImageUrl();
						if(StringUtils.isNotEmpty(bigImageStr)) {
							if(bigImageStr.startsWith("http")) {
								// An http or https image is downloaded synchronously with
								// 30-second timeouts, so this method blocks. It must not run on
								// the main thread, where the platform rejects network calls by
								// default.
								bigImageBitmap = Utils.getImageBitmap(bigImageStr);
							} else {
								bigImageId = context.getResources().getIdentifier(bigImageStr, "drawable", context.getPackageName());
							}
						}
						
						if(bigImageId > 0 || bigImageBitmap != null) {
							// Built first so the expanded RemoteViews can be attached to the
							// resulting Notification afterwards.
							notification = builder.build();
							
							RemoteViews expandedView = new RemoteViews(context.getPackageName(), R.layout.notification_picture_layout);
							expandedView.setTextViewText(R.id.title, notificationHeader);
							expandedView.setTextViewText(R.id.summary_text, notificationSubText);
							expandedView.setViewVisibility(R.id.app_icon, View.GONE);
							expandedView.setImageViewResource(R.id.big_icon, R.drawable.ic_launcher_notification);
	
							// A bundled drawable wins over a downloaded bitmap when both exist.
							if(bigImageId > 0) {
								expandedView.setImageViewResource(R.id.big_picture, bigImageId);
							} else if(bigImageBitmap != null) {
								expandedView.setImageViewBitmap(R.id.big_picture, bigImageBitmap);
							}
							
							if(backgroundImageId > 0) {
								expandedView.setInt(R.id.big_picture, "setBackgroundResource", backgroundImageId);
							}
							
							notification.bigContentView = expandedView;
							
						} else {
							builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification));
							builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationSubText));
							notification = builder.build();
						}
					} else {
						builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher_notification));
						builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notificationSubText));
						notification = builder.build();
					}
			
					// Uses the tag plus the tag's hashCode as id, so posting again replaces the
					// previous referral alert instead of adding a second one.
					mNotificationManager.notify(NOTIFICATION_TYPE_REFERRAL_ENABLED, NOTIFICATION_TYPE_REFERRAL_ENABLED.hashCode(), notification);
					sent = true;
					// Recorded only after a successful notify call; these two keys are what
					// canSendReferralEnabledAlert compares against its gap and max.
					Utils.putLong(context, PROPERTY_REFERRAL_ENABLED_NOTIFICATION_TIME, System.currentTimeMillis());
					Utils.putInt(context, PROPERTY_REFERRAL_ENABLED_NOTIFICATION_COUNT, Utils.getInt(context, PROPERTY_REFERRAL_ENABLED_NOTIFICATION_COUNT, 0) + 1);
				}
			}
		} catch (Exception e) {
			Log.e(Utils.TAG, "Error while notifying referral enabled alert", e);
		}
		return sent;
	}
	
	/**
	 * Word boundaries stop partial-word hits: "Your OTP is 1234" matches but "hotpot" does not,
	 * and the multi-word terms need their single space.
	 */
	public static final Pattern OTP_PATTERN = Pattern.compile("\\b(otp|mpin|password|oac|passcode|verification code|hpin)\\b", Pattern.CASE_INSENSITIVE);
	
	public static boolean isOTPMsg(String messageBody) {
		if(StringUtils.isEmpty(messageBody)) {
			return false;
		}
		Matcher matcher = OTP_PATTERN.matcher(messageBody);
		// find searches anywhere in the body, so a keyword in any position is enough.
		return matcher.find();
	}
	
	/**
	 * Example: "+91 98765 43210" strips to digits only and is invalid, while "AB-SHOP01" strips to
	 * "ABSHOP01" and is valid. A sender made only of symbols strips to "", which the digit pattern
	 * does not match, so it counts as valid.
	 */
	public static boolean isValidSenderAddress(String senderPhoneNumber) {

		boolean isValidSender = false;

		// A sender is valid only if its alphanumeric part is not purely numeric
		if (!StringUtils.isEmpty(senderPhoneNumber)) {
			String token = senderPhoneNumber.replaceAll("[^a-zA-Z0-9]+", "");
			if (!PATTERN_NUMERIC.matcher(token).matches()) {
				isValidSender = true;
			}
		}

		return isValidSender;
	}
	
	/**
	 * Thirteen names compared case-insensitively. Each is exactly eight characters, with first and
	 * second letters inside the prefix classes, so the second pattern would otherwise strip its
	 * first two letters.
	 */
	static String[] SENDERS_EXCLUDE_NORMALIZATION = {
			"ATaStore", "WebMoney", "CommBank", "smartBIZ", 
			"adarwfif", "Vodafone", "Videocon", "IdeaMall",
			"MsgAlert", "Emirates", "etisalat", "CallBack",
			"Venetian"};
	
	/**
	 * Reduces an SMS sender to a bare id, with null becoming "". An "XY-name" form keeps only the
	 * part after the hyphen, so "VM-SHOPPE" gives "SHOPPE". Otherwise an eight-character,
	 * two-letter-prefixed form keeps its last six characters, "VMSHOPPE" giving "SHOPPE", unless
	 * the whole name is in the exclusion list. Finally, every non-alphanumeric character is
	 * removed.
	 */
	public static String getNormalizedAddress(String senderAddress) {
		boolean doNotNormalize = false;
		senderAddress = senderAddress != null ? senderAddress.trim() : ""; 
		/*
		 * Strip the operator/region prefix of bulk senders, except for the excluded sender names
		 */
		Matcher matcher = BULK_SMS_OPERATOR_REGION_PATTERN1.matcher(senderAddress);
		// The hyphenated form is tested first, and when it matches the exclusion list is not
		// consulted.
		if(matcher.matches()) {
			senderAddress = matcher.group(1);
		} else {
			
			for(String s : SENDERS_EXCLUDE_NORMALIZATION) {
				if(s.equalsIgnoreCase(senderAddress)) {
					doNotNormalize = true;
					break;
				}
			}
			
			if(!doNotNormalize) {
				matcher = BULK_SMS_OPERATOR_REGION_PATTERN2.matcher(senderAddress);
				if(matcher.matches()) {
					senderAddress = matcher.group(1);
				}
			}
		}
		// One literal sender written with "!" is mapped to its letter spelling before symbols are
		// stripped, which would otherwise leave "dea".
		if ("!dea".equalsIgnoreCase(senderAddress)) {
			senderAddress = "idea";
		}
		
		//Remove special char from sender address
		senderAddress = senderAddress.replaceAll("[^a-zA-Z0-9]+", "");

		return senderAddress;
	}
	
	/**
	 * Pattern used by Operator and Region based sender ID. 
	 */
	static Pattern BULK_SMS_OPERATOR_REGION_PATTERN1 = Pattern.compile("[ABCDEHILMPRSTUVWY][ABCDEGHIJKLMNOPRSTVWXYZ]-([a-z0-9]+)", Pattern.CASE_INSENSITIVE);
	/**
	 * matches() needs the whole string, so this requires exactly two prefix letters followed by
	 * exactly six letters or digits.
	 */
	static Pattern BULK_SMS_OPERATOR_REGION_PATTERN2 = Pattern.compile("[ABCDEHILMPRSTUVWY][ABCDEGHIJKLMNOPRSTVWXYZ]([a-z0-9]{6})", Pattern.CASE_INSENSITIVE);

	/**
	 * Nine opaque chart colours; TRANSCOLORS holds the same RGB values at the same indexes.
	 */
	public static int[] COLORS = new int[] {
		Color.rgb(93, 165, 218),
		Color.rgb(250, 164, 58),
		Color.rgb(96, 189, 104),
		Color.rgb(241, 124, 176),
		Color.rgb(178, 145, 47),
		Color.rgb(178, 118, 178),
		Color.rgb(222, 207, 63),
		Color.rgb(241, 88, 84),
		Color.rgb(200, 200, 200)};
	
	/**
	 * Alpha 80 of 255, roughly 31% opacity, over the same RGB values as COLORS.
	 */
	public static int[] TRANSCOLORS = new int[] {
		Color.argb(80, 93, 165, 218),
		Color.argb(80, 250, 164, 58),
		Color.argb(80, 96, 189, 104),
		Color.argb(80, 241, 124, 176),
		Color.argb(80, 178, 145, 47),
		Color.argb(80, 178, 118, 178),
		Color.argb(80, 222, 207, 63),
		Color.argb(80, 241, 88, 84),
		Color.argb(80, 200, 200, 200)};
	
	/**
	 * 0 is the Base64.DEFAULT flag set used by convertToHex. The field is public and non-final,
	 * and changing it changes every hashSHA result.
	 */
	public static int NO_OPTIONS = 0;
	
	public static void setCustomDimension(Context context) {
		TrackerFactory.getInstance().getTracker().setCustomDimension(context);
	}
	
	public static final String BACKGROUND_SERVICE_BATTERY_CONTROL = "background.service.battery.control";
	
	public static final String PROPERTY_READ_ONLY_MODE = "read_only_mode";
	
	/**
	 * Extra key whose value is one of the NOTIFICATION_TYPE_* strings below;
	 * sendReferralNotification uses it on its service intent.
	 */
	public static final String NOTIFICATION_TYPE = "notification_type";
	
	public static final String NOTIFICATION_TYPE_UPDATE = "update";
	
	public static final String NOTIFICATION_TYPE_WHIZ_PAY = "whiz_pay";
	
	public static final String NOTIFICATION_TYPE_BILL_PAY = "bill_pay";
	
	public static final String NOTIFICATION_TYPE_DEFAULT = "notification_default_activity";
	
	public static final String NOTIFICATION_TYPE_BUDGET = "budget";
	
	public static final String NOTIFICATION_TYPE_BILLS = "bills";
	
	public static final String NOTIFICATION_TYPE_REMINDER_TO_PAY = "user_account_user_type";

	public static final String NOTIFICATION_TYPE_SET_BUDGET = "set_budget";
	
	public static final String NOTIFICATION_TYPE_SPEND_DAILY = "spend_daily";
	
	public static final String NOTIFICATION_TYPE_SETTINGS = "settings";
	
	public static final String NOTIFICATION_TYPE_INCOME_REALTIME = "income_realtime";
	
	public static final String NOTIFICATION_TYPE_SPEND_WEEKLY = "spend_weekly";
	
	public static final String NOTIFICATION_TYPE_SPEND_MONTHLY = "spend_monthly";
	
	public static final String NOTIFICATION_TYPE_SPLIT_TXN = "split_txn";

	public static final String NOTIFICATION_TYPE_CASH_SPEND_REMINDER = "cash-spend";
	
	public static final String NOTIFICATION_TYPE_ADD_CASH_SPEND_REMINDER = "add-cash-spend";
	
	public static final String NOTIFICATION_TYPE_ADD_CASH_TXN = "cash_txn";
	
	public static final String NOTIFICATION_TYPE_REFERRAL_ENABLED = "referral_enabled";
	
	public static final String NOTIFICATION_TYPE_REFERRAL_CREDITS_VOUCHER = "referral_voucher_credits";
	
	public static final String NOTIFICATION_TYPE_REFERRAL_BONANZA_VOUCHER = "referral_voucher_bonanza";
	
	
	public static final String NOTIFICATION_ID = "notification_id";
	
	/**
	 * Passes each transaction returned for the window from DateUtils.addDays(now, -1) to now
	 * through processTransactionForSmartNotification. A SQLException stops the loop and leaves
	 * later transactions unprocessed.
	 */
	public static void processDebitTxnsForUserInput(Context context, UserTransactionDao userTransactionDao, UserNotificationDao userNotificationDao) throws SQLException {
		Date now = new Date();
		for(UserTransaction txn : userTransactionDao.getTxnsThatNeedUserInput(DateUtils.addDays(now, -1), now)) {
			processTransactionForSmartNotification(context, userNotificationDao, txn);
		}
	}
	
	/**
	 * Nothing happens while AppConfig.smartNotificationsEnabled is off. Any existing notification
	 * row with this txn_id skips the whole method, so alerts are created in at most one round per
	 * transaction, though a single call can add both a bill-pay row and a missing-account row.
	 */
	public static void processTransactionForSmartNotification(Context context, UserNotificationDao notificationDao, UserTransaction txn) throws SQLException {
		if(AppConfig.smartNotificationsEnabled) {
			List<UserNotification> existing = notificationDao.queryForEq("txn_id", txn.getId());
			if(existing == null || existing.size() <= 0) {
				if("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
					// A debit already tied to a bill payment returns here, which also skips the
					// missing-account check below.
					if(txn.getBillPaymentId() > 0) {
						return;
					}
					String categoryName = DataCache.getInstance(context).getCategoryName(txn.getCategoryId());
					String category = categoryName != null ? categoryName.toLowerCase() : "";
					String vendorName = txn.getVendor();
					String vendor = vendorName != null ? vendorName.toLowerCase() : "";
					String merchantName = txn.getMerchantName();
					String merchant = merchantName != null ? merchantName.toLowerCase() : "";
					String receiverName = txn.getReceiverName();
					String receiver = receiverName != null ? receiverName.toLowerCase() : "";
					String txnType = txn.getTxnType();
					
					// All comparisons use lower-cased copies, with null names treated as "". A
					// debit to merchant "Card Services" contains "card" and becomes a BILL_PAY
					// alert, as does any transaction whose category name contains "bills".
					if("billpay".equalsIgnoreCase(txnType) || "cc-bill-payment".equalsIgnoreCase(txnType)
							|| category.contains("bills")
							|| (vendor.contains("bill") && vendor.contains("pay")) || vendor.contains("credit") || vendor.contains("card")
							|| (merchant.contains("bill") && merchant.contains("pay")) || merchant.contains("credit") || merchant.contains("card")
							|| (receiver.contains("bill") && receiver.contains("pay")) || receiver.contains("credit") || receiver.contains("card")) {
						UserNotification notification = new UserNotification();
						notification.setTxnId(txn.getId());
						notification.setTxnDate(txn.getTxnDate());
						notification.setUserId(txn.getUserId());
						notification.setType(UserNotification.BILL_PAY);
						notificationDao.create(notification);
					}
				}
				
				// Only debits or credits without an account get this alert, and only after the
				// auto-link attempt fails. When that attempt succeeds it has already linked and
				// saved the transaction, and no alert is created.
				if(txn.isDebitOrCredit() && StringUtils.isEmpty(txn.getAccountId()) && !transactionCanBeAutoLinked(context, txn)) {
					UserNotification notification = new UserNotification();
					notification.setTxnId(txn.getId());
					notification.setTxnDate(txn.getTxnDate());
					notification.setUserId(txn.getUserId());
					notification.setType(UserNotification.ACCOUNT_MISSING);
					// Lookup errors are logged, and the alert is still created with default acted
					// and dismissed flags.
					try {
						Bank bank = DataCache.getInstance(context).getBanksByName().get(txn.getBankName());
						if(bank != null) {
							List<UserAccount> accounts = DaoFactory.getUserAccountDao(notificationDao.getConnectionSource()).queryForEq("bank_id", bank.getId());
							// the only account of this bank hides its transactions, so the alert starts dismissed
							if(accounts.size() == 1 && accounts.get(0).isHideAccountTxns()) {
								notification.setUserActed(false);
								notification.setUserDismissed(true);
							}
						}
					} catch (Exception e) {
						Log.e(TAG, "Error fetching accounts for missing account notification for bank: " + txn.getBankName());
					}
					notificationDao.create(notification);
				}
			}
		}
	}
	
	/**
	 * Case-insensitive map from payment type to account type: "IMPS" gives "bank", "credit-card"
	 * gives itself, and null, empty or unknown types give "".
	 */
	public static String inferAccountType(String paymentType) {
		if(StringUtils.isNotEmpty(paymentType)) {
			if("credit-card".equalsIgnoreCase(paymentType)) {
				return "credit-card";
			}
			if("debit-card".equalsIgnoreCase(paymentType)) {
				return "debit-card";
			}
			if("netbanking".equalsIgnoreCase(paymentType) || "online-transfer".equalsIgnoreCase(paymentType)
					|| "imps".equalsIgnoreCase(paymentType) || "cheque".equalsIgnoreCase(paymentType)) {
				return "bank";
			}
		}
		return "";
	}
	
	/**
	 * Links the transaction to the account configured for its bank and inferred account type. It
	 * copies the account id, type, name and a business or personal label onto the transaction,
	 * adds the amount to the account totals, and saves the account and then the transaction.
	 * Context must be a BaseIntentService; any other context throws ClassCastException, which is
	 * caught below, and the result is false.
	 */
	private static boolean transactionCanBeAutoLinked(Context context, UserTransaction txn) {
		try {
			Bank bank = DataCache.getInstance(context).getBanksByName().get(txn.getBankName());
			if(bank != null) {
				AutoLinkBank autoLinkBank = DaoFactory.getAutoLinkBankDao(((BaseIntentService) context).getConnection())
						.getAutoLinkBankByBankId(bank.getId(), inferAccountType(txn.getPaymentType()), true);
				if(autoLinkBank != null) {
					UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(((BaseIntentService) context).getConnection(), true);
					UserAccount account = userAccountDao.queryForId(autoLinkBank.getAccountId());
					if(account != null) {
						txn.setAccountId(account.getId());
						txn.setAccountType(account.getType());
						txn.setAccountName(account.getBankName());
						if(StringUtils.isNotEmpty(account.getSystemLabel()) && "business".equalsIgnoreCase(account.getSystemLabel())) {
							txn.setSystemLabel("business");
						} else {
							txn.setSystemLabel("personal");
						}
						
						String msgSubType = txn.getMsgSubType();
						// Subtypes outside these two groups, such as a loan subtype, still link
						// the account but change no totals.
						boolean isOutflow = "expense".equalsIgnoreCase(msgSubType) || "reimbursement".equalsIgnoreCase(msgSubType)
								|| "transfer-out".equalsIgnoreCase(msgSubType);
						boolean isInflow = "income".equalsIgnoreCase(msgSubType) || "transfer-in".equalsIgnoreCase(msgSubType);
						
						if(isOutflow) {
							// Example: an expense of 500 on an account with total debit 1,000
							// raises it to 1,500; an income adds to total credit instead.
							account.setTotalDebit(account.getTotalDebit() + txn.getAmount());
						} else if(isInflow) {
							account.setTotalCredit(account.getTotalCredit() + txn.getAmount());
						}
						
						// Adjusted totals change, together with those of a parent account when one
						// exists, only when the account accepts this transaction.
						if(account.canAdjustBalance(txn)) {
							if(isOutflow) {
								account.setAdjustedDebit(account.getAdjustedDebit() + txn.getAmount());
							} else if(isInflow) {
								account.setAdjustedCredit(account.getAdjustedCredit() + txn.getAmount());
							}
							
							String parentAccountId = account.getParentAccountId();
							if(StringUtils.isNotEmpty(parentAccountId)) {
								UserAccount parentAccount = userAccountDao.queryForId(parentAccountId);
								if(parentAccount != null) {
									if(isOutflow) {
										parentAccount.setAdjustedDebit(parentAccount.getAdjustedDebit() + txn.getAmount());
									} else if(isInflow) {
										parentAccount.setAdjustedCredit(parentAccount.getAdjustedCredit() + txn.getAmount());
									}
									// The parent is saved before the account and the transaction.
									// These writes are separate, so an exception after one of them
									// leaves that write in place and returns false.
									userAccountDao.update(parentAccount);
								}
							}
						}
						
						userAccountDao.createOrUpdate(account);
						txn.setDateModified(new Date());
						txn.setAutoLinkedUserAccount(true);
						DaoFactory.getUserTransactionDao(((BaseIntentService) context).getConnection()).createOrUpdate(txn);
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Error while getting auto link bank accounts", e);
		}
		return false;
	}
	
	/**
	 * Adds one NEW_BILL alert for a "new-bill" subtype, but only when no alert row exists for the
	 * transaction and smart notifications are enabled.
	 */
	public static void processBillForSmartNotification(Context context, UserNotificationDao notificationDao, UserTransaction txn) throws SQLException {
		if(AppConfig.smartNotificationsEnabled) {
			List<UserNotification> existing = notificationDao.queryForEq("txn_id", txn.getId());
			if((existing == null || existing.size() <= 0) && "new-bill".equalsIgnoreCase(txn.getMsgSubType())) {
				UserNotification notification = new UserNotification();
				notification.setTxnId(txn.getId());
				notification.setTxnDate(txn.getTxnDate());
				notification.setUserId(txn.getUserId());
				notification.setType(UserNotification.NEW_BILL);
				Log.i(TAG, "UserNotification for txnId: " + txn.getId() + ", type [" + notification.getType() + " ]");
				notificationDao.create(notification);
			}
		}
	}
	
	/**
	 * Density bands: below 1.0 returns -1; from 1.0 up to but not including 1.5 gives 3; 1.5
	 * through 3.0 gives 4; above 3.0 gives 5. So densities 2.0 and 3.0 both give 4, and 3.5 gives
	 * 5.
	 */
	public static int getDefaultColumnCount(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		if(density < 1.0f) {
			return -1;
		} else if(density < 1.5) {
			return 3;
		} else if(density <= 3.0f) {
			return 4;
		}
		return 5;
	}
	
	/**
	 * Scales a base of 96 or 48 by density / 2, truncates, then adds the padding on both sides.
	 * Large at density 3.0 with padding 8 gives 96 × 1.5 = 144, plus 16, for 160.
	 */
	public static int getIconDimensionOnDevice(Context context, boolean large, int padding) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) ((large ? 96 : 48) * (density / 2.0f)) + padding * 2;
	}
	
	/**
	 * Reorders the given list in place and returns it: categories with no positive user weight
	 * come first, then those with one, and each group is sorted by its comparator. In the new
	 * order, weights are then renumbered 1, 2, 3… over entries that have a non-negative order
	 * weight and are either in the "default" bucket or already had a user weight; other entries
	 * keep their old value.
	 */
	public static List<Category> populateUserOrderPriorityWeight(List<Category> categories) {
		List<Category> userOrdered = new ArrayList<Category>();
		List<Category> others = new ArrayList<Category>();
		for(Category category : categories) {
			if(category.getUserOrderPriorityWeight() > 0) {
				userOrdered.add(category);
			} else {
				others.add(category);
			}
		}
		Collections.sort(userOrdered, new CategoryUserOrderComparator());
		Collections.sort(others, new CategoryOrderComparator());
		
		categories.clear();
		categories.addAll(others);
		categories.addAll(userOrdered);
		
		// Example: others [A in "default", B in another bucket with user weight 0] and
		// user-ordered [C with weight 5] give A = 1 and C = 2, while B stays 0.
		int weight = 1;
		for(Category category : categories) {
			if(category.getOrderPriorityWeight() >= 0
					&& (category.getBucketName().equalsIgnoreCase("default") || category.getUserOrderPriorityWeight() > 0)) {
				category.setUserOrderPriorityWeight(weight);
				weight++;
			}
		}
		return categories;
	}
	
	/**
	 * Recolours only the layer with id dynamic_circle, which must be a GradientDrawable or the
	 * cast throws. Drawables sharing the same constant state may show the new colour too.
	 */
	public static void prepareIconBackground(LayerDrawable iconDrawable, int iconIndex, int color) {
		GradientDrawable circle = (GradientDrawable) iconDrawable.findDrawableByLayerId(R.id.dynamic_circle);
		circle.setColor(color);
	}
	
	/**
	 * Queues one CloudFile row for a group picture: server name "<groupId>.jpg" in the attachments
	 * bucket, a local path from the capture file CreateGroupActivity builds for that group, and no
	 * origin id.
	 */
	public static void submitGroupProfileCloudFileRequest(ConnectionSource connectionSource, Context context, String groupId, boolean download) throws SQLException {
		CloudFileDao cloudFileDao = DaoFactory.getCloudFileDao(connectionSource);
		CloudFile cloudFile = new CloudFile();
		cloudFile.setDownload(download);
		cloudFile.setLocalFileName(CreateGroupActivity.getCaptureCameraImageFile(new AppStorage(context), groupId).getPath());
		cloudFile.setOriginId("");
		cloudFile.setOriginTable("split_group");
		cloudFile.setServerFileName(groupId + ".jpg");
		cloudFile.setServerBucketName(BUCKET_NAME_ATTACHMENTS);
		cloudFileDao.createOrUpdate(cloudFile);
	}
	
	/**
	 * Writes one row per comma-separated path. Only the file name after the last separator is
	 * kept, stored under /attach_bills. "/a/b1.jpg,/c/b2.png" yields two rows with server names
	 * b1.jpg and b2.png, both tied to the transaction id. An empty path list writes nothing.
	 */
	public static void submitAttachBillsCloudFileRequest(ConnectionSource connectionSource, UserTransaction txn, boolean download) throws SQLException {
		CloudFileDao cloudFileDao = DaoFactory.getCloudFileDao(connectionSource);
		for(String billPath : csvToList(txn.getAttachedBillPath())) {
			CloudFile cloudFile = new CloudFile();
			cloudFile.setDownload(download);
			String fileName = billPath.substring(billPath.lastIndexOf(File.separator) + 1);
			cloudFile.setLocalFileName(File.separator + "attach_bills" + File.separator + fileName);
			cloudFile.setOriginId(String.valueOf(txn.getId()));
			cloudFile.setOriginTable("user_transaction");
			cloudFile.setServerFileName(fileName);
			cloudFile.setServerBucketName(BUCKET_NAME_ATTACHMENTS);
			cloudFileDao.createOrUpdate(cloudFile);
		}
	}
	
	/**
	 * Same as the transaction overload, but records the split table and an empty origin id, so the
	 * rows are not tied to one record id.
	 */
	public static void submitAttachBillsCloudFileRequest(ConnectionSource connectionSource, SplitTransactionData splitData, boolean download) throws SQLException {
		CloudFileDao cloudFileDao = DaoFactory.getCloudFileDao(connectionSource);
		for(String billPath : csvToList(splitData.getAttachBillPath())) {
			CloudFile cloudFile = new CloudFile();
			cloudFile.setDownload(download);
			String fileName = billPath.substring(billPath.lastIndexOf(File.separator) + 1);
			cloudFile.setLocalFileName(File.separator + "attach_bills" + File.separator + fileName);
			cloudFile.setOriginId("");
			cloudFile.setOriginTable("split_transaction_data");
			cloudFile.setServerFileName(fileName);
			cloudFile.setServerBucketName(BUCKET_NAME_ATTACHMENTS);
			cloudFileDao.createOrUpdate(cloudFile);
		}
	}
	
	/**
	 * Writes two rows for a category, one for the large icon and one for the regular icon. With
	 * prefix "u1" and icon "food.png", the large one is local "icon_lg_cat_food.png" and server
	 * "u1_icon_lg_cat_food.png".
	 */
	public static void submitCategoryCloudFileRequest(ConnectionSource connectionSource, Category category, String prefix, boolean download) throws SQLException {
		CloudFileDao cloudFileDao = DaoFactory.getCloudFileDao(connectionSource);
		
		CloudFile largeIcon = new CloudFile();
		largeIcon.setDownload(download);
		largeIcon.setLocalFileName("icon_lg_cat_" + category.getIconFileName());
		largeIcon.setOriginId(category.getCategoryId());
		largeIcon.setOriginTable("category");
		largeIcon.setServerFileName(prefix + "_icon_lg_cat_" + category.getIconFileName());
		largeIcon.setServerBucketName(BUCKET_NAME_CATEGORY_IMAGES);
		cloudFileDao.createOrUpdate(largeIcon);
		
		CloudFile icon = new CloudFile();
		icon.setDownload(download);
		icon.setLocalFileName("icon_cat_" + category.getIconFileName());
		icon.setOriginId(category.getCategoryId());
		icon.setOriginTable("category");
		icon.setServerFileName(prefix + "_icon_cat_" + category.getIconFileName());
		icon.setServerBucketName(BUCKET_NAME_CATEGORY_IMAGES);
		cloudFileDao.createOrUpdate(icon);
	}
	
	/**
	 * Skipped when the contact has no picture. The server name is the 32-character MD5 hex of
	 * userId + "_" + phone number, so the same user and phone always map to the same object name,
	 * which has no extension.
	 */
	public static void submitProfilePictureCloudFileRequest(ConnectionSource connectionSource, Contact contact, String userId, boolean download) throws SQLException {
		if(StringUtils.isNotEmpty(contact.getProfilePicture())) {
			CloudFileDao cloudFileDao = DaoFactory.getCloudFileDao(connectionSource);
			CloudFile cloudFile = new CloudFile();
			cloudFile.setDownload(download);
			cloudFile.setLocalFileName(contact.getProfilePicture());
			cloudFile.setOriginId(contact.getPhoneNumber());
			cloudFile.setOriginTable("contact");
			cloudFile.setServerFileName(hashMD5(userId + "_" + contact.getPhoneNumber()));
			cloudFile.setServerBucketName(BUCKET_NAME_CONTACT_IMAGES);
			cloudFileDao.createOrUpdate(cloudFile);
		}
	}
	
	/**
	 * randInt's bounds are inclusive, so 0 to length - 1 covers every index.
	 */
	public static int getRandomCategoryColor() {
		return CATEGORY_DEFAULT_COLORS[randInt(0, CATEGORY_DEFAULT_COLORS.length - 1)];
	}
	
	/**
	 * Debits give "transfer-out" or "expense" and credits give "transfer-in" or "income", each
	 * decided by a case-insensitive subtype check; any other message type falls back to "expense".
	 */
	public static String inferTransactionCategory(UserTransaction txn) {
		String category = "expense";
		if("debit-transaction".equalsIgnoreCase(txn.getMsgType())) {
			category = "transfer-out".equalsIgnoreCase(txn.getMsgSubType()) ? "transfer-out" : "expense";
		} else if("credit-transaction".equalsIgnoreCase(txn.getMsgType())) {
			category = "transfer-in".equalsIgnoreCase(txn.getMsgSubType()) ? "transfer-in" : "income";
		}
		return category;
	}
	
	/**
	 * Lookup order: a bundled drawable named from the cached biller's name, then the biller's http
	 * logo through ImageLoader, then a name-based fallback, and finally a keyword table. The first
	 * success sets the image and returns.
	 */
	public static void setBillerIcon(Context context, ImageView imageView, UserBiller userBiller) {
		String billerKey = null;
		Biller biller = null;
		if(userBiller != null) {
			biller = DataCache.getInstance(context).getBillersById().get(userBiller.getBillerId());
		}
		
		String logo = null;
		if(biller != null) {
			if(biller.getName() != null) {
				// Runs of non-alphanumerics become one underscore, so "Gas & Power Co" gives
				// "biller_gas_power_co".
				billerKey = biller.getName().toLowerCase().replaceAll("[^a-z0-9]+", "_");
			}
			String resName = billerKey != null ? "biller_" + billerKey : "";
			// An empty name makes getIdentifier return 0, which moves on to the logo.
			int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
			if(resId > 0) {
				imageView.setImageResource(resId);
				return;
			}
			logo = biller.getLogo();
			if(logo != null && logo.startsWith("http")) {
				ImageLoader.getInstance().displayImage(logo, imageView, BILLER_IMAGE_OPTIONS);
				return;
			}
		}
		
		String billerName = userBiller != null && userBiller.getBillerName() != null ? userBiller.getBillerName().toLowerCase() : "";
		// Here non-alphanumerics are dropped rather than replaced, so "Gas & Power" gives
		// "biller_gaspower". A logo that is set but is not an http URL is tried as a drawable name
		// instead.
		String resName = logo == null ? "biller_" + billerName.replaceAll("[^a-z0-9]+", "") : logo;
		int resId = context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
		if(resId == 0) {
			// Plain substring checks on the lower-cased name, where the first match in the order
			// written wins. A name containing two keywords gets the earlier one's drawable, and no
			// match gives biller_unknown.
			String name = (userBiller != null && userBiller.getBillerName() != null ? billerName + " " + userBiller.getBillerName() : billerName).toLowerCase();
			if(name.contains("airtel")) {
				resId = R.drawable.biller_airtel;
			} else if(name.contains("hdfc")) {
				resId = R.drawable.biller_hdfc;
			} else if(name.contains("bescom")) {
				resId = R.drawable.biller_bescom;
			} else if(name.contains("bsnl")) {
				resId = R.drawable.biller_bsnl;
			} else if(name.contains("bwssb")) {
				resId = R.drawable.biller_bwssb;
			} else if(name.contains("citi")) {
				resId = R.drawable.biller_citi;
			} else if(name.contains("stanchart")) {
				resId = R.drawable.biller_stanchart;
			} else if(name.contains("axis")) {
				resId = R.drawable.biller_axis;
			} else if(name.contains("american")) {
				resId = R.drawable.biller_amex;
			} else if(name.contains("amex")) {
				resId = R.drawable.biller_amex;
			} else if(name.contains("vodafone")) {
				resId = R.drawable.biller_vodafone;
			} else if(name.contains("idea")) {
				resId = R.drawable.biller_idea;
			} else if(name.contains("mtnl")) {
				resId = R.drawable.biller_mtnl;
			} else if(name.contains("aircel")) {
				resId = R.drawable.biller_aircel;
			} else if(name.contains("best")) {
				resId = R.drawable.biller_best;
			} else if(name.contains("hathaway")) {
				resId = R.drawable.biller_hathaway;
			} else if(name.contains("docomo")) {
				resId = R.drawable.biller_tatadocomo;
			} else if(name.contains("hsbc")) {
				resId = R.drawable.biller_hsbc;
			} else if(name.contains("icici")) {
				resId = R.drawable.biller_icici;
			} else if(name.contains("indusind")) {
				resId = R.drawable.biller_indusind;
			} else if(name.contains("kotak")) {
				resId = R.drawable.biller_kotak;
			} else if(name.contains("sbi")) {
				resId = R.drawable.biller_sbi;
			} else if(name.contains("yes")) {
				resId = R.drawable.biller_yesbank;
			} else {
				resId = R.drawable.biller_unknown;
			}
		}
		imageView.setImageResource(resId);
	}
	
	/**
	 * Case-insensitive match on the cycle display names; empty, null, monthly or any unrecognised
	 * cycle gives "month".
	 */
	public static String getPeriodTypeFromBillCycle(String billCycle) {
		if(StringUtils.isEmpty(billCycle)) {
			return "month";
		} else if(billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.WEEKLY.getDisplayName())) {
			return "week";
		} else if(billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.QUARTERLY.getDisplayName())) {
			return "quarter";
		} else if(billCycle.equalsIgnoreCase(UserBiller.BILLER_CYCLE.ANNUALLY.getDisplayName())) {
			return "year";
		}
		return "month";
	}
	
	/**
	 * Four passes. Runs of characters other than hyphen, letter, digit or space become "-"; hyphen
	 * runs collapse to one; then non-alphanumerics are trimmed from the end and from the start. "
	 * ab/12//cd! " gives " ab-12-cd- ", then " ab-12-cd", then "ab-12-cd"; inner spaces survive.
	 */
	public static String cleanAccountIdString(String accountId) {
		return accountId.replaceAll("[^-a-zA-Z0-9 ]+", "-").replaceAll("--+", "-").replaceAll("[^a-zA-Z0-9]+$", "")
				.replaceAll("^[^a-zA-Z0-9]+", "");
	}
	
	/**
	 * Follows references in the theme. An attribute of 0 returns 0 at once, and an unresolved or
	 * non-reference attribute leaves resourceId at 0.
	 */
	public static int getResIdFromAttribute(Activity activity, int attr) {
		if(attr == 0) {
			return 0;
		}
		TypedValue typedValue = new TypedValue();
		activity.getTheme().resolveAttribute(attr, typedValue, true);
		return typedValue.resourceId;
	}
	
	/**
	 * Primary and alternate ids share one set, so an alternate id equal to any earlier primary,
	 * even the same biller's own, counts as a duplicate. Matching is exact and case-sensitive,
	 * empty ids are ignored, and the check stops at the first repeat.
	 */
	public static boolean hasDuplicatesInUserBillers(ConnectionSource connectionSource) throws SQLException {
		Set<String> accountIds = new HashSet<String>();
		for(UserBiller userBiller : DaoFactory.getUserBillerDao(connectionSource).queryForAll()) {
			if(StringUtils.isNotEmpty(userBiller.getBillerAccountId())) {
				if(accountIds.contains(userBiller.getBillerAccountId())) {
					return true;
				}
				accountIds.add(userBiller.getBillerAccountId());
			}
			if(StringUtils.isNotEmpty(userBiller.getBillerAltAccountId())) {
				if(accountIds.contains(userBiller.getBillerAltAccountId())) {
					return true;
				}
				accountIds.add(userBiller.getBillerAltAccountId());
			}
		}
		return false;
	}
	
	public static void launchAddAccountDialog(BaseActivity activity) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Account Type");
		// The listener receives the tapped index, 0 for the bank entry and 1 for the card entry,
		// matching this array order.
		builder.setItems(new String[] {"Bank Account", "Credit Card"}, new AccountTypeClickListener(activity));
		builder.create().show();
	}
	
	/**
	 * duration is passed to Toast.makeText and is normally Toast.LENGTH_SHORT or LENGTH_LONG; the
	 * default toast view gets the red rounded background.
	 */
	public static void showErrorToast(Context context, String message, int duration) {
		Toast toast = Toast.makeText(context, message, duration);
		toast.getView().setBackgroundResource(R.drawable.rounded_box_red);
		toast.show();
	}
	
	/**
	 * Returns text unchanged when search is empty. Otherwise it returns a Spannable in which every
	 * non-overlapping, case-insensitive occurrence of each whitespace-separated term gets a yellow
	 * background.
	 */
	public static CharSequence highlight(Context context, String search, String text) {
		CharSequence result = text;
		String[] terms = null;
		if(StringUtils.isNotEmpty(search)) {
			terms = search.toLowerCase().split("\\s+");
		}
		
		if(terms != null && terms.length != 0) {
			// compare against the text without accents
			String normalizedText = Normalizer.normalize(text, Normalizer.Form.NFD)
					.replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
			Spannable highlighted = new SpannableString(text);
			for(String term : terms) {
				// A search with leading whitespace splits into a leading empty term. It is skipped
				// here, because indexOf("") would return the same position forever.
				if(term.length() == 0) {
					continue;
				}
				int start = normalizedText.indexOf(term);
				while(start >= 0) {
					int spanStart = Math.min(start, text.length());
					int spanEnd = Math.min(start + term.length(), text.length());
					highlighted.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.branevex_mid_yellow)),
							spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// The next search starts at the end of this match, so matches never overlap;
					// "aa" in "aaa" is marked once.
					start = normalizedText.indexOf(term, spanEnd);
				}
			}
			result = highlighted;
		}
		return result;
	}
	
	/**
	 * Trims each value and joins the values with commas, giving "" for an empty list. A value
	 * containing a comma splits into two when read back with csvToList.
	 */
	public static String convertToCsv(List<String> values) {
		StringBuilder sb = new StringBuilder();
		int count = 0;
		for(String value : values) {
			if(count > 0) {
				sb.append(COMMA);
			}
			sb.append(value.trim());
			count++;
		}
		return sb.toString();
	}
	
	/**
	 * null or empty gives an empty list. Values are trimmed, and trailing empty pieces vanish with
	 * split, so "a,,b," gives [a, "", b].
	 */
	public static List<String> csvToList(String csv) {
		List<String> values = new ArrayList<String>();
		if(StringUtils.isNotEmpty(csv)) {
			if(csv.contains(COMMA)) {
				for(String value : csv.split(COMMA)) {
					values.add(value.trim());
				}
			} else {
				values.add(csv.trim());
			}
		}
		return values;
	}
	
	/**
	 * This and the next three methods compare the Uri authority with fixed provider authorities
	 * used by getPath.
	 */
	public static boolean isExternalStorageDocument(Uri uri) {
		return "com.android.externalstorage.documents".equals(uri.getAuthority());
	}
	
	public static boolean isDownloadsDocument(Uri uri) {
		return "com.android.providers.downloads.documents".equals(uri.getAuthority());
	}
	
	public static boolean isMediaDocument(Uri uri) {
		return "com.android.providers.media.documents".equals(uri.getAuthority());
	}
	
	public static boolean isGooglePhotosUri(Uri uri) {
		return "com.google.android.apps.photos.content".equals(uri.getAuthority());
	}
	
	/**
	 * Reads the _data column, which holds the file path in media-style providers, from the first
	 * row, and returns null when there is no cursor or no row. A provider without that column
	 * makes getColumnIndexOrThrow throw. The cursor is closed in every case.
	 */
	public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		Cursor cursor = null;
		String[] projection = {"_data"};
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
			if(cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(cursor.getColumnIndexOrThrow("_data"));
		} finally {
			if(cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * Marks the KitKat document APIs as allowed; the isKitKat check keeps them from running on
	 * older versions.
	 */
	@TargetApi(19)
	public static String getPath(Context context, Uri uri) {
		// Resolves a picked Uri to a filesystem path, or null. Document Uris from external
		// storage, downloads or media providers are mapped by their document id. Other content
		// Uris query _data, except the photos provider, whose last path segment is returned. File
		// Uris give their path.
		String path = null;
		Log.d("Utils File -", "Authority: " + uri.getAuthority() + ", Fragment: " + uri.getFragment() + ", Port: " + uri.getPort()
				+ ", Query: " + uri.getQuery() + ", Scheme: " + uri.getScheme() + ", Host: " + uri.getHost()
				+ ", Segments: " + uri.getPathSegments().toString());
		
		boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
		if(isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
			if(isExternalStorageDocument(uri)) {
				String[] parts = DocumentsContract.getDocumentId(uri).split(":");
				// Only the primary volume is mapped: "primary:DCIM/a.jpg" gives the external
				// storage directory plus "/DCIM/a.jpg", and other volumes give null.
				if("primary".equalsIgnoreCase(parts[0])) {
					path = Environment.getExternalStorageDirectory() + "/" + parts[1];
				}
			} else if(isDownloadsDocument(uri)) {
				String documentId = DocumentsContract.getDocumentId(uri);
				// The document id must parse as a long; a non-numeric id throws
				// NumberFormatException out of this method.
				Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
				path = getDataColumn(context, contentUri, null, null);
			} else if(isMediaDocument(uri)) {
				String[] parts = DocumentsContract.getDocumentId(uri).split(":");
				// "image:42" selects the images table and queries _id = 42; a type other than
				// image, video or audio leaves the Uri null.
				Uri contentUri = "image".equals(parts[0]) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
						: "video".equals(parts[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
						: "audio".equals(parts[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : null;
				path = getDataColumn(context, contentUri, "_id=?", new String[] {parts[1]});
			}
		} else if("content".equalsIgnoreCase(uri.getScheme())) {
			path = isGooglePhotosUri(uri) ? uri.getLastPathSegment() : getDataColumn(context, uri, null, null);
		} else if("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		return path;
	}
	
	/**
	 * Runs rm -r on the folder when it exists and returns without waiting for the process.
	 * Deletion may still be running afterwards, and its exit status is never checked.
	 */
	public static void deleteFolder(String folderPath) {
		File folder = new File(folderPath);
		if(folder.exists()) {
			String path = folder.getPath();
			try {
				// run without a shell so the folder name cannot inject commands
				Runtime.getRuntime().exec(new String[] {"rm", "-r", path});
			} catch (Exception e) {
				Log.e(TAG, "Error while deleting folder", e);
			}
		}
	}
	
	/**
	 * toggleSoftInput flips the current state, so calling it while the keyboard is already shown
	 * can hide it.
	 */
	public static void showSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
	
	/**
	 * context must be an Activity or the cast throws. Setting ALWAYS_HIDDEN asks the window to
	 * keep the keyboard hidden when it gains focus.
	 */
	public static void hideSoftKeyboard(Context context) {
		((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Exact, case-sensitive comparison on four subtypes, unlike the case-insensitive checks
	 * elsewhere in this class.
	 */
	public static boolean isLoanType(UserTransaction txn) {
		return "loan-given-returned".equals(txn.getMsgSubType()) || "loan-taken".equals(txn.getMsgSubType())
				|| "loan-given".equals(txn.getMsgSubType()) || "loan-taken-returned".equals(txn.getMsgSubType());
	}
	
	/**
	 * A network that is still connecting counts as online; no active network gives false.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnectedOrConnecting();
	}
	
	/**
	 * Flags 0 hides the keyboard however it was shown, for the window that owns windowToken.
	 */
	public static void hideKeyboard(Context context, IBinder windowToken) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(windowToken, 0);
	}
	
	/**
	 * Lower-cases everything, then upper-cases the first letter of each word, splitting only on
	 * the space character. "hELLO   wORLD" gives "Hello World": extra spaces collapse because
	 * empty pieces are skipped, while tabs stay inside words.
	 */
	public static String toCamelCase(String text) {
		String[] words = text.trim().toLowerCase().split(" ");
		String result = "";
		for(String word : words) {
			String trimmed = word.trim();
			if(!trimmed.isEmpty()) {
				if(trimmed.length() == 1) {
					result = result + " " + trimmed.toUpperCase();
				} else {
					result = result + " " + trimmed.substring(0, 1).toUpperCase() + trimmed.substring(1, trimmed.length());
				}
			}
		}
		return result.trim();
	}
	
	/**
	 * Without a split id this is the transaction amount. With one, the split record is loaded, and
	 * a loan subtype or a missing or unreadable record also gives the transaction amount.
	 * Otherwise, a transaction paid by the current user's phone number gives its amount paid, and
	 * one paid by someone else gives the split's original payment amount.
	 */
	public static double getAmount(BaseActivity activity, UserTransaction txn) {
		if(txn == null) {
			return 0.0;
		}
		if(StringUtils.isNotEmpty(txn.getSplitTransactionDataId())) {
			SplitTransactionData splitData;
			try {
				splitData = DaoFactory.getSplitTransactionDataDao(activity.getConnection()).queryForId(txn.getSplitTransactionDataId());
			} catch (SQLException e) {
				e.printStackTrace();
				splitData = null;
			}
			if(isLoanType(txn) || splitData == null) {
				return txn.getAmount();
			}
			return activity.getUser().getPhoneNumber().equals(splitData.getPaidBy()) ? txn.getAmountPaid() : splitData.getOriginalPaymentAmount();
		}
		return txn.getAmount();
	}
	
	/**
	 * Sorting first makes the id independent of argument order: (a, b) and (b, a) give the same
	 * 32-character MD5 hex of the concatenation.
	 */
	public static String getLoanSplitGroupId(String firstId, String secondId) {
		List<String> ids = new ArrayList<String>();
		ids.add(firstId);
		ids.add(secondId);
		Collections.sort(ids);
		StringBuilder sb = new StringBuilder();
		for(String id : ids) {
			sb.append(id);
		}
		return hashMD5(sb.toString());
	}
	
	/**
	 * Width then height in pixels, as reported by the default display's metrics for this window
	 * manager.
	 */
	public static int[] getScreenWidthAndHeight(Activity activity) {
		int[] dimensions = new int[2];
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		dimensions[0] = metrics.widthPixels;
		dimensions[1] = metrics.heightPixels;
		Log.e("MV", "Screen width & height :" + metrics.widthPixels + " - " + metrics.heightPixels);
		return dimensions;
	}
	
	/**
	 * density is densityDpi / 160, so this rebuilds the dpi; density 2.625 gives 420.
	 */
	public static int getScreenDPIinPx(Context context) {
		return (int) (context.getResources().getDisplayMetrics().density * 160.0f);
	}
	
	/**
	 * Double.compare orders -0.0 below 0.0, so isNegative(-0.0) is true. It places NaN above
	 * everything, so NaN gives false.
	 */
	public static boolean isNegative(double value) {
		return Double.compare(value, 0.0) < 0;
	}
	
	/**
	 * Asks the Geocoder for at most one result and returns it, or null when there is none or the
	 * lookup fails with an IOException. The call is synchronous and may use the network.
	 */
	public static Address getLocationAddress(Context context, double latitude, double longitude) {
		try {
			List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
			if(addresses.size() > 0) {
				return addresses.get(0);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Blocking GET with 30-second connect and read timeouts that follows redirects. Returns null,
	 * after logging, when the data is not a decodable image, on any exception, or on
	 * OutOfMemoryError. The finally block closes the stream and connection, also after a
	 * successful return.
	 */
	public static Bitmap getImageBitmap(String imageUrl) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			connection = (HttpURLConnection) new URL(imageUrl).openConnection();
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setInstanceFollowRedirects(true);
			input = connection.getInputStream();
			return BitmapFactory.decodeStream(input);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "OutOfMemory loading bitmap for: " + imageUrl);
			System.gc();
		} catch (Exception e) {
			Log.e(TAG, "Exception loading bitmap for: " + imageUrl);
		} finally {
			if(input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if(connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}
	
	/**
	 * Shows the dialog at most once per preference file: only while the shown flag is unset and
	 * either an upgrade flag is stored or forceShow is true. The flag is set right after show is
	 * requested.
	 */
	public static void showReferralBonanzaDialog(BaseActivity activity, String tag, boolean forceShow, boolean fromNotification) {
		if(!getBoolean(activity, PROPERTY_REFERRAL_BONANZA_SHOWN, false)
				&& (getBoolean(activity, APP_UPGRADED, false) || forceShow)) {
			ReferralBonanzaDialog.newInstance(forceShow, fromNotification).show(activity.getSupportFragmentManager(), tag);
			putBoolean(activity, PROPERTY_REFERRAL_BONANZA_SHOWN, true);
		}
	}
	
	/**
	 * Returns left, top, width and height of the bitmap as drawn inside the image view
	 */
	public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
		// Returns [left, top, width, height] in view pixels, or four zeros when there is no
		// drawable.
		int[] position = new int[4];
		if(imageView != null && imageView.getDrawable() != null) {
			float[] matrixValues = new float[9];
			imageView.getImageMatrix().getValues(matrixValues);
			// Indexes 0 and 4 of the 3×3 matrix are the x and y scale factors.
			float scaleX = matrixValues[0];
			float scaleY = matrixValues[4];
			
			Drawable drawable = imageView.getDrawable();
			int actualWidth = Math.round(scaleX * drawable.getIntrinsicWidth());
			int actualHeight = Math.round(scaleY * drawable.getIntrinsicHeight());
			position[2] = actualWidth;
			position[3] = actualHeight;
			
			int imageViewWidth = imageView.getWidth();
			// Left and top assume the drawn image is centred, splitting the leftover space evenly.
			// A 400×300 view with a 200×100 drawable at scale 1.5 gives 300×150, with left 50 and
			// top 75.
			int top = (imageView.getHeight() - actualHeight) / 2;
			position[0] = (imageViewWidth - actualWidth) / 2;
			position[1] = top;
		}
		return position;
	}
	
	/**
	 * Reads only the global accessibility switch, where 1 means on; a missing setting becomes -1
	 * and so gives false. It does not check which services are enabled.
	 */
	public static boolean isAccessibilityServiceEnabled(Context context) {
		int accessibilityEnabled;
		try {
			accessibilityEnabled = Settings.Secure.getInt(context.getContentResolver(), "accessibility_enabled");
		} catch (Settings.SettingNotFoundException e) {
			Log.d(TAG, "Error not find the Settings App: " + e);
			accessibilityEnabled = -1;
		}
		return accessibilityEnabled == 1;
	}
	
	/**
	 * Tries, in order: a bundled drawable named from the bank (a bank named "Other" uses the plain
	 * "bank" drawable), the bank's http logo, a drawable named from the account's bank name, and
	 * finally bank_unknown. When both bank and account are null, or only a bank with no usable
	 * image is given, the view is left unchanged.
	 */
	public static void setBankIcon(Context context, ImageView imageView, UserAccount account, Bank bank) {
		Resources resources = context.getResources();
		if(bank != null) {
			String bankKey = null;
			if(bank.getName() != null) {
				// Non-alphanumeric runs become underscores here, so "State Bank" gives
				// "bank_state_bank"; the account fallback drops them instead, giving
				// "bank_statebank".
				bankKey = bank.getName().toLowerCase().replaceAll("[^a-z0-9]+", "_");
			}
			String resName = bankKey != null ? "bank_" + bankKey : "";
			int resId = resources.getIdentifier("Other".equals(bank.getName()) ? "bank" : resName, "drawable", context.getPackageName());
			if(resId > 0) {
				imageView.setImageResource(resId);
				return;
			}
			String logo = bank.getLogo();
			if(logo != null && logo.startsWith("http")) {
				ImageLoader.getInstance().displayImage(logo, imageView, BANK_IMAGE_OPTIONS);
				return;
			}
		}
		
		if(account != null) {
			String bankName = account.getBankName();
			String resName = bankName != null ? "bank_" + bankName.toLowerCase().replaceAll("[^a-z0-9]+", "") : "";
			int resId = resources.getIdentifier(resName, "drawable", context.getPackageName());
			if(resId > 0) {
				imageView.setImageResource(resId);
			} else {
				imageView.setImageResource(R.drawable.bank_unknown);
			}
		}
	}
	
	/**
	 * Saves the templates through callBatchTasks, which ORMLite runs as one batch, and an empty
	 * map writes nothing. Batch errors are logged under the caller's tag, while an error getting
	 * the DAO is swallowed without logging.
	 */
	public static void updateMsgTemplateCount(String logTag, ConnectionSource connectionSource, Map<String, List<MsgTemplate>> templatesMap) {
		try {
			MsgTemplateDao msgTemplateDao = DaoFactory.getMsgTemplateDao(connectionSource);
			if(templatesMap.keySet().size() > 0) {
				try {
					msgTemplateDao.callBatchTasks(new MsgTemplateSaveTask(templatesMap, msgTemplateDao));
				} catch (Exception e) {
					Log.e(logTag, "", e);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Case-insensitive comparison of Build.MANUFACTURER with one vendor name.
	 */
	public static boolean isXiaomi() {
		return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
	}
	
	/**
	 * The secure setting lists the enabled listener components. This is a substring test, so it is
	 * true whenever the package name appears anywhere in that list.
	 */
	public static boolean isNotificationListenerEnabled(Context context) {
		String enabledListeners = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
		String packageName = context.getPackageName();
		return enabledListeners != null && enabledListeners.contains(packageName);
	}
	
	/**
	 * Fetches app properties, then referral campaigns, through their clients and upserts each into
	 * the local tables; empty or null results write nothing. With no activity or no connection,
	 * nothing happens.
	 */
	public static void updateReferralDataFromServer(BaseActivity activity) throws SQLException {
		if(activity != null && activity.getConnection() != null) {
			AppPropertyDao appPropertyDao = DaoFactory.getAppPropertyDao(activity.getConnection());
			List<AppProperty> properties = new AppPropertyClient(activity, activity.getUser()).fetch();
			if(properties != null && properties.size() > 0) {
				for(AppProperty property : properties) {
					appPropertyDao.createOrUpdate(property);
				}
			}
			
			ReferralCampaignDao referralCampaignDao = DaoFactory.getReferralCampaignDao(activity.getConnection());
			List<ReferralCampaign> campaigns = new ReferralCampaignClient(activity, activity.getUser()).fetch();
			if(campaigns != null && campaigns.size() > 0) {
				for(ReferralCampaign campaign : campaigns) {
					referralCampaignDao.createOrUpdate(campaign);
				}
			}
		}
	}
	
	/**
	 * Parses a colour string such as "#FF0000" into 0xFFFF0000. In branded mode with transaction
	 * editing on and a brand colour set, the argument is ignored and the brand colour is returned.
	 * Parse failures give 0, which is fully transparent black.
	 */
	public static int getColorCode(String colorCode) {
		int color = 0;
		try {
			if(AppConfig.bankPrefixEnabled && AppConfig.transactionEditEnabled && StringUtils.isNotEmpty(AppConfig.brandColorHex)) {
				color = Color.parseColor(AppConfig.brandColorHex);
			} else {
				color = Color.parseColor(colorCode);
			}
		} catch (Exception e) {
		}
		return color;
	}
	
	/**
	 * Matches fully qualified class names against the running services the ActivityManager
	 * reports; from API 26 that list covers only the caller's own services.
	 */
	public static boolean isServiceRunning(Context context, Class serviceClass) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for(ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
			if(serviceClass.getName().equals(serviceInfo.service.getClassName())) {
				Log.e(TAG, serviceClass.getName() + " is Running!");
				return true;
			}
		}
		return false;
	}
}
