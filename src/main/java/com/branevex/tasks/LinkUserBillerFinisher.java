/*
 * Runs to close the owning LinkUserBillerTask's activity, so that close can be posted after a
 * delay.
 */
package com.branevex.tasks;

/* package */ final class LinkUserBillerFinisher implements Runnable
{
    final LinkUserBillerTask task;

    /* package */LinkUserBillerFinisher(final LinkUserBillerTask task)
    {
        this.task = task;
    }

    @Override
    public void run()
    {
        this.task.activity.finish();
    }
}
