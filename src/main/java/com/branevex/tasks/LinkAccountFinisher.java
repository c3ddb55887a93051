/*
 * Runs to close the owning LinkAccountTask's activity, so that close can be posted after a delay.
 */
package com.branevex.tasks;

/* package */ final class LinkAccountFinisher implements Runnable
{
    final LinkAccountTask task;

    /* package */LinkAccountFinisher(final LinkAccountTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        this.task.activity.finish();
    }
}
