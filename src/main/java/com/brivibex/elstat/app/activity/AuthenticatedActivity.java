package com.brivibex.elstat.app.activity;

/**
 * Screens built on this report authentication state and show messages.
 */
public abstract class AuthenticatedActivity extends BaseActivity {

    public abstract boolean dismissGmsErrorDialog();

    public abstract void onRequiredAccessGranted();

    public abstract void showMessage(String message);

}
