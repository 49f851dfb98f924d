package com.example.notifications

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.example.data.PreferencesStore
import com.example.security.LicenseCrypto
import com.example.viewmodel.ShikharViewModel
import java.util.Calendar
import java.util.TimeZone

/**
 * Central scheduling logic for the daily study reminders.
 *
 * Design notes
 * ------------
 * - Each slot is scheduled as a single non-repeating alarm for its NEXT occurrence,
 *   always recomputed from the current local time.
 *
 * - [AlarmManager.setAndAllowWhileIdle] is used so the alarm can be delivered while
 *   the device is idle.
 */
object StudyReminderScheduler {

    const val CHANNEL_ID = "shikhar12_study_reminders"
    private const val CHANNEL_NAME = "Daily Study Reminders"
    private const val CHANNEL_DESC = "Offline Bihar Board Class 12 revision & OMR study reminders"

    /** PendingIntent request codes must be unique & stable so each slot overwrites cleanly. */
    private const val REQ_MORNING = 1201
    private const val REQ_EVENING = 1202

    const val MORNING_HOUR = 7
    const val MORNING_MINUTE = 30
    const val EVENING_HOUR = 18
    const val EVENING_MINUTE = 30

    /** Intent extra used to tell the receiver which slot fired. */
    const val EXTRA_SLOT = "extra_reminder_slot"

    /** Create the required notification channel (idempotent, safe to call often). */
    fun ensureNotificationChannel(context: Context) {
        // Notification channels exist only from API 26. Below that there is nothing to create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
            ?: return
        val existing = manager.getNotificationChannel(CHANNEL_ID)
        if (existing == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT
            ).apply {
                description = CHANNEL_DESC
            }
            manager.createNotificationChannel(channel)
        }
    }

    /**
     * Compute the next future trigger wall-clock time for a given hour/minute.
     * If that time has already passed today or is within the next 30 seconds, schedule for tomorrow.
     */
    fun computeNextTriggerMillis(
        hourOfDay: Int,
        minute: Int,
        nowMs: Long = System.currentTimeMillis(),
        timeZone: TimeZone = TimeZone.getDefault()
    ): Long {
        // The calendar starts at today's date in the given time zone, and only the time fields are
        // replaced.
        val cal = Calendar.getInstance(timeZone).apply {
            timeInMillis = nowMs
            set(Calendar.HOUR_OF_DAY, hourOfDay)
            set(Calendar.MINUTE, minute)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        // The 30-second margin keeps the alarm from being set for a moment that passes before it
        // is registered. For example, at 07:29:45 the 07:30:00 morning slot is only 15 s away, so
        // it moves to 07:30 tomorrow.
        if (cal.timeInMillis <= nowMs + 30_000L) {
            // Already past or within the next 30s — pick tomorrow same time.
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }
        return cal.timeInMillis
    }

    /**
     * Reschedule the daily reminder slots if notifications should be active,
     * otherwise cancel them all.
     */
    fun syncSchedule(context: Context, nowMs: Long = System.currentTimeMillis()) {
        // The application context is used so that the store and the PendingIntents never hold an
        // Activity.
        val appContext = context.applicationContext
        ensureNotificationChannel(appContext)

        val store = PreferencesStore(appContext)
        val shouldSchedule = store.isOnboardingCompleted() &&
            store.isRemindersEnabled() &&
            ShikharViewModel.computeCountdownToJan31_2027(nowMs).days > 0

        // Both slots are cancelled when onboarding is incomplete, reminders are off, or the
        // countdown has reached zero days.
        if (!shouldSchedule) {
            cancelAll(appContext)
            return
        }

        // The morning slot is only scheduled for a verified unlock: untampered runtime,
        // unlocked flag set and the stored key valid for this device.
        val rawId = LicenseCrypto.resolveRawDeviceIdentifier(appContext) {
            store.getOrCreateFallbackUuid()
        }
        val deviceCode = LicenseCrypto.generateDeviceCodeFromRawId(rawId)
        val isVerifiedUnlocked = !LicenseCrypto.isRuntimeTampered(appContext) &&
            store.isUnlocked() &&
            LicenseCrypto.verifyKey(deviceCode, store.getVerifiedKey())

        // Not being verified cancels the morning slot, which removes any morning alarm left over
        // from an earlier unlocked state. The evening slot is scheduled either way.
        if (isVerifiedUnlocked) {
            scheduleSlot(appContext, ReminderSlot.MORNING, nowMs)
            scheduleSlot(appContext, ReminderSlot.EVENING, nowMs)
        } else {
            // Evening OMR hook is always active once countdown is running.
            cancelSlot(appContext, ReminderSlot.MORNING)
            scheduleSlot(appContext, ReminderSlot.EVENING, nowMs)
        }
    }

    /** Schedule (or overwrite) a single slot. */
    fun scheduleSlot(context: Context, slot: ReminderSlot, nowMs: Long = System.currentTimeMillis()) {
        val appContext = context.applicationContext
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return

        val (hour, minute) = when (slot) {
            ReminderSlot.MORNING -> MORNING_HOUR to MORNING_MINUTE
            ReminderSlot.EVENING -> EVENING_HOUR to EVENING_MINUTE
        }

        val triggerAt = computeNextTriggerMillis(hour, minute, nowMs)
        val pending = buildPendingIntent(appContext, slot)

        try {
            // This is a one-shot alarm, and delivery time is not exact. The next day's alarm
            // exists only after scheduleSlot runs again.
            alarmManager.setAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAt,
                pending
            )
        } catch (_: Throwable) {
            // Best-effort scheduling.
        }
    }

    /** Cancel pending alarm for a single slot. */
    fun cancelSlot(context: Context, slot: ReminderSlot) {
        val appContext = context.applicationContext
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            ?: return
        val pending = buildPendingIntent(appContext, slot)
        try {
            alarmManager.cancel(pending)
            // This also invalidates the PendingIntent token itself, not only the alarm that uses
            // it.
            pending.cancel()
        } catch (_: Throwable) {
            // Best-effort cancellation.
        }
    }

    /** Cancel both daily reminder slots. */
    fun cancelAll(context: Context) {
        cancelSlot(context, ReminderSlot.MORNING)
        cancelSlot(context, ReminderSlot.EVENING)
    }

    private fun buildPendingIntent(context: Context, slot: ReminderSlot): PendingIntent {
        val intent = Intent(context, StudyReminderReceiver::class.java).apply {
            // Each slot gets its own action, so the two Intents never match each other. Extras do
            // not count when PendingIntents are matched, so without this the slots could overwrite
            // each other.
            action = "com.example.action.STUDY_REMINDER_${slot.name}"
            putExtra(EXTRA_SLOT, slot.name)
        }
        // cancelSlot rebuilds this exact PendingIntent, with the same action, class and request
        // code. Any change here means cancel no longer finds alarms that were already scheduled.
        val requestCode = if (slot == ReminderSlot.MORNING) REQ_MORNING else REQ_EVENING
        return PendingIntent.getBroadcast(
            context,
            requestCode,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
}
