/*
 * Exposes the repository's logs, sinking funds and transactions as StateFlows and turns each user
 * action into a coroutine in viewModelScope that writes through the repository. Almost every write
 * is followed by addLog, so the log list records a history of fund and transaction events.
 * addTransaction inserts first and then sums the fund's stored transactions to decide whether to
 * call updateFundCompletion. That method rewrites the fund's completion flag and logs only when a
 * goal is reached.
 */
package com.example.sinkingfundplus.presentation.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.sinkingfundplus.data.database.AppLogEntity
import com.example.sinkingfundplus.data.database.SinkingFundEntity
import com.example.sinkingfundplus.data.database.TransactionEntity
import com.example.sinkingfundplus.domain.repository.AppRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import java.util.UUID
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

@HiltViewModel
class AppViewModel @Inject constructor(
    private val repository: AppRepository
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the repository flow collected for five seconds after the last
     * collector leaves, so a short gap does not restart the query. Until the first emission,
     * readers see emptyList().
     */
    val logs: StateFlow<List<AppLogEntity>> = repository.getLogs().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    
    val funds: StateFlow<List<SinkingFundEntity>> = repository.getFunds().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val transactions: StateFlow<List<TransactionEntity>> = repository.getTransactions().stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    fun addLog(title: String, content: String) {
        viewModelScope.launch {
            repository.addLog(title, content)
        }
    }

    fun addFund(name: String, targetAmount: Double, targetDate: Long, category: String, colorHex: String) {
        viewModelScope.launch {
            val fundId = UUID.randomUUID().toString()
            val fund = SinkingFundEntity(
                id = fundId,
                name = name,
                targetAmount = targetAmount,
                targetDate = targetDate,
                iconCategory = category,
                isCompleted = false,
                colorHex = colorHex
            )
            repository.insertFund(fund)
            // In "$$targetAmount" the first dollar sign is literal, so a target of 500.0 reads
            // "$500.0".
            addLog("Fund Created", "New sinking fund '$name' created for $$targetAmount with category $category.")
        }
    }

    fun updateFundCompletion(fundId: String, isCompleted: Boolean) {
        viewModelScope.launch {
            // An unknown id ends the coroutine quietly, with no write and no log.
            val existing = repository.getFundById(fundId) ?: return@launch
            val updated = existing.copy(isCompleted = isCompleted)
            // The same id is kept, so the copy goes back to the repository with only isCompleted
            // changed.
            repository.insertFund(updated)
            
            // Reverting a completed fund back to incomplete writes the flag but adds no log entry.
            if (isCompleted) {
                addLog("Goal Completed! 🎉", "Sinking fund '${existing.name}' has met its saving target of $${existing.targetAmount}!")
            }
        }
    }

    fun deleteFund(fundId: String, fundName: String) {
        viewModelScope.launch {
            repository.deleteFund(fundId)
            // The name comes from the caller because the fund is deleted before the log is
            // written.
            addLog("Fund Deleted", "Sinking fund '$fundName' and all its associated transactions were deleted.")
        }
    }

    fun addTransaction(fundId: String, amount: Double, type: String, note: String) {
        viewModelScope.launch {
            val transaction = TransactionEntity(
                id = UUID.randomUUID().toString(),
                fundId = fundId,
                amount = amount,
                timestamp = System.currentTimeMillis(),
                note = note,
                type = type,
                isImportedFromPlaid = false
            )
            // The insert happens before the fund's transactions are read, so the sum below
            // includes this new entry.
            repository.insertTransaction(transaction)
            
            // Log the transaction and auto-progress
            val fund = repository.getFundById(fundId)
            // If the fund is missing, the transaction is still stored and logged under a
            // placeholder name.
            val fundName = fund?.name ?: "Unknown Fund"
            // Any type other than "CONTRIBUTION" is treated as a withdrawal, both here and in the
            // sum below.
            val eventTitle = if (type == "CONTRIBUTION") "Contribution Saved" else "Withdrawal Logged"
            val eventDesc = if (type == "CONTRIBUTION") {
                "Contributed $$amount to '$fundName'. Notes: $note"
            } else {
                "Withdrew $$amount from '$fundName'. Notes: $note"
            }
            addLog(eventTitle, eventDesc)

            // Auto check if completed
            if (fund != null) {
                // One snapshot of the fund's transactions, checked against the fund as read after
                // the insert.
                val txList = repository.getTransactionsForFund(fundId).first()
                // For example, contributions of 300 and 100 and a withdrawal of 50 give 350.
                // Against a target of 350, the ratio is 1.0, so the fund becomes completed.
                val totalSaved = txList.sumOf { if (it.type == "CONTRIBUTION") it.amount else -it.amount }
                val currentRatio = totalSaved / fund.targetAmount
                if (currentRatio >= 1.0 && !fund.isCompleted) {
                    // This starts a separate coroutine that is not awaited, and it logs the
                    // completion when it runs.
                    updateFundCompletion(fundId, true)
                } else if (currentRatio < 1.0 && fund.isCompleted) {
                    // Revert completion status
                    updateFundCompletion(fundId, false)
                }
            }
        }
    }

    fun deleteTransaction(transactionId: String) {
        viewModelScope.launch {
            repository.deleteTransaction(transactionId)
            addLog("Transaction Deleted", "A saving entry has been deleted from history.")
        }
    }

    // Mock Plaid synchronization logic
    fun syncMockPlaid(bankName: String, selectedFundIds: List<String>) {
        viewModelScope.launch {
            // An empty selection returns before anything is written, so no log entry appears.
            if (selectedFundIds.isEmpty()) return@launch
            
            var importedCount = 0
            selectedFundIds.forEach { fundId ->
                val fund = repository.getFundById(fundId)
                // Ids with no matching fund are skipped and not counted.
                if (fund != null) {
                    // Simulate a random contribution amount between $20 and $150
                    val mockAmount = (20..150).random().toDouble()
                    val mockTx = TransactionEntity(
                        id = UUID.randomUUID().toString(),
                        fundId = fundId,
                        amount = mockAmount,
                        timestamp = System.currentTimeMillis(),
                        note = "Plaid Auto-Sync Deposit",
                        type = "CONTRIBUTION",
                        isImportedFromPlaid = true
                    )
                    repository.insertTransaction(mockTx)
                    importedCount++
                }
            }
            
            // This entry is written even when importedCount is 0 because none of the selected
            // funds existed.
            addLog("Plaid Auto-Sync Success 🏦", "Successfully synchronized transactions from $bankName. Imported $importedCount bank transfers directly to your sinking funds.")
        }
    }
}
