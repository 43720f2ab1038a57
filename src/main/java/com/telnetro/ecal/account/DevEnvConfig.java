/*
 * Supplies one fixed set of account, attachment and store endpoints for the development
 * environment. isProduction returns false, so EnvConfigHolder rejects this configuration if it is
 * selected.
 */
package com.telnetro.ecal.account;

final class DevEnvConfig extends BaseEnvConfig {
    @Override
    public final String getRegisterUrl() {
        return "https://dev.vendor.example/account/register.php";
    }

    @Override
    public final String getSocialRegistrationUrl() {
        return "https://dev.vendor.example/account/social_registration.php";
    }

    @Override
    public final String getLoginUrl() {
        return "https://dev.vendor.example/account/login.php";
    }

    @Override
    public final String getForgotPasswordUrl() {
        return "https://dev.vendor.example/account/password-forgotten";
    }

    @Override
    public final String getAttachmentsHost() {
        return "attachments.vendor.example";
    }

    @Override
    public final boolean isProduction() {
        return false;
    }

    @Override
    public final String getStoreUrl() {
        return "http://store.vendor.example";
    }
}
