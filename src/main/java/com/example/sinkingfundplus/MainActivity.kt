package com.example.sinkingfundplus

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import com.example.sinkingfundplus.presentation.viewmodel.AppViewModel

import dagger.hilt.android.AndroidEntryPoint

/**
 * The app has no screens yet: the activity gets its AppViewModel from Hilt and asks for the
 * notification permission.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    /**
     * Set in onCreate; reading it before then throws, since it is lateinit. The tests read it
     * after setup().
     */
    lateinit var viewModel: AppViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProvider scopes the ViewModel to this activity, so a configuration change gets
        // back the same instance.
        viewModel = ViewModelProvider(this)[AppViewModel::class.java]
        // ReminderWorker's notification needs this permission from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            // 1 is only the request code handed back with the result.
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        }
    }
}
