package pl.quanenex.kubus.gry2.fcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.orhanobut.logger.Logger;

public class KubusFirebaseInstanceIdService extends FirebaseInstanceIdService {


	/**
	 * Called if InstanceID token is updated. Note that this is called when the InstanceID token
	 * is initially generated so this is where you would retrieve the token.
	 */
	@Override
	public void onTokenRefresh() {

		// Fetch updated Instance ID token.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();

		// Only whether a token arrived is logged, never the token itself.
		Logger.d("Refreshed token: " + (refreshedToken != null ? "received" : "none"));

	}

}
