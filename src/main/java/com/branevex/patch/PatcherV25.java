/*
 * For each customized category in the "custom" bucket, renames its small and large icon files from
 * the stored icon name to the category id. It then stores the id as the new icon name and submits
 * a cloud file request for the category. Categories that are not customized are left alone, and
 * any failure is logged and stops the remaining categories.
 */
package com.branevex.patch;

import android.util.Log;

import com.j256.ormlite.dao.DaoFactory;
import com.branevex.Utils;
import com.branevex.db.CategoryDao;
import com.branevex.db.model.Category;
import com.branevex.utils.AppStorage;

import java.util.List;

public class PatcherV25 extends BasePatcher {
    public static final String TAG = "PatcherV25";

    @Override
    public void apply() {
        try {
            connectionSource = getConnection();
            final CategoryDao categoryDao = DaoFactory.getCategoryDao(connectionSource);
            AppStorage appStorage = new AppStorage(context);

            List<Category> categories = categoryDao.getCategoriesByBucketName("custom");
            if (categories != null) {
                for (Category category : categories) {
                    if (category.isCustomized()) {
                        String oldIconFileName = category.getIconFileName();
                        appStorage.renameFile("icon_cat_" + oldIconFileName, "icon_cat_" + category.getCategoryId());
                        appStorage.renameFile("icon_lg_cat_" + oldIconFileName, "icon_lg_cat_" + category.getCategoryId());

                        // The icon name is updated after both renames, so the stored name matches
                        // the new file names.
                        category.setIconFileName(category.getCategoryId());
                        categoryDao.update(category);
                        Utils.submitCategoryCloudFileRequest(connectionSource, category, getUser().getId(), false);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "error marking user account and transactions as personal type", e);
        }
    }
}
