package com.example.sinkingfundplus.data.database

import androidx.room.Entity
import androidx.room.PrimaryKey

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
