/*
 * Saves a new user transaction in the background. It looks up the account by id, copies the
 * account details onto the transaction, and adjusts the account's balance or debit/credit totals,
 * plus a parent account's adjusted totals, before inserting the transaction. It then copies or
 * renames picked and camera-captured attachments into app storage using a
 * user_transaction_sequence naming scheme, records their names as a CSV on the transaction, and
 * hands split and loan saving to inherited methods. All database work shares the activity's
 * connection, and with no connection nothing is saved.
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

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.Utils;
import com.branevex.activities.BaseActivity;
import com.branevex.adapters.SplitContactAdapter;
import com.branevex.db.UserAccountDao;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Contact;
import com.branevex.db.model.UserAccount;
import com.branevex.db.model.UserTransaction;
import com.branevex.services.IndexingService;
import com.branevex.utils.AppStorage;
import com.branevex.utils.PeriodUtils;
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
import java.util.List;

public final class CreateAccountTransactionTask extends AbsSplitTransactionSaveTask {

    /**
     * The package-visible fields activity4, transaction and finishOnSave are read by
     * CreateTransactionFinisher.
     */
    final BaseActivity activity4;

    private final TextView messageView;
    private final View progressView;
    final boolean finishOnSave;

    private AppStorage attachmentStorage;

    /**
     * These are private copies of the caller's lists, filled in the constructor; they are never
     * null, only empty.
     */
    private List<Uri> attachmentUris = new ArrayList<Uri>();
    private List<String> cameraImageNames = new ArrayList<String>();

    private Contact contact;

    final UserTransaction transaction;
    private final String accountId;
    private boolean refreshOnSave;
    /**
     * Subdirectory, with a leading separator, passed to AppStorage.getStorageDir for every
     * attachment read and write.
     */
    private static final String attachDirectory = File.separator + "attach_bills";
    /**
     * Number appended to each attachment file name; it is reset to 1 before each save and advanced
     * once per stored file, shared by picked and camera images.
     */
    private int imageSequence = 1;

    public CreateAccountTransactionTask(final BaseActivity activity, final String accountId, final UserTransaction transaction, final TextView messageView,
                                  final View progressView, SplitContactAdapter splitDivision, String groupName, final List<Uri> attachmentUris, final List<String> cameraCapturedImageNames, final Contact contact, boolean refreshOnSave) {
        super(activity);
        this.activity4 = activity;
        this.accountId = accountId;
        this.transaction = transaction;
        // Both views are stored as null whatever is passed, and finishOnSave is always true, so
        // onPostExecute always takes its immediate-finish branch.
        this.messageView = null;
        this.progressView = null;
        this.finishOnSave = true;

        // A null argument leaves the copy empty, so saveAttachments has nothing to do for that
        // list.
        if (attachmentUris != null) {
            this.attachmentUris.addAll(attachmentUris);
        }

        if(cameraCapturedImageNames != null) {
            this.cameraImageNames.addAll(cameraCapturedImageNames);
        }

        this.attachmentStorage = new AppStorage(this.activity4);
        this.groupName = groupName;
        this.contact = contact;
        this.splitDivision = splitDivision;
        this.refreshOnSave = refreshOnSave;
    }

    @Override
    protected final Void doInBackground(final Void... params) {
        return createTransaction();
    }

    private Void createTransaction() {
        final ConnectionSource connection = activity4.getConnection();

        // With no connection the task returns without saving, yet onPostExecute still runs and
        // finishes the activity.
        if (connection == null) {
            return null;
        }

        try {
            final UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connection);
            final UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connection);

            try {
                UserAccount userAccount = userAccountDao.queryForId(accountId);
                // A missing account is built in memory only when the id is "cash" in any letter
                // case; that new account is first written by createOrUpdate below.
                if (userAccount == null) {
                    if (accountId.equalsIgnoreCase("cash")) {
                        userAccount = new UserAccount();
                        userAccount.setId("cash");
                        userAccount.setType("cash");
                        userAccount.setBankName("Cash Spend");
                        userAccount.setUserId(activity4.getUser().getId());
                        userAccount.setName("cash");
                    }
                }
                // If the account is still null (an unknown non-cash id), the transaction is
                // inserted below without any account fields set.
                if (userAccount != null) {
                    transaction.setAccountId(userAccount.getId());
                    transaction.setAccountType(userAccount.getType());
                    transaction.setAccountName(userAccount.getName());
                    transaction.setBankName(userAccount.getBankName());
                    transaction.setUserId(activity4.getUser().getId());
                    // For cash, the amount is always subtracted whatever the subtype, and the
                    // balance is kept at zero or above by moving the shortfall into the starting
                    // balance. Example: current 100, amount 150 gives -50, so the starting balance
                    // rises by 50 and the current balance becomes 0.
                    if (accountId.equalsIgnoreCase("cash")) {
                        double newBalance = userAccount.getCurrentBalance() - transaction.getAmount();
                        if (newBalance < 0) {
                            userAccount.setStartingBalance(userAccount.getStartingBalance() + (-1) * newBalance);
                            newBalance = 0;
                        }
                        userAccount.setCurrentBalance(newBalance);
                        userAccountDao.createOrUpdate(userAccount);
                    } else {

                        // Expense, transfer-out, loan-given and loan-taken-returned count as
                        // debits; income, transfer-in, loan-taken and loan-given-returned count as
                        // credits. Any other subtype changes neither total, and all comparisons
                        // ignore case.
                        if ("expense".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                "transfer-out".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                "loan-given".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                "loan-taken-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                              userAccount.setTotalDebit(userAccount.getTotalDebit() + transaction.getAmount());
                        } else if ("income".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                "transfer-in".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                "loan-taken".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                "loan-given-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                userAccount.setTotalCredit(userAccount.getTotalCredit() + transaction.getAmount());
                        }
                        // Adjusted totals, both this account's and its parent's, change only when
                        // canAdjustBalance accepts the transaction; the plain totals above change
                        // regardless.
                        if(userAccount.canAdjustBalance(transaction)) {
                            if ("expense".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                    "transfer-out".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                    "loan-given".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                    "loan-taken-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                  userAccount.setAdjustedDebit(userAccount.getAdjustedDebit() + transaction.getAmount());
                            } else if ("income".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                    "transfer-in".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                    "loan-taken".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                    "loan-given-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                  userAccount.setAdjustedCredit(userAccount.getAdjustedCredit() + transaction.getAmount());
                            }
                            final String parentAccountId = userAccount.getParentAccountId();
                            final UserAccount parentAccount;

                            // The parent is fetched by id and written with update rather than
                            // createOrUpdate; a missing parent is skipped.
                            if (parentAccountId != null) {
                                parentAccount = userAccountDao.queryForId(parentAccountId);
                                if (parentAccount != null) {
                                    if ("expense".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                            "transfer-out".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                            "loan-given".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                            "loan-taken-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                        parentAccount.setAdjustedDebit(parentAccount.getAdjustedDebit() + transaction.getAmount());
                                    } else if ("income".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                            "transfer-in".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                            "loan-taken".equalsIgnoreCase(transaction.getMsgSubType()) ||
                                            "loan-given-returned".equalsIgnoreCase(transaction.getMsgSubType())) {
                                        parentAccount.setAdjustedCredit(parentAccount.getAdjustedCredit() + transaction.getAmount());
                                    }
                                    userAccountDao.update(parentAccount);
                                }
                            }
                        }

                        // Only the non-cash path saves the account here and starts
                        // IndexingService.
                        userAccountDao.createOrUpdate(userAccount);
                        final Intent service = new Intent(activity4, IndexingService.class);
                        activity4.startService(service);
                    }
                }
            }
            catch (final Exception e) {
                // Any failure in the account handling is logged under this one message and does
                // not stop the insert that follows.
                Log.e("CreateNewTxnTask","cash account not found", e);
            }
            // The insert runs whether or not the account lookup or update succeeded.
            userTransactionDao.create(transaction);

            /* Save the attachments with each transaction, if user picked/captured them */

            if ((attachmentUris != null && attachmentUris.size() > 0) || (cameraImageNames != null && cameraImageNames.size() > 0)) {
                try {
                    // Restarts numbering so this transaction's files begin at sequence 1.
                    imageSequence = 1;
                    saveAttachments();
                    // Writes the transaction again so the attached-bill CSV set by saveAttachments
                    // is stored, then submits the cloud-file request. A failure here is only
                    // logged.
                    userTransactionDao.createOrUpdate(transaction);
                    Utils.submitAttachBillsCloudFileRequest(connection, transaction, false);
                }
                catch (Exception e) {
                    Log.e("WhizLib", "error saving the attachments", e);
                }
            }
            // Split saving is inherited; it runs only when a split adapter was passed.
            if (splitDivision != null) {
                saveSplit();
            }

            // A null subtype throws here; the outer catch logs it after the transaction is already
            // stored.
            boolean isLoan = transaction.getMsgSubType().equalsIgnoreCase("loan-given-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-taken");
            boolean isLoanRepay = transaction.getMsgSubType().equalsIgnoreCase("loan-taken-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-given");

            if (isLoan || isLoanRepay) {
                saveLoan(contact,transaction,refreshOnSave);
            }



        }
        catch (Exception e) {
            Log.e("CreateNewTxnTask","error saving the transaction", e);
        }

        return null;
    }



    @Override
    protected final void onPostExecute(final Void result) {
        // In this class messageView is always null, so the delayed path through
        // CreateTransactionFinisher is not taken.
        if (messageView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }

            messageView.setText("Transaction has been added successfully!");
            messageView.postDelayed(new CreateTransactionFinisher(this), 500);
        }
        else {
            final Intent i = new Intent();

            // The result carries the transaction date as epoch milliseconds and period_type
            // "month", returned with RESULT_CANCELED.
            i.putExtra("beg_date", transaction.getTxnDate().getTime());
            PeriodUtils.getDefaultPeriod();
            i.putExtra("period_type", "month");
            activity4.setResult(Activity.RESULT_CANCELED, i);

            if (finishOnSave) {
                activity4.finish();
            }
            else {
                activity4.refreshView();
            }
        }
    }

    /**
     * Picked URIs are stored first, then camera images are renamed, both drawing from
     * imageSequence. Finally the attached-bill CSV is rebuilt from the storage directory.
     */
    private void saveAttachments() {
        for (final Uri attachUri : attachmentUris) {
            // A URI that resolves to an empty path is skipped without using up a sequence number.
            final String filePath = Utils.getPath(this.activity4, attachUri);

            if (StringUtils.isNotEmpty(filePath)) {
                boolean isImage = false;
                if (StringUtils.isNotEmpty(filePath) && filePath.contains(".")) {
                    String fileContentType = filePath.substring(filePath.lastIndexOf(".") + 1);

                    // Whether a file is an image is decided only by its extension, ignoring case.
                    if ((fileContentType.equalsIgnoreCase("jpg")) || (fileContentType.equalsIgnoreCase("png")) ||
                            (fileContentType.equalsIgnoreCase("bmp")) || (fileContentType.equalsIgnoreCase("jpeg"))) {
                        isImage = true;
                    }
                }
                // images are re-encoded as JPEG
                String extension = (isImage) ? ".jpg" : (filePath.lastIndexOf(".") > filePath.lastIndexOf(File.separator) ? "." + filePath.substring(filePath.lastIndexOf(".") + 1) : "");
                // <userid>_<txn-id>_<sequence> followed by the extension
                final StringBuilder toFileName = new StringBuilder();
                // With user id u1, transaction id 42 and sequence 3, a PDF becomes u1_42_3.pdf. A
                // non-image whose last dot lies before the last separator, as in /data/v1.2/bill,
                // gets no extension: u1_42_3.
                toFileName.append(activity4.getUser().getId()).append("_");
                toFileName.append(transaction.getId()).append("_");
                toFileName.append(String.valueOf(imageSequence)).append(extension);
                InputStream fis = null;

                if (isImage) {
                    try {
                        // Decodes the whole bitmap and re-encodes it as JPEG at quality 50 in
                        // memory. A null bitmap or an OutOfMemoryError leaves fis null, so the
                        // file is skipped.
                        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                        if (bitmap != null) {
                            ByteArrayOutputStream bos = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
                            fis = new ByteArrayInputStream(bos.toByteArray());
                        }
                        else {
                            fis = null;
                        }
                    } catch (OutOfMemoryError e) {
                        Log.e("CreateNewTxnTask", "Can't load the selected image");
                    }
                }
                else {
                    try {
                        final File inFile = new File(filePath);
                        // Non-images are copied byte for byte; a missing file leaves fis null and
                        // is skipped.
                        fis = new FileInputStream(inFile);

                    } catch (FileNotFoundException e) {
                        Log.e("CreateNewTxnTask", "File not found", e);
                    }
                }
                if (fis != null) {
                    try {

                        final File storageDir = attachmentStorage.getStorageDir(attachDirectory, false);

                        // A null storage directory skips the copy without advancing the sequence.
                        if (storageDir != null) {
                            File outFile = new File(storageDir, toFileName.toString());
                            // A file already stored under the same name is replaced.
                            if (outFile.exists()) {
                                outFile.delete();
                            }
                            byte[] buffer = new byte[4096];
                            OutputStream toStream = new FileOutputStream(outFile);

                            int count;
                            // Copies in 4 KB chunks until read returns 0 or less.
                            while ((count = fis.read(buffer)) > 0) {
                                toStream.write(buffer, 0, count);
                            }
                            toStream.close();
                            // The sequence advances only after a complete copy, so a failed
                            // attachment leaves no gap in the numbering.
                            imageSequence++;
                        }
                    } catch (Exception e) {
                        Log.e("CreateNewTxnTask", "error when compressing image", e);
                    } finally {
                        try {
                            // Once opened, fis is closed on both success and failure.
                            fis.close();
                        } catch (Exception e) {
                            Log.e("CreateNewTxnTask", "error closing attachment stream", e);
                        }
                    }
                }
            }
        }
        //save the captured images
        for (final String cameraImageName : cameraImageNames) {
            if(StringUtils.isNotEmpty(cameraImageName)) {

                final File storageDir = attachmentStorage.getStorageDir(attachDirectory, false);
                if(storageDir != null) {

                    //rename the captured image to the attachment naming scheme
                    final StringBuilder captureImageFormatName = new StringBuilder();
                    captureImageFormatName.append(activity4.getUser().getId()).append("_");
                    captureImageFormatName.append(transaction.getId()).append("_");
                    captureImageFormatName.append(String.valueOf(imageSequence)).append(".jpg");

                    // A camera image is expected to already sit in the storage directory under its
                    // own name; it is renamed in place to the scheme with .jpg. The sequence
                    // advances even when the rename fails.
                    File capturedImageFile = new File(storageDir,cameraImageName);
                    File refactoredImageFileFormat = new File(storageDir,captureImageFormatName.toString());

                    boolean isSuccess = capturedImageFile.renameTo(refactoredImageFileFormat);
                    if(isSuccess) {
                        Log.i("CreateNewTxnTask","captured camera image renamed successfully, oldName: " + cameraImageName +" newName: "+captureImageFormatName.toString());
                    }
                    imageSequence++;
                }

            }
        }

        //"<userid>_<txn-id>_<sequence><ext>"
        //update the attached bill path for the transaction
        final File storageDir = attachmentStorage.getStorageDir(attachDirectory, false);
        if(storageDir != null) {
            // Every file whose name contains "_<id>_" goes into the CSV, including files stored
            // earlier for the same id. For id 42, both u1_42_1.jpg and u1_42_2.pdf match.
            String[] filesList = storageDir.list();
            List<String> attachedBillPathList = new ArrayList<String>();
            for (String file: filesList) {
                //check whether the iterated file is for the current transaction
                if(file.contains("_"+transaction.getId()+"_")) {
                    //prepare the paths csv
                    attachedBillPathList.add(file);
                }
            }
            String attachedBillPathCsv = Utils.convertToCsv(attachedBillPathList);
            // When the storage directory is null, the attached-bill path is left unchanged.
            transaction.setAttachedBillPath(attachedBillPathCsv);
        }

    }

    @Override
    public final UserTransaction getTransaction() {
        // Returns the same object this task has been filling in, with its account fields and
        // attached-bill path set.
        return transaction;
    }
}
