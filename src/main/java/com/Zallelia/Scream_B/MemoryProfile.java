package com.Zallelia.Scream_B;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

public class MemoryProfile {

  public static long GetActiveMemory() {

    ActivityManager manager = (ActivityManager)UnityPlayer.currentActivity.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    manager.getMemoryInfo(memoryInfo);
    return memoryInfo.availMem;
  }

  public static long GetUseMemory() {

    ActivityManager manager = (ActivityManager)UnityPlayer.currentActivity.getApplication().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
    int pidList[] = new int[]{ Process.myPid() };
    Debug.MemoryInfo[] memoryInfo = manager.getProcessMemoryInfo(pidList);
    long pss = 0;
    for (Debug.MemoryInfo pidMemoryInfo: memoryInfo) {
      pss += pidMemoryInfo.getTotalPss();
    }
    return pss;
  }
}
