package com.example.sinkingfundplus

import android.app.Application

import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager

import com.example.sinkingfundplus.data.worker.ReminderWorker

import dagger.hilt.android.HiltAndroidApp

import java.util.concurrent.TimeUnit

/**
 * Provides WorkManager's configuration, so that WorkManager initialises on first use.
 */
@HiltAndroidApp(Application::class)
class SinkingFundApp : Hilt_SinkingFundApp(), Configuration.Provider {

    /**
     * A plain builder with no worker factory of its own.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    /**
     * Runs on every process start, so the enqueue below repeats on each launch.
     */
    override fun onCreate() {
        super.onCreate()
        // KEEP leaves a schedule that already exists, so a new launch does not restart it.
        WorkManager.getInstance(this).enqueueUniquePeriodicWork(
            "daily_reminder",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ReminderWorker>(1, TimeUnit.DAYS).build()
        )
    }
}
