package com.branevex.tasks;

/**
 * Callback with a single execute hook that takes no arguments and returns nothing.
 */
public interface ExecuteListener {
  void execute();
}
