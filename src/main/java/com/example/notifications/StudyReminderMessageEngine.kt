/*
 * Chooses whether a study reminder may be posted and which title and body it carries, using only
 * the values passed in, so equal inputs give equal results. The receiver gates each alarm with
 * shouldPostReminder, then passes a ReminderContext to selectMessage. selectMessage builds a
 * candidate pool from the unlock state, slot, mistake count, completed sets and revised count. It
 * then walks that pool with a persisted per-slot cursor, skipping one step when the pick would
 * repeat the last message id. The returned indices are meant to be saved by the caller and fed
 * back as the last indices on the next call, which is what makes the cycle advance.
 */
package com.example.notifications

import java.util.Calendar
import java.util.TimeZone

/** Library Pattern message selector — Candidate Pool + Position-Based Cycling + Anti-Repeat.
 *
 * Pure, deterministic logic: every time/position-dependent input (`nowMs`, `timeZone`) is
 * passed in, and no randomness is used per call. */
object StudyReminderMessageEngine {
    /** Inclusive start of Quiet Hours (local 24h). 21 = 9:00 PM. */
    const val QUIET_START_HOUR = 21

    /** Exclusive end of Quiet Hours (local 24h). 6 = 6:00 AM. */
    const val QUIET_END_HOUR = 6

    /**
     * Pool entry; selectMessage copies its four fields straight into the returned ReminderMessage.
     */
    private data class Candidate(
        val id: String,
        val title: String,
        val body: String,
        val bucket: ReminderBucket,
    )

    /** Quiet Hours (local): 9:00 PM -> 6:00 AM. Wraps across midnight. */
    fun isInQuietHours(hourOfDay: Int): Boolean =
        hourOfDay >= QUIET_START_HOUR || hourOfDay < QUIET_END_HOUR

    /** Local-calendar epoch day (days since 1970-01-01), timezone/DST-correct via Java Calendar. */
    fun localEpochDay(nowMs: Long = System.currentTimeMillis(), timeZone: TimeZone = TimeZone.getDefault()): Long {
        // Resolves the instant into the given zone so YEAR, MONTH and DAY_OF_MONTH are the local
        // calendar date, not the UTC one.
        val local = Calendar.getInstance(timeZone).apply { timeInMillis = nowMs }
        // Rebuilds that local date as midnight UTC, so at 01:00 local in a zone ahead of UTC the
        // result is still the local day, even though the instant lies in the previous UTC day.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            // clear() zeroes the time-of-day and millisecond fields that getInstance filled from
            // the current time, so the instant is exactly midnight UTC and the division below is
            // exact.
            clear()
            set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH))
        }
        // Every UTC day has exactly 86,400,000 ms in this calendar, so the quotient is a whole day
        // count that callers compare for equality.
        return utc.timeInMillis / 86_400_000L
    }

    /** Whether a reminder notification may be posted right now for the given slot.
     * Returns false during Quiet Hours, for free users in the morning slot, or for evening
     * reminders when the user already studied today. */
    fun shouldPostReminder(
        remindersEnabled: Boolean,
        onboardingCompleted: Boolean,
        isUnlocked: Boolean,
        slot: ReminderSlot,
        hourOfDay: Int,
        daysLeft: Long,
        lastStudyEpochDay: Long,
        todayEpochDay: Long,
    ): Boolean {
        // Checks run cheapest and broadest first; the first failing rule wins, and each rule is
        // independent of the others.
        if (!remindersEnabled || !onboardingCompleted) return false
        // Uses the wrap-around test: hour 23 and hour 5 are quiet, hour 6 through hour 20 are not.
        if (isInQuietHours(hourOfDay)) return false
        if (daysLeft <= 0) return false // exam has passed
        // Locked users get evening reminders only.
        if (!isUnlocked && slot == ReminderSlot.MORNING) return false
        // The evening nudge is skipped once a study day has been recorded for today; both values
        // must come from the same epoch-day scheme (localEpochDay) for this equality to mean
        // anything.
        if (slot == ReminderSlot.EVENING && lastStudyEpochDay == todayEpochDay) return false
        return true
    }

    /** Replaces blank/missing name, or the literal default "Student", with the warm fallback "Dost". */
    fun resolveDisplayName(rawStudentName: String): String {
        // Trimming first means "  student " is also treated as the default and replaced.
        val trimmed = rawStudentName.trim()
        return if (trimmed.isEmpty() || trimmed.equals("Student", ignoreCase = true)) "Dost" else trimmed
    }

    /** Selects the next message from the correct Candidate Pool via Position-Based
     * Cycling, applying Anti-Repeat and returning fully-advanced dispatch indices. */
    fun selectMessage(ctx: ReminderContext): ReminderMessage {
        val name = resolveDisplayName(ctx.rawStudentName)
        // Clamped so message text never shows 0 or a negative day count, even though
        // shouldPostReminder already rejects daysLeft <= 0.
        val days = ctx.daysLeft.coerceAtLeast(1L)
        // Negative counts are shown as 0; a count of 0 is also what sends evening paid users to
        // the clean-practice bucket below.
        val weak = ctx.galtiCount.coerceAtLeast(0)
        val set1Done = ctx.completedSetsCount > 0

        // Pool sizes decide the cycle length: paid morning 3, paid evening 4 or 2, free 2.
        val pool: List<Candidate> = if (ctx.isUnlocked) {
            val bucketA = listOf(
                Candidate(
                    id = "PAID_A_0",
                    title = "Shikhar 12 • Galti Bank Alert",
                    body = "⚠️ $name, तुम्हारे Galti Bank में $weak सवाल अटके हैं! 5 मिनट में इन्हें क्लियर कर लो ताकि बोर्ड में वही गलती न हो।",
                    bucket = ReminderBucket.PAID_BUCKET_A_GALTI,
                ),
                Candidate(
                    id = "PAID_A_1",
                    title = "Shikhar 12 • Fix Mistakes First",
                    body = "🎯 सिर्फ़ $days दिन बचे हैं! पहले अपनी $weak पुरानी गलतियाँ (Galti Bank) सुधारो, फिर नया OMR सेट लगाओ।",
                    bucket = ReminderBucket.PAID_BUCKET_A_GALTI,
                ),
            )
            val bucketB = listOf(
                Candidate(
                    id = "PAID_B_0",
                    title = "Shikhar 12 • Speed Check",
                    body = "🚀 बढ़िया $name! Galti Bank बिल्कुल साफ़ है — अब आज 1 नया OMR Practice Set लगाकर अपनी स्पीड चेक करो!",
                    bucket = ReminderBucket.PAID_BUCKET_B_CLEAN_PRACTICE,
                ),
                Candidate(
                    id = "PAID_B_1",
                    title = "Shikhar 12 • 10-Min Board Drill",
                    body = "⏱️ $days दिन बाकी! आज 10 मिनट निकालकर 1 नया Practice Set और 5 Short Answers पूरा करो।",
                    bucket = ReminderBucket.PAID_BUCKET_B_CLEAN_PRACTICE,
                ),
            )
            val bucketC = listOf(
                Candidate(
                    id = "PAID_C_0",
                    title = "Shikhar 12 • 50% Subjective Target",
                    body = "✍️ सिर्फ़ Objective नहीं $name! आज 5 आसान Short और 1 Long Model पढ़कर 50% Subjective भी पक्का करो।",
                    bucket = ReminderBucket.PAID_BUCKET_C_SUBJECTIVE_ROADMAP,
                ),
                Candidate(
                    id = "PAID_C_1",
                    title = "Shikhar 12 • VVI Roadmap Checklist",
                    body = "🗺️ आज अपने Premium Roadmap की Top 12 VVI Checklist से 2 टॉपिक पूरे करके टिक करो! ($days दिन बाकी)",
                    bucket = ReminderBucket.PAID_BUCKET_C_SUBJECTIVE_ROADMAP,
                ),
            )
            // Paid morning uses a fixed pool of three regardless of mistakes or revision progress.
            when (ctx.slot) {
                ReminderSlot.MORNING -> listOf(
                    Candidate(
                        id = "PAID_D_0",
                        title = "Shikhar 12 • Morning Revision",
                        body = "☀️ गुड मॉर्निंग $name! Board Exam 2027 में अब सिर्फ़ $days दिन बाकी — 10 मिनट का OMR रिवीज़न अभी शुरू करो!",
                        bucket = ReminderBucket.PAID_BUCKET_D_MORNING,
                    ),
                    Candidate(
                        id = "PAID_D_1",
                        title = "Shikhar 12 • 1-Tap Smart Hack",
                        body = "⚡ 2 मिनट का 1-Tap Smart Hack! आज लेखक/Author या 1-Page Formula शीट रिवाइज़ करके आसान नंबर पक्के करो।",
                        bucket = ReminderBucket.PAID_BUCKET_D_MORNING,
                    ),
                    Candidate(
                        id = "PAID_D_2",
                        title = "Shikhar 12 • Daily Target",
                        body = "🔥 हर दिन 1 Practice Set = बोर्ड में पक्का कॉन्फिडेंस! $name, आज का टारगेट पूरा करने के लिए Shikhar 12 खोलो।",
                        bucket = ReminderBucket.PAID_BUCKET_D_MORNING,
                    ),
                )
                ReminderSlot.EVENING -> buildList {
                    // Mistakes still pending pick the fix-mistakes pair; otherwise the
                    // clean-practice pair is used.
                    val base = if (weak > 0) bucketA else bucketB
                    // Below 15 revised subjective items the pool is [base0, C0, base1, C1], so
                    // consecutive evenings alternate base and subjective messages; at 15 or more
                    // only the two base messages remain.
                    if (ctx.revisedSubjectiveCount < 15) {
                        // Interleave the subjective/roadmap candidates with the base bucket.
                        add(base[0])
                        add(bucketC[0])
                        add(base[1])
                        add(bucketC[1])
                    } else {
                        add(base[0])
                        add(base[1])
                    }
                }
            }
        } else {
            // Free users with no completed set get the try-set-1 pair; once any set is completed
            // they get the unlock pair instead.
            if (!set1Done) listOf(
                Candidate(
                    id = "FREE_0_0",
                    title = "Shikhar 12 • Free Set 1 OMR",
                    body = "🎯 $name, Board Exam में $days दिन बचे हैं! आज अपना Free Set 1 OMR टेस्ट देकर अपनी तैयारी चेक करो।",
                    bucket = ReminderBucket.FREE_SET1_NOT_DONE,
                ),
                Candidate(
                    id = "FREE_0_1",
                    title = "Shikhar 12 • 100% Offline Demo",
                    body = "📚 क्या तुमने Free Demo Short Answers और 1-Tap Smart Hacks देखे? अभी 5 मिनट में 100% ऑफलाइन ट्राई करो!",
                    bucket = ReminderBucket.FREE_SET1_NOT_DONE,
                ),
            ) else listOf(
                Candidate(
                    id = "FREE_1_0",
                    title = "Shikhar 12 • Unlock Full 8 Subjects",
                    body = "🔥 Set 1 बढ़िया रहा $name! अब सभी 8 सब्जेक्ट के 80 सेट्स, 400 Short और 240 Long अनलॉक करें सिर्फ़ ₹19 (One-Time) में।",
                    bucket = ReminderBucket.FREE_SET1_DONE,
                ),
                Candidate(
                    id = "FREE_1_1",
                    title = "Shikhar 12 • Smart Board Prep",
                    body = "🗺️ $days दिन बाकी हैं! Full Smart Roadmap और सभी 1-Page Formula Sheets अनलॉक करके स्मार्ट तैयारी शुरू करो — सिर्फ़ ₹19!",
                    bucket = ReminderBucket.FREE_SET1_DONE,
                ),
            )
        }

        // Global counter shared by both slots; it is only incremented and returned, and plays no
        // part in choosing the message.
        val nextNotifIndex = ctx.lastNotifIndex + 1
        // The per-slot cursor drives the pick; the caller supplies the morning or evening cursor
        // for the slot being posted.
        val nextSlotIndex = ctx.lastSlotIndex + 1
        val poolSize = pool.size
        fun pickAt(slotIndex: Int): Candidate {
            // Double modulo keeps the index in range for negative cursors: slotIndex -1 with
            // poolSize 4 gives (-1 + 4) % 4 = 3, the last entry.
            val modded = ((slotIndex % poolSize) + poolSize) % poolSize
            return pool[modded]
        }
        var chosenSlotIndex = nextSlotIndex
        var chosen = pickAt(chosenSlotIndex)
        // Anti-repeat: pool ids are distinct, so one extra step always lands on a different id
        // when the pool holds two or more. Example: lastSlotIndex 2, pool of 2, next cursor 3
        // picks index 1; if that id equals lastMessageId, cursor 4 picks index 0. An id left over
        // from another pool never matches, so no skip happens then.
        if (poolSize > 1 && chosen.id == ctx.lastMessageId) {
            chosenSlotIndex += 1
            chosen = pickAt(chosenSlotIndex)
        }
        // nextSlotIndex is the cursor actually used, including any skip, so the next call
        // continues after the message that was really shown.
        return ReminderMessage(
            id = chosen.id,
            title = chosen.title,
            body = chosen.body,
            bucket = chosen.bucket,
            nextNotifIndex = nextNotifIndex,
            nextSlotIndex = chosenSlotIndex,
        )
    }
}
