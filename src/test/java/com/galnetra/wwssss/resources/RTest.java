/*
 * Checks that the generated R constants for the push icon and the notification color equal the ids
 * the application's Resources return when those resources are looked up by name in the
 * com.galnetra.wwssss package.
 */
package com.galnetra.wwssss.resources;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RTest {
    @Test
    public void idsAreThoseOfTheBuiltResourcesTheReceiverFindsByName() {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        // getIdentifier returns 0 for a name it cannot find, so a missing resource shows up here
        // as a failed equality rather than an exception.
        assertEquals(R.drawable.icon_push, resources.getIdentifier("icon_push", "drawable", "com.galnetra.wwssss"));
        assertEquals(R.color.notification_color, resources.getIdentifier("notification_color", "color", "com.galnetra.wwssss"));
    }
}
