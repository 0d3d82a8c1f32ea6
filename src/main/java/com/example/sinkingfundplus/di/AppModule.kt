/*
 * Hilt module for the app-wide graph: AppRepository resolves to AppRepositoryImpl, one AppDatabase
 * lives as long as the app, and its DAO is handed out on demand.
 */
package com.example.sinkingfundplus.di

import android.content.Context

import androidx.room.Room

import com.example.sinkingfundplus.data.database.AppDao
import com.example.sinkingfundplus.data.database.AppDatabase
import com.example.sinkingfundplus.data.repository.AppRepositoryImpl
import com.example.sinkingfundplus.domain.repository.AppRepository

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
abstract class AppModule {

    /**
     * Hilt must be able to construct AppRepositoryImpl for this binding to resolve.
     */
    @Binds
    abstract fun bindAppRepository(impl: AppRepositoryImpl): AppRepository

    companion object {
        /**
         * "app_database" is also the name that ReminderWorker opens, so both see the same data.
         */
        @Provides
        @Singleton
        fun provideAppDatabase(@ApplicationContext context: Context): AppDatabase {
            // No migrations are added here, so raising the database version needs one on this
            // builder, or Room fails when it opens an older file.
            return Room.databaseBuilder(context, AppDatabase::class.java, "app_database").build()
        }

        @Provides
        fun provideAppDao(database: AppDatabase): AppDao {
            return database.appDao()
        }
    }
}
