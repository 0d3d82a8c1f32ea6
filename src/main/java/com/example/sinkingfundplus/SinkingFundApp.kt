package com.example.sinkingfundplus

import android.app.Application

import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class SinkingFundApp : Hilt_SinkingFundApp()
