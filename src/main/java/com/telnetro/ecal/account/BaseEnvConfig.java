/*
 * Builds attachment upload and file URLs from the subclass's attachments host, so each environment
 * supplies only that host.
 */
package com.telnetro.ecal.account;

abstract class BaseEnvConfig implements EnvConfig {
    @Override
    public final String getUploadUrl(String udid) {
        return "http://" + getAttachmentsHost() + "/upload.php?udid=" + udid;
    }


    @Override
    public final String getFileUrl(String udid, String filename) {
        return "http://" + getAttachmentsHost() + "/files/" + udid + "/" + filename;
    }
}
