/*
 * Loads the bill being edited off the UI thread. fetchBill gets a UserBill DAO from the activity's
 * connection, reads the row whose id is fragment.billId, and stores both on the fragment.
 * onPostExecute then has the fragment show the bill on the UI thread.
 */
package com.branevex.dialog;

import android.os.AsyncTask;
import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.j256.ormlite.support.ConnectionSource;
import com.branevex.activities.BaseActivity;
import com.branevex.db.model.UserBill;

final class InitializeBillEditTask extends AsyncTask<Object, Void, Void>
{
    final EditUserBillDialogFragment fragment;

    InitializeBillEditTask(EditUserBillDialogFragment billFragment)
    {
        super();
        fragment = billFragment;
    }

    @Override
    protected final Void doInBackground(Object ... params){
        return fetchBill();
    }

    @Override
    protected final void onPostExecute(Void result) {
        fragment.updateViewForBill();
    }


    private Void fetchBill(){

        BaseActivity baseActivity = (BaseActivity) fragment.getActivity();

        // If the fragment is detached, there is no connection, or the query throws, fragment.bill
        // is left as it was and updateViewForBill still runs.
        if(baseActivity != null){
            ConnectionSource connection = baseActivity.getConnection();
            if(connection != null){
                try {
                    fragment.billDao = DaoFactory.getUserBillDao(connection);
                    UserBill b = fragment.billDao.queryForId(fragment.billId);
                    fragment.bill = b;

                } catch (Exception e) {
                    Log.e("InitializeBillEditTask", "error fetching matching transactions for bill payment", e);
                }
            }
        }
        return null;
    }
}
