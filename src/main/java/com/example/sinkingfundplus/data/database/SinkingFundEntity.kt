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
