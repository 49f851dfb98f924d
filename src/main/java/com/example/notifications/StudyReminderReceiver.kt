/*
 * Handles a reminder alarm: it reads the slot from the intent and gathers stored progress and
 * settings. It refreshes the schedule, derives the unlock state from license checks, and asks the
 * message engine whether to post and what to post. A notification that opens the main activity is
 * built and posted under a per-slot id. The engine's advanced indices and chosen message id are
 * saved only after a successful post, so rejected or failed fires leave the rotation unchanged.
 */
package com.example.notifications

import android.Manifest
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.example.MainActivity
import com.example.R
import com.example.data.PreferencesStore
import com.example.security.LicenseCrypto
import com.example.viewmodel.ShikharViewModel
import java.util.Calendar

/** Reminder alarm receiver: on each fire, checks eligibility, selects the next
 * personalized message via the Library Pattern engine, and posts a system notification. */
class StudyReminderReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        val appContext = context.applicationContext
        val nowMs = System.currentTimeMillis()
        val slotName = intent?.getStringExtra(StudyReminderScheduler.EXTRA_SLOT)
        // A missing extra or an unknown name, which makes valueOf throw, both fall back to the
        // evening slot.
        val slot = try { ReminderSlot.valueOf(slotName ?: "EVENING") }
        catch (_: Throwable) { ReminderSlot.EVENING }

        val prefs = PreferencesStore(appContext)
        // The same days value drives both the exam-passed gate and the day count in message text.
        val countdown = ShikharViewModel.computeCountdownToJan31_2027(nowMs)

        // Re-sync the reminder schedule on every fire.
        StudyReminderScheduler.syncSchedule(appContext, nowMs)

        // Resolve the live license state instead of trusting the stored unlock flag alone.
        val resolvedRawDeviceId = LicenseCrypto.resolveRawDeviceIdentifier(appContext) {
            prefs.getOrCreateFallbackUuid()
        }
        val resolvedDeviceCode = LicenseCrypto.generateDeviceCodeFromRawId(resolvedRawDeviceId)
        val anyPirate = LicenseCrypto.isRuntimeTampered(appContext)
        // All three must hold: no tamper detected, the stored unlock flag set, and the stored key
        // verifying against this device's code; otherwise the user is treated as free, which
        // blocks morning posts and selects free pools.
        val isUnlocked = !anyPirate && prefs.isUnlocked() &&
            LicenseCrypto.verifyKey(resolvedDeviceCode, prefs.getVerifiedKey())

        // Hour and epoch day both use the default time zone, so the quiet-hours check and today's
        // date agree.
        val cal = Calendar.getInstance().apply { timeInMillis = nowMs }
        val hourOfDay = cal.get(Calendar.HOUR_OF_DAY)
        val todayEpochDay = StudyReminderMessageEngine.localEpochDay(nowMs)

        val allowed = StudyReminderMessageEngine.shouldPostReminder(
            remindersEnabled = prefs.isRemindersEnabled(),
            onboardingCompleted = prefs.isOnboardingCompleted(),
            isUnlocked = isUnlocked,
            slot = slot,
            hourOfDay = hourOfDay,
            daysLeft = countdown.days,
            lastStudyEpochDay = prefs.getLastStudyEpochDay(),
            todayEpochDay = todayEpochDay,
        )
        // Returns before any preference write, so skipped fires do not advance the message
        // rotation.
        if (!allowed) return

        // Android 13+ (API 33): skip silently if the POST_NOTIFICATIONS permission isn't granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val granted = ContextCompat.checkSelfPermission(appContext, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED
            if (!granted) return
        }

        val isMorning = slot == ReminderSlot.MORNING
        // Morning and evening keep separate cursors, while lastNotifIndex and lastMessageId are
        // shared across slots.
        val lastSlotIndex = if (isMorning) prefs.getLastMorningNotifIndex() else prefs.getLastEveningNotifIndex()

        val message = StudyReminderMessageEngine.selectMessage(
            ReminderContext(
                rawStudentName = prefs.getStudentName(),
                daysLeft = countdown.days,
                galtiCount = prefs.getGaltiQuestionIds().size,
                completedSetsCount = prefs.getCompletedSets().size,
                revisedSubjectiveCount = prefs.getRevisedSubjectiveIds().size,
                isUnlocked = isUnlocked,
                slot = slot,
                lastNotifIndex = prefs.getLastNotifIndex(),
                lastSlotIndex = lastSlotIndex,
                lastMessageId = prefs.getLastNotifMessageId(),
            ),
        )

        // The builder below refers to CHANNEL_ID, so the channel is ensured before posting.
        StudyReminderScheduler.ensureNotificationChannel(appContext)

        val openAppIntent = Intent(appContext, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        val pendingOpenFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        // Each slot has its own request code and so its own PendingIntent; FLAG_UPDATE_CURRENT
        // refreshes an existing one, and FLAG_IMMUTABLE is required for PendingIntents on newer
        // Android versions.
        val contentIntent = PendingIntent.getActivity(
            appContext,
            if (isMorning) 2101 else 2102,
            openAppIntent,
            pendingOpenFlags,
        )

        val notification = NotificationCompat.Builder(appContext, StudyReminderScheduler.CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.body))
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(contentIntent)
            .build()

        // A fixed id per slot means a new morning post replaces an unread morning one, while
        // morning and evening notifications can be shown together.
        val notifId = if (isMorning) 4001 else 4002
        // If posting throws, the method returns before saving, so the next fire retries from the
        // same cursor and last id.
        try {
            NotificationManagerCompat.from(appContext).notify(notifId, notification)
        } catch (e: Throwable) {
            return
        }

        // Persists the engine's advanced counters and the shown id together, feeding them back as
        // the last values on the next fire of this slot.
        prefs.saveNotifDispatchState(message.nextNotifIndex, message.nextSlotIndex, isMorning, message.id)
    }
}
