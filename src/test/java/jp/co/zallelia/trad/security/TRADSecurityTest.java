/*
 * Checks that TRADSecurity.JailBreakCheck, run after the main activity is set up, sends
 * OnFailureListener with empty text to the named game object when the test environment has no
 * Google Play services.
 */
package jp.co.zallelia.trad.security;

import static java.util.Arrays.asList;
import static jp.co.zallelia.trad.example.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;

import jp.co.zallelia.trad.common.TRADMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TRADSecurityTest {
    @Test
    public void withoutGooglePlayServicesTheCheckFailsWithAnEmptyMessage() {
        Robolectric.buildActivity(TRADMainActivity.class).setup();
        TRADSecurity.JailBreakCheck("Security", "API_KEY", "bm9uY2U=");
        assertEquals(asList("Security.OnFailureListener()"), unityMessages());
    }
}
