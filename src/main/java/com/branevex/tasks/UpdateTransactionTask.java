/*
 * Saves an edited transaction on a background thread and, unless the save failed, closes the
 * activity. saveTransaction runs its steps in order: a loan record for non-split loan subtypes;
 * attachments copied or renamed into the attach_bills directory and listed on the transaction;
 * balance adjustments on the account and its parents; the transaction row; the vendor's merchant
 * category; split data; then a split-only sync and an indexing service start. nextBillIndex is
 * shared by the attachment steps, which number files from it in turn. failed carries the outcome
 * from the worker thread to onPostExecute.
 */
package com.branevex.tasks;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.db.MerchantCategoryDao;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.MerchantCategory;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.IndexingService;
import com.branevex.sync.SyncUtils;
import com.branevex.utils.AppStorage;
import com.branevex.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class UpdateTransactionTask extends AbsSplitTransactionSaveTask
{
    private final View progressView;
    private final TextView statusView;
    final UserTransaction transaction;
    final BaseActivity activity;
    /**
     * Own lists, filled by copying the caller's lists in the constructor; a null argument leaves
     * them empty, so the loops below never see null.
     */
    private List<Uri> attachmentUris = new ArrayList<Uri>();
    private List<String> cameraImageNames = new ArrayList<String>();

    /**
     * The start value is overwritten by nextAttachmentIndex before any attachment is numbered.
     */
    private int nextBillIndex = 1;

    /**
     * Subdirectory passed to AppStorage.getStorageDir for both copied attachments and renamed
     * camera images.
     */
    private static final String ATTACH_DIR = File.separator + "attach_bills";
    private AppStorage attachmentStorage;

    /**
     * parentAccount is passed in and adjusted separately from the parent found through account's
     * parent id; either account may be null.
     */
    UserAccount parentAccount;
    UserAccount account;

    boolean splitEnabled;
    private Contact contact;
    /**
     * Written by saveTransaction on the worker thread and read in onPostExecute, which AsyncTask
     * runs after doInBackground returns.
     */
    private boolean failed = false;

    public UpdateTransactionTask(BaseActivity activity, UserTransaction transaction, TextView statusView, View progressView, SplitContactAdapter srcSplitAdapter, String groupName, List<Uri> attachmentUris, List<String> cameraImageNames, Contact contact, boolean splitEnabled, UserAccount parentAccount, UserAccount account)
    {
        super(activity);
        this.activity = activity;
        this.transaction = transaction;
        this.statusView = statusView;
        this.progressView = progressView;
        // splitDivision and groupName are fields of the superclass; a non-null splitDivision makes
        // saveTransaction call saveSplit.
        this.splitDivision = srcSplitAdapter;
        this.groupName = groupName;
        if(attachmentUris != null) {
            this.attachmentUris.addAll(attachmentUris);
        }
        if(cameraImageNames != null) {
            this.cameraImageNames.addAll(cameraImageNames);
        }
        this.attachmentStorage = new AppStorage(this.activity);
        this.contact = contact;
        this.splitEnabled = splitEnabled;
        this.parentAccount = parentAccount;
        this.account = account;
    }

    @Override
    protected final Void doInBackground(Void... arg0)
    {
        return saveTransaction();
    }

    /**
     * A failed save is told in a toast and the activity stays open. Otherwise both branches report
     * RESULT_OK; with a status view the activity closes 500 ms later through
     * FinishActivityRunnable, otherwise at once.
     */
    @Override
    protected final void onPostExecute(Void result)
    {
        if (failed)
        {
            Toast.makeText(activity, "Failed to save the transaction", Toast.LENGTH_LONG).show();
        } else if (statusView != null)
        {
            if (progressView != null)
            {
                progressView.setVisibility(View.GONE);
            }
            statusView.setText("Transaction has been saved successfully!");
            activity.setResult(Activity.RESULT_OK);
            statusView.postDelayed(new FinishActivityRunnable(this), 500);
        } else
        {
            activity.setResult(Activity.RESULT_OK);
            activity.finish();
        }
    }

    /**
     * Does nothing without a connection. Any exception is logged and marks the save failed, so the
     * later steps are skipped and onPostExecute reports the failure.
     */
    private Void saveTransaction()
    {
        ConnectionSource connectionSource = activity.getConnection();
        try {
            // Without a connection, failed stays false, so onPostExecute reports success although
            // nothing was written.
            if (connectionSource != null)
            {
                UserTransactionDao txnDAO = DaoFactory.getUserTransactionDao(connectionSource);
                // The split check reads the stored row, not the edited object. A missing row makes
                // queryForId return null, and the dereference throws, failing the save.
                boolean isSplit = StringUtils.isNotEmpty(txnDAO.queryForId(transaction.getId()).getSplitTransactionDataId());
                boolean loanGiven = false;
                boolean loanTaken = false;
                if(!isSplit) {
                    // The two flags are only used together, so any of the four loan subtypes leads
                    // to saveLoan; a null subtype throws here and fails the save.
                    loanGiven = transaction.getMsgSubType().equalsIgnoreCase("loan-given-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-taken");
                    loanTaken = transaction.getMsgSubType().equalsIgnoreCase("loan-taken-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-given");
                    if (loanGiven || loanTaken) {
                        // A known merchant name fills an empty note before saveLoan reads the
                        // transaction.
                        if (!StringUtils.isEmptyOrUnknown(transaction.getMerchantName()) && StringUtils.isEmpty(transaction.getTxnNote())) {
                            transaction.setTxnNote(transaction.getMerchantName());
                        }
                        saveLoan(contact, transaction, splitEnabled);
                    }
                }

                // Attachments are skipped for "cash-forward" transactions and when both lists are
                // empty; errors inside are only logged and do not fail the save.
                if(!"cash-forward".equalsIgnoreCase(transaction.getTxnType()) && ((this.attachmentUris != null && this.attachmentUris.size() > 0) || (this.cameraImageNames!= null && this.cameraImageNames.size() > 0))) {
                    try
                    {
                        //Start numbering after the highest existing bill index
                        nextBillIndex = nextAttachmentIndex();
                        // Picked files are numbered first, then camera images continue from the
                        // index they leave.
                        for(Uri attachmentUri : attachmentUris) {
                            String attachmentPath = Utils.getPath(activity, attachmentUri);
                            saveAttachment(attachmentPath);
                        }

                        for(String cameraImageName : cameraImageNames) {
                            if(StringUtils.isNotEmpty(cameraImageName)) {
                                //A camera image is already saved in the attachment dir;
                                //only its name needs to follow the naming convention
                                File imageDir = this.attachmentStorage.getStorageDir(ATTACH_DIR, false);
                                if (imageDir != null) {
                                    StringBuilder imageNameBuilder = new StringBuilder();
                                    // For user id 7, transaction id 42 and index 3 the new name is
                                    // "7_42_3.jpg".
                                    imageNameBuilder.append(activity.getUser().getId()).append("_").append(transaction.getId()).append("_").append(String.valueOf(nextBillIndex)).append(".jpg");
                                    File dstFile = new File(imageDir, cameraImageName);
                                    if(dstFile.renameTo(new File(imageDir, imageNameBuilder.toString()))) {
                                        Log.i("UpdateTransactionTask", "captured camera image renamed successfully, oldName: "+cameraImageName+" newName: "+imageNameBuilder.toString());
                                    }
                                    // The index moves on even when renameTo returns false, so a
                                    // failed rename leaves a gap in the numbering.
                                    nextBillIndex++;
                                }
                            }
                        }
                        //Update the attached file path in the transaction
                        File imageDir = this.attachmentStorage.getStorageDir(ATTACH_DIR, false);
                        if (imageDir != null) {
                            // Every file in the directory whose name contains "_<transaction id>_"
                            // is listed, so with id 4, "7_4_1.jpg" matches and "7_42_1.jpg" does
                            // not. The CSV of these names replaces the previous attachedBillPath.
                            String[] fileQueue = imageDir.list();
                            List<String> billsForTransaction = new ArrayList<>();
                            for(String fileName : fileQueue) {
                                if(fileName.contains("_"+String.valueOf(transaction.getId())+"_")) {
                                    billsForTransaction.add(fileName);
                                }
                            }
                            String attachedBillPath = Utils.convertToCsv(billsForTransaction);
                            transaction.setAttachedBillPath(attachedBillPath);
                        }

                        //Submit a cloud upload request for the attached files
                        Utils.submitAttachBillsCloudFileRequest(connectionSource, this.transaction, false);
                    }
                    catch(Exception e) {
                        Log.e("WhizLib", "error saving the attachments", e);
                    }
                }

                // Balances are written before the transaction row, so an exception in a later step
                // leaves them stored while the save is reported failed.
                if(account != null) {

                    UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);

                    // Debit subtypes (expense, reimbursement, transfer-out, loan-given,
                    // loan-taken-returned) add the amount to the adjusted debit, and credit
                    // subtypes (income, transfer-in, loan-taken, loan-given-returned) add it to
                    // the adjusted credit. For example, an expense of 250 on an adjusted debit of
                    // 1000 gives 1250. Other subtypes change nothing, yet the account is still
                    // updated.
                    if (account.canAdjustBalance(transaction)) {

                        if ("expense".equalsIgnoreCase(transaction.getMsgSubType())
                                || "reimbursement".equalsIgnoreCase(transaction.getMsgSubType())
                                || "transfer-out".equalsIgnoreCase(transaction.getMsgSubType())
                                || "loan-given".equalsIgnoreCase(transaction.getMsgSubType())
                                || "loan-taken-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                            account.setAdjustedDebit(account.getAdjustedDebit() + transaction.getAmount());
                        } else if ("income".equalsIgnoreCase(transaction.getMsgSubType())
                                || "transfer-in".equalsIgnoreCase(transaction.getMsgSubType())
                                || "loan-taken".equalsIgnoreCase(transaction.getMsgSubType())
                                || "loan-given-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                            account.setAdjustedCredit(account.getAdjustedCredit() + transaction.getAmount());
                        }
                        userAccountDao.update(account);

                        // The account found through its parent id gets the same adjustment as
                        // account, added rather than subtracted.
                        String parentAccountId = account.getParentAccountId();
                        if(StringUtils.isNotEmpty(parentAccountId)) {
                            UserAccount userAccount = userAccountDao.queryForId(parentAccountId);
                            if(userAccount != null) {
                                if ("expense".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "reimbursement".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "transfer-out".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "loan-given".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "loan-taken-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                        userAccount.setAdjustedDebit(userAccount.getAdjustedDebit() + transaction.getAmount());
                                } else if ("income".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "transfer-in".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "loan-taken".equalsIgnoreCase(transaction.getMsgSubType())
                                    || "loan-given-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                        userAccount.setAdjustedCredit(userAccount.getAdjustedCredit() + transaction.getAmount());
                                }

                                userAccountDao.update(userAccount);
                            }
                        }


                    }

                    // The passed-in parentAccount is adjusted the other way: the amount is
                    // subtracted, from the debit for expense, reimbursement and transfer-out or
                    // from the credit for income and transfer-in, and loan subtypes leave it
                    // unchanged. For example, an expense of 250 on an adjusted debit of 1250 gives
                    // 1000.
                    if ( parentAccount != null && parentAccount.getDateCurrentUpdated() != null
                            && parentAccount.canAdjustBalance(transaction))
                    {
                        if ("expense".equalsIgnoreCase(transaction.getMsgSubType())
                                || "reimbursement".equalsIgnoreCase(transaction.getMsgSubType())
                                || "transfer-out".equalsIgnoreCase(transaction.getMsgSubType()))
                        {
                            parentAccount.setAdjustedDebit(parentAccount.getAdjustedDebit() - transaction.getAmount());
                        }
                        else if ("income".equalsIgnoreCase(transaction.getMsgSubType())
                                || "transfer-in".equalsIgnoreCase(transaction.getMsgSubType()) )
                        {
                            parentAccount.setAdjustedCredit(parentAccount.getAdjustedCredit() - transaction.getAmount());
                        }

                        userAccountDao.update(parentAccount);
                    }

                }

                // createOrUpdate inserts the row or updates the one with the same id, storing the
                // attachment list and loan note set above.
                txnDAO.createOrUpdate(transaction);

                // Also update the merchant category
                final String vendor = transaction.getVendor();
                final String merchantName = transaction.getMerchantName();
                // Both vendor and merchant name must be known. The vendor's mapping is created if
                // missing, then given this merchant name, category and modification time.
                if (!StringUtils.isEmptyOrUnknown(vendor) && !StringUtils.isEmptyOrUnknown(merchantName))
                {
                    final MerchantCategoryDao merchant2Cat = DaoFactory.getMerchantCategoryDao(connectionSource);
                    MerchantCategory merchantCategory = merchant2Cat.getByVendor(vendor);
                    if (merchantCategory == null)
                    {
                        merchantCategory = new MerchantCategory();
                        merchantCategory.setVendor(vendor);
                    }
                    merchantCategory.setMerchantName(merchantName);
                    merchantCategory.setCategoryId(transaction.getCategoryId());
                    merchantCategory.setDateModified(new Date());
                    merchant2Cat.createOrUpdate(merchantCategory);
                }

                // Split data is saved when the transaction already carries a split id or a split
                // adapter was given.
                if (transaction.getSplitTransactionDataId() != null
                        || this.splitDivision != null)
                    saveSplit();

                //Trigger the sync-data-only, for split-related data transfer
                SyncUtils.TriggerSyncSplitDataOnly(this.activity);

                // IndexingService is started only after the transaction row and split data are
                // written.
                Intent indexingIntent = new Intent(activity, IndexingService.class);
                activity.startService(indexingIntent);
            }
        }
        catch (Exception e)
        {
            Log.e("WhizLib", "error saving the transaction", e);
            failed = true;
        }

        return null;
    }

    /**
     * Returns the instance this task edits, including the changes made by saveTransaction.
     */
    @Override
    public final UserTransaction getTransaction()
    {
        return transaction;
    }

    /**
     * Starts at the number of listed bills plus one and raises it past every numeric segment
     * between the last "_" and the last "." of a name. For example, "7_42_1.jpg,7_42_5.pdf" starts
     * at 3, stays 3 for segment 1 and becomes 6 for segment 5. A non-numeric segment throws inside
     * the try and is skipped.
     */
    private int nextAttachmentIndex() {
        List<String> billsPaths = Utils.csvToList(transaction.getAttachedBillPath());

        int currentCount = (billsPaths.size() + 1);
        for(String billPath : billsPaths) {
            if(StringUtils.isNotEmpty(billPath) && billPath.contains("_") && billPath.contains(".")) {
                String seqNo = billPath.substring(billPath.lastIndexOf("_")+1, billPath.lastIndexOf("."));
                if(StringUtils.isNotEmpty(seqNo)) {
                    int seqIndex;
                    try {
                            currentCount = (currentCount <= (seqIndex = Integer.valueOf(seqNo).intValue()))? seqIndex + 1 : currentCount;
                    }
                    catch(Exception e) {
                        Log.e("UpdateTransactionTask", "");
                    }
                }
            }
        }
        return currentCount;
    }


    /**
     * Writes one file into the attach_bills directory, named userId_transactionId_nextBillIndex
     * plus an extension, replacing any file of that name. The index advances only after a complete
     * write, so a file that cannot be decoded, found or written leaves the index for the next
     * attachment. An empty path does nothing.
     */
    private void saveAttachment(String attachmentPath) {
        if(StringUtils.isNotEmpty(attachmentPath)) {
            boolean imageCompressionFlag = false;

            //Determine whether the file is an image from its extension
            if(StringUtils.isNotEmpty(attachmentPath) && attachmentPath.contains(".")) {
                String extension = attachmentPath.substring(attachmentPath.lastIndexOf(".") + 1);
                if(extension.equalsIgnoreCase("jpg")
                        || extension.equalsIgnoreCase("png")
                        || extension.equalsIgnoreCase("bmp")
                        || extension.equalsIgnoreCase("jpeg"))
                    imageCompressionFlag = true;
            }

            // Images always become ".jpg". Other files keep the text after the last "." only if
            // that "." is after the last separator, so "/docs/bill.pdf" keeps ".pdf" and
            // "/v1.2/readme" gets no extension.
            String fileEXT = (imageCompressionFlag) ? ".jpg" : (attachmentPath.lastIndexOf(".") > attachmentPath.lastIndexOf(File.separator) ? "." + attachmentPath.substring(attachmentPath.lastIndexOf(".") + 1) : "");

            StringBuilder imageNameBuilder = new StringBuilder();
            imageNameBuilder.append(activity.getUser().getId()).append("_").append(transaction.getId()).append("_").append(String.valueOf(nextBillIndex)).append(fileEXT);

            InputStream imageStream = null;
            //For image attachments, re-encode as JPEG to compress
            if (imageCompressionFlag) {
                try {
                    Bitmap originalBitmap = BitmapFactory.decodeFile(attachmentPath);

                    if (originalBitmap != null) {
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        // Images are re-encoded as JPEG at quality 50 whatever their original
                        // format; a file BitmapFactory cannot decode returns null and is skipped.
                        originalBitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);

                        imageStream = new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
                    }
                } catch (OutOfMemoryError soe) {
                    Log.e("UpdateTransactionTask", "Can't load the selected image");
                }
            }

            //For non-image attachments, just copy the raw-file directly
            else {
                // Non-image files are copied byte for byte from the given path; a missing file is
                // logged and skipped.
                try {
                    File imageFile = new File(attachmentPath);
                    imageStream = new FileInputStream(imageFile);
                } catch (FileNotFoundException e) {
                    Log.e("UpdateTransactionTask", "File not found", e);
                }
            }

            if (imageStream != null) {
                try {
                    File imageDir = this.attachmentStorage.getStorageDir(ATTACH_DIR, false);
                    if (imageDir != null) {
                        File imageFile = new File(imageDir, imageNameBuilder.toString());
                        //First delete old if it exists
                        if (imageFile.exists())
                            imageFile.delete();

                        byte[] buffer = new byte[4096];
                        OutputStream imageStreamOutput = new FileOutputStream(imageFile);
                        int bytesRead;
                        // read returns -1 at the end of the stream, which ends the copy.
                        while ((bytesRead = imageStream.read(buffer)) > 0) {
                            imageStreamOutput.write(buffer, 0, bytesRead);
                        }
                        imageStreamOutput.close();

                        nextBillIndex++;
                    }
                } catch (Exception e) {
                    Log.e("UpdateTransactionTask", "error when compressing image", e);
                } finally {
                    // The input stream is closed whether or not the copy succeeded.
                    try {
                        imageStream.close();
                    } catch (Exception e) {
                        Log.e("UpdateTransactionTask", "error closing attachment stream", e);
                    }
                }
            }
        }
    }

}
