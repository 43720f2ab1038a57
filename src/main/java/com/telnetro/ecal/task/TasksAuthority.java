/*
 * Defines the base content URI that the accounts, task lists, tasks and links contract URIs append
 * their paths to.
 */
package com.telnetro.ecal.task;

import android.net.Uri;

public final class TasksAuthority {

  public static final Uri authorityUri =
      Uri.parse("content://com.telnetro.ecal.tasks");
}
