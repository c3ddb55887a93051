/*
 * Batch body that DeleteCategoryTask runs through callBatchTasks. Each transaction in the owner's
 * category is moved to the cached default category and marked unsynced, with one update per row.
 * getTxnByCategory is called with null for its other two arguments.
 */
package com.branevex.tasks;

import com.branevex.cache.DataCache;
import com.branevex.db.UserTransactionDao;
import com.branevex.db.model.UserTransaction;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

final class DeleteCategoryCallable implements Callable<Object> {
    final DeleteCategoryTask owner;
    final UserTransactionDao dao;

    DeleteCategoryCallable(final DeleteCategoryTask owner, final UserTransactionDao dao) {
        this.owner = owner;
        this.dao = dao;
    }

    @Override
    public final Object call() throws SQLException {
        List<UserTransaction> listTxns = dao.getTxnByCategory(owner.category.getCategoryId(),null,null);
        String defaultCategoryId = DataCache.getInstance(owner.activity).getDefaultCategory().getCategoryId();
        for (UserTransaction txn : listTxns) {
            txn.setCategoryId(defaultCategoryId);
            txn.setSynced(false);
            dao.update(txn);
        }
        return null;
    }
}
