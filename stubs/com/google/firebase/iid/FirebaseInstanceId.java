// Stand-in for Firebase's instance id, which no reachable registry serves: there is no push
// service here, so no token ever arrives.
package com.google.firebase.iid;

public class FirebaseInstanceId {

	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return null;
	}
}
