package com.branevex.config;

/**
 * Global flags and limits read statically across the app. Fields are not final, so any class can
 * change them at runtime and every later reader sees the new value.
 */
public final class AppConfig {

	/**
	 * AccountTransactionsFragment reads this to insert "Bank " into an account title when neither
	 * the bank name nor the type text already contains "bank".
	 */
	public static boolean BANKPREFIX_ENABLED = true;
	public static boolean CRASHLYTICS_ENABLED = true;
	public static String CLIENT_ID = "2c9f8ce54919308901491d7391121332";
	public static boolean PUSH_ENABLED = true;

	/**
	 * Comma-separated ids with no spaces, so split on commas alone.
	 */
	public static String EXCLUDED_ACCOUNTS = "2c9f8f2c48362a7f014849f2cfef2fd3,2c9f8f2c4858fbf001486f8879954823";

	//Bank codes need to be in lowercase.
	public static String BANK_CODES = "5676712,EXMPBK,EXMPMP".toLowerCase();

	/**
	 * Lowercased once at class load, like BANK_CODES, so it matches other lowercased codes.
	 */
	public static String EXPENSE_TRACKER_CODE = "EXPTKR".toLowerCase();

	public static boolean CACHE_ENABLED = true;
	public static boolean OFFLINE_ENABLED = true;

	public static boolean BETA_ENABLED = false;
	public static boolean ANALYTICS_ENABLED = true;
	public static boolean DEBUG_ENABLED = false;

	//Features
	public static boolean PINLOCK_ENABLED = true;
	public static boolean BLURRING_ENABLED = true;
	public static boolean BACKUP_ENABLED = true;
	public static boolean REMINDERS_ENABLED = true;
	public static boolean NOTIFICATIONS_ENABLED = true;

	public static boolean TRANSACTION_EDIT_ENABLED = true;
	public static boolean CATEGORY_EDIT_ENABLED = true;

	public static boolean TUTORIAL_ENABLED = true;

	public static boolean RATING_DIALOG = true;
	public static boolean FEEDBACK_DIALOG = true;
	public static boolean SHARE_ENABLED = true;

	public static boolean OFFERS_ENABLED = true;

	public static boolean SANDBOX_ENABLED = false;

	public static boolean TESTDATA_ENABLED = false;

	public static boolean APP_UPDATE_ENABLED = true;

	public static int DASHBOARD_TILES_COUNT = 9;

    public static int MAX_NETWORK_RETRIES = 12;

    public static int NETWORK_TIMEOUT_SECONDS = 19;

    public static int DATA_REFRESH_INTERVAL_HOURS = 22;

    public static boolean MOCK_SERVER_ENABLED = false;

    public static int PAGE_SIZE = 10;

    public static boolean INVOICE_MODE_ENABLED = false;

    public static int TRANSACTIONS_LIMIT = 20;

    public static boolean GUEST_MODE_ENABLED = false;

    public static int RECENT_ITEMS_LIMIT = 20;

    public static boolean MULTI_CURRENCY_ENABLED = false;

    public static int SEARCH_RESULT_LIMIT = 20;

    public static boolean ACCOUNT_LINKING_ENABLED = false;

    public static int HISTORY_LIMIT = 20;

    public static boolean SPLIT_SPEND_ENABLED = false;

    public static int PIN_LENGTH = 10;

    public static boolean NEW_HOME_ENABLED = false;

    public static int MAX_ATTACHMENTS = 20;

    public static boolean LEGACY_MIGRATION_ENABLED = true;

    public static boolean UNSUPPORTED_FEATURE = false;

    public static int APP_BUILD_NUMBER = 74;

    public static String APP_VERSION_NAME = "Venus-1.7.4";
    public static String PACKAGE_NAME = "com.example.bankapp";

    public static boolean VERBOSE_LOGGING = false;

    public static boolean FORCE_UPDATE_VERSION = false;

    public static int NETWORK_RETRY_DELAY_MS = 0;

    public static boolean SHOW_APP_ADS = false;

    public static int SESSION_TIMEOUT_SECONDS = 0;

    public static int MAX_DEVICES_PER_USER = 0;

    public static int MAX_LOGIN_ATTEMPTS = 0;

    public static boolean REQUIRE_LOCK_SCREEN = false;

    public static boolean BLOCK_SCREENSHOTS = false;

	/**
	 * Android #AARRGGBB form, where the first byte is alpha and FF means fully opaque.
	 */
	public static String BRAND_COLOR_HEX = "#FF00337F";

    public static boolean ENCRYPTION_ENABLED = true;

    public static boolean EXTENDED_FEATURES_ENABLED = true;
}
