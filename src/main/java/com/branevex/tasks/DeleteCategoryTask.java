/*
 * Deletes a user-customized category in the background. Its transactions are reassigned in one
 * batch and its two icon files removed, and the category row is reset to an uncustomized "other"
 * entry rather than deleted. The data cache is then refreshed and cloud-file records keyed by the
 * category id are removed. deleteCategory returns 1 on success and 0 when skipped or failed;
 * onPostExecute turns that into a data reload and a toast.
 */
package com.branevex.tasks;

import android.os.AsyncTask;
import android.widget.Toast;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.activities.BaseActivity;
import com.branevex.cache.DataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.Category;
import com.branevex.utils.AppStorage;

public final class DeleteCategoryTask extends AsyncTask<Void, Void, Integer> {

    /**
     * Package-visible, because DeleteCategoryCallable reads both fields.
     */
    BaseActivity   activity;
    Category       category;
	
	public DeleteCategoryTask (BaseActivity activity, Category category)
	{
		super();
		this.activity = activity;
		this.category = category;
	}

    private Integer deleteCategory() {
        int result = 0;

        // Non-customized categories, or a null activity or category, return 0; the failure toast
        // still shows when the activity is non-null.
        if ((activity == null) || (category == null) || !category.isCustomized()) {
            return 0;
        }
        try {
        	UserTransactionDao userTransactionDao = DaoFactory.getUserTransactionDao(activity.getConnection());
        	DeleteCategoryCallable deleteTask = new DeleteCategoryCallable(this,userTransactionDao);
        	userTransactionDao.callBatchTasks(deleteTask);
        	
        	String iconFileName = category.getIconFileName();
        	AppStorage appStorage = new AppStorage(activity);
        	// The icon name is read before the reset below clears it; both prefixed variants are
        	// deleted.
        	appStorage.deleteFile("icon_cat_" + iconFileName);
        	appStorage.deleteFile("icon_lg_cat_" + iconFileName);
        	
        	category.setType("other");
            category.setName("");
        	category.setCustomized(false);
        	category.setIconFileName("");
        	category.setColor("");
        	// Reset values: type "other", empty strings, order weight -1000 and user order weight
        	// -1.
        	category.setOrderPriorityWeight(-1000);
        	category.setUserOrderPriorityWeight(-1);
        	
        	DaoFactory.getCategoryDao(activity.getConnection()).createOrUpdate(category);
        	
        	DataCache.getInstance(activity).refresh();

            DaoFactory.getCloudFileDao(activity.getConnection()).deleteByOriginId(category.getCategoryId());

        	result = 1;
        }
        catch (Exception e) {
            // Any exception yields 0, so the failure toast is shown.
            result = 0;
        }
        return result;
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected final Integer doInBackground(final Void... params) {
        return deleteCategory();
    }

    @Override
    protected final void onPostExecute(final Integer result) {
        super.onPostExecute(result);
        if (activity != null) {

            // The Integer is unboxed for the comparison; only exactly 1 counts as success.
            if (result == 1) {
                activity.initializeDataAsync();                //initiate the update
                Toast.makeText(activity, "Category Deleted Successfully.", Toast.LENGTH_LONG).show();
            }
            else {
                Toast.makeText(activity, "Unable to delete category. Please try again after sometime.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
