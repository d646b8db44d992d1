/*
 * Holds a login, password and label, and renders the login with the label appended after a dash
 * whenever the label is not empty.
 */
package com.brivibex.elstat.app.utils;

import android.text.TextUtils;

public final class CredentialsReader {

	public static final class Credential {
		private final String login = "";
		private final String password = "";
		private final String label = "";

		public String getLogin() {
			return login;
		}
		public String getPassword() {
			return password;
		}

		@Override
		public String toString() {
			String text = login;
			if (!TextUtils.isEmpty(label))
				text += " - " + label;
			return text;
		}

	}

}
