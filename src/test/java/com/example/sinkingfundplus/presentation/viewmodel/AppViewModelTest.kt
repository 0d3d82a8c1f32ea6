/*
 * Drives the AppViewModel held by a Robolectric-started MainActivity, so each call goes through
 * the real Hilt bindings, repository and Room database. During each test, a main-dispatcher scope
 * collects the funds, transactions and logs flows. A test fires a ViewModel call and then polls
 * those values with waitFor, spinning the main looper between polls. Checks that something must
 * not happen run settle first, so a late write would still show up.
 */
package com.example.sinkingfundplus.presentation.viewmodel

import android.os.Looper.getMainLooper

import com.example.sinkingfundplus.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each job called on the AppViewModel that the started MainActivity gets from Hilt. */
@RunWith(RobolectricTestRunner::class)
class AppViewModelTest {

    /**
     * Cancelled in stop, so the collectors from one test do not outlive it.
     */
    private val screen = CoroutineScope(Dispatchers.Main)
    private lateinit var viewModel: AppViewModel

    @Before
    fun start() {
        viewModel = Robolectric.buildActivity(MainActivity::class.java).setup().get().viewModel
        // The lists follow the database only while collected, as a screen would collect them.
        listOf(viewModel.funds, viewModel.transactions, viewModel.logs).forEach { screen.launch { it.collect {} } }
    }

    @After
    fun stop() = screen.cancel()

    /** Runs the main looper, where the ViewModel's coroutines resume, until the check holds. */
    private fun waitFor(check: () -> Boolean) {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, before failing. The sleep
        // gives Room's background threads time to finish their writes.
        repeat(500) {
            shadowOf(getMainLooper()).idle()
            if (check()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    /** Gives a job that must change nothing the time to run. */
    private fun settle() = repeat(50) {
        shadowOf(getMainLooper()).idle()
        Thread.sleep(10)
    }

    private fun funds() = viewModel.funds.value
    private fun transactions() = viewModel.transactions.value
    private fun logs() = viewModel.logs.value
    private fun titles() = logs().map { it.title }

    /**
     * Waits for both the fund row and its creation log, so later counts start from one log per
     * fund. The id is found by name, so names must be unique within a test.
     */
    private fun addFund(name: String, target: Double = 500.0): String {
        viewModel.addFund(name, target, 1_900_000_000_000L, "Travel", "#2E7D32")
        waitFor { funds().any { it.name == name } && logs().any { "'$name'" in it.content } }
        return funds().first { it.name == name }.id
    }

    @Test
    fun createsAFundAndLogsIt() {
        addFund("Vacation", 1200.0)
        assertEquals(listOf("Vacation", 1200.0, 1_900_000_000_000L, "Travel", false, "#2E7D32"),
            funds().single().run { listOf(name, targetAmount, targetDate, iconCategory, isCompleted, colorHex) })
        // The target appears as a Double, so 1200.0 prints as $1200.0.
        assertEquals("New sinking fund 'Vacation' created for $1200.0 with category Travel.", logs().single().content)
    }

    @Test
    fun depositsCompleteAFundOnceAndAWithdrawalBelowTheTargetUndoesIt() {
        // 100 on a target of 100 completes the fund. 10 more makes 110 with no second completion
        // log. Withdrawing 50 leaves 60, below the target, which clears the completion.
        val id = addFund("Phone", 100.0)
        viewModel.addTransaction(id, 100.0, "CONTRIBUTION", "pay day")
        waitFor { funds().single().isCompleted && "Goal Completed! 🎉" in titles() }
        viewModel.addTransaction(id, 10.0, "CONTRIBUTION", "bonus")
        waitFor { titles().count { it == "Contribution Saved" } == 2 }
        viewModel.addTransaction(id, 50.0, "WITHDRAWAL", "repair")
        waitFor { !funds().single().isCompleted && "Withdrawal Logged" in titles() }
        settle()
        assertEquals(3, transactions().size)
        assertEquals(1, titles().count { it == "Goal Completed! 🎉" })
    }

    @Test
    fun marksAFundCompletedUnderItsIdAndIgnoresAnUnknownId() {
        val id = addFund("Car")
        viewModel.updateFundCompletion(id, true)
        waitFor { funds().single().isCompleted && "Goal Completed! 🎉" in titles() }
        assertEquals(id, funds().single().id)

        viewModel.updateFundCompletion(id, false)
        // The unknown id must change nothing and log nothing, and clearing completion logs nothing
        // either, so after settle only the two titles remain.
        viewModel.updateFundCompletion("no-such-fund", true)
        waitFor { !funds().single().isCompleted }
        settle()
        assertEquals(listOf("Fund Created", "Goal Completed! 🎉"), titles().sorted())
    }

    @Test
    fun deletesAFundWithItsTransactions() {
        val gone = addFund("Old TV")
        val kept = addFund("Laptop")
        viewModel.addTransaction(gone, 40.0, "CONTRIBUTION", "first")
        viewModel.addTransaction(kept, 60.0, "CONTRIBUTION", "second")
        waitFor { transactions().size == 2 }

        // Only the deleted fund's transaction may go. The name passed here is the one the deletion
        // log quotes.
        viewModel.deleteFund(gone, "Old TV")
        waitFor { funds().size == 1 && transactions().size == 1 && "Fund Deleted" in titles() }
        assertEquals(listOf(kept, kept), listOf(funds().single().id, transactions().single().fundId))
        assertTrue("'Old TV'" in logs().first { it.title == "Fund Deleted" }.content)
    }

    @Test
    fun deletesATransaction() {
        viewModel.addTransaction(addFund("Gifts"), 25.0, "CONTRIBUTION", "birthday")
        waitFor { transactions().isNotEmpty() }
        viewModel.deleteTransaction(transactions().single().id)
        waitFor { transactions().isEmpty() && "Transaction Deleted" in titles() }
    }

    @Test
    fun bankSyncImportsOneContributionPerExistingFund() {
        val funds = setOf(addFund("Rent"), addFund("Insurance"))
        // The unknown id between the two real ones must be skipped, giving one imported
        // contribution of 20 to 150 for each existing fund.
        viewModel.syncMockPlaid("Test Bank", listOf(funds.first(), "no-such-fund", funds.last()))
        waitFor { transactions().size == 2 && "Plaid Auto-Sync Success 🏦" in titles() }
        assertEquals(funds, transactions().map { it.fundId }.toSet())
        assertTrue(transactions().all { it.isImportedFromPlaid && it.type == "CONTRIBUTION" && it.amount in 20.0..150.0 })
        assertTrue("Imported 2 bank transfers" in logs().first { "Sync" in it.title }.content)

        // An empty list adds neither a transaction nor a log. That leaves two transactions and
        // three logs: two creation logs plus the sync.
        viewModel.syncMockPlaid("Test Bank", emptyList())
        settle()
        assertEquals(listOf(2, 3), listOf(transactions().size, logs().size))
    }

    @Test
    fun logsEveryEntryEvenWhenRepeated() {
        viewModel.addLog("Reminder", "Check the budget")
        viewModel.addLog("Reminder", "Check the budget")
        waitFor { logs().size == 2 }
        // Identical title and content still yield two ids, since insertLog would reject a repeated
        // one.
        assertEquals(2, logs().map { it.id }.toSet().size)
    }
}
