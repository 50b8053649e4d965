/*
 * Builds and sets up the main activity, then checks that MemoryProfile's available-memory figure
 * and this process's memory-use figure are both above zero, so any zero or negative reading fails
 * the test.
 */
package com.Zallelia.Scream_B;

import static org.junit.Assert.assertTrue;

import jp.co.zallelia.trad.common.TRADMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Memory is answered by the host's ShadowHostActivityManager, set in robolectric.properties. */
@RunWith(RobolectricTestRunner.class)
public class MemoryProfileTest {
    @Test
    public void reportsAvailableMemoryAndThisProcessesPss() {
        Robolectric.buildActivity(TRADMainActivity.class).setup();
        assertTrue(MemoryProfile.GetActiveMemory() > 0);
        assertTrue(MemoryProfile.GetUseMemory() > 0);
    }
}
