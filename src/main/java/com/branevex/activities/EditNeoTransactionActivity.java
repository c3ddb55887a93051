/*
 * Lets the user edit one stored transaction. It loads the record named by the txnId extra, along
 * with its account, same-bank sibling accounts and any split or paired forward record, fills the
 * form, and on save writes the edited fields back through UpdateTransactionTask. initializeData
 * does the database reads, and initializeView builds the form from the fields that initializeData
 * filled; dataAndViewInitialized keeps both from reloading once the form is built. Changing the
 * transaction type rewrites the message type, subtype, category and party names through
 * setUserTransactionWithTxnTypeData. Split and loan editing live in fragments placed into
 * container views and need phone verification first, whose result is picked up in onResume. Bill
 * attachments come from the camera or a file picker and are shown as thumbnails; existing, gallery
 * and camera files are kept in separate lists until save.
 */
package com.branevex.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.SplitGroupMember;
import com.branevex.db.model.SplitTransactionData;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.dialog.SaveChangesDialogFragment;
import com.branevex.filter.UserViewFilter;
import com.branevex.fragments.LoanDetailsFragment;
import com.branevex.fragments.SplitNewGroupFragment;
import com.branevex.passcodelock.PasscodeLockManager;
import com.branevex.passcodelock.PasscodeManager;
import com.branevex.tasks.DeleteTransactionTask;
import com.branevex.tasks.DeleteAccountTransactionTask;
import com.branevex.tasks.UpdateTransactionTask;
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
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("NewApi")
public class EditNeoTransactionActivity extends SplitBaseActivity
{

    /**
     * Camera captures are named with this prefix, then captureImageId, then ".jpg", for example
     * capture_image_1.jpg. deleteAttachment relies on the prefix to tell new camera files apart
     * from gallery picks.
     */
    private static final String PREFIX_FILE_NAME_CAPTURE_IMAGE = "capture_image_";

    public static final int REQUEST_CODE_EDIT_TRANSACTION = 999;
    /**
     * splitButtonClicked sends the first of these two phone-verification codes and
     * showLoanFragment sends the second. In onActivityResult, a RESULT_OK for either one only sets
     * a flag, and onResume then carries out the deferred split or loan step.
     */
    public static final int REQUEST_CODE_PHONE_VERIFICATION = 901;
    public static final int REQUEST_CODE_PHONE_VERIFICATION_FOR_LOAN = 902;
    /**
     * These codes are handled in onActivityResult. The attachments code covers both camera and
     * picker results. The open-file code has no result handling. The category code applies the
     * chosen category id.
     */
    private static final int REQUEST_CODE_ATTACHMENTS = 101;
    private static final int REQUEST_CODE_OPEN_FILE = 102;
    private static final int REQUEST_CODE_SELECT_CATEGORY = 103;
    /**
     * Edge length in pixels of the square thumbnails that ThumbnailUtils.extractThumbnail crops
     * for the attachment strip, whether the source is a photo or a file-type icon.
     */
    private static final int THUMBNAIL_SIZE = 256;
    
    /**
     * Sub-folder of app storage that holds bill attachments. The CSV stored on the transaction
     * lists names relative to this folder, so initializeView and deleteAttachment resolve each
     * entry as new File(folder, name).
     */
    private static final String ATTACHMENTS_FOLDER = File.separator + "attach_bills";
    
    /**
     * Names passed to getCategoryId to pick the default category for a new type.
     */
    private static final String CREDIT_CARD = "Credit Card";
    private static final String CC_BILL_PAYMENT = "CC Bill Payment";
    private static final String AC_TO_AC = "A/c to A/c";
    private static final String INCOME = "Income";
    /**
     * Compared case-insensitively with account types in some places and with account ids in
     * others. It is also written as the receiver account id, receiver account type and receiver
     * name when a withdrawal is recorded.
     */
    private static final String CASH = "cash";
    private static final String LOAN = "Loan";
    /**
     * Header text passed to HeaderSpinnerAdapter when the account spinner is built in
     * initializeView.
     */
    private static final String SELECT_AN_ACCOUNT = "Select an Account";
    private static final String CASH_SPEND = "Cash Spend";
    private static final String CASH_REVERSAL = "Cash Reversal";
    private static final String CASH_WITHDRAWAL = "Cash Withdrawal";
    private static final String CASH_INCOME = "Cash Income";
    private static final String RECEIVED_FROM = "Received From...";
    private static final String PAID_TO = "Paid To...";
    
    LinearLayout selectCategoryLayout;
    LinearLayout contactSelectionContainer;
    
    LinearLayout paidToContainer;
    
    private View attachBillsScrollView;
    private LinearLayout attachBillContainer;
    ScrollView scroll;
    private TextView attachmentTV;
    
    private TextView merchantNameTV;
    AppCompatAutoCompleteTextView merchantNameText;
    private View merchantNameTVHolder;
    private View merchantNameEditHolder;
    
    private TextView categoryName;
    private ImageView categoryIcon;
    
    TextView headerTxnDateTV;
    TextView txnDateTV;
    private LinearLayout datePickerLayout;
    
    TextView accountNameTV;
    private TextView amountTV;
    private AppCompatEditText amountEditText;
    private LinearLayout amountEditLayout;
    
    private LinearLayout spendTypeLayout;
    private TextView spendTypeTV;
    Switch spendTypeSwitch;
    
    private AppCompatEditText notesET;
    
    private TextView txtSMSTV;
    private TextView txtSMSAddressTV;
    private LinearLayout txnSMSLayout;
    
    private LinearLayout addAttachmentLayout;
    private LinearLayout mainAttachmentContainer;
    private LinearLayout mainContainer;

    private View txnTopContainer;
    private View txnBottomContainer;

    Switch reimbursableSwitch;
    LinearLayout reimbursableLayout; 
    Spinner spinnerTxnTypeNames;
    private View txnTypeLayout;
    
    ImageView iconSplit ;
    LinearLayout splitTxnContainer ; 
    
    private Spinner spinnerAccountNames;
    private HeaderSpinnerAdapter accountTypeAdapter;
    private ArrayAdapter<String> txnTypeAdapter;
    /**
     * True when the user view filter lists at least one business account id. Only then is the
     * personal/business spend switch shown in initializeView.
     */
    private boolean hasBusinessAccounts = false;

    Date txnDate = null;
    Category selectedCategory = null;
    
    LoanDetailsFragment loanDetailsFragment ; 
    
    private UserTransaction transaction;
    /**
     * Set at the very end of a successful initializeView. While it is true, initializeData skips
     * the database reads and initializeView skips rebuilding, so the user's edits are not
     * overwritten. It stays false when the transaction could not be loaded.
     */
    private boolean dataAndViewInitialized;
    /**
     * Database id taken from the txnId extra, or -1 when the caller sent none. It is also passed
     * to the split fragment as USER_TRANSACTION_ID.
     */
    private int txnId;
    private List<MerchantCategory> mcList;
    boolean deleteEnabled = true;
    boolean duplicateEnabled =true;
    /**
     * Maps a category id to the distinct merchant names seen under it. It is cleared and rebuilt
     * from every MerchantCategory row in initializeData; a name may appear under several
     * categories but only once in each list.
     */
    HashMap<String, ArrayList<String>> merchantList = new HashMap<String, ArrayList<String>>();
    /**
     * Accounts the transaction may be moved to: active, top-level accounts of the same bank whose
     * type matches the one inferred from the payment type. initializeData sorts the list with its
     * comparator.
     */
    private List<UserAccount> uaList = new ArrayList<UserAccount>();
    /**
     * Type labels offered for this transaction, built by populateTxnTypeList. Entry 0 is always
     * the current type, and list positions match the type spinner positions.
     */
    List<String> txnTypeList = null;
    /**
     * For each account kind, the labels that setUserTransactionWithTxnTypeData accepts. A label
     * that is not in the array for the account's kind matches no case, so no switch branch runs
     * for it.
     */
    private String[] cashAccountTransactionTypes = new String[]{"Spend", "Income", "Cash Deposit", "Loan given", "Loan/Dues paid", "Loan taken", "Loan payment/Dues received"};
    private String[] creditAccountTransactionTypes = new String[]{"Spend", "Refund", "Credit Card Payment", "Cash Withdrawal", "Cash Withdrawal Reversal"};
    private String[] debitAccountTransactionTypes = new String[]{"Spend", "Income", "Refund", "Cash Withdrawal", "Cash Withdrawal Reversal", "Transfer to another account", "Credit Card bill payment", "Transfer from another account"};
    

    TextView txnTypeTV;
    UserAccount userAccount;
    /**
     * Account picked from the account spinner. It is null until a pick is made, and it is set back
     * to userAccount when the spinner reports its last position. saveTxn prefers it over
     * userAccount when choosing the account to save to.
     */
    UserAccount modifiedUserAccount;
    /**
     * Present only for cash-forward records: the matching forward record in the neighbouring
     * month. deleteTxn deletes it together with the main record, saveTxn gives it the same amount,
     * and launchUpdateTask updates it too.
     */
    private UserTransaction pairedTransaction;
    /**
     * Loaded only when the transaction has a split data id. Its paidBy value is compared with the
     * user's phone number to decide whether delete is enabled and whether unequal split totals are
     * checked.
     */
    private SplitTransactionData splitTransactionData;
    /**
     * Caller tag from the intent's source extra; logSaveEvent passes it through unchanged.
     */
    private String source;
    /**
     * True when the message subtype is transfer-out or transfer-in; used only as the Transfer
     * value in the save event.
     */
    boolean transferTxn = false;
    /**
     * Merchant text captured at the moment an autocomplete entry was picked. logSaveEvent counts
     * autocomplete as used only if the field still holds exactly this text and it differs from the
     * initial name.
     */
    String selectedMerchantName;
    /**
     * Makes the split-amount warning in the amount text watcher appear at most once per activity
     * instance.
     */
    boolean splitAmountChangedWarningIssued;

    private SingleViewFocusedDialogFragment mSingleViewFocusedDialogFragment;
    private MultiViewFocusedDialogFragment multiViewFocusedDialogFragment;
    List<CircleOverlayProperties> mCircleOverlayProperties = new ArrayList<CircleOverlayProperties>();
    
    /**
     * Snapshot of what the form showed when it was filled. hasUnSavedChanges compares the current
     * widget values against these fields to decide whether anything was edited.
     */
    private Date initialTxnDate = null;
    /**
     * The amount as text in the default-locale number format; in an English locale, 1234.5 becomes
     * "1,234.5". It is compared as text in hasUnSavedChanges. The local doubles with the same name
     * in startSplitting and in the text watcher shadow this field.
     */
    private String initialAmount = null;
    private String initialTxnType = null;
    private String initialCategoryId = null;
    private String initialMerchantName = null;
    SplitGroupMember meInMemory;
    List<SplitGroupMember> splitGroupMembersInMemory;

    /**
     * Absolute path handed to the camera as its output file. It is saved in onSaveInstanceState
     * and restored in onCreate, so the capture can still be compressed if the activity is
     * recreated while the camera app is in front.
     */
    private String imagePath="";
    /**
     * Number used in the next capture's file name. It is increased only after a capture has been
     * compressed and saved, so a cancelled capture reuses the same name and
     * deleteLatestCameraCapturedFile can find it.
     */
    private int captureImageId = 1;
    /**
     * New gallery picks are kept as content URIs and new camera captures as bare file names. The
     * third list holds the relative paths already stored on the transaction. Only that third list
     * is written into the CSV field on save; the first two are handed to UpdateTransactionTask.
     */
    private List<Uri> attachedGalleryFileList = new ArrayList<Uri>();
    private List<String> attachedCameraFileList = new ArrayList<String>();
    private List<String> initialTxnAttachmentPathList = new ArrayList<String>();
    
    /**
     * Output URI placed in every camera intent. captureCameraImageFile sets it just before
     * pickImageAndDocuments builds the chooser.
     */
    private Uri uriCameraAttachment;
    /**
     * When false, the split icon does nothing. It is cleared for unsplit or loan transactions that
     * are not of type Spend, and set again when Spend is picked in the type spinner; saveTxn and
     * onSaveMenuItemClicked also require it before using split data.
     */
    boolean splitButtonEnabled = true;
    
    /**
     * Arguments of a showLoanFragment call that had to wait for phone verification. onResume
     * replays that call with these values once loanOnResume is set.
     */
    private boolean savedLoanDisableEditStatus ;
    private String savedLoanTxnType;
    
    /**
     * These flags are set only inside hasUnSavedChanges and read by logSaveEvent, so they hold
     * whatever the most recent comparison found.
     */
    private boolean splitUsed = false;
    private boolean merchantChanged;
    /**
     * Static, so its value is shared by every instance of this screen rather than held per
     * activity.
     */
    private static boolean dateCalendarUsed = false;
    private boolean attachmentChanged;
    
    /**
     * True while the split editor covers the form. In that state, back and save close the editor
     * instead of leaving the screen or saving, and delete goes to the fragment's own dialog.
     */
    private boolean splitTransactionFragmentOpen;
    /**
     * Category kind matching the chosen type label. It is reset to "expense" when Spend is picked
     * and otherwise taken from getCurrentCategoryType.
     */
    String selectedCategoryType = "expense";
    /**
     * Set in onActivityResult after a successful phone verification. loanOnResume is cleared as
     * soon as onResume uses it. splitOnResume is cleared only by closeSplitTxnFragment, so every
     * resume before that calls startSplitting again.
     */
    private boolean loanOnResume;
    private boolean splitOnResume;
    /**
     * Set when initializeView finds an existing split but the user contact is not verified.
     * initializeView checks this flag at its start, clears it and goes through splitButtonClicked.
     */
    private boolean phoneVerificationEnabled;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Restores the camera target path before the views are looked up. setupViewComponents only
        // finds and wires views; loading data is left to initializeData and initializeView.
        if (savedInstanceState != null)
        {
            imagePath = savedInstanceState.getString("image_path");
        }
        setupViewComponents();
        Intent intent = getIntent();
        // Defaults to -1 when the caller gave no id. Querying -1 finds no record, so transaction
        // stays null and initializeView logs the missing id.
        txnId = intent.getIntExtra("txnId", -1);
        source = intent.getStringExtra("source");
    }

    @Override
    protected void initContentView()
    {
        setContentView(R.layout.edit_txn_neo);
    }
    
    @SuppressLint("InflateParams")
    public void setupViewComponents()
    {
        // The main container stays hidden until initializeView finds the transaction, so a failed
        // load never shows half-filled fields.
        setTitle("Edit Transaction");
        mainContainer = (LinearLayout)findViewById(R.id.main_container);
        mainContainer.setVisibility(View.GONE);
        accountNameTV = (TextView) findViewById(R.id.account_name_tv);
        spinnerAccountNames = (Spinner)findViewById(R.id.spinner_account_names);
        contactSelectionContainer = (LinearLayout)findViewById(R.id.contactSelectionContainer);
        paidToContainer = (LinearLayout)findViewById(R.id.paidToContainer);
        amountTV = (TextView) findViewById(R.id.amountTextView);
        amountEditText = (AppCompatEditText)findViewById(R.id.amountTextEdit);
        amountEditLayout = (LinearLayout)findViewById(R.id.amountEditLayout);
        // Warns when the amount of an already split transaction is edited outside the split
        // editor, because the split shares would no longer add up. Example: the stored amount is
        // 500 and the user types 450; the parsed 450.0 differs, so a toast appears and the flag is
        // set. Text that does not parse counts as 0.0.
        amountEditText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            
            @Override
            public void afterTextChanged(Editable s) 
            {
                // Applies only when a split fragment exists, the editor is closed and no warning
                // has been shown yet. While the split editor is open, amount changes are ignored
                // here.
                if (splitNewGroupFragment != null && !splitTransactionFragmentOpen && !splitAmountChangedWarningIssued)
                {
                    double inputAmount = 0.0;
                    try
                    {
                        inputAmount = Double.parseDouble(StringUtils.isNotEmpty(s.toString()) ? s.toString() : "0.0");
                    }
                    catch (NumberFormatException nfe)
                    {
                        inputAmount = 0.0;
                    }
                    
                    double initialAmount = 0.0;
                    // Only transactions that already carry a split data id are checked; the
                    // comparison uses Utils.getAmount on the stored record.
                    if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId()))
                    {
                        initialAmount = Utils.getAmount(EditNeoTransactionActivity.this, transaction);
                        if (initialAmount != inputAmount)
                        {
                            Toast.makeText(EditNeoTransactionActivity.this, "Please view unequal split to change the amount", Toast.LENGTH_LONG).show();
                            splitAmountChangedWarningIssued = true;
                        }
                    }
                }
            }
        });
        txnTopContainer = findViewById(R.id.txn_top_container);
        
        txnBottomContainer = findViewById(R.id.txn_bottom_container);
        iconSplit = (ImageView) findViewById(R.id.icon_split);
        TextView splitLbl = (TextView) findViewById(R.id.splitLbl);
        // The split icon and its label are made visible and clickable only when
        // AppConfig.cacheEnabled is false. Otherwise they keep their layout visibility and get no
        // click handler.
        if (!AppConfig.cacheEnabled)
        {
            iconSplit.setVisibility(View.VISIBLE);
            splitLbl.setVisibility(View.VISIBLE);
            iconSplit.setOnClickListener(new OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    splitButtonClicked();
                }
            });
        }
        categoryName = (TextView) findViewById(R.id.category_name);
        categoryIcon = (ImageView) findViewById(R.id.category_icon);
        selectCategoryLayout = (LinearLayout)findViewById(R.id.selectCategoryLayout);
        txnTypeLayout = findViewById(R.id.txn_type_layout);
        txnTypeTV = (TextView) findViewById(R.id.txn_type_tv);
        spinnerTxnTypeNames = (Spinner)findViewById(R.id.spinner_txn_types);
        merchantNameTV = (TextView) findViewById(R.id.merchantNameText);
        merchantNameText = (AppCompatAutoCompleteTextView) findViewById(R.id.merchantNameTextEdit);
        merchantNameTVHolder = findViewById(R.id.merchantNameTVHolder);
        merchantNameEditHolder = findViewById(R.id.merchantNameEditHolder);
        headerTxnDateTV = (TextView) findViewById(R.id.header_txn_date_tv);
        txnDateTV = (TextView) findViewById(R.id.txn_date_tv);
        datePickerLayout = (LinearLayout)findViewById(R.id.datePickerLayout);
        reimbursableSwitch = (Switch) findViewById(R.id.switch_reimbursable);
        reimbursableLayout = (LinearLayout)findViewById(R.id.reimbursable_layout);
        // Tapping anywhere on the row flips the switch, so the whole row acts as the touch target.
        // setTxnTypeAdapater removes this listener for transactions that are already reimbursed.
        reimbursableLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                reimbursableSwitch.setChecked(!reimbursableSwitch.isChecked());
            }
        });
        reimbursableSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            }
        });
        
        spendTypeTV = (TextView) findViewById(R.id.text_spend_type);
        spendTypeSwitch = (Switch) findViewById(R.id.switch_spend_type);
        spendTypeLayout = (LinearLayout)findViewById(R.id.layout_spend_type);
        spendTypeLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                spendTypeSwitch.setChecked(!spendTypeSwitch.isChecked());
            }
        });
        
        txtSMSTV = (TextView)findViewById(R.id.text_sms_body);
        txtSMSAddressTV = (TextView)findViewById(R.id.text_sms_address);
        txnSMSLayout = (LinearLayout)findViewById(R.id.txnSMSLayout);
        splitTxnContainer = (LinearLayout)findViewById(R.id.splitTxnContainer) ; 
        attachBillsScrollView = findViewById(R.id.attach_bills_scroll);
        attachBillContainer = (LinearLayout)findViewById(R.id.attachment_container);
        scroll = (ScrollView) findViewById(R.id.scroll_view);
        attachmentTV = (TextView) findViewById(R.id.attachment_txt);
        addAttachmentLayout = (LinearLayout)findViewById(R.id.add_attachment_layout);
        mainAttachmentContainer = (LinearLayout)findViewById(R.id.main_attachment_container);
        // The order of these two calls matters. captureCameraImageFile sets uriCameraAttachment
        // and imagePath, and pickImageAndDocuments puts that URI into every camera intent as the
        // output file.
        addAttachmentLayout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                captureCameraImageFile();
                pickImageAndDocuments(EditNeoTransactionActivity.this, REQUEST_CODE_ATTACHMENTS);
            }
        });
        notesET = (AppCompatEditText) findViewById(R.id.txn_notes);
        
        //tint fixes for lollipop
        ColorStateList colorStateList = new ColorStateList(
                new int[][]{
                        new int[]{}
                },
                new int[]{
                        0xffdddddd
                }
        );
        
        // The list has one empty state set, so its single colour applies in every state. API 21
        // and later use the platform tint setter; older versions use the AppCompat support setter
        // on the same three fields.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            merchantNameText.setBackgroundTintList(colorStateList);
            amountEditText.setBackgroundTintList(colorStateList);
            notesET.setBackgroundTintList(colorStateList);
        }else{
            merchantNameText.setSupportBackgroundTintList(colorStateList);
            amountEditText.setSupportBackgroundTintList(colorStateList);
            notesET.setSupportBackgroundTintList(colorStateList);
        }
        // Stops the view two levels up from intercepting touches, so the notes box can scroll
        // inside the page. On ACTION_SCROLL the direct parent may intercept again and the event is
        // consumed. Returning false otherwise lets the text field handle the touch as usual.
        notesET.setOnTouchListener(new OnTouchListener()
        {
            
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                v.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                if (event.getAction() == MotionEvent.ACTION_SCROLL)
                {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    return true;
                }
                return false;
            }
        });

    }
    
    @Override
    protected void onResume()
    {
        // Runs steps that were deferred until phone verification returned. A pending split takes
        // priority; the loan fragment is replayed only when no split is pending.
        super.onResume();
        if(splitOnResume){
            startSplitting();
        }
        else if(loanOnResume)
        {
            loanOnResume = false;
            showLoanFragment(savedLoanTxnType, savedLoanDisableEditStatus);
        }
    }
    
    /**
     * Entry point from the split icon. When disabled, it returns at once. Without a verified user
     * contact it starts verification for a result, and the second check then fails; a RESULT_OK
     * later sets splitOnResume so that onResume starts splitting. With a verified contact it opens
     * the split editor directly.
     */
    final void splitButtonClicked()
    {
        if (splitButtonEnabled == false)
        {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("source", "Edit Txn");
        if (meContact == null || !meContact.isVerified())
        {
            Intent i = new Intent(this, PhoneNumberVerificationActivity.class);
            i.putExtra("source", "Split");
            startActivityForResult(i, REQUEST_CODE_PHONE_VERIFICATION);
            logEvent("Touch SplitIcon Phone Verification", bundle);
        }
        if (meContact != null && meContact.isVerified())
        {
            logEvent("Touch SplitIcon Start", bundle);
            startSplitting();
        }
    }
    
    /**
     * Hides the transaction form and shows the split editor. The first call creates
     * SplitNewGroupFragment with the transaction id and the amount parsed from the amount box, or
     * 0.0 when that text does not parse. Later calls reuse the fragment, hide its three inner
     * containers and reload it. Delete is enabled only when the stored split was paid by the
     * user's own phone number.
     */
    private void startSplitting()
    {
        txnTopContainer.setVisibility(View.GONE);
        txnBottomContainer.setVisibility(View.GONE);
        if (splitNewGroupFragment == null)
        {
            splitNewGroupFragment = new SplitNewGroupFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("USER_TRANSACTION_ID", txnId);
            double initialAmount = 0.0;
            try
            {
                initialAmount = Double.parseDouble(amountEditText.getText().toString());
            }
            catch (Exception e) { }
            bundle.putDouble("PROPERTY_INITIAL_TXN_AMOUNT", initialAmount);
            splitNewGroupFragment.setArguments(bundle);
            // commitAllowingStateLoss does not throw when the activity state has already been
            // saved. This method can also run from onResume right after returning from
            // verification.
            getSupportFragmentManager().beginTransaction().replace(R.id.splitTxnContainer, splitNewGroupFragment).commitAllowingStateLoss();
            splitTxnContainer.setVisibility(View.VISIBLE);
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);

        }
        else
        {
            splitNewGroupFragment.profilesContainer.setVisibility(View.GONE);
            splitNewGroupFragment.splitMainContainer.setVisibility(View.GONE);
            splitNewGroupFragment.txnInfoContainer.setVisibility(View.GONE);
            splitNewGroupFragment.startLoad();
        }
        splitNewGroupFragment.setShowMembersList(false);
        splitTransactionFragmentOpen = true;
        setTitle("Split Transaction");
        // A null splitTransactionData means no split exists yet, so delete stays off while the new
        // split is being edited.
        if (splitTransactionData != null && splitTransactionData.getPaidBy().equals(meContact.getPhoneNumber()))
        {
            setDeleteEnabled(true);
        }
        else
        {
            setDeleteEnabled(false);
        }
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
        // Checks the stored first user contact again. If it is missing or unverified, verification
        // opens without waiting for a result, unlike in splitButtonClicked.
        try
        {
            Contact firstMeContact = DaoFactory.getContactDao(getConnection()).getFirstMeContact();
            if (firstMeContact == null || !firstMeContact.isVerified())
            {
                Intent i = new Intent(this, PhoneNumberVerificationActivity.class);
                i.putExtra("source", "Split");
                startActivity(i);
            }
        }
        catch (SQLException e)
        {
            Log.e("WhizLib", "", e);
        }
    }
    
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Persists the pending camera output path. onCreate reads it back under the same
        // "image_path" key.
        savedInstanceState.putString("image_path", imagePath);
    }

       
    @Override
    public String getScreenName()
    {
        return "Edit Txn View";
    }

    /**
     * Loads everything initializeView needs. meContact is refreshed on every call, but the
     * database reads run only until the form has been built. Any exception inside, including a
     * missing transaction, is logged and leaves the later fields unset.
     */
    @Override
    protected void initializeData()
    {
        meContact = getContactDao().getFirstMeContact();
        
        if (!dataAndViewInitialized)
        {
            ConnectionSource connection = getConnection();
            if (connection != null)
            {
                try
                {
                    UserTransactionDao txnDao = DaoFactory.getUserTransactionDao(connection);
                    transaction = txnDao.queryForId(txnId);
                    // A transaction with no account id leaves userAccount null. Later code handles
                    // that case: getAccountName shows "Unknown A/c", and populateTxnTypeList
                    // treats a null account like a bank account.
                    String accId = transaction.getAccountId();
                    if (accId != null)
                    {
                        userAccount = DaoFactory.getUserAccountDao(connection).queryForId(accId);
                    }
                    // The filter is loaded from the base context; any business account id turns on
                    // the spend-type switch.
                    hasBusinessAccounts = UserViewFilter.load(context).getBusinessAccountIds().size() > 0;
                    // A cash-forward record is paired with a forward record in the neighbouring
                    // month. A debit record looks for the credit-forward id stamped with the start
                    // of the next month; a credit record looks for the debit-forward id stamped
                    // with the end of the previous month. Both stamps are epoch milliseconds.
                    if ("cash-forward".equalsIgnoreCase(transaction.getTxnType()))
                    {
                        String forwardMsgId = "";
                        // Keeps the second dash-separated part of the msgId. Example: for the
                        // msgId "x-42-y" the code is "42", so a debit record searches for
                        // "crfwdcashtxn-42-" followed by the next month's start time.
                        String splitCode = transaction.getMsgId().split("-")[1];
                        if ("debit-transaction".equalsIgnoreCase(transaction.getMsgType()))
                        {
                            forwardMsgId = "crfwdcashtxn-" + splitCode + "-" + DateUtils.startOfMonth(DateUtils.addMonths(transaction.getDate(), 1)).getTime();
                        }
                        else if ("credit-transaction".equalsIgnoreCase(transaction.getMsgType()))
                        {
                            forwardMsgId = "drfwdcashtxn-" + splitCode + "-" + DateUtils.endOfMonth(DateUtils.addMonths(transaction.getDate(), -1)).getTime();
                        }
                        // Any message type other than debit or credit leaves forwardMsgId empty,
                        // so pairedTransaction is set to null.
                        if (!forwardMsgId.trim().isEmpty())
                        {
                            pairedTransaction = txnDao.queryForEq("msgId", forwardMsgId).get(0);
                        }
                        else
                        {
                            pairedTransaction = null;
                        }
                    }
                    // Groups merchant names by category id. A list is created the first time a
                    // category id appears, and a name already in that category's list is not added
                    // again.
                    mcList = DaoFactory.getMerchantCategoryDao(connection).queryForAll();
                    merchantList.clear();
                    if (mcList != null)
                    {
                        ArrayList<String> ml = null;
                        String catId = null;
                        String mName = null;
                        for (MerchantCategory mc : mcList)
                        {
                            catId = mc.getCategoryId();
                            ml = merchantList.get(catId);
                            if (ml == null)
                            {
                                ml = new ArrayList<String>();
                                merchantList.put(catId, ml);
                            }
                            mName = mc.getMerchantName();
                            if (!ml.contains(mName))
                            {
                                ml.add(mName);
                            }
                        }
                    }
                    
                    // The stored category is kept for hasUnSavedChanges. selectedCategory is
                    // filled from it only while still null, so a category already chosen is not
                    // replaced.
                    initialCategoryId = transaction.getCategoryId();
                    Map<String, Category> categories = DataCache.getInstance(this).getCategoriesById();
                    if (selectedCategory==null)
                    {
                        selectedCategory = categories.get(initialCategoryId);	
                    }
                    if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId()))
                    {
                        splitTransactionData = DaoFactory.getSplitTransactionDataDao(getConnection()).queryForId(transaction.getSplitTransactionDataId());
                    }
                    // The list is emptied before refilling, so repeated loads do not duplicate
                    // candidates.
                    if (uaList != null)
                    {
                        uaList.clear();
                    }
                    // Moving the transaction to another account is offered only for auto-linked
                    // transactions whose account has a bank id. Candidates must be active, have no
                    // parent account, and match the account type inferred from the payment type.
                    if (transaction.isAutoLinkedUserAccount() && userAccount != null && StringUtils.isNotEmpty(userAccount.getBankId()))
                    {
                        String acType = Utils.inferAccountType(transaction.getPaymentType());
                        for (UserAccount ua : DaoFactory.getUserAccountDao(connection, true).queryForEq("bank_id", userAccount.getBankId()))
                        {
                            if (!ua.isAccountInactive() && StringUtils.isEmpty(ua.getParentAccountId()) && acType.equalsIgnoreCase(ua.getType()))
                            {
                                uaList.add(ua);
                            }
                        }
                        // Sorts by a type weight plus one for business accounts: bank 1,
                        // debit-card 3, credit-card 5, any other type 0. Example: personal bank 1,
                        // business bank 2, personal debit-card 3, business credit-card 6. So banks
                        // come first, and within each type business accounts follow personal ones.
                        Collections.sort(uaList, new Comparator<UserAccount>()
                        {
                            @Override
                            public int compare(UserAccount lhs, UserAccount rhs)
                            {
                                int l1 = "business".equalsIgnoreCase(lhs.getSystemLabel()) ? 1 : 0;
                                int l2 = "business".equalsIgnoreCase(rhs.getSystemLabel()) ? 1 : 0;
                                int v1 = 0, v2 = 0;
                                if ("bank".equalsIgnoreCase(lhs.getType()))
                                {
                                    v1 = 1;
                                }
                                else if ("debit-card".equalsIgnoreCase(lhs.getType()))
                                {
                                    v1 = 3;
                                }
                                else if ("credit-card".equalsIgnoreCase(lhs.getType()))
                                {
                                    v1 = 5;
                                }
                                if ("bank".equalsIgnoreCase(rhs.getType()))
                                {
                                    v2 = 1;
                                }
                                else if ("debit-card".equalsIgnoreCase(rhs.getType()))
                                {
                                    v2 = 3;
                                }
                                else if ("credit-card".equalsIgnoreCase(rhs.getType()))
                                {
                                    v2 = 5;
                                }
                                return (v1 + l1) - (v2 + l2);
                            }
                        });
                    }
                }
                catch (Exception e)
                {
                    Log.e("WhizLib", "error initializing txn", e);
                }
            }
        }
    }

    /**
     * Builds the form from the loaded transaction once. If a previous call deferred a split for
     * verification, it first retries splitButtonClicked. The layout, editability and
     * delete/duplicate state depend on txnType. Then the type list, split fragment, loan fragment
     * and account picker are set up, and dataAndViewInitialized is set only at the end.
     */
    @Override
    public void initializeView()
    {
        // The flag is cleared before the call so the retry happens only once, even if verification
        // is still missing.
        if(phoneVerificationEnabled){
            phoneVerificationEnabled = false;
            splitButtonClicked();
        }
        if (!dataAndViewInitialized)
        {
            if (transaction == null)
            {
                Log.e("WhizLib", "no txn found: " + txnId);
            }
            else
            {
                mainContainer.setVisibility(View.VISIBLE);
                accountNameTV.setText(getAccountName(userAccount));
                // Cash spend and income records were entered by hand, so the date picker, the
                // amount box and the merchant box are all editable, and they can always be
                // deleted.
                if ("cash-spend".equalsIgnoreCase(transaction.getTxnType()) || "cash-income".equalsIgnoreCase(transaction.getTxnType()))
                {
                    datePickerLayout.setVisibility(View.VISIBLE);
                    headerTxnDateTV.setVisibility(View.GONE);
                    datePickerLayout.setClickable(true);
                    amountTV.setVisibility(View.GONE);
                    amountEditLayout.setVisibility(View.VISIBLE);
                    deleteEnabled = true;
                    merchantNameTVHolder.setVisibility(View.GONE);
                    merchantNameEditHolder.setVisibility(View.VISIBLE);
                }
                else if ("cash-forward".equalsIgnoreCase(transaction.getTxnType()))
                {
                    // Forward records keep a fixed date, hide attachments and show the merchant as
                    // read-only text, while the amount stays editable.
                    datePickerLayout.setVisibility(View.GONE);
                    headerTxnDateTV.setVisibility(View.VISIBLE);
                    datePickerLayout.setClickable(false);
                    mainAttachmentContainer.setVisibility(View.GONE);
                    amountTV.setVisibility(View.GONE);
                    amountEditLayout.setVisibility(View.VISIBLE);
                    deleteEnabled = true;
                    merchantNameEditHolder.setVisibility(View.GONE);
                    merchantNameTVHolder.setVisibility(View.VISIBLE);
                }
                else
                {
                    // All other records keep their date and amount read-only. Delete is allowed
                    // only when the record was created by the user.
                    datePickerLayout.setVisibility(View.GONE);
                    headerTxnDateTV.setVisibility(View.VISIBLE);
                    datePickerLayout.setClickable(false);
                    amountTV.setVisibility(View.VISIBLE);
                    amountEditLayout.setVisibility(View.GONE);
                    if (transaction.isUserCreated())
                    {
                        deleteEnabled = true;
                    }
                    else
                    {
                        deleteEnabled = false;
                    }
                    merchantNameTVHolder.setVisibility(View.GONE);
                    merchantNameEditHolder.setVisibility(View.VISIBLE);
                }
                // The read-only label uses the currency format. The edit box and the initialAmount
                // snapshot use the plain default-locale number format, so the two can differ, for
                // example in the currency symbol.
                amountTV.setText(Utils.getCurrencyFormat().format(Utils.getAmount(this, transaction)));
                initialAmount = NumberFormat.getNumberInstance(Locale.getDefault()).format(Utils.getAmount(this, transaction));
                amountEditText.setText(initialAmount);
                // Autocomplete suggestions come from every cached merchant name, not only names
                // linked to the current category.
                final List<String> merchantNameList = DataCache.getInstance(this).getMerchantNames();
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, merchantNameList);
                merchantNameText.setAdapter(adapter);
                
                // Any touch opens the merchant search with the current text and hides the
                // keyboard. Returning false still lets the field handle the touch itself.
                merchantNameText.setOnTouchListener(new OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        showMerchantSearch(merchantNameText.getEditableText().toString(), merchantNameText, merchantNameList, null, true);
                        Utils.hideKeyboard(context, v.getWindowToken());
                        return false;
                    }
                });
                
                // Records the text chosen from the dropdown so logSaveEvent can tell whether
                // autocomplete was used.
                merchantNameText.setOnItemClickListener(new OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        selectedMerchantName = merchantNameText.getText().toString();
                    }
                });
                
                // Forward records lock the type and category and show a fixed "Cash Forward"
                // label. Every other type gets its choice list built here, once.
                if ("cash-forward".equalsIgnoreCase(transaction.getTxnType()))
                {
                    reimbursableSwitch.setChecked(false);
                    reimbursableLayout.setVisibility(View.GONE);
                    selectCategoryLayout.setClickable(false);
                    txnTypeTV.setClickable(false);
                    txnTypeTV.setText("Cash Forward");
                }
                else
                {
                    if (txnTypeAdapter == null)
                    {
                        populateTxnTypeList();
                    }
                }
                // txnDate starts equal to the stored date; hasUnSavedChanges later compares the
                // two through the display format.
                initialTxnDate = transaction.getTxnDate();
                txnDate = initialTxnDate;
                txnDateTV.setText(DateUtils.formatDisplayDate(txnDate));
                headerTxnDateTV.setText(DateUtils.formatDisplayDate(txnDate));
                // Chooses the name to show. Credit records use the sender and others the merchant;
                // if that is empty or "unknown", the receiver is used; if that is also empty or
                // "unknown", "Unknown Receiver" is shown. Example: a credit record with sender
                // "unknown" and receiver "Shop" shows "Shop".
                String merchantName = transaction.getMerchantName();
                if ("credit-transaction".equalsIgnoreCase(transaction.getMsgType()))
                {
                    merchantName = transaction.getSenderName();
                    merchantNameText.setHint("Received From ...");
                }
                if ((merchantName == null) || (merchantName.length() == 0) || merchantName.equalsIgnoreCase("unknown"))
                {
                    merchantName = transaction.getReceiverName();
                }
                initialMerchantName = ((merchantName == null) || (merchantName.length() == 0) || merchantName.equalsIgnoreCase("unknown")) ? "Unknown Receiver" : merchantName;
                merchantNameTV.setText(initialMerchantName);
                merchantNameText.setText(initialMerchantName);
                // The SMS body and sender panel appear only when the transaction carries message
                // text.
                if (StringUtils.isNotEmpty(transaction.getMsg()))
                {
                    txtSMSTV.setText(transaction.getMsg());
                    txtSMSAddressTV.setText(transaction.getOriginalAddress());
                    txnSMSLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    txnSMSLayout.setVisibility(View.GONE);
                }
                // Duplicating is allowed for cash withdrawals. It is refused for cash spend,
                // income and forward records and for other user-created records, and allowed for
                // everything else.
                if ("cash-withdrawal".equalsIgnoreCase(transaction.getTxnType()))
                {
                    duplicateEnabled = true;
                }
                else if ("cash-spend".equalsIgnoreCase(transaction.getTxnType()) 
                        || "cash-income".equalsIgnoreCase(transaction.getTxnType())
                        || "cash-forward".equalsIgnoreCase(transaction.getTxnType()))
                {
                    duplicateEnabled = false;
                }
                else if (transaction.isUserCreated())
                {
                    duplicateEnabled = false;
                }
                else
                {
                    duplicateEnabled = true;
                }
                // Used only for the Transfer value in the save event.
                if("transfer-out".equalsIgnoreCase(transaction.getMsgSubType()) || "transfer-in".equalsIgnoreCase(transaction.getMsgSubType())){
                	transferTxn = true;
                }
                // Delete is turned off only when neither delete nor duplicate is allowed; the
                // empty branch leaves the current state unchanged.
                if (deleteEnabled || duplicateEnabled)
                {
                }
                else
                {
                    setDeleteEnabled(false);
                }
                // Shown only when business accounts exist and the account is known. On a personal
                // account the switch reads "Mark as business spend" and starts on if the record is
                // labelled business. On any other account it reads "Mark as personal spend" and
                // starts on if the record is labelled personal.
                if(hasBusinessAccounts && userAccount != null)
                {
                    spendTypeLayout.setVisibility(View.VISIBLE);
                    if ("personal".equalsIgnoreCase(userAccount.getSystemLabel()))
                    {
                        spendTypeTV.setText("Mark as business spend");
                        if ("business".equalsIgnoreCase(transaction.getSystemLabel()))
                        {
                            spendTypeSwitch.setChecked(true);
                        }
                        else
                        {
                            spendTypeSwitch.setChecked(false);
                        }
                    }
                    else
                    {
                        spendTypeTV.setText("Mark as personal spend");
                        if ("personal".equalsIgnoreCase(transaction.getSystemLabel()))
                        {
                            spendTypeSwitch.setChecked(true);
                        }
                        else
                        {
                            spendTypeSwitch.setChecked(false);
                        }
                    }
                }
                else
                {
                    spendTypeLayout.setVisibility(View.GONE);
                    spendTypeSwitch.setChecked(false);
                }
                // Stored paths form a CSV of names relative to the attachments folder. Each name
                // goes into initialTxnAttachmentPathList, but a thumbnail is added only for files
                // that still exist. Nothing is loaded when the storage folder is unavailable.
                String attPaths = transaction.getAttachedBillPath();
                File mainFile = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
                if (mainFile != null && StringUtils.isNotEmpty(attPaths))
                {
                    initialTxnAttachmentPathList.addAll(Utils.csvToList(attPaths));     
                    for (String pp : initialTxnAttachmentPathList)
                    {
                        File fp = new File(mainFile, pp);
                        if (fp.exists())
                        {
                            addAttachmentThumbnails(null, fp.getAbsolutePath());
                        }
                    }
                }
                String notes = transaction.getTxnNote();
                if (StringUtils.isNotEmpty(notes))
                {
                    notesET.setText(notes);
                }
                // For unsplit or loan transactions, the split icon is disabled unless the type
                // label reads "Spend". txnTypeTV was filled just above, by populateTxnTypeList or
                // by the cash-forward branch.
                if (transaction.getSplitTransactionDataId() == null || Utils.isLoanType(transaction))
                {
                    if (!"Spend".equals(txnTypeTV.getText().toString()))
                    {
                        splitButtonEnabled = false;
                        iconSplit.setImageDrawable(getResources().getDrawable(R.drawable.ic_split_disabled));
                    }
                }
                else
                {
                    // An existing split locks the amount. With a verified contact, the split
                    // fragment is shown in summary mode with its member list, and the reimbursable
                    // option is hidden and cleared.
                    if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId()))
                    {
                        amountTV.setVisibility(View.VISIBLE);
                        amountEditLayout.setVisibility(View.GONE);
                    }
                    if (meContact != null && meContact.isVerified())
                    {
                        Bundle bundle = new Bundle();
                        bundle.putInt("USER_TRANSACTION_ID", txnId);
                        double initialAmount = 0.0;
                        try
                        {
                            initialAmount = Double.parseDouble(amountEditText.getText().toString());
                        }
                        catch (Exception e) { }
                        bundle.putDouble("PROPERTY_INITIAL_TXN_AMOUNT", initialAmount);
                        if (splitNewGroupFragment == null)
                        {
                            splitNewGroupFragment = new SplitNewGroupFragment();
                            splitNewGroupFragment.setArguments(bundle);
                        }
                        splitNewGroupFragment.setShowMembersList(true);
                        getSupportFragmentManager().beginTransaction().replace(R.id.splitTxnContainer, splitNewGroupFragment).commitAllowingStateLoss();
                        splitTxnContainer.setVisibility(View.VISIBLE);
                        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(amountEditText.getWindowToken(), 0);
                        reimbursableLayout.setVisibility(View.GONE);
                        reimbursableSwitch.setChecked(false);
                    }
                    else
                    {
                        // Verification is not started for a result here; the retry happens in
                        // initializeView, which checks this flag at its start.
                        phoneVerificationEnabled = true;
                        Intent i = new Intent(this, PhoneNumberVerificationActivity.class);
                        i.putExtra("source", "Split");
                        startActivity(i);
                    }
                }
                // Loan records show the loan fragment with editing disabled. The label passed for
                // each message subtype matches the labels used in the type spinner.
                if (Utils.isLoanType(transaction))
                {
                    if ("loan-given".equals(transaction.getMsgSubType()))
                    {
                        showLoanFragment("Loan given", true);
                    }
                    else if ("loan-taken-returned".equals(transaction.getMsgSubType()))
                    {
                        showLoanFragment("Loan/Dues paid", true);
                    }
                    else if ("loan-taken".equals(transaction.getMsgSubType()))
                    {
                        showLoanFragment("Loan taken", true);
                    }
                    else if ("loan-given-returned".equals(transaction.getMsgSubType()))
                    {
                        showLoanFragment("Loan payment/Dues received", true);
                    }
                }
                // Draws the stored or picked category. The category kind is then derived from the
                // type label now shown.
                setCategoryIcon();
                selectedCategoryType = getCurrentCategoryType();
                // Offered only when there is more than one candidate account. The edit icon on the
                // account name shows that it can be changed. The spinner works on a copy of
                // uaList, so clearing uaList in a later load does not shift the positions it maps
                // to.
                if (transaction.isAutoLinkedUserAccount() && userAccount != null && uaList != null && uaList.size() > 1)
                {
                    accountNameTV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_action_edit_light, 0);
                    accountNameTV.setCompoundDrawablePadding(Utils.convertDpToPixelInt(context, 4));
                    final List<UserAccount> uaListCopy = new ArrayList<UserAccount>();
                    uaListCopy.addAll(uaList);
                    if (accountTypeAdapter == null)
                    {
                        UserAccountAdapter adapter2 = new UserAccountAdapter(this, R.layout.add_txn_account_item, uaListCopy, false);
                        accountTypeAdapter = new HeaderSpinnerAdapter(adapter2, R.layout.spinner_nothing_selected, SELECT_AN_ACCOUNT, this);
                        spinnerAccountNames.setVisibility(View.VISIBLE);
                        spinnerAccountNames.setAdapter(accountTypeAdapter);
                        spinnerAccountNames.setPrompt("Select an account");
                        spinnerAccountNames.setOnItemSelectedListener(new OnItemSelectedListener()
                        {
                            @Override
                            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
                            {
                                // Positions other than the last map straight into uaListCopy and
                                // update the shown name. The last position restores the original
                                // account without changing the text.
                                if (position != parentView.getCount() - 1)
                                {
                                    modifiedUserAccount = uaListCopy.get(position);
                                    accountNameTV.setText(getAccountName(modifiedUserAccount));
                                }
                                else
                                {
                                    modifiedUserAccount = userAccount;
                                }
                            }
                            
                            @Override
                            public void onNothingSelected(AdapterView<?> parentView) { }
                        });
                    }
                }
                // Setup is marked done before the tutorial is wired. The tutorial runs only when
                // cacheEnabled is false and only on a first load.
                dataAndViewInitialized = true;
                if (!AppConfig.cacheEnabled)
                {
                    fillUpTutorialScreens(isFirstTimeLoad());
                }
            }
        }
    }
    
    /**
     * Takes a View so it can serve as a click handler; it opens the account spinner's dropdown.
     */
    public void showAccountDialog(View v)
    {
        spinnerAccountNames.performClick();
    }
    
    /**
     * Builds a label for an account. Cash accounts read "Cash Spend/Income", "user" accounts read
     * "Paid by " plus the first name, and null gives "Unknown A/c". Other accounts use their
     * nickname, or else the bank name plus a type word from Utils.getDisplayStr, then " - " and
     * the display account id. Example: nickname "Salary" with display id "1234" gives "Salary -
     * 1234".
     */
    final String getAccountName(UserAccount acc)
    {
        String retStr;
        if (acc != null)
        {
            if (CASH.equalsIgnoreCase(acc.getType()))
            {
                retStr = "Cash Spend/Income";
            }
            else if ("user".equalsIgnoreCase(acc.getType()))
            {
                retStr = "Paid by " + acc.getFirstName();
            }
            else
            {
                StringBuilder sb = new StringBuilder();
                if (StringUtils.isNotEmpty(acc.getNickname()))
                {
                    sb.append(acc.getNickname());
                }
                else
                {
                    String bankName = acc.getBankName();
                    sb.append(bankName);
                    if (!("bank".equalsIgnoreCase(acc.getType()) && bankName.toLowerCase().contains("bank")))
                    {
                        String atStr = Utils.getDisplayStr(acc.getType(), "");
                        if (StringUtils.isNotEmpty(atStr))
                        {
                            // With AppConfig.bankPrefixEnabled set, "Bank " is placed before the
                            // type word when neither the bank name nor the type word already
                            // mentions "bank".
                            if (AppConfig.bankPrefixEnabled && !bankName.toLowerCase().contains("bank") && !atStr.toLowerCase().contains("bank"))
                            {
                                atStr = "Bank " + atStr;
                            }
                            sb.append(" ").append(atStr);
                        }
                    }
                }
                sb.append(" - ").append(acc.getDisplayAccountId());
                retStr = sb.toString();
            }
        }
        else
        {
            retStr = "Unknown A/c";
        }
        return retStr;
    }
    
    /**
     * Does nothing when no category is selected. Customised categories load a file named
     * "icon_lg_cat_" plus their icon file name from app storage. Built-in ones map the icon name
     * to a drawable by lower-casing it and removing everything but letters and digits; "Food &
     * Drinks" becomes icon_lg_cat_fooddrinks. A missing file or drawable falls back to the unknown
     * icon, and the round background takes the category colour.
     */
    final void setCategoryIcon()
    {
        if (selectedCategory != null)
        {
        	categoryName.setText(selectedCategory.getName());
            if (selectedCategory.isCustomized())
            {
                File fp =new AppStorage(context).resolveFile("icon_lg_cat_" + selectedCategory.getIconFileName(), false);
                if (fp.exists())
                {
                    categoryIcon.setImageURI(Uri.parse(fp.toURI().toString()));
                }
                else
                {
                    categoryIcon.setImageResource(R.drawable.icon_lg_cat_unknown);
                    
                }
            }
            else
            {
                String icon = selectedCategory.getIconFileName();
                icon = icon.toLowerCase().replaceAll("[^a-z0-9]+", "");
                icon = "icon_lg_cat_" + icon;
                int i = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
                if (i == 0)
                {
                    i = R.drawable.icon_lg_cat_unknown;
                }
                categoryIcon.setImageResource(i);
            }
            categoryIcon.setColorFilter(getResources().getColor(R.color.transparent));
            categoryIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_dynamic_color));
            Utils.prepareIconBackground((LayerDrawable) categoryIcon.getBackground(), R.drawable.circle_dynamic_color, selectedCategory.getColorCode());
        }
    }
    
    /**
     * Builds the type labels the user may switch between, always with the current type first,
     * because setTxnTypeAdapater treats entry 0 as the initial type. Checks run in this order:
     * non-loan split, reversal types, cash withdrawal, the four loan subtypes, income,
     * transfer-out, transfer-in by account kind, then the rest treated as spends. Loan labels are
     * added only when AppConfig.cacheEnabled is false.
     */
    private void populateTxnTypeList()
    {
        txnTypeList = new ArrayList<String>();
        if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId()) && !Utils.isLoanType(transaction))
        {
            txnTypeList.add("Spend");
        }
        else if ("cash-withdrawal-reversal".equalsIgnoreCase(transaction.getTxnType()))
        {
            txnTypeList.add("Cash Withdrawal Reversal");
        }
        else if ("refund-reversal".equalsIgnoreCase(transaction.getTxnType()))
        {
            txnTypeList.add("Refund");
        }
        else if ("cash-withdrawal".equalsIgnoreCase(transaction.getTxnType()))
        {
            txnTypeList.add("Cash Withdrawal");
            txnTypeList.add("Spend");
        }
        else if ("loan-given".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Loan given");
        }
        else if ("loan-taken-returned".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Loan/Dues paid");
        }
        else if ("loan-taken".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Loan taken");
        }
        else if ("loan-given-returned".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Loan payment/Dues received");
        }
        else if ("income".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Income");
            // A null account is treated like a bank account here, so it gets the bank-style
            // options.
            if (userAccount==null || "bank".equalsIgnoreCase(userAccount.getType()) || "debit-card".equalsIgnoreCase(userAccount.getType()))
            {
            	txnTypeList.add("Refund");
            	txnTypeList.add("Cash Withdrawal Reversal");
            }
            if (userAccount!=null && "credit-card".equalsIgnoreCase(userAccount.getType()))
            {
                txnTypeList.add("Credit Card Payment");
            }
            else
            {
                if (userAccount==null || "bank".equalsIgnoreCase(userAccount.getType()) || "debit-card".equalsIgnoreCase(userAccount.getType()))
                {
                    txnTypeList.add("Transfer from another account");
                }
                if (!AppConfig.cacheEnabled)
                {
                    txnTypeList.add("Loan taken");
                    txnTypeList.add("Loan payment/Dues received");
                }
            }
            
        }
        else if ("transfer-out".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            // This check compares the account id, not its type, with "cash"; a cash account's
            // transfer-out can only be a Cash Deposit.
            if (userAccount!=null && CASH.equalsIgnoreCase(userAccount.getId()))
            {
                txnTypeList.add("Cash Deposit");
            }
            else
            {
                // Keeps the current kind first. A cc-bill-payment record starts as "Credit Card
                // bill payment"; any other transfer-out starts as "Transfer to another account".
                if("cc-bill-payment".equalsIgnoreCase(transaction.getTxnType()))
                {
                    txnTypeList.add("Credit Card bill payment");
                    txnTypeList.add("Transfer to another account");
                }
                else
                {
                    txnTypeList.add("Transfer to another account");
                    txnTypeList.add("Credit Card bill payment");
                }
                txnTypeList.add("Spend");
                if (!AppConfig.cacheEnabled)
                {
                    txnTypeList.add("Loan given");
                    txnTypeList.add("Loan/Dues paid");
                }
            }
        }
        else if (userAccount != null && "credit-card".equalsIgnoreCase(userAccount.getType()) 
        		&& "transfer-in".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Credit Card Payment");
            txnTypeList.add("Refund");
            txnTypeList.add("Cash Withdrawal Reversal");
        }
        else  if (userAccount != null && ("bank".equalsIgnoreCase(userAccount.getType()) 
        		|| "debit-card".equalsIgnoreCase(userAccount.getType())) 
        		&& "transfer-in".equalsIgnoreCase(transaction.getMsgSubType()))
        {
            txnTypeList.add("Transfer from another account");
            txnTypeList.add("Income");
            txnTypeList.add("Refund");
            txnTypeList.add("Cash Withdrawal Reversal");
            if (("bank".equalsIgnoreCase(userAccount.getType()) || "debit-card".equalsIgnoreCase(userAccount.getType())) && !AppConfig.cacheEnabled)
            {
                txnTypeList.add("Loan taken");
                txnTypeList.add("Loan payment/Dues received");
            }
        }
        else
        {
            // Example: a debit-card spend that is not reimbursable, with cacheEnabled false, gets
            // Spend, Cash Withdrawal, Transfer to another account, Credit Card bill payment, Loan
            // given and Loan/Dues paid, in that order.
            txnTypeList.add("Spend");
            if (userAccount != null && !CASH.equalsIgnoreCase(userAccount.getId()))
            {
                txnTypeList.add("Cash Withdrawal");
            }
        	if (userAccount==null || "bank".equalsIgnoreCase(userAccount.getType()) || "debit-card".equalsIgnoreCase(userAccount.getType()))
        	{
        		txnTypeList.add("Transfer to another account");
        		txnTypeList.add("Credit Card bill payment");
        	}
        	
            // Reimbursable transactions are not offered loan types.
            if (!transaction.isReimbursable() && !AppConfig.cacheEnabled)
            {
                txnTypeList.add("Loan given");
                txnTypeList.add("Loan/Dues paid");
            }
        }
        setTxnTypeAdapater();
    }
    
    /**
     * Shows entry 0 as the current type, sets up the reimbursable row and, when there is more than
     * one choice, the type spinner. The reimbursable row appears only for Spend on a personal
     * account. An already reimbursed transaction keeps its switch state but can no longer be
     * toggled. A list with one entry leaves the type row unclickable and creates no adapter.
     */
    private void setTxnTypeAdapater()
    {
        initialTxnType = txnTypeList.get(0);
        txnTypeTV.setText(initialTxnType); 
        if (userAccount != null && "personal".equalsIgnoreCase(userAccount.getSystemLabel()) 
        		&& "Spend".equalsIgnoreCase(initialTxnType))
        {
            reimbursableSwitch.setChecked(transaction.isReimbursable());
            reimbursableLayout.setVisibility(View.VISIBLE);
            if(transaction.isReimbursed())
            {
                reimbursableSwitch.setEnabled(false);
                reimbursableLayout.setClickable(false);
                reimbursableLayout.setOnClickListener(null);
            }
        }
        else
        {
            reimbursableSwitch.setChecked(false);
            reimbursableLayout.setVisibility(View.GONE);
            
        }
        if (txnTypeList.size() == 1)
        {
            txnTypeLayout.setClickable(false);
        }
        else
        {
            if (txnTypeAdapter == null)
            {
                // Subtitles that TxnTypeAdapter shows beside the types that do not count as spend
                // or income.
                Map<String, String> spinnerTypes = new HashMap<String, String>();
                spinnerTypes.put("Transfer to another account", "Not Counted as Spend");
                spinnerTypes.put("Credit Card bill payment", "Not Counted as Spend");
                spinnerTypes.put("Transfer from another account", "Not Counted as Income");
                txnTypeAdapter = new TxnTypeAdapter(this, txnTypeList, spinnerTypes);
                spinnerTxnTypeNames.setAdapter(txnTypeAdapter);
                spinnerTxnTypeNames.setOnItemSelectedListener(new OnItemSelectedListener()
                {
                    
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { }
                    
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
                    {
                        // The last position changes neither the label nor the flags, though its
                        // index is still stored as the tag. Choosing Spend re-enables split and
                        // shows the reimbursable row. Any other type hides and clears the
                        // reimbursable option and disables split unless the transaction already
                        // has a non-loan split.
                        if (position != parent.getCount() - 1)
                        {
                            txnTypeTV.setText(txnTypeList.get(position));
                            if ("Spend".equalsIgnoreCase(txnTypeList.get(position)))
                            {
                                reimbursableLayout.setVisibility(View.VISIBLE);
                                splitButtonEnabled = true;
                                iconSplit.setImageDrawable(getResources().getDrawable(R.drawable.icon_split));
                                selectedCategoryType = "expense";
                            }
                            else
                            {
                                reimbursableSwitch.setChecked(false);
                                reimbursableLayout.setVisibility(View.GONE);
                                if (StringUtils.isEmpty(transaction.getSplitTransactionDataId()) || Utils.isLoanType(transaction))
                                {
                                    splitButtonEnabled = false;
                                    iconSplit.setImageDrawable(getResources().getDrawable(R.drawable.ic_split_disabled));
                                }
                                selectedCategoryType = getCurrentCategoryType();
                            }
                        }
                        txnTypeTV.setTag(position);
                    }
                });
            }
            txnTypeLayout.setClickable(true);
            txnTypeLayout.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    spinnerTxnTypeNames.performClick();
                }
            });
        }
    }
    
    /**
     * With a verified user contact, it replaces the merchant field with LoanDetailsFragment and
     * locks the amount. The merchant text is cleared so that setUserTransactionWithTxnTypeData
     * takes the name from the chosen contact. Without verification, it stores the arguments,
     * resets the type spinner to its first entry and starts verification; onResume replays the
     * call after a RESULT_OK.
     */
    final void showLoanFragment(String txnTypeToBeShown,boolean editStatus)
    {
        if (meContact != null && meContact.isVerified())
        {
            amountTV.setVisibility(View.VISIBLE);
            amountEditLayout.setVisibility(View.GONE);
            contactSelectionContainer.setVisibility(View.VISIBLE);
            loanDetailsFragment = new LoanDetailsFragment();
            Bundle bnd = new Bundle();
            bnd.putString("PROPERTY_LOAN_TYPE", txnTypeToBeShown);
            bnd.putBoolean("DISABLE_EDIT", editStatus);
            bnd.putInt("PROPERTY_LOAN_TXN_ID", transaction.getId());
            loanDetailsFragment.setArguments(bnd);
            getSupportFragmentManager().beginTransaction().replace(R.id.contactSelectionContainer, loanDetailsFragment).commit();
            paidToContainer.setVisibility(View.GONE);
            merchantNameText.setText("");
            if (Utils.isLoanType(transaction))
            {
                selectCategoryLayout.setClickable(false);

            }
        }
        else
        {
            this.savedLoanTxnType = txnTypeToBeShown; 
            this.savedLoanDisableEditStatus  = editStatus;
            spinnerTxnTypeNames.setSelection(0);
            Intent i = new Intent(this, PhoneNumberVerificationActivity.class);
            i.putExtra("source", "Loan");
            startActivityForResult(i, REQUEST_CODE_PHONE_VERIFICATION_FOR_LOAN);
        }
    }

    
    /**
     * Deletion runs in background tasks. For cash records, the paired forward record, when
     * present, is deleted by a second task of the same kind.
     */
    final void deleteTxn()
    {
        Log.w("WhizLib", "delete clicked");
        if ("cash-spend".equalsIgnoreCase(transaction.getTxnType()) 
                || "cash-income".equalsIgnoreCase(transaction.getTxnType())
                ||"cash-forward".equalsIgnoreCase(transaction.getTxnType()))
        {
            new DeleteTransactionTask(this, transaction, null, null).execute();
            if (pairedTransaction != null)
            {
                new DeleteTransactionTask(this, pairedTransaction, null, null).execute();
            }
        }
        else // non-cash transactions use a separate delete task
        {
            new DeleteAccountTransactionTask(this, transaction, null, null).execute();
        }
    }
    
    /**
     * Takes a View so it can serve as a click handler; the picker is shown through the support
     * fragment manager under the "datePicker" tag.
     */
    public void showDatePickerDialog(View v)
    {
        DatePickerFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    
    @Override
    public boolean isSaveEnabled()
    {
        return true;
    }

    @Override
    public boolean isDeleteEnabled()
    {
        return true;
    }
    
    /**
     * Save while the split editor is open only closes the editor. Otherwise, a ready split first
     * shows a warning once: Yes saves with true and No with false. A chosen loan contact saves
     * with the loan fragment's notify choice. Anything else saves with false. It returns true to
     * mark the menu event as handled.
     */
    @Override
    protected boolean onSaveMenuItemClicked()
    {
        if(splitTransactionFragmentOpen)
        {
            closeSplitTxnFragment();
        }
        else if (splitNewGroupFragment != null && splitButtonEnabled && splitNewGroupFragment.isSplitReady())
        {
            if (!Utils.getBoolean(EditNeoTransactionActivity.this, "MV-PROPERTY_SPLIT_NTF_WARNING_ISSUED", false))
            {
                // The flag is stored before the dialog shows, so the warning appears only while
                // that stored flag is false.
                Utils.putBoolean(EditNeoTransactionActivity.this, "MV-PROPERTY_SPLIT_NTF_WARNING_ISSUED", true);
                new AlertDialog.Builder(EditNeoTransactionActivity.this).setTitle("Warning").setMessage(getResources().getString(R.string.split_ntf_warning_msg)).setPositiveButton("Yes",
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                saveTxn(true);
                            }
                        }).setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        saveTxn(false);
                    }
                }).show();
            }
            else
            {
                saveTxn(false);
            }
        }
        else if (loanDetailsFragment != null && loanDetailsFragment.getSelectedContact() != null)
        {
            saveTxn(loanDetailsFragment.notifyOnLoan);
        }
        else
        {
            saveTxn(false);
        }
        return true;
    }
    
    /**
     * With the split editor open, delete goes to the fragment's own dialog. Otherwise a split
     * transaction gets a confirmation worded for loans or for splits, and any other transaction
     * gets the standard delete confirmation. Every Yes ends in deleteTxn.
     */
    @Override
    protected boolean onDeleteMenuItemClicked()
    {
        logEvent("Touch Edit Txn Delete");
        if(splitTransactionFragmentOpen)
        {
            splitNewGroupFragment.showDeleteDialog();
        }
        else
        {
            if (StringUtils.isNotEmpty(transaction.getSplitTransactionDataId()))
            {
                if (Utils.isLoanType(transaction))
                {
                    new AlertDialog.Builder(this).setTitle("Alert").setMessage("This is a loan related transaction. Are you sure?").setPositiveButton("Yes", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            deleteTxn();
                        }
                    }).setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).show();
                }
                else
                {
                    new AlertDialog.Builder(this).setTitle("Alert").setMessage("You have split this bill. Deleting this bill will" + " delete your split too. Are you sure?").setPositiveButton(
                            "Yes", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    deleteTxn();
                                }
                            }).setNegativeButton("No", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }).show();
                }
            }
            else
            {
                new AlertDialog.Builder(context).setTitle(getString(R.string.dialog_delete_confirm_title)).setMessage(getString(R.string.dialog_delete_confirm_message))
                        .setIcon(R.drawable.ic_warning).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                deleteTxn();
                            }
                        }).setNegativeButton(android.R.string.no, null).show();
            }
        }
        return true;
    }
    
    @Override
    protected boolean showPinLock()
    {
        return false;
    }

    /**
     * Answers whether the form differs from the snapshot taken in initializeView. It also resets
     * and then sets the four flags that logSaveEvent reads. Amount, category, visible merchant
     * text, date, reimbursable state, type label and split edits each count. Attachment changes
     * return true at once. Any exception also returns true, so the user is asked before leaving.
     */
    protected boolean hasUnSavedChanges()
    {
        splitUsed = false;
        merchantChanged = false;
        dateCalendarUsed = false;
        attachmentChanged = false;
        try
        {
            if(transaction != null)
            {
                boolean modified = false;
                if (amountEditText != null)
                {
                    // Compares the trimmed box text with the formatted snapshot,
                    // case-insensitively.
                    modified = !initialAmount.equalsIgnoreCase(amountEditText.getText().toString().trim());
                }
                if (selectedCategory != null)
                {
                    // Assumes initialCategoryId is set whenever a category is selected; both come
                    // from the same stored record.
                    modified = !initialCategoryId.equalsIgnoreCase(selectedCategory.getCategoryId()) || modified;
                }
                // The merchant name counts only while its edit field is shown; forward records
                // show a read-only label instead.
                if (StringUtils.isNotEmpty(initialMerchantName) && merchantNameText.isShown())
                {
                    boolean mnChange = !initialMerchantName.equalsIgnoreCase(merchantNameText.getText().toString().trim());
                    modified = modified || mnChange;
                    if (mnChange)
                    {
                        merchantChanged = true;
                    }
                }
                if (initialTxnDate != null)
                {
                    // Both dates are formatted with DateUtils.displayDateFormat first, so
                    // differences that format does not show are ignored.
                    String updateDate = DateUtils.displayDateFormat.format(txnDate);
                    String initDate = DateUtils.displayDateFormat.format(initialTxnDate);
                    boolean dateModified = !initDate.equalsIgnoreCase(updateDate);
                    modified = modified || dateModified;
                    if(dateModified)
                    {
                        dateCalendarUsed = true;
                    }
                }
                // && binds tighter than ||, so this reads modified || (switch differs && not yet
                // reimbursed). A reimbursed transaction's switch never counts as a change.
                modified = modified || !(transaction.isReimbursable() == reimbursableSwitch.isChecked()) && !(transaction.isReimbursed());
                if (StringUtils.isNotEmpty(initialTxnType))
                {
                    modified = modified || !initialTxnType.equalsIgnoreCase(txnTypeTV.getText().toString());
                }
                if (splitNewGroupFragment != null && splitNewGroupFragment.isSplitModified())
                {
                    splitUsed = true;
                    modified = true;
                }
                // Counts as changed when new files are waiting, when existing paths were added to
                // an empty record, or when the remaining existing paths no longer match the stored
                // CSV. Example: stored "a.jpg,b.pdf" with b.pdf deleted gives "a.jpg", which
                // differs.
                String newAttPaths = Utils.convertToCsv(initialTxnAttachmentPathList);
                if (attachedCameraFileList.size() > 0 || attachedGalleryFileList.size() > 0 || (StringUtils.isEmpty(transaction.getAttachedBillPath()) && StringUtils.isNotEmpty(newAttPaths))
                        || (StringUtils.isNotEmpty(transaction.getAttachedBillPath()) && !newAttPaths.equalsIgnoreCase(transaction.getAttachedBillPath())))
                {
                	attachmentChanged=true;
                	return true;
                }
                return modified;
            }
        }
        catch (Exception e)
        {
            // Treating any failure as a change makes the caller show the save dialog rather than
            // drop edits.
            Log.e("WhizLib", "exception in modified() ", e);
            return true;
        }
        // With no transaction loaded, there is nothing to save.
        return false;
    }
    
    /**
     * Logs the save event first, while the transaction still holds its stored values, then writes
     * the form into the transaction and starts UpdateTransactionTask. It returns early, without
     * saving, for a zero cash amount, a loan with no contact, or an unequal split whose total is
     * off by more than 1. notifyOnLoan is passed straight to the update task.
     */
    final void saveTxn(boolean notifyOnLoan)
    {
        Log.w("WhizLib", "confirm clicked");
        UserAccount uAccount = (modifiedUserAccount != null) ? modifiedUserAccount : userAccount;
        logSaveEvent(uAccount);
        // Cash accounts must have a non-zero amount. Everything except digits and dots is stripped
        // first; for example "₹ 1,250.50" becomes "1250.50". Empty text or an unparsable result
        // counts as 0, shows a toast and stops the save.
        if (uAccount != null && CASH.equalsIgnoreCase(uAccount.getType()))
        {
            String amtStr = amountEditText.getText().toString().replaceAll("[^0-9\\.]+", "");
            double amount = 0.0;
            try
            {
                if (StringUtils.isNotEmpty(amtStr))
                {
                    amount = Double.parseDouble(amtStr);
                }
            }
            catch (Exception e)
            {
                Log.e("WhizLib", "Error while getting transaction amount", e);
            }
            if (amount == 0)
            {
                Toast.makeText(context, R.string.please_enter_valid_amount, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Forward records skip category, account, type and label handling; only the name, amount,
        // notes and attachments are written for them.
        if (!"cash-forward".equalsIgnoreCase(transaction.getTxnType()))
        {
            if (selectedCategory == null)
            {
                selectedCategory = DataCache.getInstance(this).getDefaultCategory();
            }
            transaction.setCategoryId(selectedCategory.getCategoryId());
            // Moving to another account copies its id, name and type into the transaction, but
            // only for auto-linked transactions.
            if (transaction.isAutoLinkedUserAccount() && modifiedUserAccount != null)
            {
                transaction.setAccountId(modifiedUserAccount.getId());
                transaction.setAccountName(modifiedUserAccount.getName());
                transaction.setAccountType(modifiedUserAccount.getType());
            }
            // Only the Spend type keeps the switch value; every other type clears reimbursable.
            String curTxnType = txnTypeTV.getText().toString();
            if ("Spend".equalsIgnoreCase(curTxnType))
            {
                transaction.setReimbursable(reimbursableSwitch.isChecked());
            }
            else
            {
                transaction.setReimbursable(false);
            }
            // Only manually entered cash records take the picked date; other records keep their
            // stored dates.
            if ("cash-spend".equalsIgnoreCase(transaction.getTxnType()) || "cash-income".equalsIgnoreCase(transaction.getTxnType()))
            {
                transaction.setDate(txnDate);
                transaction.setTxnDate(txnDate);
            }
            // The type fields are rewritten only when the label differs from the initial type,
            // compared case-insensitively.
            if (!initialTxnType.equalsIgnoreCase(curTxnType))
            {
                try
                {
                    setUserTransactionWithTxnTypeData(transaction);
                }
                catch (RuntimeException e)
                {
                    // A missing loan contact shows an error and stops the save. Any other
                    // RuntimeException is swallowed here, and the save continues.
                    if (StringUtils.isNotEmpty(e.getMessage()) && e.getMessage().equalsIgnoreCase("LOAN_CONTACT_NOT_SELECTED_ERROR"))
                    {
                        new AlertDialog.Builder(this).setTitle("Error").setMessage("Please select a contact").setNeutralButton("OK", null).show();
                        return;
                    }
                }
            }
            // On a business account, a checked switch marks the spend personal and an unchecked
            // one keeps it business; reimbursable is always cleared there. On other accounts, a
            // checked switch marks it business.
            if (uAccount!=null && "business".equalsIgnoreCase(uAccount.getSystemLabel()))
            {
                transaction.setReimbursable(false);
                if (!spendTypeSwitch.isChecked())
                {
                    transaction.setSystemLabel("business");
                }
                else
                {
                    transaction.setSystemLabel("personal");
                }
            }
            else if(spendTypeSwitch.isChecked())
            {
                transaction.setSystemLabel("business");
            }
            else
            {
                transaction.setSystemLabel("personal");

            }
            // The subtype tracks reimbursable: setting it marks "reimbursement", and clearing it
            // turns an existing "reimbursement" back into "expense".
            if (transaction.isReimbursable())
            {
                transaction.setMsgSubType("reimbursement");
            }
            else if ("reimbursement".equalsIgnoreCase(transaction.getMsgSubType()))
            {
                transaction.setMsgSubType("expense");
            }
        }
        // Credit records store the name as the sender. Other records write the merchant name when
        // one was already stored, and the receiver name otherwise.
        String mName = merchantNameText.getText().toString().trim();
        if ("credit-transaction".equalsIgnoreCase(transaction.getMsgType()))
        {
            transaction.setSenderName(mName);
        }
        else
        {
            if (StringUtils.isNotEmpty(transaction.getMerchantName()))
            {
                transaction.setMerchantName(mName);
            }
            else
            {
                transaction.setReceiverName(mName);
            }
        }
        // The amount is written only for cash records without a split; the paired forward record
        // receives the same value. Text that does not parse is logged and leaves the stored amount
        // unchanged.
        if ("cash-spend".equalsIgnoreCase(transaction.getTxnType()) || "cash-income".equalsIgnoreCase(transaction.getTxnType()) || "cash-forward".equalsIgnoreCase(transaction.getTxnType()))
        {
            String amtStr = amountEditText.getText().toString().replaceAll("[^0-9\\.]+", "");
            try
            {
                if(StringUtils.isEmpty(transaction.getSplitTransactionDataId()))
                {
                    double d2 = Double.parseDouble(amtStr);
                    transaction.setAmount(d2);
                    if (pairedTransaction != null)
                    {
                        pairedTransaction.setAmount(d2);
                    }
                }
            }
            catch (Exception e)
            {
                Log.e("WhizLib", "invalid amount entered", e);
            }
        }
        // Notes are set only when they differ, compared case-insensitively, so a change in letter
        // case alone is not written.
        String notes = notesET.getText().toString();
        if (!notes.equalsIgnoreCase(transaction.getTxnNote()))
        {
            transaction.setTxnNote(notes);
        }
        SplitContactAdapter splitInfo = null ; 
        String groupName = null ; 
        // Split data is passed on only for non-forward records with the split enabled and ready.
        if (!"cash-forward".equalsIgnoreCase(transaction.getTxnType()) && splitNewGroupFragment != null && splitButtonEnabled && splitNewGroupFragment.isSplitReady())
        {
            splitInfo = splitNewGroupFragment.getSplitCalculator();
            groupName = splitNewGroupFragment.getGroupName();
            if (splitNewGroupFragment.getSplitCalculator().isEqualSplit() == false && StringUtils.isNotEmpty(transaction.getSplitTransactionDataId()))
            {
                if (splitTransactionData != null && splitTransactionData.getPaidBy().equals(meContact.getPhoneNumber()))
                {
                    double amount = Utils.getAmount(this, transaction);
                    //unequal split exists.Checking the value of txn and sum of the split amount
                    double totalSplitAmount = splitNewGroupFragment.getSplitCalculator().getSelfMember().getSplitAmount();
                    // Adds the user's own share to each member's share. Example: amount 1000 with
                    // shares 300, 300 and 390 gives 990, a difference of 10, so the save is
                    // refused. A total of 999.5 differs by 0.5 and is accepted.
                    for (SplitGroupMember member : splitNewGroupFragment.getSplitCalculator().getMembers())
                    {
                        totalSplitAmount = totalSplitAmount + member.getSplitAmount();
                    }
                    if (amount != totalSplitAmount)
                    {
                        double diff = amount - totalSplitAmount;
                        if (diff < 0)
                        {
                            diff = diff * -1;
                        }
                        if (diff > 1)
                        {
                            new AlertDialog.Builder(this).setTitle("Error")
                                    .setMessage("The sum total of the split expenses does not add up to the transaction amount. Please correct the expenses split.")
                                    .setNeutralButton("OK", new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            dialog.dismiss();
                                        }
                                    }).show();
                            // Reopens the split editor so the shares can be corrected; nothing is
                            // saved.
                            splitButtonClicked();
                            return ; 
                        }
                    }
                }
            }

        }
        // Only the existing paths left after deletions go into the CSV; new gallery and camera
        // files go to the task as separate lists.
        String newAttPaths = Utils.convertToCsv(initialTxnAttachmentPathList);
        if (!newAttPaths.equalsIgnoreCase(transaction.getAttachedBillPath()))
        {
            transaction.setAttachedBillPath(newAttPaths);
        }
        // The loan contact is passed only when one was chosen; both account values are passed so
        // the task sees the original and the newly picked account.
        launchUpdateTask(splitInfo, groupName, loanDetailsFragment != null && loanDetailsFragment.getSelectedContact() != null ? loanDetailsFragment.getSelectedContact() : null, notifyOnLoan,userAccount,modifiedUserAccount);
    }
    
    /**
     * Builds one event bundle that compares the stored transaction with the form: category change,
     * custom category, reimbursable toggle and personal/business choice, plus the flags from the
     * last hasUnSavedChanges run. The parameter is the account being saved to and shadows the
     * field. The bundle is logged as "Edit Txn" and as either "Edit SMS Txn" or "Edit Manual Txn",
     * and is also passed to Utils.logFBEvent.
     */
    private void logSaveEvent(UserAccount userAccount)
    {
        Bundle bundle = new Bundle();
        bundle.putString("Action", "Save");
        String iCatId = transaction.getCategoryId();
        String uCatId = (selectedCategory != null) ? selectedCategory.getCategoryId() : null;
        iCatId = (StringUtils.isEmpty(iCatId)) ? "" : iCatId;
        uCatId = (StringUtils.isEmpty(uCatId)) ? "" : uCatId;
        Map<String, Category> categories = DataCache.getInstance(context).getCategoriesById();
        Category oc = categories.get(iCatId);
        if (oc != null)
        {
            bundle.putString("Old Category", oc.getName());
            bundle.putBoolean("Custom Category", oc.isCustomized());
        }
        if (!iCatId.equalsIgnoreCase(uCatId))
        {
            bundle.putBoolean("New Category", true);
        }
        else
        {
            bundle.putBoolean("New Category", false);
        }
        if (selectedCategory != null)
        {
            bundle.putBoolean("Custom Category", selectedCategory != null ? selectedCategory.isCustomized() : false);
        }
        String systemLabel = transaction.getSystemLabel();
        boolean reimbursibleUsed = false;
        if((transaction.isReimbursable()) != reimbursableSwitch.isChecked())
        {
            reimbursibleUsed = true;
            bundle.putBoolean("Reimbursible Used", reimbursibleUsed);
        }
        // Starts as false and is overwritten only when the spend-type switch and the stored system
        // label disagree; the business-account branch mirrors the branch for other accounts.
        boolean accountTypeUsed = false;
        bundle.putBoolean("Account Type Used", accountTypeUsed);
        if (userAccount != null && "business".equalsIgnoreCase(userAccount.getSystemLabel()))
        {
            if (spendTypeSwitch.isChecked() && !"personal".equalsIgnoreCase(systemLabel))
            {
                accountTypeUsed = true;
                bundle.putBoolean("Account Type Used", accountTypeUsed);

            }
            else if (!"business".equalsIgnoreCase(systemLabel))
            {
                accountTypeUsed = true;
                bundle.putBoolean("Account Type Used", accountTypeUsed);
            }

        }
        else
        {
            if (spendTypeSwitch.isChecked() && !"business".equalsIgnoreCase(systemLabel))
            {
                accountTypeUsed = true;
                bundle.putBoolean("Account Type Used", accountTypeUsed);

            }
            else if (!"personal".equalsIgnoreCase(systemLabel))
            {
                accountTypeUsed = true;
                bundle.putBoolean("Account Type Used", accountTypeUsed);
            }
            
        }
        
        bundle.putBoolean("Split Used", splitUsed);
        bundle.putBoolean("Calendar Used", dateCalendarUsed);
        bundle.putBoolean("Merchant Name Changed", merchantChanged);
        bundle.putBoolean("Attachment Changed", attachmentChanged);
        // Autocomplete counts as used only when a suggestion was picked, it differs from the
        // initial name, and the field still holds it at save time.
        if (StringUtils.isNotEmpty(selectedMerchantName) && !selectedMerchantName.equalsIgnoreCase(initialMerchantName) 
                && merchantNameText.getText().toString().trim().equalsIgnoreCase(selectedMerchantName))
        {
            bundle.putBoolean("Autocomplete Used", true);
        }
        else
        {
            bundle.putBoolean("Autocomplete Used", false);

        }
        if (!(notesET.getText().toString().trim().equalsIgnoreCase(transaction.getTxnNote())))
        {
            bundle.putBoolean("Notes Used", true);
        }
        else
        {
            bundle.putBoolean("Notes Used", false);
        }
        // Counts only existing attachments still kept, not new files picked in this session.
        bundle.putInt("Attachment Count", initialTxnAttachmentPathList.size());
        bundle.putBoolean("Transfer", transferTxn);
        bundle.putString("source", source);
        if (StringUtils.isNotEmpty(transaction.getMsg()))
        {
            logEvent("Edit Txn", bundle);
            logEvent("Edit SMS Txn", bundle);
        }
        else
        {
            logEvent("Edit Txn", bundle);
            logEvent("Edit Manual Txn", bundle);
        }
        Utils.logFBEvent(this, "Edit Txn", bundle);
    }

    /**
     * Rewrites the transaction for the type label now in txnTypeTV, based on the account kind:
     * cash, credit-card, or bank and debit-card. Each accepted label sets msgType, msgSubType and
     * txnType. It also puts the merchant text, or an "Unknown ..." placeholder, into the party
     * field that kind uses. When the category is unset or still the default, a default category is
     * looked up by name and kind. The derived values are written at the end whether or not a label
     * matched.
     */
    public void setUserTransactionWithTxnTypeData(UserTransaction txn)
    {
        String curTxnType = txnTypeTV.getText().toString();
        String merchantName = merchantNameText.getText().toString();
        // A loan with an empty merchant field takes the contact's name; without a contact, the
        // exception is caught in saveTxn, which shows an error.
        if (loanDetailsFragment != null && StringUtils.isEmpty(merchantName))
        {
            if (loanDetailsFragment.getSelectedContact() == null)
            {
                throw new RuntimeException("LOAN_CONTACT_NOT_SELECTED_ERROR");
            }
            merchantName = loanDetailsFragment.getSelectedContact().getName();
        }
        String txnTypeStr = null;
        String msgTypeStr = null;
        String msgSubTypeStr = null;
        String paymentTypeStr = null;
        Category defaultCategory = DataCache.getInstance(context).getDefaultCategory();
        String catId = (selectedCategory == null) ? defaultCategory.getCategoryId() : selectedCategory.getCategoryId();
        // A category still equal to the default counts as unchosen, so a type change may replace
        // it with a type-specific default.
        boolean isDefaultCat = (selectedCategory == null || selectedCategory.getCategoryId().equalsIgnoreCase(defaultCategory.getCategoryId()));
        // Cash accounts record spends as cash-spend and incomes as cash-income; the loan labels
        // reuse those txnTypes and carry loan subtypes.
        if (CASH.equalsIgnoreCase(userAccount.getType()))
        {
            paymentTypeStr = CASH;
            for (String transactionType : cashAccountTransactionTypes)
            {
                if (curTxnType.equalsIgnoreCase(transactionType))
                {
                    switch (transactionType)
                    {
                        case "Spend":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "expense";
                            txnTypeStr = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CASH_SPEND, "expense");
                            }
                            break;
                        }
                        case "Income":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "income";
                            txnTypeStr = "cash-income";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CASH_INCOME, "expense");
                            }
                            break;
                        }
                        case "Loan given":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "loan-given";
                            txnTypeStr = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
                            }
                            break;
                        }
                        case "Loan/Dues paid":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "loan-taken-returned";
                            txnTypeStr = "cash-spend";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
                            }
                            break;
                        }
                        case "Loan taken":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "loan-taken";
                            txnTypeStr = "cash-income";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
                            }
                            break;
                        }
                        case "Loan payment/Dues received":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "loan-given-returned";
                            txnTypeStr = "cash-income";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        else if ("credit-card".equalsIgnoreCase(userAccount.getType()))
        {
        	// The amount is read once before the switch. Refund and reversal store it negated when
        	// positive, so 250.0 becomes -250.0; an amount that is already negative is kept as it
        	// is.
        	double amt = txn.getAmount(); 
            paymentTypeStr = "credit-card";
            for (String transactionType : creditAccountTransactionTypes)
            {
                if (curTxnType.equalsIgnoreCase(transactionType))
                {
                    switch (transactionType)
                    {
                        case "Spend":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "expense";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setMerchantName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CREDIT_CARD, "expense");
                            }
                            break;
                        }
                        
                        case "Refund":
                        {
                        	if(amt > 0)
                        	{
                        		txn.setAmount(-1*amt);
                        	}
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "expense";
                            txnTypeStr = "refund-reversal";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setMerchantName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CREDIT_CARD, "expense");
                            }
                            break;
                        }
                        
                        case "Credit Card Payment":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "transfer-in";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CC_BILL_PAYMENT, "transfer-in");
                            }
                            break;
                        }
                        case "Cash Withdrawal":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "transfer-out";
                            txnTypeStr = "cash-withdrawal";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setMerchantName(CASH_WITHDRAWAL);
                            }
                            // Withdrawals name cash as the receiving account id, account type and
                            // name.
                            txn.setReceiverAccountId(CASH);
                            txn.setReceiverAccountType(CASH);
                            txn.setReceiverName(CASH);
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        }
                        case "Cash Withdrawal Reversal":
                        {
                        	if(amt > 0)
                        	{
                        		txn.setAmount(-1*amt);
                        	}
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "transfer-out";
                            txnTypeStr = "cash-withdrawal-reversal";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            	txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName(CASH_REVERSAL);
                            	txn.setMerchantName(CASH_REVERSAL);
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        }
                        case "Loan given":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "loan-given";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
                            }
                            break;
                        }
                        case "Loan/Dues paid":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "loan-taken-returned";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
                            }
                            break;
                        }
                        case "Loan taken":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "loan-taken";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
                            }
                            break;
                        }
                        case "Loan payment/Dues received":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "loan-given-returned";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        else if ("bank".equalsIgnoreCase(userAccount.getType()) || "debit-card".equalsIgnoreCase(userAccount.getType()))
        {
        	// Bank and debit-card accounts leave paymentTypeStr null. Their Spend and Refund cases
        	// keep whatever catId already holds.
        	double amt = txn.getAmount(); 
            for (String transactionType : debitAccountTransactionTypes)
            {
                if (curTxnType.equalsIgnoreCase(transactionType))
                {
                    switch (transactionType)
                    {
                        case "Spend":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "expense";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setMerchantName("Unknown Receiver");
                            }
                            break;
                        }
                        case "Income":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "income";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(INCOME, "expense");
                            }
                            break;
                        }
                        
                        case "Refund":
                        {
                        	if(amt > 0)
                        	{
                        		txn.setAmount(-1*amt);
                        	}
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "expense";
                            txnTypeStr = "refund-reversal";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setMerchantName("Unknown Sender");
                            }
                            break;
                        }
                        case "Cash Withdrawal":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "transfer-out";
                            txnTypeStr = "cash-withdrawal";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setMerchantName(CASH_WITHDRAWAL);
                            }
                            txn.setReceiverAccountId(CASH);
                            txn.setReceiverAccountType(CASH);
                            txn.setReceiverName(CASH);
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        }
                        case "Cash Withdrawal Reversal":
                        {
                        	if(amt > 0)
                        	{
                        		txn.setAmount(-1*amt);
                        	}
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "transfer-out";
                            txnTypeStr = "cash-withdrawal-reversal";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            	txn.setMerchantName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName(CASH_REVERSAL);
                            	txn.setMerchantName(CASH_REVERSAL);
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CASH_WITHDRAWAL, "expense");
                            }
                            break;
                        }
                        // Both outgoing transfer kinds set subtype transfer-out; only the credit
                        // card bill payment uses its own txnType, "cc-bill-payment".
                        case "Transfer to another account":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "transfer-out";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(AC_TO_AC, "transfer-out");
                            }
                            break;
                        }
                        case "Credit Card bill payment":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "transfer-out";
                            txnTypeStr = "cc-bill-payment";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(CC_BILL_PAYMENT, "transfer-out");
                            }
                            break;
                        }
                        
                        case "Transfer from another account":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "transfer-in";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(AC_TO_AC, "transfer-in");
                            }
                            break;
                        }
                        case "Loan given":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "loan-given";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
                            }
                            break;
                        }
                        case "Loan/Dues paid":
                        {
                            msgTypeStr = "debit-transaction";
                            msgSubTypeStr = "loan-taken-returned";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setReceiverName(merchantName);
                            }
                            else
                            {
                                txn.setReceiverName("Unknown Receiver");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-out");
                            }
                            break;
                        }
                        case "Loan taken":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "loan-taken";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
                            }
                            break;
                        }
                        case "Loan payment/Dues received":
                        {
                            msgTypeStr = "credit-transaction";
                            msgSubTypeStr = "loan-given-returned";
                            txnTypeStr = "regular";
                            if (StringUtils.isNotEmpty(merchantName))
                            {
                                txn.setSenderName(merchantName);
                            }
                            else
                            {
                                txn.setSenderName("Unknown Sender");
                            }
                            if (isDefaultCat)
                            {
                                catId = DataCache.getInstance(this).getCategoryId(LOAN, "transfer-in");
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
        // All five fields are written together, so values left null by an unmatched label replace
        // the stored ones.
        txn.setTxnType(txnTypeStr);
        txn.setMsgType(msgTypeStr);
        txn.setMsgSubType(msgSubTypeStr);
        txn.setCategoryId(catId);
        txn.setPaymentType(paymentTypeStr);
    }
    
    /**
     * Starts the update in the background. The paired forward record gets the same split and loan
     * arguments but no attachment lists, so new files are attached only to the main record.
     */
    private void launchUpdateTask(SplitContactAdapter s, String groupName, Contact adapter, boolean notifyOnLoan, UserAccount userAccount, UserAccount modifiedAccount)
    {
        new UpdateTransactionTask(this, transaction, null, null, s, groupName, attachedGalleryFileList, attachedCameraFileList, adapter, notifyOnLoan,userAccount,modifiedAccount).execute();
        if (pairedTransaction != null)
        {
            new UpdateTransactionTask(this, pairedTransaction, null, null, s, groupName, null, null, adapter, notifyOnLoan,userAccount,modifiedAccount).execute();
        }
    }
    
    /**
     * The positive button saves without notification; the negative button closes the screen and
     * drops the edits.
     */
    protected void showSaveChangesDialog()
    {
        SaveChangesDialogFragment dialog = new SaveChangesDialogFragment();
        dialog.setPositiveListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                saveTxn(false);
            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
            }
        });
        dialog.show(getSupportFragmentManager(), "save-changes-dialog");
    }
    
    /**
     * Maps the visible type label to the category kind that SelectCategoryActivity filters by.
     * Income gives income; outgoing transfers, loans given or repaid and Cash Deposit give
     * transfer-out; incoming transfers and loans give transfer-in; Spend and Refund give expense.
     * Empty or unknown labels, such as "Cash Forward", fall back to expense.
     */
    final String getCurrentCategoryType()
    {
        String curTxnType = txnTypeTV != null ? txnTypeTV.getText().toString() : "";
        if (StringUtils.isNotEmpty(curTxnType))
        {
            if (INCOME.equalsIgnoreCase(curTxnType))
            {
                return "income";
            }
            else if ("Transfer to another account".equalsIgnoreCase(curTxnType) || "Credit Card bill payment".equalsIgnoreCase(curTxnType)
                    || "Loan given".equalsIgnoreCase(curTxnType) || "Loan/Dues paid".equalsIgnoreCase(curTxnType) || "Cash Deposit".equalsIgnoreCase(curTxnType))
            {
                return "transfer-out";
            }
            else if ("Credit Card Payment".equalsIgnoreCase(curTxnType) || "Transfer from another account".equalsIgnoreCase(curTxnType) || "Loan taken".equalsIgnoreCase(curTxnType) || "Loan payment/Dues received".equalsIgnoreCase(curTxnType))
            {
                return "transfer-in";
            }
            else if ("Spend".equalsIgnoreCase(curTxnType) || "Refund".equalsIgnoreCase(curTxnType))
            {
                return "expense";
            }
            else if ("Cash Withdrawal".equalsIgnoreCase(curTxnType)||"Cash Withdrawal Reversal".equalsIgnoreCase(curTxnType))
            {
            	return "";	//Allow all categories for these
            }
        }
        return "expense";

    }

    /**
     * Takes a View so it can serve as a click handler; the category kind is computed from the type
     * label at the moment of the tap.
     */
    public void selectCategory(View view)
    {
        Intent i = new Intent(this, SelectCategoryActivity.class);
        i.putExtra("cat_type", getCurrentCategoryType());
        i.putExtra("source", "Edit Txn");
        startActivityForResult(i, REQUEST_CODE_SELECT_CATEGORY);
    }
    
    /**
     * Refreshes the passcode lock time for every result before handling it, since returning from
     * another screen would otherwise count as time away. super is called after each request code
     * has been handled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        PasscodeManager lockManager = (PasscodeManager) PasscodeLockManager.getInstance().getLockManager();
        lockManager.refreshLockTime();
    	switch (requestCode)
    	{
    	case REQUEST_CODE_SELECT_CATEGORY:
    		switch (resultCode)
    		{
    		case Activity.RESULT_OK:
    			// An id that is not in the cache falls back to the default category; an empty id
    			// changes nothing.
    			String catId = data.getStringExtra("cat_id");
    			if (StringUtils.isNotEmpty(catId))
    			{
                    DataCache dc = DataCache.getInstance(this);
                    Map<String, Category> categories = dc.getCategoriesById();
                    selectedCategory = categories.get(catId);
    				if (selectedCategory == null)
    				{
    					selectedCategory = dc.getDefaultCategory();
    				}
    	            setCategoryIcon();
    			}
    			break;
    		}
    		break;
    	case REQUEST_CODE_PHONE_VERIFICATION :
            switch (resultCode)
            {
            case Activity.RESULT_OK:
                // Only sets the flag; startSplitting runs from onResume, after this method
                // returns.
                splitOnResume  = true;
                break;
            }
    		break;
        case REQUEST_CODE_PHONE_VERIFICATION_FOR_LOAN :
            switch (resultCode)
            {
            case Activity.RESULT_OK:
                loanOnResume  = true;
                break;
            }
            break;
        case REQUEST_CODE_ATTACHMENTS :
            switch(resultCode)
            {
            case Activity.RESULT_OK:
                // A result with a content URI and no "data" extra is treated as a picked file.
                // Anything else, including a null intent, is treated as a camera capture written
                // to imagePath.
                if (data != null && (data.getExtras() == null || !data.getExtras().containsKey("data")) && data.getData() != null)
                {
                    Uri uri = data.getData();
                    String path = Utils.getPath(context, uri);
                    // Unsupported types show an error and are not kept.
                    if (checkSupportedFileType(path))
                    {
                        attachedGalleryFileList.add(uri);
                        addAttachmentThumbnails(null, Utils.getPath(this, uri));
                    }
                    else
                    {
                        Utils.showErrorToast(this, "Unsupported file type", Toast.LENGTH_SHORT);
                    }

                }
                else
                {
                    compressCameraCapturedImage(getImagePath());
                }
                break;
            case Activity.RESULT_CANCELED :
                // Cancelling removes the file reserved for this capture, because the camera may
                // have created it already.
                deleteLatestCameraCapturedFile();
                Log.w("WhizLib", "Action cancelled by user");
                break;
            }
            break;
    	}
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    public void clearMerchantName(View v)
    {
        merchantNameText.setText("");
    }
    
    /**
     * Returns from the split editor to the form. The fragment goes back to summary mode with its
     * member list, delete is re-enabled and the title is restored. A ready split hides the
     * reimbursable option. A toast confirms the split when active members exist. Expects
     * splitNewGroupFragment to exist.
     */
    @Override
    public void closeSplitTxnFragment()
    {
        splitTransactionFragmentOpen = false;
        splitOnResume = false;
        splitNewGroupFragment.profilesContainer.setVisibility(View.VISIBLE);
        splitNewGroupFragment.splitMainContainer.setVisibility(View.GONE);
        splitNewGroupFragment.txnInfoContainer.setVisibility(View.GONE);
        splitNewGroupFragment.setShowMembersList(true);
        splitNewGroupFragment.startLoad();
        txnTopContainer.setVisibility(View.VISIBLE);
        txnBottomContainer.setVisibility(View.VISIBLE);
        setDeleteEnabled(true);
        setTitle("Edit Transaction");
        if (splitNewGroupFragment.isSplitReady())
        {
            reimbursableLayout.setVisibility(View.GONE);
            reimbursableSwitch.setChecked(false);

        }
        if (splitNewGroupFragment.getSplitCalculator().getMembers()!=null && splitNewGroupFragment.getSplitCalculator().hasActiveMembers())
        {
            Toast.makeText(EditNeoTransactionActivity.this, "Split saved successfully", Toast.LENGTH_SHORT).show();
        }
        Utils.hideKeyboard(this, amountEditText.getWindowToken());
    }
    
    /**
     * Files without a dot are accepted only when the path contains "/images/". Otherwise the text
     * after the last dot must be one of nine extensions, compared case-insensitively. Example:
     * "bill.PDF" gives "PDF" and is accepted, "notes.rtf" is rejected, and a null or empty path is
     * rejected.
     */
    private boolean checkSupportedFileType(String path)
    {
        if (StringUtils.isNotEmpty(path))
        {
            if (!path.contains("."))
            {
                return path.contains("/images/") ? true : false;
            }
            String extension = path.substring(path.lastIndexOf(".") + 1);
            if (StringUtils.isNotEmpty(extension) && (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("png") || extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("pdf")
                    || extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")
                    || extension.equalsIgnoreCase("txt")))
            {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Re-encodes a camera photo as JPEG at quality 50 into the attachments folder, named
     * capture_image_ plus captureImageId. A first decode reads only the size so that the full
     * decode can be subsampled. On success the file name goes into attachedCameraFileList, a
     * thumbnail is added, and captureImageId moves on. A file that cannot be decoded is skipped
     * without notice.
     */
    private void compressCameraCapturedImage(String picturePath)
    {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(picturePath, o);

        int imageWidth = o.outWidth;
        int imageHeight = o.outHeight;

        // Sample size scales the image down towards 600x800
        int scale = Math.min(imageWidth/600, imageHeight/800);

        // Example: a 3000x4000 photo gives min(3000/600, 4000/800) = 5. A photo smaller than
        // 600x800 on either side gives 0 through integer division, which the decoder treats as no
        // subsampling.
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        o.inPurgeable = true;
        Bitmap decodedBitmap = BitmapFactory.decodeFile(picturePath, o);
        if (decodedBitmap != null)
        {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            decodedBitmap.compress(CompressFormat.JPEG, 50, stream);
            byte[] byteArray = stream.toByteArray();
            InputStream inputStream = new ByteArrayInputStream(byteArray);
            try
            {
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
                File saveDir = new AppStorage(context).getStorageDir(ATTACHMENTS_FOLDER, false);
                if (saveDir != null)
                {
                    File saveFile = new File(saveDir, sb.toString());
                    FileOutputStream outputStream = new FileOutputStream(saveFile);
                    try
                    {
                        // Transfer bytes from in to out
                        byte[] buf = new byte[4096];
                        int len;
                        // Copies the in-memory JPEG bytes to the file in 4096-byte chunks; the
                        // stream is closed even when a write fails.
                        while ((len = inputStream.read(buf)) > 0)
                        {
                            outputStream.write(buf, 0, len);
                        }
                    }
                    finally
                    {
                        outputStream.close();
                    }
                    // The bare file name is kept; deleteAttachment matches against it. The decoded
                    // bitmap is handed to the thumbnail step, which recycles it.
                    attachedCameraFileList.add(sb.toString());
                    addAttachmentThumbnails(decodedBitmap, picturePath);
                    captureImageId++;
                }
            }
            catch (Exception e)
            {
                Log.e("WhizLib", "error when compressing image", e);
            }
        }
    }
    
    /**
     * Offers the camera and a file picker in one chooser. One explicit camera intent is made for
     * each app that handles ACTION_IMAGE_CAPTURE, each with the reserved output URI. These become
     * the chooser's extra entries beside a GET_CONTENT picker for any openable local file. A
     * missing handler shows a toast.
     */
    final void pickImageAndDocuments(Activity activity, int requestCode)
    {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(captureIntent, 0);
        Intent[] intents =new Intent[list.size()];
        int i=0;
        for (ResolveInfo res : list)
        {
            String packageName = res.activityInfo.packageName;
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraAttachment);
            intents[i++]=intent;
        }
        Intent intentFiles = new Intent();
        intentFiles.setType("*/*");
        intentFiles.setAction(Intent.ACTION_GET_CONTENT);
        intentFiles.addCategory(Intent.CATEGORY_OPENABLE);
        intentFiles.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        
        // The chooser wraps the file-picker intent; the camera intents ride along in
        // EXTRA_INITIAL_INTENTS.
        Intent chooserIntent = Intent.createChooser(intentFiles, "Select Source");
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents);
        try
        {
            activity.startActivityForResult(chooserIntent, requestCode);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(activity, R.string.crop__pick_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reserves the file for the next capture, named after captureImageId, in the attachments
     * folder. Any leftover file with that name is deleted so the camera writes a fresh one. If the
     * folder is unavailable, the previous URI and path stay in place.
     */
    final void captureCameraImageFile()
    {
        File mainDir = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
        if (mainDir != null)
        {
            StringBuilder sb = new StringBuilder();
            sb.append(PREFIX_FILE_NAME_CAPTURE_IMAGE).append(String.valueOf(captureImageId)).append(".jpg");
            File saveFile = new File(mainDir, sb.toString());
            if (saveFile.exists())
            {
                saveFile.delete();
            }
            uriCameraAttachment = Uri.fromFile(saveFile);
            this.imagePath = saveFile.getAbsolutePath();
        }
    }
    
    public String getImagePath()
    {
        return this.imagePath;
    }
    
    /**
     * Decodes the file as an image and crops it to a 256-pixel square. If it is not an image, a
     * file-type icon chosen by extension is used. An out-of-memory error while decoding is logged
     * and falls through to the icon. A path without a dot that is not an image, or an empty path,
     * gives null.
     */
    private Bitmap getFileTypeThumbnailBitmap(String path)
    {
        Bitmap bitmap = null;
        if (StringUtils.isNotEmpty(path))
        {
            try
            {
                bitmap = BitmapFactory.decodeFile(path);
            }
            catch (OutOfMemoryError e) 
            {
                Log.e("WhizLib", "error while creating thumbnail", e);
            }
            if (bitmap != null)
            {
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            }
            else if (path.contains("."))
            {
                String extension = path.substring(path.lastIndexOf(".") + 1);
                if ("pdf".equalsIgnoreCase(extension))
                {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_pdf)).getBitmap();
                }
                else if ("xls".equalsIgnoreCase(extension) || "xlsx".equalsIgnoreCase(extension))
                {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_xls)).getBitmap();
                }
                else if ("txt".equalsIgnoreCase(extension))
                {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_txt)).getBitmap();
                }
                else if ("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension))
                {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_doc)).getBitmap();
                }
                else
                {
                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.ic_unknown_file_type)).getBitmap();
                }
            }
        }
        return bitmap;
    }
    
    /**
     * Rotates the bitmap by the EXIF orientation tag of the file at path, 90, 180 or 270 degrees.
     * Other values, or a failure reading the tag, return the bitmap unchanged; a null bitmap comes
     * back null.
     */
    private Bitmap checkImageOrientation(String path,Bitmap bitmap)
    {
        Bitmap bMapRotate = bitmap;
        if (bitmap != null)
        {
            try
            {
                ExifInterface exif;
                exif = new ExifInterface(path); 
                int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
                Matrix matrix = null;
                switch (orientation) 
                {
                    case ExifInterface.ORIENTATION_ROTATE_90: 
                        matrix = new Matrix();
                        matrix.postRotate(90);
                        bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180: 
                        matrix = new Matrix();
                        matrix.postRotate(180);
                        bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270: 
                        matrix = new Matrix();
                        matrix.postRotate(270);
                        bMapRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        break;
                    default:
                        bMapRotate = bitmap;
                        break;
                }
            }
            catch (Exception e)
            {
                Log.e("WhizLib", "error while rotating thumbnail", e);
            }

        }
        return bMapRotate;
    }
    
    /**
     * Adds one thumbnail view to the attachment strip. A bitmap passed in is cropped to a
     * thumbnail and the original is recycled. Without one, the file at path is decoded or a type
     * icon is used. The path is stored as the view's tag so the popup knows which file it acts on.
     */
    private void addAttachmentThumbnails(Bitmap bitmap, String path)
    {
        LayoutInflater mLayoutInflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View attachmentView = mLayoutInflater.inflate(R.layout.attach_thumbail_layout, null, false);
        ImageView attachedBillThumbnail = (ImageView) attachmentView.findViewById(R.id.attached_bill_thumbnail);
        TextView attachedBillName = (TextView) attachmentView.findViewById(R.id.attached_bill_name);
        Bitmap bMap = null;
        if (bitmap != null)
        {
            bMap = ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_SIZE, THUMBNAIL_SIZE);
            bitmap.recycle();
        }
        else
        {
            bMap = getFileTypeThumbnailBitmap(path);
        }
        bMap = checkImageOrientation(path, bMap);
        attachedBillThumbnail.setImageBitmap(bMap);
        attachedBillThumbnail.setClickable(true);
        attachedBillThumbnail.setTag(path);
        attachedBillThumbnail.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPopupWindow(v);
            }
        });
        // The label is the text after the last separator; deleteAttachment finds the view again by
        // this name.
        attachedBillName.setText(path.substring(path.lastIndexOf(File.separator) + 1));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = Utils.convertDpToPixelInt(context, 8);
        attachmentView.setLayoutParams(params);
        attachBillsScrollView.setVisibility(View.VISIBLE);
        attachBillContainer.addView(attachmentView);
        if (attachBillContainer.getChildCount() > 0)
        {
            // The scroll is delayed by 100 ms so the new child is laid out before scrolling to the
            // end.
            scroll.postDelayed(new Runnable()
            {
                
                @Override
                public void run()
                {
                    scroll.fullScroll(View.FOCUS_RIGHT);
                }
            }, 100L);
        }
    }
    
    /**
     * The popup currently showing view and delete actions; openAttachment and deleteAttachment
     * dismiss it before acting.
     */
    TopPopupWindow topPopUp;
    
    /**
     * Shows view and delete actions under a tapped thumbnail, acting on the path stored as the
     * thumbnail's tag.
     */
    final void showPopupWindow(View holderView)
    {
        View mView = getLayoutInflater().inflate(R.layout.attachments_pop_up, null);
        TextView viewButton = (TextView) mView.findViewById(R.id.view);
        TextView deleteButton = (TextView) mView.findViewById(R.id.delete);
        final String path = (String) holderView.getTag();
        viewButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openAttachment(path);
            }
        });
        deleteButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                deleteAttachment(path);
            }
        });
        topPopUp = new TopPopupWindow(this, this);
        topPopUp.showUnderView(holderView, mView);
    }
    
    /**
     * Builds, but does not show, a confirmation whose Yes deletes the attachment at path; No does
     * nothing.
     */
    final AlertDialog createDialog(final String path)
    {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(context);
        mBuilder.setTitle("Confirm");
        mBuilder.setMessage("Do you want to permanently delete the attachment");
        mBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteAttachment(path);
            }
        });
        mBuilder.setNegativeButton("No", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
            }
        });
        return mBuilder.create();
    }

    /**
     * Deletes the file named after the current captureImageId. After a cancelled capture this is
     * the file just reserved, because the counter moves only after a successful save.
     */
    private void deleteLatestCameraCapturedFile()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(PREFIX_FILE_NAME_CAPTURE_IMAGE);
        sb.append(String.valueOf(captureImageId)).append(".jpg");
        File mainDir = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
        if (mainDir != null)
        {
            File deleteFile = new File(mainDir, sb.toString());
            if (deleteFile.exists())
            {
                deleteFile.delete();
            }
        }
    }
    
    /**
     * Returns true only when the file existed and was actually deleted; an empty name or a missing
     * folder returns false.
     */
    private boolean deleteCameraCapturedFiles(String fileName)
    {
        if (StringUtils.isNotEmpty(fileName))
        {
            File mainDir = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
            if (mainDir != null)
            {
                File deleteFile = new File(mainDir, fileName);
                if (deleteFile.exists() && deleteFile.delete())
                {
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Removes the thumbnail whose name occurs in path. An existing attachment is dropped from
     * initialTxnAttachmentPathList and its file is deleted from disk at once, before any save.
     * Otherwise, a camera file is deleted and removed from attachedCameraFileList, and a gallery
     * pick is only removed from its list. The strip is hidden once it is empty.
     */
    final void deleteAttachment(String path)
    {
        if (topPopUp != null && topPopUp.isShowing())
        {
            topPopUp.dismiss();
        }
        String attName = null;
        int childCount = attachBillContainer.getChildCount();
        boolean attachmentFound = false;
        for (int i = 0; i < childCount; i++)
        {
            View childView = attachBillContainer.getChildAt(i);
            attName = ((TextView) childView.findViewById(R.id.attached_bill_name)).getText().toString();
            // Matching is by substring, and the first thumbnail whose name occurs in path is the
            // one removed.
            if (path.contains(attName))
            {
                attachmentFound = true;
                attachBillContainer.removeView(childView);
                break;
            }
        }
        if (attachmentFound)
        {
            boolean existingAttachmentsDeleted = false;
            try
            {
                if (initialTxnAttachmentPathList != null)
                {
                    // Stops at the first stored path contained in path; any exception during this
                    // step is ignored.
                    for (Iterator<String> iterator = initialTxnAttachmentPathList.iterator(); iterator.hasNext();)
                    {
                        String attPath = iterator.next();
                        if (path.contains(attPath))
                        {
                            existingAttachmentsDeleted = true;
                            iterator.remove();
                            File fp = storage.getStorageDir(ATTACHMENTS_FOLDER, false);
                            if (fp != null && StringUtils.isNotEmpty(attPath))
                            {
                                File file = new File(fp, attPath);
                                if(file.exists())
                                {
                                    file.delete();
                                }
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception e) { }
            // Runs only for files added in this session. The capture prefix in the name decides
            // between the camera list and the gallery list.
            if (!existingAttachmentsDeleted && StringUtils.isNotEmpty(attName))
            {
                if (attName.contains(PREFIX_FILE_NAME_CAPTURE_IMAGE))
                {
                    if (deleteCameraCapturedFiles(attName))
                    {
                        for (Iterator<String> iterator = attachedCameraFileList.iterator(); iterator.hasNext();)
                        {
                            String attPath = iterator.next();
                            if (attPath.contains(attName))
                            {
                                iterator.remove();
                            }
                        }
                    }
                }
                else
                {
                    // Gallery picks are only forgotten; the picked file itself is not deleted.
                    if (attachedGalleryFileList != null)
                    {
                        for (Iterator<Uri> iterator = attachedGalleryFileList.iterator(); iterator.hasNext();)
                        {
                            if (Utils.getPath(context, iterator.next()).contains(attName))
                            {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            // The strip is hidden when its last thumbnail is gone, which matches the state before
            // any attachment was added.
            if (attachBillContainer.getChildCount() == 0)
            {
                attachBillsScrollView.setVisibility(View.GONE);
            }
        }
    }
    
    final void openAttachment(String path)
    {
        if (topPopUp != null && topPopUp.isShowing())
        {
            topPopUp.dismiss();
        }
        if (StringUtils.isNotEmpty(path) && path.contains("."))
        {
            String mimeType = "*/*";
            String extension = path.substring(path.lastIndexOf(".") + 1);
            if ("pdf".equalsIgnoreCase(extension))
            {
                mimeType = "application/pdf";
            }
            else if ("xls".equalsIgnoreCase(extension) || "xlsx".equalsIgnoreCase(extension))
            {
                mimeType = "application/vnd.ms-excel";
            }
            else if ("txt".equalsIgnoreCase(extension))
            {
                mimeType = "text/plain";
            }
            else if ("doc".equalsIgnoreCase(extension) || "docx".equalsIgnoreCase(extension))
            {
                mimeType = "application/msword";
            }
            else if ("jpg".equalsIgnoreCase(extension) || "jpeg".equalsIgnoreCase(extension)|| "bmp".equalsIgnoreCase(extension)|| "png".equalsIgnoreCase(extension))
            {
                mimeType = "image/*";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
            startActivityForResult(intent, REQUEST_CODE_OPEN_FILE);
        }
    }
    
    /**
     * Back closes the split editor first. Then, with unsaved changes, it offers to save. Otherwise
     * it logs a cancel event and leaves.
     */
    @Override
    public void onBackPressed()
    {
        if(splitTransactionFragmentOpen)
        {
            closeSplitTxnFragment();
        }
        else if (hasUnSavedChanges())
        {
        	Log.w("WhizLib", "Pressed back");
            showSaveChangesDialog();
        }
        else
        {
            logEvent("Edit Txn Canceled");
            super.onBackPressed();
        }
    }
    
    /**
     * The category tutorial is scheduled only on a first load, after the split icon's first layout
     * pass.
     */
    private void fillUpTutorialScreens(boolean isFirstTimeLoad)
    {
        if (isFirstTimeLoad)
        {
            iconSplit.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(iconSplit, new Runnable()
            {
                @Override
                public void run()
                {
                    setTutorialForCategory();
                }
            }));
        }
    }

    /**
     * Waits for the category row's pre-draw, so its size and screen position are known. It then
     * queues three overlay steps for that row and shows the tutorial.
     */
    final void setTutorialForCategory()
    {
        selectCategoryLayout.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                Point point = Utils.getOnScreenCoordinates(selectCategoryLayout);
                int radius = selectCategoryLayout.getHeight();
                mCircleOverlayProperties.add(new CircleOverlayProperties(point, radius, radius, radius, 0, "Edit category",
                        "Tap to edit the category", true));
                point = Utils.getOnScreenCoordinates(selectCategoryLayout);
                radius = selectCategoryLayout.getHeight();
                mCircleOverlayProperties.add(new CircleOverlayProperties(point, radius, radius, radius, 0, "Edit category name and icon",
                        "Tap to edit the category name and icon", true));
                mCircleOverlayProperties.add(new CircleOverlayProperties(point, 0, 0, 0, 0, "Transaction Category",
                        "Tap to edit the category", true));
                // The listener removes itself so the steps are added once. Returning false cancels
                // the current draw pass.
                selectCategoryLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                showMeSomeTutorial();
                return false;
            }

        });
    }
    
    /**
     * Creates and shows the tutorial dialog at most once per activity instance, using the overlay
     * steps gathered so far.
     */
    final void showMeSomeTutorial()
    {
        if (multiViewFocusedDialogFragment == null)
        {
            multiViewFocusedDialogFragment = MultiViewFocusedDialogFragment.newInstance().setActivity(this).setSteps(mCircleOverlayProperties);
            multiViewFocusedDialogFragment.show(getSupportFragmentManager(), "SomeTag");
        }
    }
}
