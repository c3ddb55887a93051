/*
 * Delayed completion step for DeleteBillerTask: sets result code 1 on the owner's activity, then
 * finishes it.
 */
package com.branevex.tasks;

final class DeleteBillerFinisher implements Runnable
{
    final DeleteBillerTask owner;

    DeleteBillerFinisher(final DeleteBillerTask owner)
    {
        this.owner = owner;
    }

    @Override
    public final void run() {
    	owner.activity.setResult(1);
        owner.activity.finish();
    }
}
