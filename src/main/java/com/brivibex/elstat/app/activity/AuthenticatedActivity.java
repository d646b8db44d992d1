/*
 * Abstract screen type that adds login-restart, authentication and message hooks to BaseActivity.
 */
package com.brivibex.elstat.app.activity;

public abstract class AuthenticatedActivity extends BaseActivity {

    public abstract boolean shouldRestartOnLogin();

    public abstract void onAuthenticated();

    public abstract void showMessage(String message);

}
