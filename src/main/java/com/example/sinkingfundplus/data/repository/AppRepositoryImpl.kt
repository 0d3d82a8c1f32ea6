/*
 * Implements AppRepository as a singleton layer over AppDao: reads return the DAO's Flows for
 * callers to collect, and writes are suspend calls passed straight through. Only two methods add
 * logic of their own. addLog builds the log record itself, and deleteFund removes a fund along
 * with its transactions.
 */
package com.example.sinkingfundplus.data.repository

import com.example.sinkingfundplus.data.database.AppDao
import com.example.sinkingfundplus.data.database.AppLogEntity
import com.example.sinkingfundplus.data.database.SinkingFundEntity
import com.example.sinkingfundplus.data.database.TransactionEntity
import com.example.sinkingfundplus.domain.repository.AppRepository

import java.util.UUID

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

@Singleton
class AppRepositoryImpl @Inject constructor(
    private val appDao: AppDao
) : AppRepository {

    override fun getLogs(): Flow<List<AppLogEntity>> {
        return appDao.getLogs()
    }

    override suspend fun addLog(title: String, content: String) {
        // Each log gets a new random UUID as its id and the current wall-clock time in
        // milliseconds, so callers supply only the title and content.
        val log = AppLogEntity(
            UUID.randomUUID().toString(),
            title,
            content,
            System.currentTimeMillis()
        )
        appDao.insertLog(log)
    }

    override fun getFunds(): Flow<List<SinkingFundEntity>> {
        return appDao.getFunds()
    }

    override suspend fun getFundById(id: String): SinkingFundEntity? {
        return appDao.getFundById(id)
    }

    override suspend fun insertFund(fund: SinkingFundEntity) {
        appDao.insertFund(fund)
    }

    override suspend fun deleteFund(fundId: String) {
        // The fund row is deleted first and its transactions by fundId second, so once both calls
        // finish no transaction for that fund remains.
        appDao.deleteFundById(fundId)
        appDao.deleteTransactionsForFund(fundId)
    }

    override fun getTransactions(): Flow<List<TransactionEntity>> {
        return appDao.getTransactions()
    }

    override fun getTransactionsForFund(fundId: String): Flow<List<TransactionEntity>> {
        return appDao.getTransactionsForFund(fundId)
    }

    override suspend fun insertTransaction(transaction: TransactionEntity) {
        appDao.insertTransaction(transaction)
    }

    override suspend fun deleteTransaction(transactionId: String) {
        appDao.deleteTransactionById(transactionId)
    }
}
