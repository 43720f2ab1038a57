/*
 * Callbacks through which the splash fragment asks its host to navigate.
 */
package com.telnetro.ecal.splash;

public interface SplashNavigationListener {

    void onSkipClicked();

    void onSignUpClicked();

}
