/*
 * Runs the login check for an AuthenticatedActivity and reacts to its outcome. register subscribes
 * this object to the controller's request manager, then either re-posts the request whose id is
 * held in authRequestId or starts a new check. onIsAuthenticatedRequest handles the matching
 * events: while loading it hides the action bar and shows a loader; on success it either stores
 * the user roles and calls onAuthenticated, or clears the roles and shows a message. saveState and
 * restoreState carry the request id and roles across recreation, so restoreState must run before
 * register for register to find the saved request. startLogin opens the login screen with request
 * code 10001, and handleActivityResult consumes that result.
 */
package com.brivibex.elstat.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.brivibex.elstat.app.activity.AuthenticatedActivity;
import com.brivibex.elstat.app.activity.LoginActivity;
import com.brivibex.elstat.live.oem.R;
import com.brivibex.elstat.model.AuthenticatedUser;
import com.brivibex.elstat.request.BasicRequest;
import com.brivibex.elstat.request.Requests;
import com.squareup.otto.Subscribe;

import java.util.Set;

import org.parceler.Parcels;

public class ActivityAuthenticator {

	private final AuthenticatedActivity activity;
	/**
	 * Stops the listener from being registered or unregistered twice with the request manager.
	 */
	private boolean registered;
	/**
	 * Id of the authentication request this object follows; events with any other id are ignored.
	 * It is 0 until the first register or restore.
	 */
	private int authRequestId;
	/**
	 * Roles of the authenticated user; null before a successful check and after a failed one.
	 */
	private Set<AuthenticatedUser.UserRole> userRoles;

	public ActivityAuthenticator(AuthenticatedActivity activity) {
		this.activity = activity;
	}

	/**
	 * Returns true only for the login screen's request code, so the caller knows the result was
	 * consumed. Any result code other than RESULT_OK finishes the activity.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode) {
		boolean result;
		switch (requestCode) {
			// login screen request code
			case 10001:
				if (resultCode != Activity.RESULT_OK)
					activity.finish();
				result = true;
				break;
			default:
				result = false;
		}
		return result;
	}

	public void saveState(Bundle outState) {
		// These keys must match the ones read in restoreState.
		outState.putInt("isAuthenticatedRequestId", authRequestId);
		outState.putParcelable("mCurrentUserRoles", Parcels.wrap(userRoles));
	}

	public void restoreState(Bundle savedInstanceState) {
		authRequestId = savedInstanceState.getInt("isAuthenticatedRequestId");
		userRoles = Parcels.unwrap(savedInstanceState.getParcelable("mCurrentUserRoles"));
	}

	public void register() {
		// Reattaches to the check or starts a new one on every call, but adds the listener only on
		// the first call after an unregister.
		resetAuthRequest();
		if (!registered) {
			activity.getController().getRequestManager().registerListener(this);
			registered = true;
		}
	}

	public void unregister() {
		if (registered) {
			activity.getController().getRequestManager().unregisterListener(this);
			registered = false;
		}
	}

	public Set<AuthenticatedUser.UserRole> getUserRoles() {
		return userRoles;
	}

	public void showLogin(String email) {
		this.startLogin(email, LoginActivity.class);
	}

	/**
	 * Logs out first. When shouldRestartOnLogin returns true, the activity restarts itself
	 * instead of opening login.
	 */
	public void startLogin(String email, Class<? extends LoginActivity> loginActivityClass) {
		// Logout happens in both branches, before the restart or the login screen.
		activity.getController().getCredentialsController().logout();
		if (activity.shouldRestartOnLogin()) {
			activity.finish();
			// Relaunches the same activity class with a plain intent, so the email is not passed
			// on in this branch.
			activity.startActivity(new Intent(activity, activity.getClass()));
		} else {
			Intent loginIntent = new Intent(activity, loginActivityClass);
			loginIntent.putExtra("com.brivibex.elstat.app.activity.EXTRA_USER_EMAIL", email);
			// 10001 is the only code handleActivityResult treats as the login result.
			activity.startActivityForResult(loginIntent, 10001);
		}
	}

	private void resetAuthRequest() {
		// reattach to a pending request, otherwise start a new one
		if (activity.getController().getRequestManager().containsRequest(authRequestId)) {
			activity.getController().getRequestManager().postRequestById(authRequestId);
		} else {
			// The returned id is stored so that onIsAuthenticatedRequest can tell this request's
			// events apart from others.
			authRequestId = activity.getController().getCredentialsController().checkAuthenticated();
		}
	}

	@Subscribe
	public void onIsAuthenticatedRequest(Requests.IsAuthenticatedRequest request) {
		// The bus delivers every IsAuthenticatedRequest; only the one this object started or
		// reattached to is handled.
		if (request.getRequestId() == authRequestId) {
			// Any state other than LOADING or SUCCESS leaves the UI unchanged here.
			BasicRequest.RequestState requestState = request.releaseIfFinished(activity.getController());
			if (requestState == BasicRequest.RequestState.LOADING) {
				setActionBarShown(false, activity);
				activity.showLoader(R.string.progress_default);
			} else if (requestState == BasicRequest.RequestState.SUCCESS) {
				// The first value is the authenticated flag; the second holds the user and may be
				// null, which is checked in both branches.
				if (request.getFirstValue()) {
					setActionBarShown(true, activity);
					userRoles = request.getSecondValue() != null ? request.getSecondValue().getUserRoles() : null;
					activity.onAuthenticated();
					activity.hideLoader();
				} else {
					setActionBarShown(true, activity);
					userRoles = null;
					activity.hideLoader();
					// On failure, the user's email is passed to showMessage when a user is
					// present, and null otherwise.
					activity.showMessage(request.getSecondValue() != null ? request.getSecondValue().getEmail() : null);
				}
			}
		}
	}

	/**
	 * Does nothing when the activity has no support action bar.
	 */
	private void setActionBarShown(boolean shown, AppCompatActivity activity) {
		ActionBar actionBar = activity.getSupportActionBar();
		if (actionBar != null) {
			if (shown) {
				actionBar.show();
			} else {
				actionBar.hide();
			}
		}
	}

}
