/*
 * Supplies one fixed set of account, attachment and store endpoints for the production
 * environment. isProduction returns true, which EnvConfigHolder requires.
 */
package com.telnetro.ecal.account;

final class ProdEnvConfig extends BaseEnvConfig {

    @Override
    public final String getRegisterUrl() {
        return "https://account.vendor.example/register.php";
    }

    @Override
    public final String getSocialRegistrationUrl() {
        return "https://account.vendor.example/social_registration.php";
    }

    @Override
    public final String getLoginUrl() {
        return "https://account.vendor.example/login.php";
    }

    @Override
    public final String getForgotPasswordUrl() {
        // Unlike the other account endpoints here, the forgot-password address uses a different
        // host and has no .php suffix.
        return "https://www.vendor.example/account/password-forgotten";
    }

    @Override
    public final String getAttachmentsHost() {
        return "attachments.vendor.example";
    }

    @Override
    public final boolean isProduction() {
        return true;
    }

    @Override
    public final String getStoreUrl() {
        return "http://store.vendor.example";
    }
}
