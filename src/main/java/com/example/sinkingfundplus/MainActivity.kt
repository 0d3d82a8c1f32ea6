package com.example.sinkingfundplus

import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import com.example.sinkingfundplus.presentation.viewmodel.AppViewModel

import dagger.hilt.android.AndroidEntryPoint

/**
 * The app has no screens yet: the activity only gets its AppViewModel from Hilt.
 */
@AndroidEntryPoint(ComponentActivity::class)
class MainActivity : Hilt_MainActivity() {

    lateinit var viewModel: AppViewModel
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this)[AppViewModel::class.java]
    }
}
