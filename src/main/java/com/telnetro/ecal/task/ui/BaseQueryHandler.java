/*
 * AsyncQueryHandler base that only passes the resolver on; the two dialog handlers extend it.
 */
package com.telnetro.ecal.task.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

class BaseQueryHandler extends AsyncQueryHandler {
    public BaseQueryHandler(ContentResolver contentResolver) {
        super(contentResolver);
    }
}
