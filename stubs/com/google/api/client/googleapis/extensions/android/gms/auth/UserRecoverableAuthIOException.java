// Stand-in for Google sign-in (not rebuilt): the error that asks the user to grant access; the
// stand-in credential never raises it.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.content.Intent;

import java.io.IOException;

public class UserRecoverableAuthIOException extends IOException {
	private final Intent intent;

	public UserRecoverableAuthIOException(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}
}
