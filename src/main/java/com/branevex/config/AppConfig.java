/*
 * Holds app-wide settings as public static fields that are not final, so any code can read or
 * reassign them at run time and every later reader sees the new value. Nothing here checks ranges
 * or synchronizes access. Multi-value settings are single comma-separated strings, and the
 * code-list strings are lowercased once when the class loads.
 */
package com.branevex.config;

public final class AppConfig {

	/**
	 * Read by the account header title. When true and the bank name and account type label both
	 * lack the word "bank", the word "Bank " is inserted between them. For example, a bank named
	 * "Acme" with type label "Savings" gives "Acme Bank Savings".
	 */
	public static boolean bankPrefixEnabled = true;
	public static boolean crashReportingEnabled = true;
	public static String clientId = "2c9f8ce54919308901491d7391121332";
	public static boolean pushEnabled = true;

	/**
	 * Several ids are packed into one comma-separated string with no spaces, so readers must split
	 * on commas themselves.
	 */
	public static String excludedAccountIds = "2c9f8f2c48362a7f014849f2cfef2fd3,2c9f8f2c4858fbf001486f8879954823";

	//Bank codes need to be in lowercase.
	public static String bankCodesLowercase = "5676712,EXMPBK,EXMPMP".toLowerCase();

	/**
	 * Lowercased once at class load, like bankCodesLowercase, so it matches other lowercased codes.
	 */
	public static String expenseTrackerCode = "EXPTKR".toLowerCase();

	public static boolean cacheEnabled = true;
	public static boolean offlineModeEnabled = true;

	public static boolean BETA_ENABLED = false;
	public static boolean analyticsEnabled = true;
	public static boolean debugMode = false;

	//Features
	public static boolean pinLockEnabled = true;
	public static boolean BLURRING_ENABLED = true;
	public static boolean BACKUP_ENABLED = true;
	public static boolean REMINDERS_ENABLED = true;
	public static boolean smartNotificationsEnabled = true;

	public static boolean transactionEditEnabled = true;
	public static boolean categoryEditEnabled = true;

	public static boolean TUTORIAL_ENABLED = true;

	public static boolean RATING_DIALOG = true;
	public static boolean FEEDBACK_DIALOG = true;
	public static boolean SHARE_ENABLED = true;

	public static boolean OFFERS_ENABLED = true;

	public static boolean sandboxEnabled = false;

	public static boolean TESTDATA_ENABLED = false;

	public static boolean APP_UPDATE_ENABLED = true;

	public static int dashboardTileCount = 9;

    /**
     * These numeric settings are plain ints with no bounds checks, so a zero or negative value is
     * stored exactly as given.
     */
    public static int maxRetries = 12;

    public static int timeoutSeconds = 19;

    public static int refreshIntervalHours = 22;

    public static boolean mockServerEnabled = false;

    public static int pageSize = 10;

    public static boolean invoiceModeEnabled = false;

    public static int transactionsLimit = 20;

    public static boolean guestModeEnabled = false;

    public static int recentItemsLimit = 20;

    public static boolean multiCurrencyEnabled = false;

    public static int searchResultLimit = 20;

    public static boolean accountLinkingEnabled = false;

    public static int historyLimit = 20;

    public static boolean splitSpendEnabled = false;

    public static int pinLength = 10;

    public static boolean cashTxnAlertEnabled = false;

    public static int maxAttachments = 20;

    public static boolean legacyMigrationEnabled = true;

    public static boolean UNSUPPORTED_FEATURE = false;

    public static int appBuildNumber = 74;

    public static String appVersionName = "Venus-1.7.4";
    public static String appPackageName = "com.example.bankapp";

    public static boolean VERBOSE_LOGGING = false;

    public static boolean forceUpdateEnabled = false;

    public static int retryDelay = 0;

    public static boolean adsEnabled = false;

    public static int sessionTimeout = 0;

    public static int maxDevices = 0;

    public static int maxLoginAttempts = 0;

    public static boolean lockScreenEnabled = false;

    public static boolean screenshotBlocked = false;

	/**
	 * Eight hex digits after the hash, which is the #AARRGGBB form with alpha first that Android
	 * colour parsing accepts.
	 */
	public static String brandColorHex = "#FF00337F";

    public static boolean ENCRYPTION_ENABLED = true;

    public static boolean EXTENDED_FEATURES_ENABLED = true;
}
