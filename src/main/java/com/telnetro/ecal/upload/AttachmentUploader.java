package com.telnetro.ecal.upload;

import android.content.Context;

import com.telnetro.ecal.account.EnvConfig;
import com.telnetro.ecal.account.EnvConfigHolder;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's one attachment uploader, made on first use: the attachment server's addresses and
 * the executor on which the uploads run one after another.
 */
public final class AttachmentUploader {

    public static AttachmentUploader instance;

    public final EnvConfig api;
    public final Executor executor = Executors.newSingleThreadExecutor();

    public AttachmentUploader(Context appContext) {
        api = EnvConfigHolder.getConfig();
    }
}
