// Stand-in for the device's memory accounting: Robolectric leaves ActivityManager's memory answers
// empty, so this shadow answers them from this machine (/proc/meminfo, /proc/self/smaps_rollup).
package jp.co.zallelia.trad.example;

import android.app.ActivityManager;
import android.os.Debug;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

@Implements(ActivityManager.class)
public class ShadowHostActivityManager extends ShadowActivityManager {

    /** The value in kB of the line "name: N kB" in a /proc file. */
    static long procKb(String file, String name) {
        try {
            for (String line : Files.readAllLines(Paths.get(file))) {
                if (line.startsWith(name + ":")) {
                    return Long.parseLong(line.replaceAll("[^0-9]", ""));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException(name + " not in " + file);
    }

    @Override
    @Implementation(minSdk = 34, methodName = "getMemoryInfo")
    protected void getMemoryInfoU(ActivityManager.MemoryInfo outInfo) {
        outInfo.availMem = procKb("/proc/meminfo", "MemAvailable") * 1024;
    }

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        int pss = (int) procKb("/proc/self/smaps_rollup", "Pss");
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            infos[i].otherPss = pss;
        }
        return infos;
    }
}
