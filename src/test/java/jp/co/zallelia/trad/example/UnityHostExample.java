/*
 * Runs TRADMainActivity under Robolectric as a scripted host. Each line of the file named by the
 * calls property that is neither blank nor starts with # is split on tabs, then either acts as the
 * user would (back, ok, answer, wait, reboot) or becomes a reflective static call. After each line
 * the main looper is idled and report prints only what changed, using the counters and sets held
 * in the fields. unityMessages reads the Unity log tag and also serves the other test classes as
 * the record of what the game was sent.
 */
package jp.co.zallelia.trad.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.zallelia.trad.common.TRADMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays Unity's part: launches TRADMainActivity, then runs the calls of a file, one a line, with
 * tab-separated fields, and prints what the game and the user would see after each.
 * {@code mvn -q test -Dtest=UnityHostExample -Dcalls=FILE}; the README lists the lines it takes.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /** The device's clock at the start, so that the times in a calls file stand: 2027-01-01T00:00:00Z. */
    static final long START = 1798761600000L;

    private TRADMainActivity activity;
    private AlarmManager alarmManager;
    /**
     * The permission request already answered, so answer will not reply to the same request twice.
     */
    private ShadowActivity.PermissionsRequest answered;
    /**
     * How many Unity messages report has printed so far; printing resumes from this index.
     */
    private int messagesSeen;
    /**
     * HashSet membership decides whether a posted notification has already been printed.
     */
    private final Set<Notification> notificationsSeen = new HashSet<>();
    /**
     * The alarm list last printed, as text; it starts as "[]" so that an empty list at launch
     * prints nothing.
     */
    private String alarmsSeen = "[]";

    /** What the game has received through UnityPlayer.UnitySendMessage, as object.method(text). */
    public static List<String> unityMessages() {
        // Each log item under the "Unity" tag is one UnitySendMessage call, kept in the order it
        // was sent.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null) {
            throw new IllegalArgumentException("name the calls file: -Dcalls=FILE");
        }
        // The clock is set before the activity is built, so anything scheduled at launch is timed
        // from START.
        SystemClock.setCurrentTimeMillis(START);
        activity = Robolectric.buildActivity(TRADMainActivity.class).setup().get();
        alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        System.out.println("launched " + activity.getClass().getSimpleName() + " at " + Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()));
        // Newlines in the toast text are replaced so that the toast prints on one line.
        System.out.println("  toasts shown: " + ShadowToast.shownToastCount() + ", the last: " + ShadowToast.getTextOfLatestToast().replace("\n", " "));
        for (String line : Files.readAllLines(Paths.get(calls))) {
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.replace('\t', ' '));
            try {
                // Only InvocationTargetException is caught, so an exception thrown inside a called
                // method is printed and the script goes on, while any other failure, such as a bad
                // number after wait, ends the run.
                run(line.split("\t"));
            } catch (InvocationTargetException e) {
                System.out.println("  threw " + e.getCause());
            }
            // Idling delivers whatever the line posted, such as broadcasts or button clicks, so
            // report sees its effects.
            shadowOf(Looper.getMainLooper()).idle();
            report();
        }
    }

    private void run(String[] f) throws Exception {
        switch (f[0]) {
            case "back":
                boolean consumed = activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                System.out.println("  onKeyDown(BACK) returned " + consumed);
                break;
            case "ok":
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                if (dialog == null || !dialog.isShowing()) {
                    System.out.println("  no dialog is shown");
                } else {
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                }
                break;
            case "answer":
                answer(f[1]);
                break;
            case "wait":
                // idleFor moves the clock forward and runs what falls due; alarms are then fired
                // by hand once their time has passed, so "wait" with 60 right after launch reaches
                // AT in TRADLocalNotificationTest and fires an alarm set for it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Long.parseLong(f[1])));
                System.out.println("  now " + Instant.ofEpochMilli(ShadowSystem.currentTimeMillis()));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                    if (alarm.triggerAtTime <= ShadowSystem.currentTimeMillis()) {
                        alarms().fireAlarm(alarm);
                    }
                }
                break;
            case "reboot":
                // A restart drops every alarm, then Android sends BOOT_COMPLETED.
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
                    alarmManager.cancel(alarm.operation);
                }
                // Printing here shows the emptied alarm list before BOOT_COMPLETED; the report
                // after the line then shows what was set again.
                report();
                activity.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
                break;
            default:
                // Any other first field is taken as a class name and handled by call.
                call(f);
        }
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(alarmManager);
    }

    /** The user's answer to the last permission request, handed back to the activity as Android does. */
    private void answer(String how) {
        // Only the most recent request can be answered; answering again, or with nothing pending,
        // prints a notice instead.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            System.out.println("  no permission request waits");
            return;
        }
        answered = request;
        // Only the first permission of the request is granted or flagged.
        String permission = request.requestedPermissions[0];
        if ("grant".equals(how)) {
            shadowOf(activity.getApplication()).grantPermissions(permission);
        } else {
            // Any word but grant denies: "deny" leaves the rationale on and any other word turns
            // it off, which the controller reports as 1 and 2.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, "deny".equals(how));
        }
        int result = "grant".equals(how) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result});
        // Passing the intent built by buildRequestPermissionsIntent lets receiveResult match the
        // answer to the pending request, so the activity gets it through its usual
        // permission-result path rather than a direct call.
        Intent asked = activity.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, data);
    }

    /** A static call as Unity's AndroidJavaClass.CallStatic makes it. */
    private static void call(String[] f) throws Exception {
        // The first two fields are class and method and the rest are arguments; a line with class,
        // method and four more fields looks for a static method with four parameters.
        int count = f.length - 2;
        for (Method method : Class.forName(f[0]).getMethods()) {
            // Overloads with the same number of parameters are not told apart: whichever
            // getMethods lists first is used.
            if (!method.getName().equals(f[1]) || !Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != count) {
                continue;
            }
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                Class<?> type = method.getParameterTypes()[i];
                // int and long parameters are parsed from the text and every other parameter gets
                // the field as a String, so "7" becomes an int key and "1798761660000" a long
                // time.
                args[i] = type == int.class ? Integer.valueOf(f[i + 2]) : type == long.class ? (Object) Long.valueOf(f[i + 2]) : f[i + 2];
            }
            // The receiver is null because only static methods get this far.
            Object value = method.invoke(null, args);
            if (method.getReturnType() != void.class) {
                System.out.println("  returned " + value);
            }
            return;
        }
        // Reached only when no method matched; the line is reported and the script continues.
        System.out.println("  no static method " + f[1] + " with " + count + " arguments in " + f[0]);
    }

    /** What is new since the last line: Unity messages, notifications, the alarms set, an activity started. */
    private void report() {
        List<String> messages = unityMessages();
        // Only messages past messagesSeen are new since the previous report.
        for (String message : messages.subList(messagesSeen, messages.size())) {
            System.out.println("  Unity message: " + message);
        }
        messagesSeen = messages.size();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            // add returns false for a notification already printed, so each is printed once.
            if (notificationsSeen.add(n)) {
                System.out.println("  notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getString(Notification.EXTRA_TEXT));
            }
        }
        List<String> alarms = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            // Each alarm prints as its trigger instant and the key carried as its request code.
            alarms.add(Instant.ofEpochMilli(alarm.triggerAtTime) + " key " + shadowOf(alarm.operation).getRequestCode());
        }
        // Comparing the whole list as text prints it only when it differs from the last one
        // printed, including when it becomes empty.
        if (!alarms.toString().equals(alarmsSeen)) {
            alarmsSeen = alarms.toString();
            System.out.println("  alarms set: " + alarmsSeen);
        }
        // getNextStartedActivity removes the intent it returns, so each started activity is
        // printed once.
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started != null) {
            System.out.println("  activity started: " + started.getAction() + " " + started.getData());
        }
    }
}
