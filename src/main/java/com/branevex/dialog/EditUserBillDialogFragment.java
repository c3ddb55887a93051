package com.branevex.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.branevex.db.UserBillDao;
import com.branevex.db.model.UserBill;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Edits the amount, minimum due and due date of the bill "bill_id". The bill is loaded by
 * InitializeBillEditTask and written back by saveBill.
 */
public class EditUserBillDialogFragment extends DialogFragment {

    static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd MMM yyyy", Locale.US);

    Integer billId;

    UserBill bill;

    UserBillDao billDao;

    EditText amountField;

    EditText minAmountField;

    TextView dueDateView;

    Date dueDate;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        billId = getArguments().getInt("bill_id");
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        amountField = addAmountField(layout, "Bill amount");
        minAmountField = addAmountField(layout, "Minimum due");
        dueDateView = new TextView(getActivity());
        dueDateView.setHint("Due date");
        dueDateView.setOnClickListener(new DueDatePickerClickListener(this));
        layout.addView(dueDateView);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Edit bill");
        builder.setView(layout);
        builder.setPositiveButton("SAVE", new BillEditSaveListener(this));
        builder.setNegativeButton("CANCEL", new BillEditCancelListener(this));
        new InitializeBillEditTask(this).execute();
        return builder.create();
    }

    private EditText addAmountField(LinearLayout layout, String hint) {
        EditText field = new EditText(getActivity());
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(field);
        return field;
    }

    final void updateViewForBill() {
        if (bill == null) {
            return;
        }
        amountField.setText(String.valueOf(bill.getTotalAmount()));
        minAmountField.setText(String.valueOf(bill.getMinAmount()));
        setDueDate(bill.getDueDate());
    }

    final void setDueDate(Date date) {
        dueDate = date;
        dueDateView.setText(date == null ? "" : DATE_FORMAT.format(date));
    }

    final void saveBill() {
        if (bill == null || billDao == null) {
            return;
        }
        try {
            bill.setTotalAmount(Double.parseDouble(amountField.getText().toString()));
            bill.setMinAmount(Double.parseDouble(minAmountField.getText().toString()));
            bill.setDueDate(dueDate);
            bill.setDateModified(new Date());
            billDao.update(bill);
        } catch (Exception e) {
            Log.e("EditUserBillDialog", "error saving bill " + billId, e);
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Could not save bill, check the amounts", Toast.LENGTH_LONG).show();
            }
        }
    }

    public static class DueDatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        private EditUserBillDialogFragment billFragment() {
            return (EditUserBillDialogFragment) getFragmentManager().findFragmentByTag("edit-bill-dialog");
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Calendar c = Calendar.getInstance();
            EditUserBillDialogFragment parent = billFragment();
            if (parent != null && parent.dueDate != null) {
                c.setTime(parent.dueDate);
            }
            return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            Calendar c = Calendar.getInstance();
            c.set(year, month, day);
            EditUserBillDialogFragment parent = billFragment();
            if (parent != null) {
                parent.setDueDate(c.getTime());
            }
        }
    }
}
