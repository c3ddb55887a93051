package com.branevex.sync;

import android.os.Bundle;

/**
 * Receives one "Sync" event for each sync branch that ran.
 */
public abstract interface SyncAdapter$OnSyncFinishedEventListener
{
  public abstract void logSyncEvent(String paramString, Bundle paramBundle);
}
