/*
 * Delayed completion step for DeleteTransactionTask that finishes the owner's activity.
 */
package com.branevex.tasks;

final class DeleteTransactionFinisher implements Runnable
{
    final DeleteTransactionTask owner;

    DeleteTransactionFinisher(final DeleteTransactionTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.activity.finish();
    }
}
