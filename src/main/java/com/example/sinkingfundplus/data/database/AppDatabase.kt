/*
 * Room database at schema version 1 over the fund, transaction and log tables, all reached through
 * one AppDao.
 */
package com.example.sinkingfundplus.data.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [SinkingFundEntity::class, TransactionEntity::class, AppLogEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao
}
