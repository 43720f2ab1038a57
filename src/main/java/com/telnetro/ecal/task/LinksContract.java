/*
 * Exposes the content URI for rows linking tasks, under the tasks provider authority.
 */
package com.telnetro.ecal.task;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LinksContract implements BaseColumns {

  public static final Uri uri = Uri.parse(TasksAuthority.authorityUri + "/links");
}
