/*
 * Starts the service and calls onTokenRefresh. FirebaseInstanceId.getToken() returns null, so the
 * logged message must read none instead of a token.
 */
package pl.quanenex.kubus.gry2.fcm;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KubusFirebaseInstanceIdServiceTest {

	@Test
	public void tokenRefreshLogsOnlyWhetherATokenArrived() {
		Robolectric.setupService(KubusFirebaseInstanceIdService.class).onTokenRefresh();
		assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("Refreshed token: none")));
	}
}
