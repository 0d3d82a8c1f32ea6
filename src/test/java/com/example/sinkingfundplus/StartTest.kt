package com.example.sinkingfundplus

import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.example.sinkingfundplus.data.worker.ReminderWorker

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The start, as the README runs it: MainActivity launched from the manifest, with the app's Application. */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun startsWithTheAppAndItsViewModel() {
        // setup() runs create, start and resume, so both onCreate methods have run before the
        // checks.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        // Robolectric builds the Application class named in the manifest.
        assertTrue(activity.application is SinkingFundApp)
        assertNotNull(activity.viewModel)
        // The start schedules the daily reminder once; it may already be running, as it has no delay.
        val work = WorkManager.getInstance(activity).getWorkInfosForUniqueWork("daily_reminder").get().single()
        assertTrue(work.state in setOf(WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING))
        // WorkManager tags each request with its worker's class name, so this checks which worker
        // is scheduled.
        assertTrue(ReminderWorker::class.java.name in work.tags)
    }
}
