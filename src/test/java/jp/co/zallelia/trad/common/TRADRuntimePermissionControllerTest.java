/*
 * Tests TRADRuntimePermissionController's check and request flow for the camera permission, with
 * Robolectric's shadows supplying the grant state, the rationale flag and the record of requests.
 * The game receives OnRequestPermissionsResult with a code: 0 for granted, 1 for denied while a
 * rationale would still be shown, 2 for denied without one, and 1 for an empty result. Results are
 * fed through the activity's onRequestPermissionsResult, and a request code other than the
 * activity's own sends nothing.
 */
package jp.co.zallelia.trad.common;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static jp.co.zallelia.trad.example.UnityHostExample.unityMessages;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TRADRuntimePermissionControllerTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    /**
     * The single permission asked for, as the array that a request carries and that
     * onRequestPermissionsResult gets back.
     */
    private static final String[] ASKED = {CAMERA};
    private TRADMainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(TRADMainActivity.class).setup().get();
    }

    private ShadowActivity.PermissionsRequest lastRequest() {
        return shadowOf(activity).getLastRequestedPermission();
    }

    private void rationale(boolean show) {
        // Sets what shouldShowRequestPermissionRationale returns for the camera, the flag that
        // separates code 1 from code 2 on denial.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, show);
    }

    @Test
    public void isPermissionIsOneWhenGrantedElseZero() {
        // Robolectric starts with no permissions granted, so the first check reads 0.
        assertEquals(0, TRADRuntimePermissionController.IsPermission(CAMERA));
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        assertEquals(1, TRADRuntimePermissionController.IsPermission(CAMERA));
    }

    @Test
    public void requestAsksAndTheGrantReachesTheObjectThroughTheActivity() {
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        assertEquals(TRADMainActivity.RuntimePermissionRequestCode, lastRequest().requestCode);
        assertArrayEquals(ASKED, lastRequest().requestedPermissions);
        // Asking alone sends nothing to the game; the message waits for the result.
        assertEquals(emptyList(), unityMessages());
        // Code 100 is passed as the activity's own request code, the same one that
        // otherRequestCodesSendNothing changes to 99 to show that other codes are ignored.
        activity.onRequestPermissionsResult(100, ASKED, new int[] {PERMISSION_GRANTED});
        assertEquals(asList("Perm.OnRequestPermissionsResult(0)"), unityMessages());
    }

    @Test
    public void grantedPermissionAnswersZeroWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        // An already granted permission skips the request entirely, so no request is recorded and
        // 0 is sent at once.
        assertNull(lastRequest());
        assertEquals(asList("Perm.OnRequestPermissionsResult(0)"), unityMessages());
    }

    @Test
    public void denialIsOneWithARationaleTwoWithoutAndAnEmptyResultIsOne() {
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        // Changing the rationale between two identical denials shows that the code is decided when
        // each result arrives, not when the request is made.
        rationale(true);
        activity.onRequestPermissionsResult(100, ASKED, new int[] {PERMISSION_DENIED});
        rationale(false);
        activity.onRequestPermissionsResult(100, ASKED, new int[] {PERMISSION_DENIED});
        // A result with no permissions, which Android delivers when a request is interrupted, is
        // reported as a denial with code 1.
        activity.onRequestPermissionsResult(100, new String[0], new int[0]);
        assertEquals(asList("Perm.OnRequestPermissionsResult(1)", "Perm.OnRequestPermissionsResult(2)",
                "Perm.OnRequestPermissionsResult(1)"), unityMessages());
    }

    @Test
    public void otherRequestCodesSendNothing() {
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        activity.onRequestPermissionsResult(99, ASKED, new int[] {PERMISSION_GRANTED});
        assertEquals(emptyList(), unityMessages());
    }

    @Test
    public void askingAgainWithNoRationaleAnswersTwoWithoutARequest() {
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        ShadowActivity.PermissionsRequest first = lastRequest();
        // After a first request, asking again while no rationale is set makes no new request: the
        // earlier PermissionsRequest is still the last one, and the game hears 2 at once.
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        assertSame(first, lastRequest());
        assertEquals(asList("Perm.OnRequestPermissionsResult(2)"), unityMessages());
    }

    @Test
    public void askingAgainWithARationaleRequests() {
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        // lastRequest reads the newly built activity, so a request found on it can only come from
        // the second ShowPermissionDialog call.
        activity = Robolectric.buildActivity(TRADMainActivity.class).setup().get();
        rationale(true);
        TRADRuntimePermissionController.ShowPermissionDialog(CAMERA, "Perm");
        assertEquals(TRADMainActivity.RuntimePermissionRequestCode, lastRequest().requestCode);
        assertEquals(emptyList(), unityMessages());
    }
}
