/*
 * Activity screen for entering a transaction by hand against a cash, bank or credit-card account,
 * optionally split with a group or recorded as a loan with a contact. initializeData loads active
 * accounts, an optional split record and known merchant names, and initializeView fills the
 * account spinner; when launched from a split settlement or an owed amount, it locks the form into
 * a loan entry instead. On save, onSaveMenuItemClicked blocks a second tap through createInitiated
 * and calls createTxn. createTxn checks the input, lets setUserTransactionWithTxnTypeData turn the
 * type label into message type, subtype, transaction type and category, then passes the result
 * with attachments, split data and loan contact to a creation task chosen by account type. Camera
 * and file attachments come back through onActivityResult and are listed and shown as thumbnails;
 * phone verification results set flags that onResume acts on.
 */
package com.branevex.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatEditText;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.HeaderSpinnerAdapter;
import com.branevex.TxnTypeAdapter;
import com.branevex.UserAccountAdapter;
import com.branevex.Utils;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.cache.DataCache;
import com.branevex.config.AppConfig;
import com.branevex.db.SplitTransactionDao;
import com.branevex.db.SplitTransactionDataDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransaction;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.LoanDetailsFragment;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManager;
import com.branevex.tasks.CreateTransactionTask;
import com.branevex.tasks.CreateAccountTransactionTask;
import com.branevex.tutorial.CircleOverlayProperties;
import com.branevex.tutorial.GlobalLayoutListener;
import com.branevex.tutorial.MultiViewFocusedDialogFragment;
import com.branevex.tutorial.SingleViewFocusedDialogFragment;
import com.branevex.utils.AppStorage;
import com.branevex.utils.DateUtils;
import com.branevex.utils.StringUtils;
import com.branevex.whizlib.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Add new transaction
 */
public class AddNeoTransactionActivity extends  SplitBaseActivity {
	
	
    /**
     * Intent extra key for the account to preselect. onCreate copies it into accountId only when
     * it is non-empty, and initializeData compares it case-insensitively with each account id,
     * including the cash account it may create.
     */
    public static final String BUNDLE_ACCOUNT_ID = "aId";
    /**
     * Intent extra key for a split transaction id. When present, initializeData loads that split
     * and its data record, and a data record whose divide method is 10 or higher turns the screen
     * into a locked loan entry.
     */
    public static final String BUNDLE_SPLIT_TXN_ID = "stId";
    
    /**
     * These strings double as category names for getCategoryId lookups, so changing one changes
     * which category is found.
     */
    private static final String INCOME = "Income";
    private static final String LOAN = "Loan";
    private static final String RECEIVED_FROM = "Received From...";
    private static final String PAID_TO = "Paid To...";
    private static final String SELECT_AN_ACCOUNT = "Select an Account";
    private static final String CASH = "cash";
    private static final String CREDIT_CARD = "Credit Card";
    private static final String CC_BILL_PAYMENT = "CC Bill Payment";
    private static final String AC_TO_AC = "A/c to A/c";
    private static final String CASH_SPEND = "Cash Spend";
    private static final String CASH_INCOME = "Cash Income";
    private static final String CASH_REVERSAL = "Cash Reversal";
    private static final String CASH_WITHDRAWAL = "Cash Withdrawal";

    /**
     * Set in initializeData from the saved view filter: true when it lists at least one business
     * account id.
     */
    boolean hasBusinessAccounts = false;
    Date txnDate = null;
    /**
     * Account the transaction is booked against. createTxn refuses to save while it is null, and
     * showTxnTypeDialog will not open the type list until it is set.
     */
    UserAccount userAccount = null;
    SplitTransaction splitTransaction = null;
    SplitTransactionData splitTransactionData = null;
    /**
     * Accounts offered in the spinner. initializeData fills it with active top-level bank and
     * credit-card accounts, sorts them with AddTransactionAccountComparator, then puts the cash
     * account at index 0.
     */
    private List<UserAccount> uaList = new ArrayList<UserAccount>();
    /**
     * Distinct merchant names in order of first appearance across all merchant-category rows;
     * initializeView copies it into the autocomplete adapter.
     */
    private List<String> userMerchantList = new ArrayList<String>();
    /**
     * Position of userAccount in the spinner's account list, or -1 when nothing matched. The
     * spinner adapter puts a header row first, so the spinner position used is this value plus
     * one.
     */
    int selectionIndex = -1;
    
    AddTransactionAttachmentPopupWindow topPopUp;
    
    TextView accountNameTV;
    Spinner spinnerAccountNames;
    private HeaderSpinnerAdapter accountTypeAdapter;
    private ArrayAdapter<String> txnTypeAdapter;

    /**
     * Maps each category id to its distinct merchant names. Rebuilt in initializeData; this class
     * only writes to it.
     */
    HashMap<String, ArrayList<String>> merchantList = new HashMap<String, ArrayList<String>>();
    List<MerchantCategory> mcList;

    private LinearLayout mainContainer;
    
	/**
	 * Copied from the intent unless it equals -1. Bundle.getDouble returns 0.0 for an absent key,
	 * so without the extra this stays 0. Its sign picks the loan direction in initializeView:
	 * positive means the other party pays me.
	 */
	double amountOwed;
	String otherPhoneNumber;
	String source;
	private String splitGroupId;
	private String splitTxnId;
	List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<CircleOverlayProperties>();

	private View txnTopContainer;
    private View txnBottomContainer;
    
    /**
     * Set by a successful phone verification in onActivityResult and read by onResume.
     * splitOnResume is cleared only by closeSplitTxnFragment, so every resume until then calls
     * startSplitting again; loanOnResume is cleared as soon as onResume handles it.
     */
    private boolean splitOnResume;
    private boolean loanOnResume;
    /**
     * Loan arguments parked while phone verification runs, then replayed into startLoaning by
     * onResume.
     */
    String loanTxnTypeOnResume;
    String senderAccountIdOnResume;
    String receiverAccountIdOnResume;
    
    /**
     * Built once by showMeSomeTutorial; the null check there means at most one multi-step overlay
     * is shown per activity instance.
     */
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
    
    private String accountId;
    ScrollView scroll;
    // txn type components
    TextView txnTypeTV;
    Spinner spinnerTxnTypeNames;
    ImageView iconSplit;
    private ImageView categoryIcon;
    private TextView categoryName;
    View selectCategoryLayout;
    
    boolean splitAmountChangedWarningIssued;

    /** Fields for views under splitTxnContainer **/
    LinearLayout splitTxnContainer;
    /**
     * True while the split editor replaces the form. While it is set, both save and back close the
     * editor instead of saving or leaving the screen.
     */
    private boolean splitTransactionFragmentOpen;

    LoanDetailsFragment loanDetailsFragment;

    /** Fields for views under contactSelectionContainer **/
    LinearLayout contactSelectionContainer;
    private LinearLayout datePickerLayout;
    AppCompatAutoCompleteTextView merchantNameText;

    private View attachBillsScrollView;
    private LinearLayout attachBillContainer;
	private LinearLayout addAttachmentLayout;
    LinearLayout paidToContainer;
    TextView txnDateTV;
    Switch reimbursableSwitch;
    LinearLayout reimbursableLayout;
    TextView spendTypeTV;
    Switch spendTypeSwitch;
    LinearLayout spendTypeLayout;
    private AppCompatEditText amountText;
    private AppCompatEditText notesET;
    private TextView attachmentTV;
    /**
     * Subfolder of app storage that holds captured images and against which split attachment paths
     * are resolved.
     */
    private static final String ATTACHMENTS_FOLDER = File.separator + "attach_bills";
    private Uri uriCameraAttachment;
    private static final String PREFIX_FILE_NAME_CAPTURE_IMAGE = "capture_image_";
    /**
     * Numbers the captured image files. It grows only after a capture has been compressed and
     * recorded, so a cancelled capture reuses the same file name next time.
     */
    private int captureImageId = 1;
    /**
     * Picked files are kept as content Uris, while captured photos are kept as bare file names
     * inside the attachments folder. Both lists go to the creation task, and their combined size
     * counts as unsaved work in hasUnSavedChanges.
     */
    private List<Uri> attachedGalleryFileList =  new ArrayList<Uri>();
    private List<String> attachedCameraFileList = new ArrayList<String>();
	/**
	 * Edge length in pixels of the square thumbnails cut by ThumbnailUtils.extractThumbnail.
	 */
	private static final int THUMBNAIL_SIZE = 256;
    
    /**
     * Category type used to filter categories. initializeView sets it from getCurrentCategoryType,
     * and the loan setup sets it to transfer-in or transfer-out.
     */
    String selectedCategoryType = "expense";
    /**
     * Blocks double submission. onSaveMenuItemClicked sets it before calling createTxn; createTxn
     * clears it on each early exit, and initializeView clears it too.
     */
    boolean createInitiated = false;
    
    /**
     * Set at the end of initializeView. Once it is true, both initializeData and initializeView
     * skip their loading and setup, so accounts and adapters are built only once per instance.
     */
    private boolean dataAndViewInitialized = false;
    
    /**
     * Request codes routed by onActivityResult. REQUEST_CODE_OPEN_FILE has no branch there, so the
     * viewer's result only reaches the superclass.
     */
    public static final int REQUEST_CODE_ATTACHMENTS = 101;
    public static final int REQUEST_CODE_OPEN_FILE = 102;
    public static final int REQUEST_CODE_SELECT_CATEGORY = 103;
    public static final int REQUEST_CODE_PHONE_VERIFICATION = 901;
    public static final int REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN = 902;
    
    /**
     * Absolute path of the pending camera capture. It is saved in onSaveInstanceState and restored
     * in onCreate, so the path survives the activity being recreated while the camera app is in
     * front.
     */
    private String imagePath = "";
    
    /**
     * Static, so the value is shared by all instances of this activity and is not reset when a new
     * one is created. It is only read into the analytics bundle in createTxn.
     */
    static boolean dateCalendarUsed = false;
    private boolean categoryUsed = false;
    private String selectedCategoryName = null;
    /**
     * Cleared in loan mode. While it is false, splitButtonClicked returns at once and both
     * createTxn and onSaveMenuItemClicked ignore any split setup.
     */
    boolean splitButtonEnabled = true;
    /**
     * Category chosen by the user or by the loan setup; null means
     * setUserTransactionWithTxnTypeData falls back to the cache's default category.
     */
    Category selectedCategory = null;
    
    /**
     * Type labels per account kind. These exact strings are what the type label shows and what
     * setUserTransactionWithTxnTypeData and getCurrentCategoryType compare against, so renaming
     * one also means changing the matching case labels and comparisons.
     */
    String[] cashAccountTransactionTypes = { "Spend", "Income", "Cash Deposit" };

    String[] creditAccountTransactionTypes = { "Spend", "Refund", "Credit Card Payment",
    "Cash Withdrawal", "Cash Withdrawal Reversal" };

    String[] debitAccountTransactionTypes = { "Spend", "Income", "Refund",
    "Cash Withdrawal", "Cash Withdrawal Reversal", "Transfer to another account", "Credit Card bill payment",
            "Transfer from another account" };

    /**
     * Loan labels appended to each account kind's list by withLoanTypes, so each account kind can
     * handle a loan entry.
     */
    String[] loanTransactionTypes = { "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received" };

    /**
     * Compared with the merchant text in createTxn only to report whether autocomplete was used.
     */
    String selectedMerchantName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base onCreate runs first; imagePath is restored from saved state before the views
        // are looked up.
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null) {
    		imagePath = savedInstanceState.getString("image_path");
    	}
        if(getIntent().getExtras() != null){
        	source = getIntent().getExtras().getString("source");
            if(StringUtils.isNotEmpty(getIntent().getExtras().getString(BUNDLE_ACCOUNT_ID))){
                accountId =getIntent().getExtras().getString(BUNDLE_ACCOUNT_ID);         
            }
            if(StringUtils.isNotEmpty(getIntent().getExtras().getString(BUNDLE_SPLIT_TXN_ID))){
            	splitTxnId = getIntent().getExtras().getString(BUNDLE_SPLIT_TXN_ID);         
            }
            // An absent key reads as 0.0 here, which passes the -1 test, so amountOwed is set to 0
            // in that case.
            if(getIntent().getExtras().getDouble("PROPERTY_CURRENT_AMOUNT_OWED") != -1){
        		amountOwed = getIntent().getExtras().getDouble("PROPERTY_CURRENT_AMOUNT_OWED");
        	}
            if(StringUtils.isNotEmpty(getIntent().getExtras().getString("PROPERTY_OTHER_PHONE_NUMBER"))){
        		otherPhoneNumber = getIntent().getExtras().getString("PROPERTY_OTHER_PHONE_NUMBER");
        	}
            if(StringUtils.isNotEmpty(getIntent().getExtras().getString("PROPERTY_SPLIT_GROUP_ID"))){
            	splitGroupId = getIntent().getExtras().getString("PROPERTY_SPLIT_GROUP_ID");
            }
        }
        // Runs after the extras are read because setupViewComponents checks source to decide the
        // reimbursable switch's initial state.
        setupViewComponents();
        Log.i("WhizLib", "AccountId: " + accountId);
    }
	
    @Override
    protected void initContentView(){
    	setContentView(R.layout.add_txn_neo);
    }

	@Override
	public String getScreenName() {
		return "Add Txn View";
	}

	public void setupViewComponents() {
        setTitle("Add Transaction");
       
        // Kept hidden until initializeView has loaded the data and makes it visible.
        mainContainer = (LinearLayout) findViewById(R.id.main_container);
        mainContainer.setVisibility(View.GONE);
        contactSelectionContainer = (LinearLayout) findViewById(R.id.contactSelectionContainer);
        paidToContainer = (LinearLayout) findViewById(R.id.paidToContainer);
        accountNameTV = (TextView) findViewById(R.id.account_name_tv);
        spinnerAccountNames = (Spinner) findViewById(R.id.spinner_account_names);
        amountText = (AppCompatEditText) findViewById(R.id.amountTextEdit);
        amountText.addTextChangedListener(new AddTransactionAmountWatcher(this));
        txnTopContainer = findViewById(R.id.txn_top_container);
        txnBottomContainer = findViewById(R.id.txn_bottom_container);
        iconSplit = (ImageView)findViewById(R.id.icon_split);
        TextView splitLbl = (TextView)findViewById(R.id.splitLbl);
        // The split icon and label are shown and made clickable only when the cache is disabled;
        // otherwise they keep the visibility set in the layout.
        if (!AppConfig.cacheEnabled) {
        	iconSplit.setVisibility(View.VISIBLE);
        	splitLbl.setVisibility(View.VISIBLE);
        	iconSplit.setOnClickListener(new View.OnClickListener() {
        		@Override
        		public void onClick(View v) {
        			splitButtonClicked();
        		}
        	});
        }
        categoryName = (TextView) findViewById(R.id.category_name);
        categoryIcon = (ImageView) findViewById(R.id.category_icon);
        selectCategoryLayout = findViewById(R.id.selectCategoryLayout);
        
        txnTypeTV = (TextView)findViewById(R.id.txn_type_tv);
        spinnerTxnTypeNames = (Spinner)findViewById(R.id.spinner_txn_types);
        merchantNameText = (AppCompatAutoCompleteTextView) findViewById(R.id.merchantNameTextEdit);
        
        // Defaults the date to now; the loan setup replaces it with the split's date, and the date
        // picker fragment may replace it too.
        txnDate = new Date();
        txnDateTV = (TextView) findViewById(R.id.txn_date_tv);
        datePickerLayout = (LinearLayout) findViewById(R.id.datePickerLayout);
        txnDateTV.setText(DateUtils.formatDisplayDate(txnDate));
        reimbursableSwitch = (Switch) findViewById(R.id.switch_reimbursable);
        TextView yesNoTV = (TextView)findViewById(R.id.yes_no_text_view);
        // Opening from reimbursements pre-checks the switch and swaps the label text so the
        // wording matches the checked state.
        if ("Reimbursements".equalsIgnoreCase(source)) {
        	reimbursableSwitch.setChecked(true);
        	yesNoTV.setText(getString(R.string.no_yes));
        } else {
        	yesNoTV.setText(getString(R.string.yes_no));
        }

        reimbursableLayout = (LinearLayout) findViewById(R.id.reimbursable_layout);
        reimbursableLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("Touch Add Txn Reimbursible Switch");
			}
		});
        reimbursableSwitch.setOnCheckedChangeListener(new AddTransactionReimbursableChangeListener(this));
        
        spendTypeTV = (TextView)findViewById(R.id.text_spend_type);
        spendTypeSwitch = (Switch)findViewById(R.id.switch_spend_type);
        spendTypeLayout = (LinearLayout)findViewById(R.id.layout_spend_type);
        spendTypeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				logEvent("Touch Add Txn Acc Type Switch");
			}
		});
        notesET = (AppCompatEditText) findViewById(R.id.txn_notes);
        // An empty state set matches every view state, so the one tint applies in all states. The
        // tint is applied through the framework method on Lollipop and later, and through the
        // support method before that.
        ColorStateList colorStateList = new ColorStateList(new int[][] {
    			new int[0]	}, new int[] {
    			-2236963	});
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            merchantNameText.setBackgroundTintList(colorStateList);
        	amountText.setBackgroundTintList(colorStateList);
        	notesET.setBackgroundTintList(colorStateList);
        } else {
            merchantNameText.setSupportBackgroundTintList(colorStateList);
        	amountText.setSupportBackgroundTintList(colorStateList);
        	notesET.setSupportBackgroundTintList(colorStateList);
        }
        notesET.setOnTouchListener(new AddTransactionNotesTouchListener(this));
        attachmentTV = (TextView) findViewById(R.id.attachment_txt);
        attachBillsScrollView = findViewById(R.id.attach_bills_scroll);
        attachBillContainer = (LinearLayout) findViewById(R.id.attachment_container);
        addAttachmentLayout = (LinearLayout) findViewById(R.id.add_attachment_layout);
        addAttachmentLayout.setOnClickListener(new AddTransactionAddAttachmentClickListener(this));
        scroll = (ScrollView) findViewById(R.id.scroll_view);
        splitTxnContainer = (LinearLayout) findViewById(R.id.splitTxnContainer);
    }

    /**
     * Starts the split editor only for a verified own contact; otherwise it opens phone
     * verification, whose RESULT_OK makes onActivityResult set splitOnResume so the next onResume
     * opens the editor.
     */
    final void splitButtonClicked() {
    	if (!splitButtonEnabled) {
    		return;
    	}
		Bundle pb = new Bundle();
		pb.putString("source", "Add Txn");
    	// meContact is loaded by initializeData and may still be null here, which leads to the
    	// verification path.
    	if(meContact != null && meContact.isVerified()) {
    		if (meContact != null) {
    			if(meContact.isVerified()){
    				logEvent("Touch SplitIcon Start", pb);
    				startSplitting();
    			}
    		}
    	} else {
    		Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
			intent.putExtra("source", "Split");
			startActivityForResult(intent, REQUEST_CODE_PHONE_VERIFICATION);
			logEvent("Touch SplitIcon Phone Verification", pb);
    	}
    }

    /**
     * Hides the form and shows the split editor in its place, and sets the title to match. The
     * fragment is created once; later calls reuse it and reload it rather than build a new one.
     */
    private void startSplitting(){
		txnTopContainer.setVisibility(View.GONE);
    	txnBottomContainer.setVisibility(View.GONE);
    	if (splitNewGroupFragment == null) {
    		splitNewGroupFragment = new SplitNewGroupFragment();
    		Bundle bundle = new Bundle();
    		bundle.putInt("USER_TRANSACTION_ID", -1);
    		bundle.putString("PROPERTY_SPLIT_GROUP_ID", splitGroupId);
    		
    		// Passes the amount typed so far as the split's starting total; empty or unparseable
    		// text gives 0.0.
    		double amount = 0.0;
    		try {
    			amount = Double.parseDouble(amountText.getText().toString());
    		} catch (Exception e) {
    			//do nothing
    		}
    		bundle.putDouble("PROPERTY_INITIAL_TXN_AMOUNT", amount);
    		splitNewGroupFragment.setArguments(bundle);
    		// commitAllowingStateLoss lets the replace go through even when the activity state has
    		// already been saved, where commit would throw; this method is also called from
    		// onResume.
    		getSupportFragmentManager()
        	.beginTransaction()
        	.replace(R.id.splitTxnContainer, splitNewGroupFragment)
        	.commitAllowingStateLoss();
    		splitTxnContainer.setVisibility(View.VISIBLE);
                final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(amountText.getWindowToken(), 0);
    	} else {
    		// Reopening an existing editor hides its sub-containers before startLoad refreshes it.
    		splitNewGroupFragment.profilesContainer.setVisibility(View.GONE);
        	splitNewGroupFragment.splitMainContainer.setVisibility(View.GONE);
        	splitNewGroupFragment.txnInfoContainer.setVisibility(View.GONE);
        	splitNewGroupFragment.startLoad();
    	}
        splitNewGroupFragment.setShowMembersList(false);
        splitTransactionFragmentOpen = true;
        setTitle("Split Transaction");
        final InputMethodManager input = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        input.hideSoftInputFromWindow(amountText.getWindowToken(), 0);
    }
    
	/**
	 * Shows the loan contact picker in place of the paid-to field. The other party's id goes to
	 * the fragment as the sender when money comes in (Loan taken, Loan payment/Dues received) and
	 * as the receiver otherwise.
	 */
	final void startLoaning(String txnTypeId, String senderAccountId, String receiverAccountId) {
		contactSelectionContainer.setVisibility(View.VISIBLE);
		
		loanDetailsFragment = new LoanDetailsFragment();
		Bundle bundle = new Bundle();
		bundle.putString("PROPERTY_LOAN_TYPE", txnTypeId);
		bundle.putBoolean("DISABLE_EDIT", false);
		bundle.putInt("PROPERTY_LOAN_TXN_ID", -1);
		// Grouped as (type and sender set) or receiver set. For example, an empty sender with a
		// non-empty receiver still enters the block, and an incoming-loan type would then pass the
		// empty sender.
		if((StringUtils.isNotEmpty(txnTypeId) && StringUtils.isNotEmpty(senderAccountId)) || StringUtils.isNotEmpty(receiverAccountId)) {
			if ("Loan taken".equalsIgnoreCase(txnTypeId) || "Loan payment/Dues received".equalsIgnoreCase(txnTypeId)) {
				bundle.putString("PROPERTY_SENDER_ACCOUNT_ID", senderAccountId);
			} else {
				bundle.putString("PROPERTY_RECEIVER_ACCOUNT_ID", receiverAccountId);
			}
		}
		loanDetailsFragment.setArguments(bundle);
		
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.contactSelectionContainer,
						loanDetailsFragment).commit();

		// The merchant text is cleared so that setUserTransactionWithTxnTypeData takes the party
		// name from the selected loan contact.
		paidToContainer.setVisibility(View.GONE);
		merchantNameText.setText("");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes the flow that phone verification interrupted. The flags are set in
		// onActivityResult, which runs before onResume on return from the verification screen.
		if(splitOnResume){
			startSplitting();
		} else if(loanOnResume){
			loanOnResume = false;
			startLoaning(loanTxnTypeOnResume, senderAccountIdOnResume, receiverAccountIdOnResume);
			// Finds the spinner position whose label equals the parked loan type; if none matches,
			// position 0 is selected.
			int pos = 0;
			for(int i=0;i<spinnerTxnTypeNames.getAdapter().getCount(); i++){
				String txn = (String) spinnerTxnTypeNames.getAdapter().getItem(i);
				if(txn.equals(loanTxnTypeOnResume)){
					pos = i;
					break;
				}
			}
			spinnerTxnTypeNames.setSelection(pos);
		}
	}

	@Override
	protected void initializeData() {
		// Loads the own contact on every call, but accounts, the split record and merchants only
		// until dataAndViewInitialized is set. Nothing is loaded when there is no connection.
		ConnectionSource conn = getConnection();
		try {
	        if(conn != null) {
	        	meContact = getContactDao().getFirstMeContact();
	        	if(!dataAndViewInitialized) {
	        		uaList.clear();
	        		UserViewFilter filter = UserViewFilter.load(context);
	        		hasBusinessAccounts =  (filter.getBusinessAccountIds().size() > 0);
	        		final String txnAccountId = this.accountId ;
	        		UserAccount cashAccount = null;
	        		UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(conn, true);
					// Inactive accounts are skipped before any other check, so an inactive cash
					// account is not picked up as cashAccount.
					for(UserAccount ua : userAccountDao.queryForAll()) {
						if(ua.isAccountInactive()) {
							continue;
						}
						if(ua.getId().equalsIgnoreCase(CASH)) {
							cashAccount = ua;
						}
						if(!StringUtils.isEmpty(txnAccountId) && txnAccountId.equalsIgnoreCase(ua.getId())) {
							Log.i("WhizLib", "Found matching account...");
							userAccount = ua;
						}
						// Only top-level accounts (empty parent id) of type bank or credit-card
						// are listed; the cash account is added separately below.
						if(StringUtils.isEmpty(ua.getParentAccountId())) {
							if("bank".equalsIgnoreCase(ua.getType()) || "credit-card".equalsIgnoreCase(ua.getType())) {
								uaList.add(ua);
							}
						}
					}
					// With no cash account found, one is created with id and type cash, saved with
					// createOrUpdate, and chosen as the target when the intent asked for the cash
					// id.
					if(cashAccount == null){			
						cashAccount = new UserAccount();
						cashAccount.setId(CASH);
			
						cashAccount.setType(CASH);
						cashAccount.setBankName(CASH_SPEND);
						cashAccount.setUserId(getUser_2().getId());
						cashAccount.setName(CASH);
						userAccountDao.createOrUpdate(cashAccount);
						if(!StringUtils.isEmpty(txnAccountId) && txnAccountId.equalsIgnoreCase(cashAccount.getId())) {
							Log.i("WhizLib", "Its a cash account...");
							userAccount = cashAccount;
						}
					}
					
					// The split data record is looked up only when the split itself was found, so
					// both stay null for an unknown id.
					if(StringUtils.isNotEmpty(splitTxnId)){
						SplitTransactionDao stDao = DaoFactory.getSplitTransactionDao(conn);
						SplitTransactionDataDao stdDao = DaoFactory.getSplitTransactionDataDao(conn);
						splitTransaction = stDao.queryForId(splitTxnId);
						if(splitTransaction != null){
							splitTransactionData = stdDao.queryForId(splitTransaction.getSplitTransactionDataId()); 
						}
					}
					
					//Sort debit account list
					Collections.sort(uaList, new AddTransactionAccountComparator(this));

					// Added after sorting so cash always sits at index 0 of the list, before the
					// sorted accounts.
					uaList.add(0, cashAccount);
					
					mcList = DaoFactory.getMerchantCategoryDao(conn).queryForAll();

					merchantList.clear();
					userMerchantList.clear();
					// Groups merchants by category and also builds the flat name list. Example:
					// rows (c1, Cafe) and (c2, Cafe) give merchantList {c1: [Cafe], c2: [Cafe]}
					// and userMerchantList [Cafe].
					for (MerchantCategory merchantCategory : mcList) {
						String categoryId = merchantCategory.getCategoryId();
						ArrayList<String> values = merchantList.get(categoryId);
						
						if (values == null) {
							values = new ArrayList<String>();
							merchantList.put(categoryId, values);
						}
						String merchantName = merchantCategory.getMerchantName();
						if(!values.contains(merchantName)){
							values.add(merchantName);
						}
						
						if(!userMerchantList.contains(merchantCategory.getMerchantName())){
							userMerchantList.add(merchantCategory.getMerchantName());
						}

					}
	        	}
	        }
		} catch (SQLException e) {
			// An SQL failure is only logged, so the lists keep whatever was added before the
			// error.
			Log.e("WhizLib", "error getting user accounts", e);
		}
	}
    
	/**
	 * Swaps in a type list for the spinner; three labels get a tip shown by TxnTypeAdapter about
	 * not counting as spend or income.
	 */
	final void setTxnTypeAdapater(String[] texTypes) {
		Map<String, String> tipsMap = new HashMap<String, String>();
		tipsMap.put("Transfer to another account", "Not Counted as Spend");
        tipsMap.put("Credit Card bill payment", "Not Counted as Spend");
        tipsMap.put("Transfer from another account", "Not Counted as Income");
        txnTypeAdapter = new TxnTypeAdapter(this, Arrays.asList(texTypes), tipsMap);
        spinnerTxnTypeNames.setAdapter(txnTypeAdapter);
        spinnerTxnTypeNames.setOnItemSelectedListener(new AddTransactionTypeSelectedListener(this));
    }
    
	@Override
	public void initializeView() {
		// Clears the save guard on each call, including when the one-time setup below is skipped.
		createInitiated = false;
    	if(!dataAndViewInitialized) {
    		mainContainer.setVisibility(View.VISIBLE);
	        	spinnerAccountNames.setVisibility(View.VISIBLE);
	        	List<UserAccount> usrAccountList = new ArrayList<UserAccount>();
	        	
	        	if(uaList != null) {
	        		usrAccountList.addAll(uaList);
	        	}
	        	
	        	if(userAccount != null) {
	    			int index=0;
	    			for(UserAccount ua : usrAccountList) {
	    				if(ua.getId().equalsIgnoreCase(userAccount.getId())) {
	    					Log.i("WhizLib", "Selection index: " + index);
	    					selectionIndex = index;
	    					break;
	    				}
	    				index++;
	    			}
	    		}
	        	
	        	// The adapter and selection listener are built only once; the listener gets the
	        	// same list the adapter shows.
	        	if(accountTypeAdapter == null) {
	        		UserAccountAdapter userAccountAdapter = new UserAccountAdapter(this, R.layout.add_txn_account_item, 
	        					usrAccountList, false);
	        		accountTypeAdapter = new HeaderSpinnerAdapter(userAccountAdapter, R.layout.spinner_nothing_selected, SELECT_AN_ACCOUNT, this);
	            	spinnerAccountNames.setAdapter(accountTypeAdapter);
	            	spinnerAccountNames.setPrompt("Select an account");
	            	spinnerAccountNames.setOnItemSelectedListener(new AddTransactionAccountSelectedListener(this,usrAccountList));

		        	// Loan mode applies when the split record's divide method is 10 or more, or
		        	// when an owed amount and the other party's phone number came in the intent.
		        	if((splitTransaction != null && splitTransactionData != null && splitTransactionData.getDivideunequallymethod()>= 10)  || (amountOwed != -1 && otherPhoneNumber != null) ){
						String sender = null;
			    		String receiver = null;
			    		String txnType = null;
			    		if(splitTransaction != null){
			    			sender = splitTransaction.getPaidByGroupMemberPhoneNumber();
				    		receiver = splitTransaction.getSplitGroupMemberPhoneNumber();
			    		} else if(amountOwed > 0){
			    			sender = otherPhoneNumber;
			    			receiver = (meContact != null) ? meContact.getPhoneNumber() : null;
			    		} else if(amountOwed < 0){
			    			sender = (meContact != null) ? meContact.getPhoneNumber() : null;
			    			receiver = otherPhoneNumber;
			    		}
			    		
			    		// Maps the split record's divide method to a loan label: 10 gives Loan
			    		// taken, 13 Loan payment/Dues received, 11 Loan given, and any other value
			    		// Loan/Dues paid. The merchant hint follows the direction.
			    		if(splitTransaction != null){
			    			if(splitTransactionData.getDivideunequallymethod() == 10){
			    				txnType = "Loan taken";
			    				merchantNameText.setHint(RECEIVED_FROM);
			    			} else if(splitTransactionData.getDivideunequallymethod() == 13){
			    				txnType = "Loan payment/Dues received";
			    				merchantNameText.setHint(RECEIVED_FROM);
			    			} else if(splitTransactionData.getDivideunequallymethod() == 11){
			    				txnType = "Loan given";
			    				merchantNameText.setHint(PAID_TO);
			    			} else{
			    				txnType = "Loan/Dues paid";
			    				merchantNameText.setHint(PAID_TO);
			    			}
			    		} else {
			    			// Without a split, the sign of amountOwed decides the label; 0 falls
			    			// into the Loan/Dues paid branch.
			    			if(amountOwed > 0){
			    				txnType = "Loan payment/Dues received";
			    				merchantNameText.setHint(RECEIVED_FROM);
			    			} else {
			    				txnType = "Loan/Dues paid";
			    				merchantNameText.setHint(PAID_TO);
			    			}
			    		}
			    		// Locks the split button, the amount, type and date, and hides the
			    		// reimbursable row, since loan entries take these from their source.
			    		splitButtonEnabled = false;
			    		amountText.setEnabled(false);
			    		txnTypeTV.setClickable(false);
			    		datePickerLayout.setClickable(false);
			    		reimbursableLayout.setVisibility(View.GONE);

			    		if(splitTransaction!=null) {
			    			// A split settlement copies its date, the split amount and any notes
			    			// into the form.
			    			txnDate = new Date(splitTransactionData.getTransactionDate());
			    			txnDateTV.setText(DateUtils.formatDisplayDate(txnDate));
				    		amountText.setText(String.valueOf(splitTransaction.getSplitAmount()));
				    		if(StringUtils.isNotEmpty(splitTransactionData.getNotes())){
				    			notesET.setText(splitTransactionData.getNotes());
				    		}
			    		} else {
			    			// The form shows the owed amount as positive: -250.0 is shown as 250.0
			    			// and 0 as 0.0.
			    			if(amountOwed >= 0){
				    			amountText.setText(String.valueOf(amountOwed));
			    			} else if(amountOwed < 0){
			    				amountText.setText(String.valueOf(amountOwed * -1));
			    			}
			    		}
			    		
			    		txnTypeTV.setText(txnType);
			    		
			    		// Looks up the Loan category for the direction: transfer-in for incoming
			    		// labels and transfer-out for outgoing ones.
			    		DataCache dc = DataCache.getInstance(this);
			    		if(txnType.equalsIgnoreCase("Loan taken") || txnType.equalsIgnoreCase("Loan payment/Dues received")){
			    			selectedCategoryType = "transfer-in";
			    			String catId = dc.getCategoryId(LOAN, selectedCategoryType);
			    			selectedCategory = dc.getCategoriesById().get(catId);
			    		} else if(txnType.equalsIgnoreCase("Loan given") || txnType.equalsIgnoreCase("Loan/Dues paid")){
			    			selectedCategoryType = "transfer-out";
			    			String catId = dc.getCategoryId(LOAN, selectedCategoryType);
			    			selectedCategory = dc.getCategoriesById().get(catId);
			    		}
			    		// The category row is locked only when a Loan category was found;
			    		// otherwise the default category is used and stays changeable.
			    		if(selectedCategory == null){
			    			selectedCategory = dc.getDefaultCategory();
			    		} else{
			    			selectCategoryLayout.setClickable(false);
			    		}
			    		setCategoryIcon();
			    		
						// A verified own contact gets the loan picker at once; otherwise the loan
						// arguments are parked and onResume replays them after a successful
						// verification.
						if(meContact != null && meContact.isVerified()) {
							startLoaning(txnType, sender, receiver);
						} else {
							Intent intent = new Intent(this, PhoneNumberVerificationActivity.class);
							intent.putExtra("source", "Loan");
							loanTxnTypeOnResume = txnType;
							senderAccountIdOnResume = sender;
							receiverAccountIdOnResume = receiver;
							startActivityForResult(intent, REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN);
				    	}
			    		
		    			// Shows the split record's comma-separated bill paths, resolved against
		    			// the attachments folder, as thumbnails; files that no longer exist are
		    			// skipped. These paths are not added to the attachment lists; createTxn
		    			// passes the record's path separately.
		    			if(splitTransactionData != null && StringUtils.isNotEmpty(splitTransactionData.getAttachBillPath())){
		    				String commaSeparatedPaths = splitTransactionData.getAttachBillPath();
		    				File root = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
		    	    		if(root != null && StringUtils.isNotEmpty(commaSeparatedPaths)){
		    	    			List<String> filePaths = Utils.csvToList(commaSeparatedPaths);
		    	    			for(String filePath: filePaths){
		    	    				File file = new File(root, filePath);
		    	    				if(file.exists()){
		    	    					addAttachmentThumbnails(null, file.getAbsolutePath());
		    	    				}
		    	    			}
		    	    		}
		    			}
		        	} else {
		        		// Outside loan mode the type spinner starts with the bank type list.
		        		setTxnTypeAdapater(debitAccountTransactionTypes);
		        	}
	        	}
		
    		    // Selects the matched account (offset by the header row), or the only account when
    		    // there is one, or opens the spinner on a repeat visit. Example: cash matched at
    		    // index 0 selects position 1.
    		    if(selectionIndex >= 0) {
    		    	Log.i("WhizLib", "Setting selection: " + (selectionIndex+1));
    		    	spinnerAccountNames.setSelection(selectionIndex+1);
    		    } else if(usrAccountList.size()==1) {
    		    	spinnerAccountNames.setSelection(1);
		        } else if(!isFirstTimeLoad()){
		        	// performClick opens the spinner's dropdown so the user picks an account
		        	// straight away.
		        	spinnerAccountNames.performClick();
		        }
	    		
	    		// The autocomplete gets its own copy of the merchant names, so the touch and click
	    		// listeners work on that copy.
	    		final List<String> merchantNameArray = new ArrayList<String>();
	    		if(userMerchantList != null) {
	    			merchantNameArray.addAll(userMerchantList);
	    		}
	    		
	    		ArrayAdapter<String> merchantNameAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, merchantNameArray);
	            merchantNameText.setAdapter(merchantNameAdapter);
	    		merchantNameText.setOnItemClickListener(new AddTransactionMerchantItemClickListener(this));
	    		merchantNameText.setOnTouchListener(new AddTransactionMerchantTouchListener(this, merchantNameArray));

	    	// Runs even when no category is selected; setCategoryIcon then leaves the views
	    	// unchanged.
	    	setCategoryIcon();

	    	selectedCategoryType = this.getCurrentCategoryType();
	    	dataAndViewInitialized = true;
	    	// The tutorial overlays run only when the cache is disabled, matching the condition
	    	// under which the split icon is shown.
	    	if(!AppConfig.cacheEnabled) {
	    		fillUpTutorialScreens(isFirstTimeLoad());
	    	}
		}
	}

    /**
     * Shows the selected category's name and icon. Customized categories load an icon file from
     * app storage; others look up a drawable resource by name; both fall back to the unknown icon.
     * The circle background is then tinted with the category colour.
     */
    final void setCategoryIcon() {
    	if(selectedCategory != null) {
    		categoryName.setText(selectedCategory.getName());
    		if(selectedCategory.isCustomized()) {
    			final AppStorage ast = new AppStorage(context);
    			File imageFile = ast.resolveFile("icon_lg_cat_" + selectedCategory.getIconFileName(), false);
    			if(imageFile.exists()) {
    				categoryIcon.setImageURI(Uri.parse(imageFile.toURI().toString()));
    			} else {
    				categoryIcon.setImageResource(R.drawable.icon_lg_cat_unknown);
    			}
    		} else {
        		// Builds the resource name from the icon file name, lower-cased with
        		// non-alphanumerics removed: "Food & Drinks" gives icon_lg_cat_fooddrinks.
        		// getIdentifier returns 0 when no such drawable exists.
        		String resName =  "icon_lg_cat_"+selectedCategory.getIconFileName().toLowerCase().replaceAll("[^a-z0-9]+", "");
        		int resId = this.context.getResources().getIdentifier(resName , "drawable", this.context.getPackageName());
        		if(resId == 0) {
        			resId = R.drawable.icon_lg_cat_unknown;
        		}
        		categoryIcon.setImageResource(resId);
        	}
    		// Clears the icon tint so that only the background circle carries the category colour.
    		categoryIcon.setColorFilter(getResources().getColor(R.color.transparent));
    		categoryIcon.setBackgroundDrawable((getResources().getDrawable(R.drawable.circle_dynamic_color)));
    		LayerDrawable background = (LayerDrawable) categoryIcon.getBackground();	        		
    		Utils.prepareIconBackground(background, R.drawable.circle_dynamic_color, selectedCategory.getColorCode());
    	}

	}
    
	/**
	 * Builds and saves the transaction. It needs a date, a positive amount and an account; fills
	 * the type fields; applies label, reimbursement, split and loan data; starts the creation
	 * task; broadcasts; and logs analytics. Each failure path clears createInitiated so the user
	 * can save again.
	 */
	final void createTxn(boolean notifyLoanGivenOnCreateTxn) {
    	
    	Log.w("WhizLib", "Add Txn confirm clicked");
    	double amount = 0;
    	try {
	    	String sAmount = amountText.getText().toString();
	    	// Empty text leaves the amount at 0, and a parse error is logged and also leaves 0,
	    	// both caught by the check below.
	    	if(StringUtils.isNotEmpty(sAmount)) {
	    		amount = Double.parseDouble(sAmount);
	    	}
    	} catch(Exception ex) {
    		Log.e("WhizLib", "error parsing amount", ex);
    	}
    	if(txnDate != null && amount > 0 && userAccount != null) {
    		UserTransaction ut = new UserTransaction();
	        ut.setDate(txnDate);
            ut.setTxnDate(txnDate);
	        ut.setAmount(amount);
            // The type mapping throws with a fixed message when a loan entry has neither a
            // merchant name nor a selected contact; that case becomes a dialog here, and any other
            // runtime error is ignored and saving goes on.
            try{
                setUserTransactionWithTxnTypeData(ut);
            } catch(RuntimeException e) {
            	if(StringUtils.isNotEmpty(e.getMessage())) {
            		if(e.getMessage().equalsIgnoreCase("LOAN_CONTACT_NOT_SELECTED_ERROR")) {
            		new AlertDialog.Builder(this)
    			    	.setTitle("Error")
    			    	.setMessage("Please select a contact")
    			    	.setNeutralButton("OK",  null)							
    			    	.show();
    					createInitiated = false;
    					return;
            		}
            	}
            }
            String userTxnNote = this.notesET.getText().toString();
            if (StringUtils.isNotEmpty(userTxnNote)) {
                ut.setTxnNote(userTxnNote);
            }
            ut.setUserCreated(true);

            // On a business-labelled account the switch is read the other way round: checked means
            // personal. Such entries are never reimbursable, whatever the type mapping set.
            if ("business".equalsIgnoreCase(userAccount.getSystemLabel())) {
            	ut.setReimbursable(false);
	            if (!spendTypeSwitch.isChecked()) {
	                ut.setSystemLabel("business");
	            } else {
	                ut.setSystemLabel("personal");
	            }
	        } else {
	            if (spendTypeSwitch.isChecked()) {
	                ut.setSystemLabel("business");
	            } else {
	                ut.setSystemLabel("personal");
	            }
            }
			// Replaces the subtype set by the type mapping; reimbursement is only set for Spend,
			// so this affects only spend entries.
			if(ut.isReimbursable()){
            	ut.setMsgSubType("reimbursement");
            }
            SplitContactAdapter splitCalculator = null;
            String splitNote = null;
            Contact contact = null;

            Bundle bundle = new Bundle();
            String splitDivideMethodEventKey = "Split Divide Method";
            bundle.putString(splitDivideMethodEventKey, "None");
            bundle.putInt("Split Number of Users", 0);

            // Split data is used only when the editor exists, splitting is allowed and the
            // fragment reports a ready split.
            if(splitNewGroupFragment != null && splitButtonEnabled && splitNewGroupFragment.isSplitReady()){
            	splitCalculator = splitNewGroupFragment.getSplitCalculator();
            	splitNote = splitNewGroupFragment.getGroupName();
            	if(!splitNewGroupFragment.getSplitCalculator().isEqualSplit()) {
	            	double txnAmount = ut.getAmount();
	            	SplitContactAdapter spMembers = splitNewGroupFragment.getSplitCalculator();
	            	double spMemberTxnAmount = spMembers.getSelfMember().getSplitAmount();
	            	for(SplitGroupMember splitMember : spMembers.getMembers()) {
	            		spMemberTxnAmount += splitMember.getSplitAmount();
	            	}
	            	
	            	// An unequal split may differ from the total by up to 1 (self member
	            	// included). Example: 100 split as 33+33+33 gives a difference of 1 and
	            	// passes; 98.5 gives 1.5 and reopens the editor with an error.
	            	if(txnAmount != spMemberTxnAmount) {
	            		double diff = txnAmount - spMemberTxnAmount;
	            		
	            		if(diff < 0) {
	            			diff = -1 * diff;
	            		}
	            		
	            		if(diff > 1) {
		            		new AlertDialog.Builder(this)
					    	.setTitle("Error")
					    	.setMessage("The sum total of the split expenses does not add up to the transaction amount. Please correct the expenses split.")
					    	.setNeutralButton("OK",  new AddTransactionSplitTotalErrorListener(this))							
					    	.show();
					    	
							createInitiated = false;
							splitButtonClicked();
			            	return;
	            		}
	            	}
            	}
            	if(splitNewGroupFragment.getSplitCalculator().isEqualSplit()) {
            		bundle.putString(splitDivideMethodEventKey, "Equal");
            	} else {
            		bundle.putString(splitDivideMethodEventKey, "Unequal");
            	}
            	// Counts the other members plus the user.
            	bundle.putInt("Split Number of Users", splitNewGroupFragment.getSplitCalculator().getMembers().size() + 1);
            }
            
            String loanTypeUsed = "Loan Type Used";
            bundle.putString(loanTypeUsed, "None");

            // A selected loan contact is passed to the task whether or not the entry is a loan
            // type.
            if(loanDetailsFragment != null && loanDetailsFragment.getSelectedContact() != null) {
            	contact = loanDetailsFragment.getSelectedContact();
            }
            
            // A split settlement overrides the amount and paid amount with the split amount, ties
            // the entry to the split record through the message id and data id, copies the bill
            // path, and fills the counterparty from the cached contact by divide method.
            if(splitTransaction != null && splitTransactionData != null){
            	if(splitTransactionData.getDivideunequallymethod()>= 10) {
	            	ut.setAmount(splitTransaction.getSplitAmount());
	            	ut.setAmountPaid(splitTransaction.getSplitAmount());
	            	ut.setMsgId("splittxn-"+splitTransaction.getSplitTransactionDataId());
	            	ut.setSplitTransactionDataId(splitTransaction.getSplitTransactionDataId());
	            	ut.setAttachedBillPath(splitTransactionData.getAttachBillPath());
	            	if(splitTransactionData.getDivideunequallymethod()==10){
	            		ut.setSenderName(DataCache.getInstance(this).getContact(splitTransactionData.getPaidBy()).getFirstName());
	            		ut.setSenderAccountId(splitTransaction.getPaidByGroupMemberPhoneNumber());
	            		ut.setSenderAccountType("user");
	            		bundle.putString(loanTypeUsed, "Loan Given");
	            	} else if(splitTransactionData.getDivideunequallymethod()==13) {
	            		ut.setSenderName(DataCache.getInstance(this).getContact(splitTransactionData.getPaidBy()).getFirstName());
	            		ut.setSenderAccountId(splitTransaction.getPaidByGroupMemberPhoneNumber());
	            		ut.setSenderAccountType("user");
	            		bundle.putString(loanTypeUsed, "Loan Taken Returned");
	            	} else if(splitTransactionData.getDivideunequallymethod()==11){
	            		ut.setReceiverName(DataCache.getInstance(this).getContact(splitTransaction.getSplitGroupMemberPhoneNumber()).getFirstName());
	            		ut.setReceiverAccountId(splitTransaction.getSplitGroupMemberPhoneNumber());
	            		ut.setReceiverAccountType("user");
	            		bundle.putString(loanTypeUsed, "Loan Taken");
	            	} else {
	            		ut.setReceiverName(DataCache.getInstance(this).getContact(splitTransaction.getSplitGroupMemberPhoneNumber()).getFirstName());
	            		ut.setReceiverAccountId(splitTransaction.getSplitGroupMemberPhoneNumber());
	            		ut.setReceiverAccountType("user");
	            		bundle.putString(loanTypeUsed, "Loan Given Returned");
	            	}
            	}
            }
            // Cash accounts go through CreateTransactionTask. Every other account type goes
            // through CreateAccountTransactionTask, which also receives the account id.
            if (CASH.equalsIgnoreCase(userAccount.getType())) {
	    		new CreateTransactionTask(this, ut, null, null, splitCalculator, 
	            		splitNote, attachedGalleryFileList, attachedCameraFileList, contact, notifyLoanGivenOnCreateTxn).execute(new Void[0]);
            } else {
            	new CreateAccountTransactionTask(this, userAccount.getId(), ut, null, null, splitCalculator, 
	            		splitNote, attachedGalleryFileList, attachedCameraFileList, contact, notifyLoanGivenOnCreateTxn).execute(new Void[0]);	
            }
            // Sent right after the task is started, without waiting for its result.
            sendBroadcast(new Intent("ACTION_NODATAFLOW_TXN_ADDED"));

            bundle.putString("Action", "Save");
            bundle.putString("source", source);
			bundle.putString("Account Type", userAccount.getType());
	        bundle.putString("Msg SubType", ut.getMsgSubType());
	        // The amount is cast to long for analytics, which drops the fraction: 99.99 becomes 99
	        // and a refund of -100.0 becomes -100.
	        bundle.putLong("amount", (long) ut.getAmount());
            bundle.putBoolean("Category Used", categoryUsed);
            bundle.putBoolean("Calendar Used", dateCalendarUsed);
            bundle.putString("Category Name", selectedCategoryName);
            if (StringUtils.isEmpty(merchantNameText.getText().toString().trim())) {
                bundle.putBoolean("Merchant Name Entered", false);
            } else {
                bundle.putBoolean("Merchant Name Entered", true);
            }
            // Autocomplete counts as used only when the last picked suggestion still equals the
            // trimmed text, ignoring case.
            if (StringUtils.isNotEmpty(selectedMerchantName)
                    && selectedMerchantName.equalsIgnoreCase(merchantNameText.getText().toString().trim())) {
                bundle.putBoolean("Autocomplete Used", true);
            } else {
                bundle.putBoolean("Autocomplete Used", false);
            }
            bundle.putInt("Attachment Count", attachedCameraFileList.size() + attachedGalleryFileList.size());
            bundle.putBoolean("Reimbursible Used", ut.isReimbursable());
            bundle.putBoolean("Account Type Used", spendTypeSwitch.isChecked());
            if (StringUtils.isNotEmpty(ut.getTxnNote())) {
                bundle.putBoolean("Notes Used", ut.getTxnNote().trim().length() > 0);
            } else {
                bundle.putBoolean("Notes Used", false);
            }
            logEvent("Add Txn", bundle);
            Utils.logFBEvent(this, "Add Txn", bundle);
    	} else {
    		// Validation failure: an unselected account takes precedence over the amount message.
    		// A negative amount with an account selected matches neither branch, so no toast
    		// appears.
    		createInitiated = false;
    		String message = null;
    		if(userAccount == null) {
    			message = "Please select an account";
    		} else if(amount == 0) {
    			message = "Please enter a valid amount";
    		}
			if(StringUtils.isNotEmpty(message)) {
				Toast.makeText(this, message,  Toast.LENGTH_LONG).show();
			}
    	}
    }

    /**
     * Opens the date picker and records its use in analytics; the fragment handles the chosen
     * date.
     */
    public void showDatePickerDialog(View v) {
        new AddTransactionDatePickerFragment().show(getSupportFragmentManager(), "datePicker");
        logEvent("Touch Add Txn Date");
    }
    
    /**
     * The type list depends on the account, so it opens only after an account is chosen.
     */
    public void showTxnTypeDialog(View v) {
    	if(userAccount != null) {
    		spinnerTxnTypeNames.performClick();
    	} else {
    		Toast.makeText(this, "Select an account first", Toast.LENGTH_LONG).show();
    	}
    }
    
    public void showAccountDialog(View v) {
        spinnerAccountNames.performClick();
    }    
    
	/**
	 * Builds a display name: cash accounts get a fixed label; otherwise the nickname, or the bank
	 * name plus a readable type, followed by the display account id. Example: nickname Salary
	 * gives "Salary - " plus the id; bank name Sample Bank of type bank gives "Sample Bank - "
	 * plus the id. A null account gives "Unknown A/c".
	 */
	protected String getAccountName(UserAccount userAccount) {
		String bankName = null;
		StringBuilder sb = new StringBuilder();
		if(userAccount != null) {
			if(CASH.equalsIgnoreCase(userAccount.getType())) {
				bankName = "Cash Spend/Income";
			} else {
				if (StringUtils.isNotEmpty(userAccount.getNickname())) {
					sb.append(userAccount.getNickname());
				} else {
					bankName = userAccount.getBankName();
					sb.append(bankName);
					// A bank account whose name already contains "bank" gets no type suffix.
					if("bank".equalsIgnoreCase(userAccount.getType()) && bankName.toLowerCase().contains("bank")) {
						//do nothing, name already contains "bank"
					} else {
						String type = Utils.getDisplayStr(userAccount.getType(), "");
						if(StringUtils.isNotEmpty(type)) {
							// With the prefix setting on, "Bank " is put before the type only when
							// neither the bank name nor the type already contains "bank".
							if(AppConfig.bankPrefixEnabled) {
								if(!bankName.toLowerCase().contains("bank") && !type.toLowerCase().contains("bank")) {
									type = "Bank " + type; 
								}
							}
							sb.append(" ").append(type);
						}
					}
				}
				sb.append(" - ").append(userAccount.getDisplayAccountId());
				bankName = sb.toString();
			}
		} else {
			bankName = "Unknown A/c";
		}
		return bankName;
	}
    
    
    /**
     * Returns a new array of the given labels followed by the four loan labels; the input array is
     * not changed.
     */
    private String[] withLoanTypes(String[] types) {
        List<String> all = new ArrayList<String>(Arrays.asList(types));
        all.addAll(Arrays.asList(loanTransactionTypes));
        return all.toArray(new String[all.size()]);
    }

    /**
     * Fills type, message type, subtype, category, payment type, counterparty names and, for
     * refunds and reversals, a negated amount, based on the account type and the label in the type
     * field. Throws a RuntimeException carrying LOAN_CONTACT_NOT_SELECTED_ERROR when a loan entry
     * has no name and no contact.
     */
    public void setUserTransactionWithTxnTypeData(
			UserTransaction ut) {
    	
		String txnType = null;
		String mt = null;
		String msgSubType = null;
		String paymentType = null;
		
		
	    String txnTypeIdStringPresent = txnTypeTV.getText().toString();
	    String merchantName = merchantNameText.getText().toString();
	    // With the loan picker shown and no typed name, the selected contact's name is used as the
	    // counterparty.
	    if(loanDetailsFragment != null && StringUtils.isEmpty(merchantName) ){
			if(loanDetailsFragment.getSelectedContact() == null) {
				throw new RuntimeException("LOAN_CONTACT_NOT_SELECTED_ERROR");
			}
			merchantName = loanDetailsFragment.getSelectedContact().getName();
		}
	    double amount = 0;
    	try {
    		String  amountVal = amountText.getText().toString();
    		// A parse failure leaves 0, which then appears in the message id and in any negated
    		// amount.
    		amount = Double.parseDouble(amountVal);
    	} catch (Exception ex) {
    		Log.e("WhizLib", "error parsing amount", ex);
    	}
    	
    	// Only Spend entries can be reimbursable; every other label forces false.
    	if (txnTypeIdStringPresent.equalsIgnoreCase("Spend")) {
    		ut.setReimbursable(reimbursableSwitch.isChecked());
    	} else {
    		ut.setReimbursable(false);
    	}
    	
    	Category defCat = DataCache.getInstance(context).getDefaultCategory();

    	// Starts from the chosen category, or the default one, and records the name used for
    	// analytics.
    	String categoryId = (selectedCategory == null) ? defCat.getCategoryId() : selectedCategory.getCategoryId();
    	selectedCategoryName = (selectedCategory == null) ? defCat.getName() : selectedCategory.getName();
    	
    	// This is true when no category was chosen or the chosen one is the default. Only then may
    	// a type case below replace the category with its own one, looked up by name and type
    	// through getCategoryId.
    	boolean useDefaultCategory = ((selectedCategory == null) || (selectedCategory.getCategoryId().equalsIgnoreCase(defCat.getCategoryId())));
    	
    	// Cash entries get payment type cash and a message id of prefix, amount and date millis:
    	// amount 250.0 at 5000 ms gives mvcashtxn-250.05000.
    	if (CASH.equalsIgnoreCase(userAccount.getType())) {
    		paymentType = "cash";
    		ut.setMsgId("mvcashtxn-" + amount + txnDate.getTime());
    		
    		// Labels are matched case-insensitively against this account type's array and the loan
    		// labels. Only the first match is processed, so a label outside them leaves type, subtype and
    		// payment type null.
    		for (String cashAccountTransactionType : withLoanTypes(cashAccountTransactionTypes)) {
    			if (txnTypeIdStringPresent.equalsIgnoreCase(cashAccountTransactionType)) {
    				boolean useDefaultCategory2 = useDefaultCategory;
    				switch (cashAccountTransactionType) {
                        case "Spend":
                            mt = "debit-transaction";
                            msgSubType = "expense";
                            txnType = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setReceiverName(merchantName);
                            } else {
                                ut.setReceiverName("Unknown Receiver");
                            }
                            // Each case swaps in its own category only while the default is in
                            // force, keeping any category the user picked.
                            if (useDefaultCategory2) {
                                selectedCategoryName = CASH_SPEND;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(CASH_SPEND, "expense");
                                useDefaultCategory2 = false;
                            }
                            break;
                        case "Income":
                            mt = "credit-transaction";
                            msgSubType = "income";
                            txnType = "cash-income";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setSenderName(merchantName);
                            } else {
                                ut.setSenderName("Unknown Sender");
                            }
                            if (useDefaultCategory2) {
                                selectedCategoryName = CASH_INCOME;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(CASH_INCOME, "expense");
                                useDefaultCategory2 = false;
                            }
                            break;
                        case "Cash Deposit":
                            mt = "debit-transaction";
                            msgSubType = "transfer-out";
                            txnType = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setReceiverName(merchantName);
                            } else {
                                ut.setReceiverName("Unknown Receiver");
                            }
                            if (useDefaultCategory2) {
                                selectedCategoryName = AC_TO_AC;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(AC_TO_AC, "transfer-out");
                                useDefaultCategory2 = false;
                            }
                            break;
                        case "Loan given":
                            mt = "debit-transaction";
                            msgSubType = "loan-given";
                            txnType = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setReceiverName(merchantName);
                            } else {
                                ut.setReceiverName("Unknown Receiver");
                            }
                            if (useDefaultCategory2) {
                                selectedCategoryName = LOAN;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(LOAN, "transfer-out");
                                useDefaultCategory2 = false;
                            }
                            break;
                        case "Loan/Dues paid":
                            mt = "debit-transaction";
                            msgSubType = "loan-taken-returned";
                            txnType = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setReceiverName(merchantName);
                            } else {
                                ut.setReceiverName("Unknown Receiver");
                            }
                            if (useDefaultCategory2) {
                                selectedCategoryName = LOAN;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(LOAN, "transfer-out");
                                useDefaultCategory2 = false;
                            }
                            break;
                        case "Loan taken":
                            mt = "credit-transaction";
                            msgSubType = "loan-taken";
                            txnType = "cash-income";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setSenderName(merchantName);
                            } else {
                                ut.setSenderName("Unknown Sender");
                            }
                            if (useDefaultCategory2) {
                                selectedCategoryName = LOAN;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(LOAN, "transfer-in");
                                useDefaultCategory2 = false;

                            }
                            break;
                        case "Loan payment/Dues received":
                            mt = "credit-transaction";
                            msgSubType = "loan-given-returned";
                            txnType = "cash-income";
                            if (StringUtils.isNotEmpty(merchantName)) {
                                ut.setSenderName(merchantName);
                            } else {
                                ut.setSenderName("Unknown Sender");
                            }
                            if (useDefaultCategory2) {
                                selectedCategoryName = LOAN;
                                categoryId = DataCache.getInstance(this)
                                        .getCategoryId(LOAN, "transfer-in");
                                mt = "credit-transaction";
                            }
                            break;
                        default:
                            break;
                    }
	            // Stops at the first matching label; each label appears once per list, so at most
	            // one case runs.
	            break;
    			}
    		}
    	} else if ("credit-card".equalsIgnoreCase(userAccount.getType())) {
    		paymentType = "credit-card";
    		ut.setMsgId("mv-usr-txn-" + amount + txnDate.getTime());
    		boolean useDefaultCategory2 = useDefaultCategory;
    		for (String creditAccountTransactionType : withLoanTypes(creditAccountTransactionTypes)) {
    			if (txnTypeIdStringPresent.equalsIgnoreCase(creditAccountTransactionType)) {
    				
    				switch (creditAccountTransactionType) {
						case "Spend":
			                mt = "debit-transaction";
		                    msgSubType = "expense";
		                    txnType = "regular";
		                    if (StringUtils.isNotEmpty(merchantName)) {
		                        ut.setMerchantName(merchantName);
		                    } else {
		                        ut.setMerchantName("Unknown Receiver");
		                    }
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = CREDIT_CARD;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(CREDIT_CARD, "expense");
		                        useDefaultCategory2 = false;
		                    }
							break;
						case "Refund":
			    			// Refunds are stored as negative expenses: an entered 100 becomes
			    			// -100.
			    			ut.setAmount(-1*amount);
			    			mt = "debit-transaction";
			    			msgSubType = "expense";
			    			txnType = "refund-reversal";
			    			if(StringUtils.isNotEmpty(merchantName)){
			    				ut.setMerchantName(merchantName);
			    			}else{
			    				ut.setMerchantName("Unknown Sender");
			    			}
			                if (useDefaultCategory2){
			                    selectedCategoryName = CREDIT_CARD;
			                    categoryId = DataCache.getInstance(this).getCategoryId(CREDIT_CARD, "expense");
			                    useDefaultCategory2 = false;
			                }
			    			break;
		    			case "Credit Card Payment":
		    				mt = "credit-transaction";
		                    msgSubType = "transfer-in";
		                    txnType = "regular";
		                    if (StringUtils.isNotEmpty(merchantName)) {
		                        ut.setSenderName(merchantName);
		                    } else {
		                        ut.setSenderName("Unknown Sender");
		                    }
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = CC_BILL_PAYMENT;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(CC_BILL_PAYMENT, "transfer-in");
		                        useDefaultCategory2 = false;
		                    }
		                    break;
						case "Cash Withdrawal":
							mt = "debit-transaction";
		                    msgSubType = "transfer-out";
		                    txnType = "cash-withdrawal";
		                    if (StringUtils.isNotEmpty(merchantName)) {
		                        ut.setMerchantName(merchantName);
		                    } else {
		                        ut.setMerchantName(CASH_WITHDRAWAL);
		                    }
		
		                    // Withdrawals name cash as the receiving account, id, type and name
		                    // alike.
		                    ut.setReceiverAccountId(CASH);
		                    ut.setReceiverAccountType(CASH);
		                    ut.setReceiverName(CASH);
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = CASH_WITHDRAWAL;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(CASH_WITHDRAWAL, "expense");
		                        useDefaultCategory2 = false;
		                    }
							break;
						case "Cash Withdrawal Reversal":
				            // Reversals are negative transfer-outs: an entered 500 is stored as
				            // -500.
				            ut.setAmount((-1 * amount));
				            mt = "debit-transaction";
				            msgSubType = "transfer-out";
				            txnType = "cash-withdrawal-reversal";
				            if (StringUtils.isNotEmpty(merchantName)) {
				                ut.setSenderName(merchantName);
				                ut.setMerchantName(merchantName);
				            } else {
				                ut.setSenderName(CASH_REVERSAL);
				                ut.setMerchantName(CASH_REVERSAL);
				            }
				            if(useDefaultCategory2){
				                selectedCategoryName = CASH_WITHDRAWAL;
				                categoryId = DataCache.getInstance(this).getCategoryId(CASH_WITHDRAWAL, "expense");
				                useDefaultCategory2 = false;
				            }
							break;
						case "Loan given":
				            mt = "debit-transaction";
				            msgSubType = "loan-given";
				            txnType = "regular";
				            if (StringUtils.isNotEmpty(merchantName)) {
				                ut.setReceiverName(merchantName);
				            } else {
				                ut.setReceiverName("Unknown Receiver");
				            }
				            if (useDefaultCategory2) {
				                selectedCategoryName = LOAN;
				                categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
				                useDefaultCategory2 = false;
				            }
							break;
						case "Loan/Dues paid":
				            mt = "debit-transaction";
				            msgSubType = "loan-taken-returned";
				            txnType = "regular";
				            if (StringUtils.isNotEmpty(merchantName)) {
				                ut.setReceiverName(merchantName);
				            } else {
				                ut.setReceiverName("Unknown Receiver");
				            }
				            if (useDefaultCategory2) {
				                selectedCategoryName = LOAN;
				                categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
				                useDefaultCategory2 = false;
				            }
							break;
						case "Loan taken":
				            mt = "credit-transaction";
				            msgSubType = "loan-taken";
				            txnType = "regular";
				            if (StringUtils.isNotEmpty(merchantName)) {
				                ut.setSenderName(merchantName);
				            } else {
				                ut.setSenderName("Unknown Sender");
				            }
				            if(useDefaultCategory2){
				                selectedCategoryName = LOAN;
				                categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
				                useDefaultCategory2 = false;
				            }
							break;
						case "Loan payment/Dues received":
				            mt = "credit-transaction";
				            msgSubType = "loan-given-returned";
				            txnType = "regular";
				            if (StringUtils.isNotEmpty(merchantName)) {
				                ut.setSenderName(merchantName);
				            } else {
				                ut.setSenderName("Unknown Sender");
				            }
				            if (useDefaultCategory2) {
				                selectedCategoryName = LOAN;
				                categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
				                useDefaultCategory2 = false;
				            }
							break;
						default:
							break;
					}    			
    			break;
    			}
    		}
	    } else if ("bank".equalsIgnoreCase(userAccount.getType())) {
	    	ut.setMsgId("mv-usr-txn-" + amount + txnDate.getTime());
	    	
	    	boolean useDefaultCategory2 = useDefaultCategory;
	    	
	    	for (String debitAccountTransactionType : withLoanTypes(debitAccountTransactionTypes)) {
    			if (txnTypeIdStringPresent.equalsIgnoreCase(debitAccountTransactionType)) {
    				
    				switch (debitAccountTransactionType) {
						// Bank Spend and Refund keep the chosen or default category; unlike the
						// credit-card branch they do not swap in a category of their own.
						case "Spend":
			                mt = "debit-transaction";
		                    msgSubType = "expense";
		                    txnType = "regular";
		                    if (StringUtils.isNotEmpty(merchantName)) {
		                        ut.setMerchantName(merchantName);
		                    } else {
		                        ut.setMerchantName("Unknown Receiver");
		                    }
							break;
		    			case "Income":
		    			    mt = "credit-transaction";
		    			    msgSubType = "income";
		    			    txnType = "regular";
		    			    if (StringUtils.isNotEmpty(merchantName)) {
		    			        ut.setSenderName(merchantName);
		    			    } else {
		    			        ut.setSenderName("Unknown Sender");
		    			    }
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = INCOME;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(INCOME, "expense");
		                        useDefaultCategory2 = false;
		                    }
		    				break;
						case "Refund":
			    			ut.setAmount(-1*amount);
			    			mt = "debit-transaction";
			    			msgSubType = "expense";
			    			txnType = "refund-reversal";
			    			if(StringUtils.isNotEmpty(merchantName)){
			    				ut.setMerchantName(merchantName);
			    			}else{
			    				ut.setMerchantName("Unknown Sender");
			    			}
			    			break;
						case "Cash Withdrawal":
			    			mt = "debit-transaction";
			    			msgSubType = "transfer-out";
			    			txnType = "cash-withdrawal";
			    			if (StringUtils.isNotEmpty(merchantName)) {
			    				ut.setMerchantName(merchantName);
			    			} else {
			    				ut.setMerchantName(CASH_WITHDRAWAL);
			    			}
			    			ut.setReceiverAccountId(CASH);
		                    ut.setReceiverAccountType(CASH);
		                    ut.setReceiverName(CASH);
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = CASH_WITHDRAWAL;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(CASH_WITHDRAWAL, "expense");
		                        useDefaultCategory2 = false;
		                    }
			    			break;
						case "Cash Withdrawal Reversal":
			    			ut.setAmount((-1 * amount));
			    			mt = "debit-transaction";
			    			msgSubType = "transfer-out";
			    			txnType = "cash-withdrawal-reversal";
			                if (StringUtils.isNotEmpty(merchantName)) {
			                    ut.setSenderName(merchantName);
								ut.setMerchantName(merchantName);
			                } else {
			                    ut.setSenderName(CASH_REVERSAL);
			                    ut.setMerchantName(CASH_REVERSAL);
			                }
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = CASH_WITHDRAWAL;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(CASH_WITHDRAWAL, "expense");
		                        useDefaultCategory2 = false;
		                    }
			    			break;
		    			case "Transfer to another account":
		    				mt = "debit-transaction";
		    			    msgSubType = "transfer-out";
		    				txnType = "regular";
		                    if (StringUtils.isNotEmpty(merchantName)) {
		                        ut.setReceiverName(merchantName);
		                    } else {
		                        ut.setReceiverName("Unknown Receiver");
		                    }
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = AC_TO_AC;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(AC_TO_AC, "transfer-out");
		                        useDefaultCategory2 = false;
		                    }
		    				break;
						case "Credit Card bill payment":
			    			mt = "debit-transaction";
			    			msgSubType = "transfer-out";
			    			txnType = "cc-bill-payment";
		                    if (StringUtils.isNotEmpty(merchantName)) {
		                        ut.setReceiverName(merchantName);
		                    } else {
		                        ut.setReceiverName("Unknown Receiver");
		                    }
		                    if (useDefaultCategory2) {
		                        selectedCategoryName = CC_BILL_PAYMENT;
		                        categoryId = DataCache.getInstance(this)
		                                .getCategoryId(CC_BILL_PAYMENT, "transfer-out");
		                        useDefaultCategory2 = false;
		                    }
			    			break;
						case "Transfer from another account":
			    			mt = "credit-transaction";
		                    msgSubType = "transfer-in";
		                    txnType = "regular";
			    			if (StringUtils.isNotEmpty(merchantName)) {
			    				ut.setSenderName(merchantName);
			    			} else {
			    				ut.setSenderName("Unknown Sender");
			    			}
			                if (useDefaultCategory2) {
			                    selectedCategoryName = AC_TO_AC;
			                    categoryId = DataCache.getInstance(this).getCategoryId(AC_TO_AC, "transfer-in");
			                    useDefaultCategory2 = false;
							}
			    			break;
						case "Loan given":
			    			mt = "debit-transaction";
			    			msgSubType = "loan-given";
			    			txnType = "regular";
			    			if(StringUtils.isNotEmpty(merchantName)){
			    				ut.setReceiverName(merchantName);
			    			} else {
			    				ut.setReceiverName("Unknown Receiver");
			    			}
			    			if(useDefaultCategory2){
			    				selectedCategoryName = LOAN;
			    				categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
			    				useDefaultCategory2 = false;
			    			}
							break;
						case "Loan/Dues paid":
			    			mt = "debit-transaction";
			    			msgSubType = "loan-taken-returned";
			    			txnType = "regular";
			    			if (StringUtils.isNotEmpty(merchantName)) {
			    				ut.setReceiverName(merchantName);
			    			} else {
			    				ut.setReceiverName("Unknown Receiver");
			    			}
			    			if (useDefaultCategory2) {
			    				selectedCategoryName = LOAN;
			    				categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
			    				useDefaultCategory2 = false;
			    			}
							break;
						case "Loan taken":
			    			mt = "credit-transaction";
			    			msgSubType = "loan-taken";
			    			txnType = "regular";
			    			if(StringUtils.isNotEmpty(merchantName)){
			    				ut.setSenderName(merchantName);
			    			}else{
			    				ut.setSenderName("Unknown Sender");
			    			}
			    			if(useDefaultCategory2){
			    				selectedCategoryName = LOAN;
			    				categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
			    				useDefaultCategory2 = false;
			    			}
							break;
						case "Loan payment/Dues received":
			    			mt = "credit-transaction";
			    			msgSubType = "loan-given-returned";
			    			txnType = "regular";
			    			if(StringUtils.isNotEmpty(merchantName)){
			    				ut.setSenderName(merchantName);
			    			}else{
			    				ut.setSenderName("Unknown Sender");
			    			}
			    			if (useDefaultCategory2) {
			    				selectedCategoryName = LOAN;
			    				categoryId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
			    				useDefaultCategory2 = false;
			    			}
							break;
		    			default:
		    				break;
	    			}
	    			break;
    			}
	    	}
	    }
    	
    	// With an account type or label outside the branches above, type, message type and subtype
    	// stay null, while the category still holds the chosen or default one.
    	ut.setTxnType(txnType);
    	ut.setMsgType(mt);
    	ut.setMsgSubType(msgSubType);
    	ut.setCategoryId(categoryId);
        ut.setPaymentType(paymentType);
    }    

	/**
	 * Maps the type label to the category type used to filter categories: Income to income,
	 * outgoing transfers and loans to transfer-out, incoming ones to transfer-in, Spend and Refund
	 * to expense, cash withdrawals to an empty string. A missing, empty or unknown label gives
	 * expense.
	 */
	final String getCurrentCategoryType() {
		final String paymentTypeTag = (txnTypeTV != null) ? txnTypeTV.getText().toString() : "";
		if(StringUtils.isNotEmpty(paymentTypeTag)) {
			if(INCOME.equalsIgnoreCase(paymentTypeTag)){
				return "income";
			} else if("Transfer to another account".equalsIgnoreCase(paymentTypeTag) || "Credit Card bill payment".equalsIgnoreCase(paymentTypeTag) 
					 || "Loan given".equalsIgnoreCase(paymentTypeTag) || "Loan/Dues paid".equalsIgnoreCase(paymentTypeTag) || "Cash Deposit".equalsIgnoreCase(paymentTypeTag)){
				return "transfer-out";
			} else if("Credit Card Payment".equalsIgnoreCase(paymentTypeTag) || "Transfer from another account".equalsIgnoreCase(paymentTypeTag) || "Loan taken".equalsIgnoreCase(paymentTypeTag) || "Loan payment/Dues received".equalsIgnoreCase(paymentTypeTag)){
				return "transfer-in";
			} else if("Spend".equalsIgnoreCase(paymentTypeTag) || "Refund".equalsIgnoreCase(paymentTypeTag)){
				return "expense";
			} else if("Cash Withdrawal".equalsIgnoreCase(paymentTypeTag) || "Cash Withdrawal Reversal".equalsIgnoreCase(paymentTypeTag)){
				return "";
			}
		} 
		return "expense";
	}
	
	/**
	 * Opens the category picker filtered by the current type; the choice comes back through
	 * onActivityResult under REQUEST_CODE_SELECT_CATEGORY.
	 */
	public void selectCategory(View v) {
			Intent categorIntent = new Intent(this, SelectCategoryActivity.class);
	        categorIntent.putExtra("cat_type", this.getCurrentCategoryType());
	        categorIntent.putExtra("source", "Add Txn");
	        startActivityForResult(categorIntent, REQUEST_CODE_SELECT_CATEGORY);
	}


	@Override
	public boolean isSaveEnabled() {
		return true;
	}


	/**
	 * With the split editor open, save only closes it. Otherwise the first tap sets
	 * createInitiated and saves; later taps do nothing until a failure path clears the flag.
	 */
	@Override
	protected boolean onSaveMenuItemClicked() {
		if(splitTransactionFragmentOpen){
			closeSplitTxnFragment();
		} else {
			if(!createInitiated) {
				createInitiated = true;
				
				if ( splitNewGroupFragment!= null && splitButtonEnabled && splitNewGroupFragment.isSplitReady()) {
					// The split notification warning is shown once per install through a stored
					// flag; its Yes and No listeners decide how saving continues. Once the flag is
					// set, a split is saved without notifying.
					if(!Utils.getBoolean(this, "MV-PROPERTY_SPLIT_NTF_WARNING_ISSUED", false)) {
						Utils.putBoolean(this, "MV-PROPERTY_SPLIT_NTF_WARNING_ISSUED", true);
						new AlertDialog.Builder(this).setTitle("Alert")
						.setMessage(getResources().getString(R.string.split_ntf_warning_msg))
						.setPositiveButton("Yes", new AddTransactionSplitNotificationConfirmListener(this))
						.setNegativeButton("No", new AddTransactionSplitNotificationDeclineListener(this)).show();
					} else {
						createTxn(false);
					}
				} else if(loanDetailsFragment != null && loanDetailsFragment.getSelectedContact() != null) {
					// A selected loan contact passes the loan fragment's notify setting through to
					// the task.
					createTxn(loanDetailsFragment.notifyOnLoan);
				} else {
					createTxn(false);
				}
			}
		}
		return true;
	}    
    
	@Override
	protected boolean showPinLock() {
		return false;
	}
	/**
	 * Empties the account and merchant lists after the base cache clear; dataAndViewInitialized is
	 * left as it is.
	 */
	@Override
	protected void clearCache() {
		super.clearCache();
		if(uaList != null) {
			uaList.clear();
		}
		if(userMerchantList != null) {
			userMerchantList.clear();
		}
	}

	/**
	 * Method to check if there is any content present for the user to save. Returns true if there is valid content that will be lost if not saved.
	 */
	public boolean hasUnSavedChanges() {
		// A parse error is logged and leaves 0, so only attachments can then count as changes.
		double amount = 0.0;
    	boolean changesPresent = false;
		try {
	    	String amountVal = amountText.getText().toString();
	    	if(StringUtils.isNotEmpty(amountVal)) {
	    		amount = Double.parseDouble(amountVal);
	    	}
		} catch(Exception ex) {
			Log.e("WhizLib", "error parsing amount in hasUnSavedChanges()", ex);
    	}
    	
		// Save Changes dialog displayed when user has entered valid amount & account is selected
		if(amount > 0 && userAccount != null ) {
			changesPresent = true;
		} else if (attachedCameraFileList.size() > 0 || attachedGalleryFileList.size() > 0) {
			changesPresent = true;
		}
		return changesPresent;
	}
	
	/**
	 * Asks whether to discard the entry; the two listeners handle leaving the screen and
	 * continuing to edit.
	 */
	protected void showSaveChangesDialog() {
		SaveChangesDialogFragment duf = new SaveChangesDialogFragment();
		duf.setPositiveListener(new AddTransactionDiscardChangesListener(this));
		duf.setNegativeListener(new AddTransactionKeepEditingListener(this));
		duf.show(getSupportFragmentManager(), "save-changes-dialog");
	}
	
	/**
	 * Closes the editor only when the split is valid; otherwise nothing changes and the editor
	 * stays open. It clears all resume flags, shows the member profiles when there are members,
	 * and brings the form back.
	 */
	@Override
	public void closeSplitTxnFragment() {
		if (splitNewGroupFragment.validateSplit()) {
			splitNewGroupFragment.setShowMembersList(true);
			splitTransactionFragmentOpen = false;
			splitOnResume = false;
			loanOnResume = false;
			if (splitNewGroupFragment.getSplitCalculator().getMembers() != null && splitNewGroupFragment.getSplitCalculator().getMembers().size() > 0) {
				splitNewGroupFragment.profilesContainer.setVisibility(View.VISIBLE);
			} else {
				splitNewGroupFragment.profilesContainer.setVisibility(View.GONE);
			}
			splitNewGroupFragment.splitMainContainer.setVisibility(View.GONE);
			splitNewGroupFragment.txnInfoContainer.setVisibility(View.GONE);

			splitNewGroupFragment.startLoad();

			txnTopContainer.setVisibility(View.VISIBLE);
			txnBottomContainer.setVisibility(View.VISIBLE);
			// A ready split hides and unchecks reimbursable, so a split entry is never saved as
			// reimbursable.
			if(splitNewGroupFragment.isSplitReady()) {
				reimbursableLayout.setVisibility(View.GONE);
				reimbursableSwitch.setChecked(false);
			}
		    setTitle("Add Transaction");
		    if (splitNewGroupFragment.getSplitCalculator().getMembers() != null && splitNewGroupFragment.getSplitCalculator().hasActiveMembers()) {
                Toast.makeText(this, "Split saved successfully", Toast.LENGTH_SHORT).show();
            }
			
			Utils.hideKeyboard(this, amountText.getWindowToken());
		}
	}

	/**
	 * Back first closes an open split editor, then asks about unsaved work, and only leaves the
	 * screen when there is none.
	 */
	@Override
	public void onBackPressed() {
		if(splitTransactionFragmentOpen){
			closeSplitTxnFragment();
		} else {
			boolean unSaved = hasUnSavedChanges();
	    	if(unSaved) {
	    		showSaveChangesDialog();
	        } else {
	    		logEvent("Add Txn Canceled");
	            super.onBackPressed();
	        }
		}
	}
	
	/**
	 * Prepares the target file capture_image_<captureImageId>.jpg in the attachments folder,
	 * deleting any leftover with that name. It sets uriCameraAttachment and imagePath; nothing
	 * changes when the folder cannot be resolved.
	 */
	final void captureCameraImageFile(){
        final File flRoot = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
        
        if(flRoot != null){
            final StringBuilder inputFile = new StringBuilder();
            inputFile.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
            File outputFile = new File(flRoot, inputFile.toString());
            if(outputFile.exists()) {
            	outputFile.delete();
            }
            uriCameraAttachment =Uri.fromFile(outputFile);
            imagePath = outputFile.getAbsolutePath();
            
        }
    }
	
	public String getImagePath(){
		return imagePath;
	}

	/**
	 * Opens a chooser for any local openable file, with one direct capture intent per camera app
	 * added as extra choices. Camera apps receive whatever uriCameraAttachment holds, so
	 * captureCameraImageFile should run first.
	 */
	final void pickImageAndDocuments(Activity a, int result_load_image) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);

        // one explicit capture intent per camera app, offered alongside the file picker
        List<ResolveInfo> resInfoList = a.getPackageManager().queryIntentActivities(intent, 0);
        Intent[] intentArray = new Intent[resInfoList.size()];
        int index = 0;
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent intentC = new Intent();
            intentC.setComponent(new ComponentName(packageName, resolveInfo.activityInfo.name));
            intentC.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intentC.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);
            intentArray[index] = intentC;
            index++;
        }

        // Any MIME type is offered and restricted to local, openable content; unsupported types
        // are rejected later in onActivityResult.
        Intent innerIntent = new Intent();
        innerIntent.setType("*/*");
        innerIntent.setAction(Intent.ACTION_GET_CONTENT);
        innerIntent.addCategory(Intent.CATEGORY_OPENABLE);
        innerIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

        Intent wrapperIntent = Intent.createChooser(innerIntent, "Select Source");
        // EXTRA_INITIAL_INTENTS puts the camera intents beside the file picker in the same
        // chooser.
        wrapperIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

        try {
            a.startActivityForResult(wrapperIntent, result_load_image);
        } catch (ActivityNotFoundException anfe) {
            // Shown when no app can handle the chooser intent.
            Toast.makeText(a, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Removes the file for the current capture number; called when the camera is cancelled so no
	 * empty or partial file stays behind.
	 */
	private void deleteLatestCameraCapturedFile(){
        final StringBuilder inputFile = new StringBuilder();
        inputFile.append(PREFIX_FILE_NAME_CAPTURE_IMAGE);
        inputFile.append(String.valueOf(captureImageId)).append(".jpg");

        final File flRoot = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
        if (flRoot != null) {
            final File outputFile = new File(flRoot, inputFile.toString());
            if (outputFile.exists()) {
                outputFile.delete();
            }
        }
    }
    /**
     * Returns true only when the file existed and was deleted; an empty name or unresolved folder
     * gives false.
     */
    private boolean deleteCameraCapturedFiles(final String fileName){
        boolean deleted = false;
        if(StringUtils.isNotEmpty(fileName)){
            final File flRoot = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
            if(flRoot != null){
                final File outputFile = new File(flRoot, fileName);
                if(outputFile.exists()) {
                	deleted = outputFile.delete();
                }
            }
        }
        return deleted;
    }

	/**
	 * Reads the capture's size first, decodes it downsampled, re-encodes it as JPEG at quality 50,
	 * writes the result as capture_image_<id>.jpg in the attachments folder, records the name and
	 * shows its thumbnail. Failures are logged and nothing is recorded.
	 */
	private void compressCameraCapturedImage(String fileName) {
		final BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fileName, o);

		int srcWidth = o.outWidth;
		int srcHeight = o.outHeight;
		int desiredWidth = 600;
		int desiredHeight = 800;
		o.inJustDecodeBounds = false;
		// The sample size is the smaller of the width and height ratios to 600x800. A 3000x4000
		// photo gives min(5, 5) = 5; a 480x640 photo gives 0, which the decoder treats as no
		// downsampling.
		o.inSampleSize = Math.min(srcWidth/desiredWidth, srcHeight/desiredHeight);
		o.inPurgeable = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fileName, o);
		
		if (bitmap != null) {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The compressed bytes are kept in memory and copied to the file in 4096-byte chunks
			// below.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
			InputStream is = new ByteArrayInputStream(stream.toByteArray());
        
			try {
				StringBuilder sb = new StringBuilder();
				sb.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
                final AppStorage internalStorage = new AppStorage(context);
				final File flRoot = internalStorage.getStorageDir(ATTACHMENTS_FOLDER, false);
                if (flRoot != null) {
                    File outputFile = new File(flRoot, sb.toString());
                    FileOutputStream fos = new FileOutputStream(outputFile);
                    try {
                        byte[] buffer = new byte[4096];
                        int count;
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }

                    // The bitmap is written to the file before addAttachmentThumbnails runs,
                    // because that method recycles the bitmap it is given. The capture number
                    // moves on only after both succeed.
                    attachedCameraFileList.add(sb.toString());
                    addAttachmentThumbnails(bitmap, fileName);
                    captureImageId++;
                }
            } catch (Exception e) {
            	Log.e("WhizLib", "error when compressing image", e);
            }
		}
    }
	
	/**
	 * Inflates a thumbnail row for an attachment: a given bitmap is cut to a square thumbnail and
	 * recycled, otherwise the file is decoded or a file-type icon is used. EXIF rotation is
	 * applied, the file name shown, and the row appended.
	 */
	private void addAttachmentThumbnails(Bitmap inputBitmap, String fileName){
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.attach_thumbail_layout, null, false);
        ImageView thumbnail = (ImageView) view.findViewById(R.id.attached_bill_thumbnail);
        TextView fileNameTV = (TextView) view.findViewById(R.id.attached_bill_name);
        Bitmap fileTypeThumbnailBitmap = null;
        if (inputBitmap != null) {
            fileTypeThumbnailBitmap = ThumbnailUtils.extractThumbnail(inputBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            inputBitmap.recycle();
        } else {
            fileTypeThumbnailBitmap = getFileTypeThumbnailBitmap(fileName);
        }
        fileTypeThumbnailBitmap = checkImageOrientation(fileName, fileTypeThumbnailBitmap);
        thumbnail.setImageBitmap(fileTypeThumbnailBitmap);
        thumbnail.setClickable(true);
        thumbnail.setTag(fileName);
        thumbnail.setOnClickListener(new AddTransactionThumbnailClickListener(this));
        // Shows only the part after the last separator; deleteAttachment later matches rows by
        // this text.
        fileNameTV.setText(fileName.substring(fileName.lastIndexOf(File.separator) + 1));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.leftMargin = Utils.convertDpToPixelInt(context, 8.0F);
        view.setLayoutParams(layoutParams);
        attachBillsScrollView.setVisibility(View.VISIBLE);
        attachBillContainer.addView(view);
        // After a row is added, the scroll runnable is posted 100 ms later, after the new row has
        // been laid out.
        if(attachBillContainer.getChildCount() >0) {
        	scroll.postDelayed(new AddTransactionScrollToBottomRunnable(this), 100L);
        }
    }

	/**
	 * Shows view and delete actions for a thumbnail; the full path comes from the view tag set in
	 * addAttachmentThumbnails.
	 */
	final void showPopupWindow(View v){
		View view = getLayoutInflater().inflate(R.layout.attachments_pop_up, null);
        TextView tvView = (TextView) view.findViewById(R.id.view);
        TextView tvDelete = (TextView) view.findViewById(R.id.delete);
        final String fileName = (String)v.getTag();
        
        tvView.setOnClickListener(new AddTransactionViewAttachmentListener(this, fileName));
        tvDelete.setOnClickListener(new AddTransactionDeleteAttachmentListener(this, fileName));
        topPopUp = new AddTransactionAttachmentPopupWindow(this, this);
        topPopUp.showUnderView(v, view);
    }
    
    /**
     * Builds, but does not show, the confirmation for deleting the attachment at filePath; the
     * caller shows it.
     */
    final AlertDialog createDialog(final String filePath){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirm");
        builder.setMessage("Do you want to permanently delete the attachment");
        builder.setPositiveButton("Yes", new AddTransactionDeleteAttachmentConfirmListener(this, filePath));
        builder.setNegativeButton("No", new AddTransactionDeleteAttachmentCancelListener(this));
        return builder.create();
    }
    
    /**
     * Removes the first thumbnail row whose shown name is contained in filePath. Captured images
     * are then deleted from storage and dropped from the camera list only if the file delete
     * succeeded; picked files are only dropped from the gallery list.
     */
    final void deleteAttachment(final String filePath){
        if(topPopUp != null && topPopUp.isShowing()) {
        	topPopUp.dismiss();
        }
        boolean deleted = false;
        int attachBillChildCount = attachBillContainer.getChildCount();
        String fileName = null;
        View childView;
        for (int i = 0; i < attachBillChildCount; i++) {
            childView = attachBillContainer.getChildAt(i);
            fileName = ((TextView) childView.findViewById(R.id.attached_bill_name)).getText().toString();
            if (filePath.contains(fileName)) {
                deleted = true;
                attachBillContainer.removeView(childView);
                break;
            }
        }
        
        if (deleted) {
            boolean deletedFile = false;
            if (StringUtils.isNotEmpty(fileName)) {
                // The capture prefix tells captured images, which live in app storage, apart from
                // picked files, which are not deleted from the device.
                if (fileName.contains(PREFIX_FILE_NAME_CAPTURE_IMAGE)) {
                    deletedFile = deleteCameraCapturedFiles(fileName);
                    if (deletedFile) {
                        for (Iterator<String> fileNameItr = attachedCameraFileList.iterator(); fileNameItr.hasNext();) {
                            String capturedFileName = fileNameItr.next();
                            if (capturedFileName.contains(fileName)) {
                                fileNameItr.remove();
                            }
                        }
                    }
                } else {
                    if (attachedGalleryFileList != null) {
                        for (Iterator<Uri> uriItr = attachedGalleryFileList.iterator(); uriItr.hasNext();) {
                            Uri selectedFileUri = uriItr.next();
                            // Picked files are matched by resolving each Uri to a path and
                            // checking that it contains the shown name.
                            if (Utils.getPath(context, selectedFileUri).contains(fileName)) {
                                uriItr.remove();
                            }
                        }
                    }
                }
            }

            // Hides the strip once its last thumbnail is gone.
            if (attachBillContainer.getChildCount() == 0) {
                attachBillsScrollView.setVisibility(View.GONE);
            }
        }
    }
    
    final void openAttachment(String fullPath){
        if (topPopUp != null && topPopUp.isShowing()) {
            topPopUp.dismiss();
        }
        if (StringUtils.isNotEmpty(fullPath) && fullPath.contains(".")) {
            String fileType = "*/*";
            String ext = fullPath.substring(fullPath.lastIndexOf(".") + 1);
            if ("pdf".equalsIgnoreCase(ext)) {
                fileType = "application/pdf";
            } else if ("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext)) {
                fileType = "application/vnd.ms-excel";
            } else if ("txt".equalsIgnoreCase(ext)) {
                fileType = "text/plain";
            } else if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)) {
                fileType = "application/msword";
            } else if ("jpg".equalsIgnoreCase(ext)
                    || "jpeg".equalsIgnoreCase(ext) || "bmp".equalsIgnoreCase(ext)
                    || "png".equalsIgnoreCase(ext)) {
                fileType = "image/*";
            }
            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(Uri.fromFile(new File(fullPath)), fileType);
            startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
        }
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", imagePath);
	}

	/**
	 * Rotates the bitmap by 90, 180 or 270 degrees when the file's EXIF orientation says so; other
	 * orientations are left as they are. A read error is logged and the unrotated bitmap returned;
	 * a null bitmap or empty name gives null.
	 */
	private Bitmap checkImageOrientation(String fileName, Bitmap bitmap) {
        if(bitmap != null && !StringUtils.isEmpty(fileName)){
            try {
                ExifInterface exif = new ExifInterface(fileName);
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                switch(orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_180: {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(180);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); //rotating bitmap
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_90: {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); //rotating bitmap
                        break;
                    }
                    case ExifInterface.ORIENTATION_ROTATE_270: {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true); //rotating bitmap
                        break;
                    }
                    default:
                        break;
                }
            } catch(Exception e) {
            	Log.e("WhizLib", "error while rotating thumbnail", e);
            }
        } else {
            bitmap = null;
        }
        return bitmap;
    }

	/**
	 * Decodes the file and cuts a square thumbnail. When the file is not a decodable image, it
	 * picks an icon by extension (pdf, xls/xlsx, txt, doc/docx, else a generic one). A name
	 * without a dot, or an empty name, gives null.
	 */
	private Bitmap getFileTypeThumbnailBitmap(String fileName){
        Bitmap thumbnailBitmap = null;
        if(StringUtils.isNotEmpty(fileName)){
        	try {
        		thumbnailBitmap = BitmapFactory.decodeFile(fileName);
        	} catch(Exception e) {
        		Log.e("WhizLib", "error while creating thumbnail", e);
        	}

            if(thumbnailBitmap != null){
                thumbnailBitmap = ThumbnailUtils.extractThumbnail(thumbnailBitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            }else if (fileName.contains(".")) {
                String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
                if ("pdf".equalsIgnoreCase(ext)) {
                    thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_pdf)).getBitmap();
                } else if ("xls".equalsIgnoreCase(ext) || "xlsx".equalsIgnoreCase(ext)) {
                    thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xls)).getBitmap();
                } else if ("txt".equalsIgnoreCase(ext)) {
                    thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_txt)).getBitmap();
                } else if ("doc".equalsIgnoreCase(ext) || "docx".equalsIgnoreCase(ext)) {
                    thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_doc)).getBitmap();
                } else {
                    thumbnailBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_unknown_file_type)).getBitmap();
                }
            }
        }
        return thumbnailBitmap;
    }

	/**
	 * Accepts only the extensions jpg, png, bmp, pdf, xls, xlsx, doc, docx and txt, ignoring case;
	 * any other extension, or a name without a dot, is rejected.
	 */
	private boolean checkSupportedFileType(String fileName) {
        if (StringUtils.isNotEmpty(fileName) && fileName.contains(".")) {
            String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
            if (StringUtils.isNotEmpty(ext) && (ext.equalsIgnoreCase("jpg") 
                    || ext.equalsIgnoreCase("png")
                    || ext.equalsIgnoreCase("bmp") 
                    || ext.equalsIgnoreCase("pdf")
                    || ext.equalsIgnoreCase("xls") 
                    || ext.equalsIgnoreCase("xlsx")
                    || ext.equalsIgnoreCase("doc") 
                    || ext.equalsIgnoreCase("docx") 
                    || ext.equalsIgnoreCase("txt"))) {
                return true;
            }
        }
        return false;
    }
	
	/**
	 * Refreshes the passcode lock timer first so returning from an external app does not count as
	 * idle time, then routes results by request code, and passes every result to the superclass
	 * last.
	 */
	@Override
    protected void onActivityResult(int req, int resultCode, Intent data) {
        final PasscodeManager pinLockManager = (PasscodeManager) PasscodeLockManager.getInstance().getLockManager();
        pinLockManager.refreshLockTime();
        switch(req) {
			case AddNeoTransactionActivity.REQUEST_CODE_ATTACHMENTS:
				switch (resultCode) {
					case Activity.RESULT_OK:
					    // A result with a data Uri and no "data" extra is treated as a picked
					    // file; anything else, including null data as returned when the camera
					    // writes to EXTRA_OUTPUT, is treated as a camera capture at imagePath.
					    if (data != null && (data.getExtras() == null || !data.getExtras().containsKey("data")) && data.getData() != null) {
		                    final Uri selectedFileUri = data.getData();
		                    if(checkSupportedFileType(Utils.getPath(context, selectedFileUri))){
		                        attachedGalleryFileList.add(selectedFileUri);
		                        addAttachmentThumbnails(null, Utils.getPath(this, selectedFileUri));
		                    }else{
		                        Utils.showErrorToast(this, "Unsupported file type", Toast.LENGTH_SHORT);
		                    }
		                } else {
		                    // The capture path comes from imagePath, which onSaveInstanceState and
		                    // onCreate keep across recreation.
		                    compressCameraCapturedImage(this.getImagePath());
		                }
						
						break;
					case Activity.RESULT_CANCELED:
						// A cancelled pick or capture removes the file prepared for the current
						// capture number.
						deleteLatestCameraCapturedFile();
						Log.w("WhizLib", "Action cancelled by user");
						break;
					default:
						break;
				}
				break;
            case AddNeoTransactionActivity.REQUEST_CODE_SELECT_CATEGORY:
			    switch(resultCode) {
			        case Activity.RESULT_OK:
			            // An unknown category id falls back to the default category; an empty id
			            // leaves the selection unchanged.
			            String categoryId = data.getStringExtra("cat_id");
			            if(StringUtils.isNotEmpty(categoryId)) {
			            	categoryUsed = true;
			            	DataCache DC = DataCache.getInstance(this);
			            	this.selectedCategory = DC.getCategoriesById().get(categoryId);
			            	if(selectedCategory == null) {
			            		selectedCategory = DC.getDefaultCategory();
			            	}
			            	setCategoryIcon();
			            }
			            break;
			        default:
			            break;
			    }
		        break;
	        // Only RESULT_OK sets the flags; onResume then opens the split editor or the loan
	        // picker. Any other result leaves the form as it was.
	        case AddNeoTransactionActivity.REQUEST_CODE_PHONE_VERIFICATION:
	        	switch(resultCode){
	        	case Activity.RESULT_OK:
	        		splitOnResume = true;
	        		break;
	        	default:
	        		break;
	        	}
	        	break;
	        case AddNeoTransactionActivity.REQUEST_CODE_PHONE_VERIFICATION_FROM_LOAN:
	        	switch(resultCode){
	        	case Activity.RESULT_OK:
	    			loanOnResume = true;
	        		break;
	        	default:
	        		break;
	        	}
	        	break;
	        default:
	        	break;
        }
        super.onActivityResult(req, resultCode, data);
    }
	
	public void clearMerchantName(View v){
		merchantNameText.setText("");
	}
	
	/**
	 * Attaches the split tutorial only on first load; GlobalLayoutListener waits for layout, so
	 * the icon has its size and position when the overlay is placed.
	 */
	private void fillUpTutorialScreens(boolean firstTimeLoad) {
		if(firstTimeLoad) {
			iconSplit.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(iconSplit, new AddTransactionSplitTutorialListener(this)));
		}
	}
	
	/**
	 * A pre-draw listener runs the category tutorial once the category row is about to be drawn,
	 * when its bounds are known.
	 */
	final void setTutorialForCategory() {
		selectCategoryLayout.getViewTreeObserver().addOnPreDrawListener(new AddTransactionCategoryTutorialListener(this));
	}
	
	/**
	 * Same pattern as the split tutorial, anchored to the reimbursable row after it has been laid
	 * out.
	 */
	private void setTutorialForReimbursable() {
		reimbursableLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(reimbursableLayout, new AddTransactionReimbursableTutorialListener(this)));
	}
	
	/**
	 * Shows the multi-step overlay using the collected overlay steps; the dismiss listener handles
	 * what follows.
	 */
	final void showMeSomeTutorial() {
		if(multiViewFocusedDialogFragment == null) {
			multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(AddNeoTransactionActivity.this).setSteps(mCircleOverlayProperties);
			multiViewFocusedDialogFragment.setDismissedListener(new AddTransactionTutorialDismissListener(this));
			multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
		}
	}
}
