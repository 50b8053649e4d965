/*
 * Exercises TRADMainActivity's lifecycle and its static entry points for the back key, the alert
 * dialog and the app settings screen, and reads what the game was sent through unityMessages. Each
 * test starts from a freshly set-up activity with the back-key target reset. A back press with no
 * target named is consumed; with a target, the target is told and the key is passed on. The dialog
 * answers through OnAllertAction(1) whether OK or the back key closes it.
 */
package jp.co.zallelia.trad.common;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static jp.co.zallelia.trad.example.UnityHostExample.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TRADMainActivityTest {
    private ActivityController<TRADMainActivity> controller;
    private TRADMainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(TRADMainActivity.class).setup();
        activity = controller.get();
        // Resets the back-key target before each test so that a target named in one test does not
        // reach the next.
        TRADMainActivity.InitBackKey("");
    }

    private static KeyEvent down(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    @Test
    public void startShowsToastsBecomesTheUnityActivityAndDestroyEndsTheProcess() {
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(5, ShadowToast.shownToastCount());
        // Destroying the activity must kill this process, which ShadowProcess records against the
        // test's own pid.
        controller.destroy();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backKeyTellsTheObjectAndIsNotConsumed() {
        TRADMainActivity.InitBackKey("Game");
        // Returning false lets the back press go on to default handling, while the game still
        // receives OnKeyBack with empty text.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK)));
        assertEquals(asList("Game.OnKeyBack()"), unityMessages());
    }

    @Test
    public void backKeyWithNoObjectIsConsumedAndOtherKeysAreNot() {
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, down(KeyEvent.KEYCODE_BACK)));
        // Only the back key is consumed, and only while no target is named; the menu key returns
        // false in both states and sends nothing.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, down(KeyEvent.KEYCODE_MENU)));
        TRADMainActivity.InitBackKey("Game");
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, down(KeyEvent.KEYCODE_MENU)));
        assertEquals(emptyList(), unityMessages());
    }

    @Test
    public void alertOkTellsTheObjectAndAnOutsideTouchDoesNotCancel() {
        TRADMainActivity.ShowAlertDialog("Saved", "OK", "Dialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Saved", shadowOf(dialog).getMessage());
        // The dialog must not close on an outside touch, leaving the button and the back key as
        // the ways to close it.
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click reaches the game only after the main looper runs the message the
        // click posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("Dialog.OnAllertAction(1)"), unityMessages());
    }

    @Test
    public void alertBackKeyPressTellsTheObjectOnce() {
        TRADMainActivity.ShowAlertDialog("Saved", "OK", "Dialog");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A full press, down then up, must give one OnAllertAction(1), the same message as
        // pressing OK.
        dialog.dispatchKeyEvent(down(KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(asList("Dialog.OnAllertAction(1)"), unityMessages());
    }

    @Test
    public void applicationSettingOpensThisAppsDetails() {
        TRADMainActivity.ShowApplicationSetting();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.getAction());
        // The data URI names this app's own package, so the details screen opens for it.
        assertEquals("package:com.galnetra.wwssss", started.getDataString());
    }
}
