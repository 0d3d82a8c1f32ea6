/*
 * Runs ReminderWorker under Robolectric against real data. Each test writes funds and transactions
 * into the "app_database" file that the app opens, then runs the worker as WorkManager would build
 * it. It then reads back the notifications that Robolectric's NotificationManager shadow recorded.
 * Every fund targets 1000 and has a target date set relative to now, so the share saved and the
 * days left follow from the arguments alone.
 */
package com.example.sinkingfundplus.data.worker

import android.app.Notification
import android.app.NotificationManager

import androidx.room.Room
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder

import com.example.sinkingfundplus.data.database.AppDatabase
import com.example.sinkingfundplus.data.database.SinkingFundEntity
import com.example.sinkingfundplus.data.database.TransactionEntity

import kotlinx.coroutines.runBlocking

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderWorkerTest {

    private val app = RuntimeEnvironment.getApplication()
    private val day = 24L * 60 * 60 * 1000

    /**
     * The name doubles as the id. daysLeft may be fractional or negative, so 30.5 becomes now plus
     * 2,635,200,000 ms.
     */
    private fun fund(name: String, daysLeft: Double, completed: Boolean = false) = SinkingFundEntity(
        name, name, 1000.0, System.currentTimeMillis() + (daysLeft * day).toLong(), "Home", completed, "#1565C0"
    )

    /**
     * The id joins fund, amount and type, so two identical deposits in one test would clash on the
     * primary key.
     */
    private fun deposit(fundId: String, amount: Double, type: String = "CONTRIBUTION") =
        TransactionEntity("$fundId-$amount-$type", fundId, amount, 0L, "", type, false)

    /** Stores the funds and transactions in the app's database, then runs the worker as WorkManager builds it. */
    private fun remind(funds: List<SinkingFundEntity>, transactions: List<TransactionEntity> = emptyList()): List<Pair<String, String>> {
        val database = Room.databaseBuilder(app, AppDatabase::class.java, "app_database").build()
        runBlocking {
            funds.forEach { database.appDao().insertFund(it) }
            transactions.forEach { database.appDao().insertTransaction(it) }
        }
        database.close()

        val worker = TestListenableWorkerBuilder<ReminderWorker>(app).build()
        // doWork must report success even when it posts nothing.
        assertEquals(ListenableWorker.Result.success(), runBlocking { worker.doWork() })
        return shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.map {
            it.extras.getString(Notification.EXTRA_TITLE)!! to it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        }
    }

    @Test
    fun alertsTheOneFundBehindWithItsShareAndDaysLeft() {
        // 300 in, 100 out: 20% of 1000 saved.
        val posted = remind(
            listOf(fund("Trip", 30.5)),
            listOf(deposit("Trip", 300.0), deposit("Trip", 100.0, "WITHDRAWAL"))
        ).single()
        // 300 in less 100 out leaves 200 of 1000, which is 20%. The extra half day keeps the count
        // at 30 whole days left while the clock runs on.
        assertEquals("Your fund 'Trip' is only 20% funded with 30 days left.", posted.second)
    }

    @Test
    fun countsSeveralFundsBehind() {
        val posted = remind(listOf(fund("Roof", 10.0), fund("Tires", 20.0))).single()
        assertEquals("You have 2 funds that need attention to meet your saving targets!", posted.second)
    }

    @Test
    fun checksInWhenNoFundIsBehind() {
        // The test expects none of these to count as behind: one is completed, one has a target
        // date that has passed, one has 600 of 1000 saved, and one is 200 days away.
        val posted = remind(
            listOf(fund("Done", 10.0, completed = true), fund("Past", -1.0), fund("On track", 10.0), fund("Far off", 200.0)),
            listOf(deposit("On track", 600.0))
        )
        assertEquals("Daily Budget Check-in 💸", posted.single().first)
    }

    @Test
    fun postsNothingWithoutFunds() {
        assertEquals(emptyList<Pair<String, String>>(), remind(emptyList()))
    }
}
