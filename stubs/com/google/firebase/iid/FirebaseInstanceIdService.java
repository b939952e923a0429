// Stand-in for Firebase's instance id service, which no reachable registry serves: a Service that
// subclasses override onTokenRefresh of; nothing here binds to it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	public void onTokenRefresh() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
