package com.telnetro.ecal.account;

/** The server addresses of one environment (see {@link EnvConfigHolder}). */
public interface EnvConfig {
    String getUploadUrl(String udid);

    String getFileUrl(String udid, String filename);

    String getRegisterUrl();

    String getSocialRegistrationUrl();

    String getLoginUrl();

    String getForgotPasswordUrl();

    String getAttachmentsHost();

    boolean isProduction();

    String getStoreUrl();
}
