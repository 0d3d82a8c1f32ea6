package com.example.sinkingfundplus

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The app's start: the host launches MainActivity from the manifest, with the app's Application.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsWithTheAppAndItsViewModel() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertTrue(activity.application is SinkingFundApp)
        assertNotNull(activity.viewModel)
    }
}
