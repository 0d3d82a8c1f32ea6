/*
 * Contract for reading and changing funds, transactions and logs, bound to AppRepositoryImpl by
 * AppModule. List reads are Flows, and the rest suspend.
 */
package com.example.sinkingfundplus.domain.repository

import com.example.sinkingfundplus.data.database.AppLogEntity
import com.example.sinkingfundplus.data.database.SinkingFundEntity
import com.example.sinkingfundplus.data.database.TransactionEntity

import kotlinx.coroutines.flow.Flow

interface AppRepository {
    fun getLogs(): Flow<List<AppLogEntity>>
    /**
     * Callers give only the title and content, so the implementation must supply the id and
     * timestamp.
     */
    suspend fun addLog(title: String, content: String)

    fun getFunds(): Flow<List<SinkingFundEntity>>
    suspend fun getFundById(id: String): SinkingFundEntity?
    suspend fun insertFund(fund: SinkingFundEntity)
    suspend fun deleteFund(fundId: String)

    fun getTransactions(): Flow<List<TransactionEntity>>
    fun getTransactionsForFund(fundId: String): Flow<List<TransactionEntity>>
    suspend fun insertTransaction(transaction: TransactionEntity)
    suspend fun deleteTransaction(transactionId: String)
}
