/*
 * Exposes the content URI for task rows under the tasks provider authority.
 */
package com.telnetro.ecal.task;

import android.net.Uri;
import android.provider.BaseColumns;

public final class TasksContract implements BaseColumns {

  public static final Uri uri = Uri.parse(TasksAuthority.authorityUri + "/tasks");
}
