/*
 * Room access for the three tables. List reads return Flows that Room re-runs when their table
 * changes, while writes and single lookups suspend. Logs and transactions come newest timestamp
 * first, and funds come in no set order. A fund and its transactions are removed by separate
 * calls, so a caller deleting a fund issues both.
 */
package com.example.sinkingfundplus.data.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import kotlinx.coroutines.flow.Flow

@Dao
interface AppDao {

    @Query("SELECT * FROM app_logs ORDER BY timestamp DESC")
    fun getLogs(): Flow<List<AppLogEntity>>

    @Insert
    suspend fun insertLog(log: AppLogEntity)

    @Query("SELECT * FROM sinking_funds")
    fun getFunds(): Flow<List<SinkingFundEntity>>

    @Query("SELECT * FROM sinking_funds WHERE id = :id")
    suspend fun getFundById(id: String): SinkingFundEntity?

    /**
     * Replaces a fund stored under the same id, so an updated copy overwrites it.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFund(fund: SinkingFundEntity)

    @Query("DELETE FROM sinking_funds WHERE id = :fundId")
    suspend fun deleteFundById(fundId: String)

    @Query("SELECT * FROM transactions ORDER BY timestamp DESC")
    fun getTransactions(): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions WHERE fundId = :fundId ORDER BY timestamp DESC")
    fun getTransactionsForFund(fundId: String): Flow<List<TransactionEntity>>

    @Insert
    suspend fun insertTransaction(transaction: TransactionEntity)

    @Query("DELETE FROM transactions WHERE fundId = :fundId")
    suspend fun deleteTransactionsForFund(fundId: String)

    @Query("DELETE FROM transactions WHERE id = :transactionId")
    suspend fun deleteTransactionById(transactionId: String)
}
