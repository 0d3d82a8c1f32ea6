/*
 * A background job that checks savings progress and posts at most one reminder notification.
 * doWork opens its own database and takes a single snapshot of funds and transactions. It then
 * computes each open fund's net saved amount and chooses between an alert for under-funded goals
 * and a general check-in. sendNotification makes sure the channel exists and posts under a fixed
 * id, so each run replaces the previous reminder.
 */
package com.example.sinkingfundplus.data.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context

import androidx.core.app.NotificationCompat
import androidx.room.Room
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.example.sinkingfundplus.data.database.AppDatabase

import kotlinx.coroutines.flow.first

class ReminderWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    override suspend fun doWork(): Result {
        // The worker opens its own database instance and closes it when done.
        val database = Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "app_database"
        ).fallbackToDestructiveMigration().build()

        val dao = database.appDao()

        try {
            // first() takes the current emission of each Flow, which turns the live queries into a
            // one-time snapshot for this run.
            val activeFunds = dao.getFunds().first()
            val allTransactions = dao.getTransactions().first()

            val now = System.currentTimeMillis()
            var countUnderFunded = 0
            var reminderMessage = ""

            for (fund in activeFunds) {
                // Completed or past-due funds are never counted as under-funded, but they still
                // make activeFunds non-empty, so they can lead to the check-in notification.
                if (fund.isCompleted) continue
                if (fund.targetDate <= now) continue // Past due

                val fundTransactions = allTransactions.filter { it.fundId == fund.id }
                // This is the net balance: CONTRIBUTION rows add and every other type subtracts.
                // For example, contributions of 300 and 100 plus one other row of 50 give 350.
                val savedSoFar = fundTransactions.sumOf {
                    if (it.type == "CONTRIBUTION") it.amount else -it.amount
                }

                // Integer division floors the time left to whole days, with a minimum of 1. For
                // example, 45.5 days left gives 45 days, which is then 1.5 months.
                val daysRemaining = ((fund.targetDate - now) / (1000L * 60L * 60L * 24L)).coerceAtLeast(1L)
                val monthsRemaining = (daysRemaining / 30.0).coerceAtLeast(0.1)

                // If the amount saved is significantly behind expectations
                if (savedSoFar < fund.targetAmount && monthsRemaining <= 3.0 && (savedSoFar / fund.targetAmount) < 0.5) {
                    // A fund is counted only if it is under target, due within 3.0 months and
                    // below half funded. For example, 400 of 1000 with 60 days left (2.0 months)
                    // counts, but the same amount with 100 days left (3.33 months) does not.
                    countUnderFunded++
                    if (reminderMessage.isEmpty()) {
                        // Only the first under-funded fund's text is kept. For example, 400 of
                        // 1000 is shown as 40% after truncation.
                        reminderMessage = "Your fund '${fund.name}' is only ${((savedSoFar / fund.targetAmount) * 100.0).toInt()}% funded with ${daysRemaining.toInt()} days left."
                    }
                }
            }

            if (countUnderFunded > 0) {
                val title = "SinkingFund Plus Goal Alert ⏰"
                // A single match shows that fund's details, while several matches are reduced to a
                // count.
                val message = if (countUnderFunded == 1) {
                    reminderMessage
                } else {
                    "You have $countUnderFunded funds that need attention to meet your saving targets!"
                }
                sendNotification(title, message)
            } else if (activeFunds.isNotEmpty()) {
                // Send general supportive reminder
                sendNotification(
                    "Daily Budget Check-in 💸",
                    "Keep up your saving habit! Review your sinking funds targets today."
                )
            }

            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception ends the run as a failure, so WorkManager does not retry it. The
            // finally block still closes the database.
            return Result.failure()
        } finally {
            database.close()
        }
    }

    private fun sendNotification(title: String, message: String) {
        val notificationManager = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "sinking_fund_reminders"

        val channel = NotificationChannel(
            channelId,
            "SinkingFund Reminders",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Periodic reminders to save for your sinking funds"
        }
        // Creating a channel whose id already exists does not change its importance, so this call
        // can run on every reminder.
        notificationManager.createNotificationChannel(channel)

        val builder = NotificationCompat.Builder(applicationContext, channelId)
            .setSmallIcon(android.R.drawable.ic_dialog_info)
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)

        // The fixed id means each new post replaces the earlier reminder instead of adding another
        // one.
        notificationManager.notify(4001, builder.build())
    }
}
