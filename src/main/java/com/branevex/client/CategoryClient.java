package com.branevex.client;

import android.content.Context;
import android.util.Log;

import com.branevex.db.model.Category;
import com.branevex.db.model.User;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Client for categories. The reads use GET and the write uses POST, so only addUserCategories is
 * blocked by read-only mode or disabled server communication.
 */
public final class CategoryClient extends BaseClient {

    public CategoryClient(Context context, User user) {
        super(context, user);
    }

    public final List<Category> fetchAll() {
        // user must be non-null; its id is read outside the try.
        Log.i("CategoryClient", "getting all categories for user (userKey = " + user.getId() + ")");

        List<Category> result;

        try {
        	Category[] resultArr = executeGet("categories/all", null, Category[].class);
            if (resultArr != null) {
                result = Arrays.asList(resultArr);
            }
            else {
                result = Collections.emptyList();
            }
        } catch (Exception ex) {
            Log.e("CategoryClient", "error getting all categories", ex);
            result = Collections.emptyList();
        }

        Log.i("CategoryClient", "fetched categories, count: " + result.size());
        return result;
    }
    
    public final List<Category> getCategoriesModifiedAfter(Date lastModified) {
        Log.i("CategoryClient", "getting categories modified after: " + lastModified);
        List<Category> result;
        try {
            Map<String, Object> queryParams = new HashMap<String, Object>();
            // This is epoch millis as text, e.g. 1000 ms gives date=1000. A null lastModified is
            // caught and yields an empty list.
            queryParams.put("date", Long.toString(lastModified.getTime()));

            Category[] resultArray = executeGet("categories/all/modified", queryParams, Category[].class);
            if (resultArray != null)
                result = Arrays.asList(resultArray);
            else
                result = Collections.emptyList();
        } catch (Exception ex) {
            Log.e("CategoryClient", "error getting categories modified after: " + lastModified, ex);
            result = Collections.emptyList();
        }
        Log.i("CategoryClient", "fetched categories, count: " + result.size());
        return result;
    }

    /**
     * false covers both a rejected request and a request that was never sent (read-only mode,
     * communication off, error status). user and categories must be non-null; user is read outside
     * the try, and a null categories list is caught and returns false.
     */
    public final boolean addUserCategories(List<Category> categories) {

        Log.i("CategoryClient", "adding user categories for user (userKey = " + user.getId() + ") - " + categories);

        boolean result;

        try {
        	// The list goes out as a JSON array of categories.
        	Boolean resUserCategories = executePost("categories/add/usercategories", categories.toArray(), Boolean.class);
            Log.i("CategoryClient", "added user categories, res: " + resUserCategories);
            result = resUserCategories != null ? resUserCategories : false;
        } catch (Exception ex) {
            Log.e("CategoryClient", "error adding user categories", ex);
            result = false;
        }
        return result;
    }
}
