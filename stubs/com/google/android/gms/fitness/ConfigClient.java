// Stand-in for Google Fit's ConfigClient (play-services-fitness is not served): disabling Fit revokes
// the app's granted access, which here is the saved Google sign-in that granted the Fit scopes.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class ConfigClient {

	private final Context context;

	ConfigClient(Context context) {
		this.context = context.getApplicationContext();
	}

	public Task<Void> disableFit() {
		Storage.getInstance(context).clear();
		return Tasks.forResult(null);
	}
}
