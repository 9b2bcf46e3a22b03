/*
 * Contract for scheduling requests and cancelling them singly or by tag.
 */
package com.garlavo.android.nlwidgetkit.request;

import android.support.annotation.NonNull;

public interface RequestScheduler
{
  Request schedule(@NonNull Request request);

  void cancelByTag(String tag);

  void cancel(@NonNull Request request);
}
