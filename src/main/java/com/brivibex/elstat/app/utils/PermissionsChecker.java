/*
 * Requests a configured set of runtime permissions and, when the user denies them, shows a dialog
 * whose button opens this app's system settings. Callers add Permission entries, call
 * checkAndRequest from an activity, and forward the system result to onRequestPermissionsResult.
 * The request code stored by checkAndRequest is what matches that result. The dialogShowing flag
 * links the two steps: while the dialog is up, checkAndRequest still reports missing permissions
 * but sends no new request. A denied permission that is marked as needing a rationale makes the
 * dialog non-cancelable, and cancelling a cancelable dialog finishes the activity.
 */
package com.brivibex.elstat.app.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.brivibex.elstat.live.oem.R;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class PermissionsChecker {

	/**
	 * Code of the last request actually sent; results carrying any other code are ignored.
	 */
	private int requestCode;
	/**
	 * True from showDialog until the settings button is pressed or the dialog is cancelled.
	 */
	private boolean dialogShowing;
	/**
	 * Insertion order is kept, so permissions are requested in the order they were added.
	 * Permission keeps Object identity equality, so only the same instance added twice is dropped.
	 */
	private Set<Permission> permissions = new LinkedHashSet<>();
	private MaterialDialog dialog;

	/**
	 * Returns true only if every configured permission is already granted. With an empty set it
	 * returns true and requests nothing.
	 */
	public boolean checkAndRequest(Activity activity, int requestCode) {
		Set<Permission> denied = new LinkedHashSet<>();
		for (Permission permission : permissions) {
			if (ContextCompat.checkSelfPermission(activity, permission.getName()) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		boolean granted;
		if (denied.size() > 0) {
			granted = false;
			if (!dialogShowing) {
				// Stored only when a request is actually sent, so handlePermissionResult matches
				// the latest one.
				this.requestCode = requestCode;
				Set<String> permissionNames = new LinkedHashSet<>();
				for (Permission permission : denied) {
					permissionNames.add(permission.getName());
				}
				ActivityCompat.requestPermissions(activity, permissionNames.toArray(new String[0]), requestCode);
			}
		} else {
			granted = true;
		}
		return granted;
	}

	public void addPermissions(Collection<Permission> permissions) {
		this.permissions.addAll(permissions);
	}

	public void addPermission(Permission permission) {
		this.permissions.add(permission);
	}

	/**
	 * A null color skips the color calls in buildDialog.
	 */
	public boolean onRequestPermissionsResult(int requestCode, int[] grantResults, Context context, String[] permissions, Integer color) {
		// Returns true only when the result matches the stored request code and at least one
		// permission was denied.
		boolean result = false;
		if (color == null) {
			result = handlePermissionResult(requestCode, grantResults, context, permissions, null);
		} else {
			result = handlePermissionResult(requestCode, grantResults, context, permissions, color);
		}
		return result;
	}

	private boolean handlePermissionResult(int requestCode, int[] grantResults, Context context, String[] permissions, Integer color) {
		boolean result = false;
		// Results with a different request code return false without showing a dialog.
		if (requestCode == this.requestCode) {
			// An empty result array, as for a cancelled request, still shows a cancelable
			// dialog but returns false.
			if (grantResults.length == 0) {
				showDialog(context, color, true);
			} else {
				List<String> deniedPermissions = new LinkedList<>();
				for (int index = 0; index < grantResults.length; index++) {
					if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
						// grantResults and permissions are parallel arrays, so the same index
						// names the denied permission.
						deniedPermissions.add(permissions[index]);
					}
				}
				if (!deniedPermissions.isEmpty()) {
					// Example: if a permission added with rationaleRequired true comes back
					// denied, the dialog cannot be cancelled.
					boolean cancelable = !hasRationaleRequired(deniedPermissions);
					showDialog(context, color, cancelable);
					result = true;
				}
			}
		}
		return result;
	}

	private boolean hasRationaleRequired(List<String> deniedPermissions) {
		boolean result = false;
		for (Permission permission : permissions) {
			// Only configured permissions count, so a denied name that is not among them never
			// makes this true.
			result = deniedPermissions.contains(permission.getName()) && permission.isRationaleRequired();
			if (result) break;
		}
		return result;
	}

	private void showDialog(Context context, Integer color, boolean cancelable) {
		if (dialog != null) {
			// The previous dialog is dismissed so that at most one is on screen.
			dialog.dismiss();
		}
		dialogShowing = true;
		dialog = buildDialog(context, cancelable, color);
		dialog.show();
	}

	private MaterialDialog buildDialog(final Context context, boolean cancelable, Integer color) {
		MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
				.title(R.string.title_dialog_permissions)
				.content(R.string.msg_dialog_permissions)
				.positiveText(R.string.settings)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						Intent applicationDetailsIntent = new Intent(
								Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
								Uri.parse("package:" + context.getPackageName()));
						applicationDetailsIntent.addCategory(Intent.CATEGORY_DEFAULT);
						// NEW_TASK allows the settings screen to be started even when the context
						// is not an activity.
						applicationDetailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(applicationDetailsIntent);
						dialogShowing = false;
					}
				})
				.cancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialogShowing = false;
						((Activity) context).finish();
					}
				})
				.cancelable(cancelable);
		// Without a color, the dialog keeps its default title and content colors.
		if (color != null) {
			builder.titleColor(color).contentColor(color);
		}
		return builder.build();
	}

	public static class Permission {
		private final String name;
		private final boolean rationaleRequired;

		public Permission(String name, boolean rationaleRequired) {
			this.name = name;
			this.rationaleRequired = rationaleRequired;
		}

		public String getName() {
			return name;
		}

		public boolean isRationaleRequired() {
			return rationaleRequired;
		}
	}
}
