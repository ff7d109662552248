/*
 * Checks MySharedPreference's per-key storage. Before anything is saved, a string reads as empty
 * and a boolean reads as true. Saved values read back under their own keys.
 */
package com.cynonex.envp

import android.app.Activity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MySharedPreferenceTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun savesReadsAndClearsAValuePerKey() {
        assertEquals("", MySharedPreference.getString(activity, "phone"))
        assertEquals(true, MySharedPreference.getBoolean(activity, "first_start"))

        MySharedPreference.saveStringData(activity, "phone", "13800000000")
        MySharedPreference.saveBooleanData(activity, "first_start", false)
        assertEquals("13800000000", MySharedPreference.getString(activity, "phone"))
        assertEquals(false, MySharedPreference.getBoolean(activity, "first_start"))

        // Clearing "phone" resets only that key, so first_start keeps its saved false.
        MySharedPreference.clearData(activity, "phone")
        assertEquals("", MySharedPreference.getString(activity, "phone"))
        assertEquals(false, MySharedPreference.getBoolean(activity, "first_start"))
    }
}
