/*
 * Room row types for funds, transactions and logs, each keyed by a String id that the caller
 * supplies. A transaction refers to its fund only by fundId, with no foreign key, so deleting a
 * fund removes nothing else by itself.
 */
package com.example.sinkingfundplus.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sinking_funds")
data class SinkingFundEntity(
    @PrimaryKey val id: String,
    val name: String,
    val targetAmount: Double,
    val targetDate: Long,
    val iconCategory: String,
    val isCompleted: Boolean,
    val colorHex: String
)

/**
 * A deposit ("CONTRIBUTION") or a withdrawal of one fund, keyed by its own id.
 */
@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey val id: String,
    val fundId: String,
    val amount: Double,
    val timestamp: Long,
    val note: String,
    val type: String,
    val isImportedFromPlaid: Boolean
)

@Entity(tableName = "app_logs")
data class AppLogEntity(
    @PrimaryKey val id: String,
    val title: String,
    val content: String,
    val timestamp: Long
)
