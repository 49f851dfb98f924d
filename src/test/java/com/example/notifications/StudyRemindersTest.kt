package com.example.notifications

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.PreferencesStore
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.notifications.StudyReminderMessageEngine.isInQuietHours
import com.example.notifications.StudyReminderMessageEngine.localEpochDay
import com.example.notifications.StudyReminderMessageEngine.selectMessage
import com.example.notifications.StudyReminderMessageEngine.shouldPostReminder
import com.example.notifications.StudyReminderScheduler.EXTRA_SLOT
import com.example.viewmodel.ShikharViewModel
import java.time.LocalDate
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Study reminders: the scheduler's alarms, the receiver's post, the engine's rules.
 * The notifications package is instrumented so that the receiver's System.currentTimeMillis()
 * reads Robolectric's clock (1 Jan 1970, UTC, plus a few ms): its local hour is then set by the
 * default time zone, and the exam is always ahead, whatever the real date.
 */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35], instrumentedPackages = ["com.example.notifications"])
class StudyRemindersTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = PreferencesStore(app)
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
    private val notifications get() = shadowOf(app.getSystemService(NotificationManager::class.java))
    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun at(y: Int, month: Int, d: Int, h: Int, min: Int = 0) =
        Calendar.getInstance().apply { clear(); set(y, month - 1, d, h, min) }.timeInMillis

    private fun slotOf(alarm: org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm) =
        shadowOf(alarm.operation).savedIntent.getStringExtra(EXTRA_SLOT)

    @Test
    fun syncScheduleSetsTheEveningAlarmOnlyWhileRemindersCanRun() {
        val now = at(2026, 6, 1, 10)
        StudyReminderScheduler.syncSchedule(app, now)
        assertTrue(alarms.isEmpty()) // onboarding not done
        assertNotNull(app.getSystemService(NotificationManager::class.java)!!
            .getNotificationChannel(StudyReminderScheduler.CHANNEL_ID))

        store.saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.ENGLISH))
        StudyReminderScheduler.syncSchedule(app, now)
        StudyReminderScheduler.syncSchedule(app, now) // a re-sync replaces, never adds
        assertEquals(listOf("EVENING"), alarms.map(::slotOf))
        assertEquals(at(2026, 6, 1, 18, 30), alarms.single().triggerAtMs)
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.single().type)

        // Within 30 s of 18:30, or past it, the next alarm is tomorrow's.
        StudyReminderScheduler.syncSchedule(app, at(2026, 6, 1, 18, 29) + 45_000)
        assertEquals(at(2026, 6, 2, 18, 30), alarms.single().triggerAtMs)

        // A stored unlock flag whose key does not verify brings no morning alarm.
        store.saveUnlockSuccess("AAAA-BBBB")
        StudyReminderScheduler.syncSchedule(app, now)
        assertEquals(listOf("EVENING"), alarms.map(::slotOf))

        store.setRemindersEnabled(false)
        StudyReminderScheduler.syncSchedule(app, now)
        assertTrue(alarms.isEmpty())
        store.setRemindersEnabled(true)
        StudyReminderScheduler.syncSchedule(app, now)
        assertEquals(1, alarms.size)
        StudyReminderScheduler.syncSchedule(app, at(2027, 2, 1, 10)) // exam over
        assertTrue(alarms.isEmpty())
    }

    /** Fires the receiver as the alarm would, with the local clock at `gmt` (e.g. "GMT+12:00" = noon). */
    private fun fire(slot: String?, gmt: String) {
        TimeZone.setDefault(TimeZone.getTimeZone(gmt))
        StudyReminderReceiver().onReceive(app, Intent().apply { slot?.let { putExtra(EXTRA_SLOT, it) } })
    }

    private fun posted(): Notification? = notifications.getNotification(4002)

    @Test
    fun receiverPostsTheEnginesMessageWhenAllowedAndNothingOtherwise() {
        store.saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.ENGLISH), "Riya", "GIRL")
        fire("EVENING", "GMT+12:00") // no POST_NOTIFICATIONS grant yet
        assertEquals(0, notifications.size())
        // The schedule is re-synced on every fire, from the receiver's own clock.
        assertTrue(alarms.single().triggerAtMs < 2 * 86_400_000L)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        fire("EVENING", "GMT-02:00") // 22:00, quiet hours
        fire("EVENING", "GMT+05:00") // 05:00, quiet hours
        fire("MORNING", "GMT+12:00") // no morning reminder without the unlock
        assertEquals(0, notifications.size())

        fire(null, "GMT+12:00") // a missing slot means the evening one
        val days = ShikharViewModel.computeCountdownToJan31_2027(SystemClock.uptimeMillis()).days
        val expected = selectMessage(ReminderContext("Riya", days, 0, 0, 0, false, ReminderSlot.EVENING))
        assertEquals("FREE_0_0", expected.id)
        assertEquals(expected.title, posted()!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(expected.body, posted()!!.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        assertEquals(StudyReminderScheduler.CHANNEL_ID, posted()!!.channelId)
        assertEquals(listOf(0, 0, -1), listOf(store.getLastNotifIndex(), store.getLastEveningNotifIndex(), store.getLastMorningNotifIndex()))

        store.saveCompletedSets(setOf("PHYSICS_1"))
        fire("NOON", "GMT+12:00") // unknown slot name: evening, next position of the set-1-done pool
        assertEquals("FREE_1_1", store.getLastNotifMessageId())
        assertEquals("Shikhar 12 • Smart Board Prep", posted()!!.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals(1, notifications.size()) // same slot replaces its notification

        store.setLastStudyEpochDay(localEpochDay(SystemClock.uptimeMillis())) // studied today
        fire("EVENING", "GMT+12:00")
        assertEquals(listOf(1, "FREE_1_1"), listOf(store.getLastEveningNotifIndex(), store.getLastNotifMessageId()))
    }

    @Test
    fun engineVetoesQuietHoursFreeMorningsExamEndAndStudiedEvenings() {
        assertEquals((0..5) + (21..23), (0..23).filter(::isInQuietHours))
        fun ok(
            enabled: Boolean = true, onboarded: Boolean = true, unlocked: Boolean = false,
            slot: ReminderSlot = ReminderSlot.EVENING, hour: Int = 12, daysLeft: Long = 10, lastStudy: Long = 5,
        ) = shouldPostReminder(enabled, onboarded, unlocked, slot, hour, daysLeft, lastStudy, 6)
        assertTrue(ok() && ok(hour = 6) && ok(hour = 20) && ok(lastStudy = -1))
        assertTrue(ok(unlocked = true, slot = ReminderSlot.MORNING, lastStudy = 6)) // studying today only mutes evenings
        assertFalse(ok(enabled = false) || ok(onboarded = false) || ok(hour = 21) || ok(hour = 5))
        assertFalse(ok(daysLeft = 0) || ok(slot = ReminderSlot.MORNING) || ok(lastStudy = 6))

        // Local day, not UTC day: 00:30 on 1 Jan 2026 in India is still 31 Dec in UTC.
        val ist = TimeZone.getTimeZone("Asia/Kolkata")
        val ms = Calendar.getInstance(ist).apply { clear(); set(2026, Calendar.JANUARY, 1, 0, 30) }.timeInMillis
        assertEquals(LocalDate.of(2026, 1, 1).toEpochDay(), localEpochDay(ms, ist))
        assertEquals(LocalDate.of(2025, 12, 31).toEpochDay(), localEpochDay(ms, TimeZone.getTimeZone("UTC")))
    }

    private fun pick(
        unlocked: Boolean, slot: ReminderSlot = ReminderSlot.EVENING, galti: Int = 0, sets: Int = 0,
        revised: Int = 0, last: Int = -1, lastId: String = "", name: String = "Riya", days: Long = 40,
    ) = selectMessage(ReminderContext(name, days, galti, sets, revised, unlocked, slot, 7, last, lastId))

    @Test
    fun enginePicksItsPoolInOrderAndNeverRepeatsTheLastMessage() {
        fun cycle(n: Int, p: (Int) -> ReminderMessage) = (0 until n).map { p(it - 1).id }
        assertEquals(listOf("FREE_0_0", "FREE_0_1", "FREE_0_0"), cycle(3) { pick(false, last = it) })
        assertEquals(listOf("FREE_1_0", "FREE_1_1"), cycle(2) { pick(false, sets = 1, last = it) })
        // Free students get the free pools even in the morning slot; the receiver vetoes that slot.
        assertEquals("FREE_0_0", pick(false, ReminderSlot.MORNING).id)
        assertEquals(listOf("PAID_D_0", "PAID_D_1", "PAID_D_2", "PAID_D_0"), cycle(4) { pick(true, ReminderSlot.MORNING, last = it) })
        assertEquals(listOf("PAID_A_0", "PAID_C_0", "PAID_A_1", "PAID_C_1"), cycle(4) { pick(true, galti = 2, revised = 14, last = it) })
        assertEquals(listOf("PAID_B_0", "PAID_B_1", "PAID_B_0"), cycle(3) { pick(true, galti = -3, revised = 15, last = it) })
        assertEquals(ReminderBucket.PAID_BUCKET_A_GALTI, pick(true, galti = 1, revised = 15).bucket)

        // "Student" or a blank name becomes "Dost"; the day count never shows below 1.
        val body = pick(false, name = "  student ", days = -4).body
        assertTrue(body.startsWith("🎯 Dost, ") && body.contains(" 1 दिन"))
        assertTrue(pick(true, galti = 3, name = " Riya ").body.contains("Riya, तुम्हारे Galti Bank में 3 सवाल"))

        // Anti-repeat: the position that would repeat the last id is skipped, and the saved
        // position is the one used; the global counter only counts.
        val skipped = pick(false, last = 0, lastId = "FREE_0_1")
        assertEquals(listOf("FREE_0_0", "2", "8"), listOf(skipped.id, "${skipped.nextSlotIndex}", "${skipped.nextNotifIndex}"))
        assertEquals(1, pick(false, last = 0, lastId = "FREE_0_0").nextSlotIndex)
        assertEquals("FREE_0_0", pick(false, last = -5).id) // negative positions wrap into the pool
    }
}
