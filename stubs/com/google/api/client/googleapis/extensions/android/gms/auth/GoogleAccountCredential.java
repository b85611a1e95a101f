// Stand-in for Google sign-in (google-api-client-android over Play services, not rebuilt):
// offers the system's account chooser, keeps the chosen account and gives each request a
// stand-in bearer token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
	private final Collection<String> scopes;
	private String accountName;

	private GoogleAccountCredential(Collection<String> scopes) {
		this.scopes = scopes;
	}

	public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
		return new GoogleAccountCredential(scopes);
	}

	/** The chooser's result carries AccountManager.KEY_ACCOUNT_NAME. */
	public Intent newChooseAccountIntent() {
		return AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" },
				null, null, null, null);
	}

	public GoogleAccountCredential setSelectedAccountName(String accountName) {
		this.accountName = accountName;
		return this;
	}

	@Override
	public void initialize(HttpRequest request) {
		request.getHeaders().setAuthorization("Bearer stand-in:" + accountName + ":" + String.join(" ", scopes));
	}
}
