/*
 * Saves a new transaction in the background, charging it to the cash account when one exists, then
 * stores its attachments, split and loan details and starts the indexing service.
 * createTransaction runs in order: cash account update, row create, attachment files named from
 * the user id, transaction id and a running index, a second save carrying the attachment list,
 * then split and loan. onPostExecute shows a success message and sets an OK result, either
 * directly or after 500 ms through TransactionSavedRunnable. It then either finishes or refreshes
 * the activity. activity3, transaction and finishOnSuccess are package-visible for that runnable.
 */
package com.branevex.tasks;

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

public final class CreateTransactionTask extends AbsSplitTransactionSaveTask {

    final BaseActivity activity3;

    /**
     * Holds the created transaction, which is added before saveSplit runs.
     */
    List<UserTransaction> transactions = new ArrayList<UserTransaction>();
    private static final String ATTACH_DIR_SUFFIX = File.separator + "attach_bills";
    private List<Uri> attachmentUris = new ArrayList<Uri>();
    private List<String> cameraImageNames = new ArrayList<String>();
    private boolean loanFlag;
    /**
     * Running suffix for attachment file names, shared by picked files and camera images within
     * one save.
     */
    private int imageIndex = 1;
    private AppStorage storage;
    private Contact contact;
    private final TextView statusView;
    private final View progressView;

    @Override
    public final UserTransaction getTransaction() {
        return transaction;
    }

    final UserTransaction transaction;
    final boolean finishOnSuccess;

    /**
     * Full form: copies the attachment and camera lists into the task's own lists, so later
     * changes by the caller do not reach it, and always finishes on success.
     */
    public CreateTransactionTask(BaseActivity activity, UserTransaction transaction, TextView statusView, View progressView, SplitContactAdapter ssAdapter, String selectedEventName,
                                 List<Uri> attachmentUris, List<String> cameraImageNames, Contact selectedContact, boolean loanFlag) {
        super(activity);
        this.activity3 = activity;
        this.transaction = transaction;
        this.statusView = statusView;
        this.progressView = progressView;
        this.finishOnSuccess = true;
        if (attachmentUris != null) {
            this.attachmentUris.addAll(attachmentUris);
        }
        if (cameraImageNames != null) {
            this.cameraImageNames.addAll(cameraImageNames);
        }
        this.storage = new AppStorage(activity3);
        this.groupName = selectedEventName;
        this.contact = selectedContact;
        this.splitDivision = ssAdapter;
        this.loanFlag = loanFlag;
    }

    /**
     * Short form: the attachment lists stay empty and storage stays null, so the attachment branch
     * is skipped. contact stays null and loanFlag false for any loan subtype passed to saveLoan,
     * and the split and event name are not set here.
     */
    public CreateTransactionTask(BaseActivity activity, UserTransaction transaction, TextView statusView, View progressView, boolean finishOnSuccess) {
        super(activity);
        this.activity3 = activity;
        this.transaction = transaction;
        this.statusView = statusView;
        this.progressView = progressView;
        this.finishOnSuccess = finishOnSuccess;
    }

    private Void createTransaction() {
        ConnectionSource connectionSource = this.activity3.getConnection();
        try {
            // With no connection nothing is saved; onPostExecute has no failure path and runs the
            // same way.
            if (connectionSource != null) {
                UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(connectionSource);
                UserAccountDao userAccountDao = DaoFactory.getUserAccountDao(connectionSource);

                // The cash lookup has its own catch, so a failure here still lets the transaction
                // be created, only without the cash account fields.
                try {
                    UserAccount cashAccount = userAccountDao.queryForId("cash");
                    if (cashAccount != null) {
                        transaction.setAccountId(cashAccount.getId());
                        transaction.setAccountType(cashAccount.getType());
                        transaction.setAccountName(cashAccount.getName());
                        transaction.setBankName(cashAccount.getBankName());
                        transaction.setUserId(activity3.getLoggedInUser().getId());
                        // A payment above the current balance raises the starting balance by the
                        // shortfall and floors the current balance at 0. Example: balance 30 and
                        // paid 50 give -20, so the starting balance grows by 20 and the current
                        // balance becomes 0.
                        double remainingBalance = cashAccount.getCurrentBalance() - transaction.getAmountPaid();
                        if (remainingBalance < 0) {
                            cashAccount.setStartingBalance(cashAccount.getStartingBalance() + (remainingBalance * -1.0));
                            remainingBalance = 0.0;
                        }
                        cashAccount.setCurrentBalance(remainingBalance);
                        userAccountDao.update(cashAccount);
                    }
                } catch (Exception e) {
                    Log.e("CreateTransactionTask", "cash account not found", e);
                }

                // Created before the attachment step, because attachment names are built from
                // transaction.getId() as it stands after this call.
                userTransactionDao.create(transaction);
                // save the attachments if any
                if ((attachmentUris != null && attachmentUris.size() > 0) || (cameraImageNames != null && cameraImageNames.size() > 0)) {
                    try {
                        // Picked files take indices first, then camera images, so names run 1, 2,
                        // 3 across both lists; a picked file that fails to save does not use up an
                        // index.
                        imageIndex = 1;

                        for (Uri uri : attachmentUris) {
                            saveAttachment(Utils.getPath(activity3, uri));
                        }

                        // Camera images already sit in the attachment folder and are renamed in
                        // place to userId_txnId_index.jpg. Empty names are skipped, and the index
                        // advances even when the rename fails.
                        for (String cameraImageUri : cameraImageNames) {
                            if (StringUtils.isNotEmpty(cameraImageUri)) {
                                File appDir = storage.getFile(ATTACH_DIR_SUFFIX, false);
                                if (appDir != null) {
                                    StringBuilder strBuilder = new StringBuilder();
                                    strBuilder.append(activity3.getLoggedInUser().getId()).append("_");
                                    strBuilder.append(transaction.getId()).append("_");
                                    strBuilder.append(String.valueOf(imageIndex)).append(".jpg");
                                    File capturedImage = new File(appDir, cameraImageUri);
                                    String capturedNewImage = strBuilder.toString();
                                    boolean renamed = capturedImage.renameTo(new File(appDir, capturedNewImage));
                                    if (renamed) {
                                        Log.i("CreateTransactionTask", "captured camera image renamed successfully, oldName: " + cameraImageUri + " newName: " + capturedNewImage);
                                    }
                                    imageIndex++;
                                }
                            }
                        }

                        File appDir = storage.getFile(ATTACH_DIR_SUFFIX, false);
                        if (appDir != null) {
                            // The stored list is rebuilt from the folder, not from this run's
                            // names: every file whose name contains _id_ is included. Example: for
                            // id 42, 7_42_1.jpg matches but 7_142_1.jpg does not.
                            String[] files = appDir.list();
                            List<String> filtered = new ArrayList<String>();
                            for (String file : files) {
                                if (file.contains("_" + String.valueOf(transaction.getId()) + "_")) {
                                    filtered.add(file);
                                }
                            }
                            String attachedFiles = Utils.convertToCsv(filtered);
                            transaction.setAttachedBillPath(attachedFiles);
                        }
                        // Second save writes the attachment list onto the row created above.
                        userTransactionDao.createOrUpdate(transaction);
                        Utils.submitAttachBillsCloudFileRequest(connectionSource, transaction, false);
                    } catch (Exception e) {
                        // Attachment errors are logged and do not stop the split, loan and
                        // indexing steps.
                        Log.e("WhizLib", "error saving the attachments", e);
                    }
                }

                transactions.add(transaction);
                // save the split as well
                if (splitDivision != null) {
                    this.saveSplit();
                }

                // save the loan details
                boolean isLoanGiven = transaction.getMsgSubType().equalsIgnoreCase("loan-given-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-taken");
                boolean isLoanTaken = transaction.getMsgSubType().equalsIgnoreCase("loan-taken-returned") || transaction.getMsgSubType().equalsIgnoreCase("loan-given");
                // Any of the four loan subtypes sends contact and loanFlag to saveLoan. A null
                // subtype throws at the checks above, is caught below, and indexing is skipped.
                if (isLoanGiven || isLoanTaken) {
                    saveLoan(contact, transaction, loanFlag);
                }
                // Reached only when no exception got to the outer catch; errors handled by the
                // cash and attachment catches do not prevent it.
                Intent intent = new Intent(activity3, IndexingService.class);
                activity3.startService(intent);
            }
        } catch (Exception e) {
            Log.e("CreateTransactionTask", "error saving the transaction", e);
        }
        return null;
    }

    /**
     * Copies one picked file into the attachment folder as userId_txnId_index. Files with a jpg,
     * png, bmp or jpeg extension, in any case, are decoded, re-encoded as JPEG at quality 50 and
     * always get .jpg. Other files are copied byte for byte and keep their own extension, or get
     * none. Example: bill.PNG becomes 7_42_1.jpg, and stmt.pdf then becomes 7_42_2.pdf.
     */
    private void saveAttachment(String filePath) {
        if (StringUtils.isNotEmpty(filePath)) {
            boolean isImage = false;
            if (StringUtils.isNotEmpty(filePath) && filePath.contains(".")) {
                String postfix = filePath.substring(filePath.lastIndexOf(".") + 1);
                isImage = postfix.equalsIgnoreCase("jpg") || postfix.equalsIgnoreCase("png")
                        || postfix.equalsIgnoreCase("bmp") || postfix.equalsIgnoreCase("jpeg");
            }
            final String fileName = new File(filePath).getName();
            final String appendLabel = isImage ? ".jpg" : (fileName.contains(".") ? fileName.substring(fileName.lastIndexOf(".")) : "");
            StringBuilder strBuilder = new StringBuilder();
            strBuilder.append(activity3.getLoggedInUser().getId()).append("_");
            strBuilder.append(transaction.getId()).append("_");
            strBuilder.append(String.valueOf(imageIndex)).append(appendLabel);

            InputStream inputStream = null;
            if (isImage) {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(filePath);
                    // A null bitmap or an out-of-memory error leaves inputStream null, so nothing
                    // is written and imageIndex does not advance.
                    if (bitmap != null) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
                        byte[] byteArray = stream.toByteArray();
                        inputStream = new ByteArrayInputStream(byteArray);
                    }
                } catch (OutOfMemoryError error) {
                    Log.e("CreateTransactionTask", "Can't load the selected image");
                }
            } else {
                try {
                    File file = new File(filePath);
                    inputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    Log.e("CreateTransactionTask", "File not found", e);
                }
            }
            try {
                if (inputStream != null) {
                    File appDir = storage.getFile(ATTACH_DIR_SUFFIX, false);
                    if (appDir != null) {
                        File attachmentPath = new File(appDir, strBuilder.toString());
                        // replace an existing file of the same name
                        if (attachmentPath.exists()) {
                            attachmentPath.delete();
                        }
                        byte[] buffer = new byte[1024 * 4];
                        int length;
                        OutputStream output = new FileOutputStream(attachmentPath);
                        // Copies in 4 KB chunks until read returns -1 at end of stream.
                        while ((length = inputStream.read(buffer)) > 0) {
                            output.write(buffer, 0, length);
                        }
                        output.close();
                        // Advanced only after a full write, so a file that fails to save leaves no
                        // gap in the numbering.
                        imageIndex++;
                    }
                }
            } catch (Exception e) {
                Log.e("CreateTransactionTask", "error when compressing image", e);
            } finally {
                // The source stream is closed whether the copy succeeded or not.
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Log.e("CreateTransactionTask", "error closing attachment stream", e);
                    }
                }
            }
        }
    }

    @Override
    protected final Void doInBackground(Void... p1) {
        return createTransaction();
    }

    @Override
    protected final void onPostExecute(Void p1) {
        // With a status view, the message stays up for 500 ms before TransactionSavedRunnable sets
        // the result; without one, the same result steps run at once.
        if (statusView != null) {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
            }
            statusView.setText("Transaction has been added successfully!");
            statusView.postDelayed(new TransactionSavedRunnable(this), 500);
        } else {
            final Intent intent = new Intent();
            // The result carries the transaction date in milliseconds and a month period type for
            // the caller.
            intent.putExtra("beg_date", transaction.getTxnDate().getTime());
            PeriodUtils.getDefaultPeriod();
            intent.putExtra("period_type", "month");
            activity3.setResult(BaseActivity.RESULT_OK, intent);
            // finishOnSuccess chooses between closing the screen and refreshing it in place.
            if (finishOnSuccess) {
                activity3.finish();
            } else {
                activity3.refreshView();
            }
        }
    }

}
