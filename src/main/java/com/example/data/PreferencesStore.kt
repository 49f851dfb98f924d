/*
 * Keeps the app's settings and progress in one private SharedPreferences file: the onboarding
 * profile, unlock and lockout counters, sets of question and set ids, and reminder and
 * notification rotation state. Each getter reads a single key with a fixed default, and each
 * writer batches its keys in one editor and commits with apply(), so the in-memory values change
 * at once while the disk write runs in the background. Stored values are checked again on read, so
 * bad or missing data falls back to a default instead of throwing.
 */
package com.example.data

import android.content.Context
import android.content.SharedPreferences
import java.util.UUID

class PreferencesStore(context: Context) {

    /**
     * Opened from the application context, so the store keeps no reference to the caller's own
     * context.
     */
    private val prefs: SharedPreferences = context.applicationContext.getSharedPreferences(
        PREFS_NAME,
        Context.MODE_PRIVATE
    )

    fun isOnboardingCompleted(): Boolean {
        return prefs.getBoolean(KEY_ONBOARDING_DONE, false)
    }

    fun saveOnboardingSelection(
        stream: ScienceStream,
        languages: List<SubjectId>,
        studentName: String? = null,
        studentGender: String? = null
    ) {
        // The onboarding flag, stream and languages go into one editor and are applied together,
        // so readers never see the flag set without the choices.
        val editor = prefs.edit()
            .putBoolean(KEY_ONBOARDING_DONE, true)
            .putString(KEY_STREAM, stream.name)
            .putString(KEY_LANGUAGES, languages.joinToString(",") { it.name })

        // A null name or gender leaves any value saved earlier untouched, while a non-null one is
        // cleaned the same way as in the matching setter.
        if (studentName != null) {
            // For example, "   " becomes "Student", and a 25-character name keeps only its first
            // 20 characters.
            val cleanName = studentName.trim().ifEmpty { DEFAULT_STUDENT_NAME }.take(20)
            editor.putString(KEY_STUDENT_NAME, cleanName)
        }
        if (studentGender != null) {
            // Any value other than "girl" in some letter case, including an empty string, is
            // stored as BOY.
            val normalizedGender = if (studentGender.equals(GENDER_GIRL, ignoreCase = true)) GENDER_GIRL else GENDER_BOY
            editor.putString(KEY_STUDENT_GENDER, normalizedGender)
        }
        
        editor.apply()
    }

    fun getStream(): ScienceStream {
        val value = prefs.getString(KEY_STREAM, ScienceStream.PCM.name)
        // valueOf throws for an unknown name, and runCatching turns that into PCM.
        return runCatching { ScienceStream.valueOf(value ?: ScienceStream.PCM.name) }
            .getOrDefault(ScienceStream.PCM)
    }

    fun getSelectedLanguages(): List<SubjectId> {
        // When nothing is stored, the default string is parsed the same way as stored data.
        val raw = prefs.getString(KEY_LANGUAGES, "${SubjectId.HINDI.name},${SubjectId.ENGLISH.name}")
        val selected = raw.orEmpty()
            .split(",")
            .mapNotNull { token -> runCatching { SubjectId.valueOf(token) }.getOrNull() }
            .filter { it.isLanguage }
            .distinct()

        // The stored list is used only when it holds exactly two distinct language subjects, so
        // "HINDI,HINDI" reduces to one entry and falls back to Hindi and English.
        return if (selected.size == 2) {
            selected
        } else {
            listOf(SubjectId.HINDI, SubjectId.ENGLISH)
        }
    }

    fun getStudentName(): String {
        val name = prefs.getString(KEY_STUDENT_NAME, DEFAULT_STUDENT_NAME)?.trim()
        // A stored name of only whitespace trims to empty and reads back as the default.
        return if (name.isNullOrEmpty()) DEFAULT_STUDENT_NAME else name
    }

    fun setStudentName(name: String) {
        val clean = name.trim().ifEmpty { DEFAULT_STUDENT_NAME }.take(20)
        prefs.edit().putString(KEY_STUDENT_NAME, clean).apply()
    }

    fun getStudentGender(): String {
        val raw = prefs.getString(KEY_STUDENT_GENDER, GENDER_BOY)
        // The check is the same as on write, so a key stored in another form still reads back as
        // GIRL or BOY.
        return if (raw.equals(GENDER_GIRL, ignoreCase = true)) GENDER_GIRL else GENDER_BOY
    }

    fun setStudentGender(gender: String) {
        val normalized = if (gender.equals(GENDER_GIRL, ignoreCase = true)) GENDER_GIRL else GENDER_BOY
        prefs.edit().putString(KEY_STUDENT_GENDER, normalized).apply()
    }

    fun getOrCreateFallbackUuid(): String {
        val existing = prefs.getString(KEY_FALLBACK_UUID, null)
        // A blank stored value counts as missing and is replaced by a new one.
        if (!existing.isNullOrBlank()) return existing

        val created = UUID.randomUUID().toString()
        // The new id is kept, so later calls return the same id instead of making another.
        prefs.edit().putString(KEY_FALLBACK_UUID, created).apply()
        return created
    }

    fun isUnlocked(): Boolean {
        return prefs.getBoolean(KEY_IS_UNLOCKED, false)
    }

    fun getVerifiedKey(): String {
        // Returns an empty string when no key has been saved.
        return prefs.getString(KEY_VERIFIED_KEY, "") ?: ""
    }

    fun saveUnlockSuccess(verifiedKey: String) {
        // A successful unlock clears the failed-attempt count and both lockout values, and removes
        // the lockout_until_ms key, all in one commit.
        prefs.edit()
            .putBoolean(KEY_IS_UNLOCKED, true)
            .putString(KEY_VERIFIED_KEY, verifiedKey)
            .putInt(KEY_FAILED_ATTEMPTS, 0)
            .putLong(KEY_LOCKOUT_REMAINING_MS, 0L)
            .putLong(KEY_LOCKOUT_LAST_ELAPSED_MS, 0L)
            .remove(KEY_LEGACY_LOCKOUT_UNTIL_MS)
            .apply()
    }

    fun getFailedAttempts(): Int {
        return prefs.getInt(KEY_FAILED_ATTEMPTS, 0)
    }

    fun getLockoutRemainingMs(): Long {
        // A negative stored value reads as 0, so callers can treat 0 as meaning no lockout.
        return prefs.getLong(KEY_LOCKOUT_REMAINING_MS, 0L).coerceAtLeast(0L)
    }

    fun getLockoutLastElapsedMs(): Long {
        return prefs.getLong(KEY_LOCKOUT_LAST_ELAPSED_MS, 0L).coerceAtLeast(0L)
    }

    fun saveLockoutState(failedAttempts: Int, remainingMs: Long, lastElapsedMs: Long) {
        prefs.edit()
            .putInt(KEY_FAILED_ATTEMPTS, failedAttempts)
            .putLong(KEY_LOCKOUT_REMAINING_MS, remainingMs.coerceAtLeast(0L))
            .putLong(KEY_LOCKOUT_LAST_ELAPSED_MS, if (remainingMs > 0L) lastElapsedMs else 0L)
            .apply()
    }

    /**
     * Applies the same rules as saveLockoutState but leaves the failed-attempt count as it is.
     */
    fun updateLockoutRemaining(remainingMs: Long, lastElapsedMs: Long) {
        prefs.edit()
            .putLong(KEY_LOCKOUT_REMAINING_MS, remainingMs.coerceAtLeast(0L))
            .putLong(KEY_LOCKOUT_LAST_ELAPSED_MS, if (remainingMs > 0L) lastElapsedMs else 0L)
            .apply()
    }

    fun getGaltiQuestionIds(): Set<String> {
        val set = prefs.getStringSet(KEY_GALTI_IDS, emptySet()) ?: emptySet()
        // Returns a copy, so callers never hold or change the set SharedPreferences handed out;
        // the other set getters below do the same.
        return set.toSet()
    }

    fun saveGaltiQuestionIds(ids: Set<String>) {
        // The stored set replaces the whole previous set, so callers must pass the full set, not
        // just new ids.
        prefs.edit().putStringSet(KEY_GALTI_IDS, ids.toSet()).apply()
    }

    fun isGaltiAutoSaveEnabled(): Boolean {
        // Auto-save reads as on until the user picks a mode, which also sets the chosen flag.
        return prefs.getBoolean(KEY_GALTI_AUTO_SAVE, true)
    }

    fun isGaltiModeChosen(): Boolean {
        return prefs.getBoolean(KEY_GALTI_MODE_CHOSEN, false)
    }

    fun saveGaltiAutoSaveMode(autoSave: Boolean) {
        prefs.edit()
            .putBoolean(KEY_GALTI_AUTO_SAVE, autoSave)
            .putBoolean(KEY_GALTI_MODE_CHOSEN, true)
            .apply()
    }

    fun getRevisedSubjectiveIds(): Set<String> {
        val set = prefs.getStringSet(KEY_REVISED_SUBJECTIVE_IDS, emptySet()) ?: emptySet()
        return set.toSet()
    }

    fun saveRevisedSubjectiveIds(ids: Set<String>) {
        prefs.edit().putStringSet(KEY_REVISED_SUBJECTIVE_IDS, ids.toSet()).apply()
    }

    fun getCorrectMcqIds(): Set<String> {
        val set = prefs.getStringSet(KEY_CORRECT_MCQ_IDS, emptySet()) ?: emptySet()
        return set.toSet()
    }

    fun saveCorrectMcqIds(ids: Set<String>) {
        prefs.edit().putStringSet(KEY_CORRECT_MCQ_IDS, ids.toSet()).apply()
    }

    fun getCompletedSets(): Set<String> {
        val set = prefs.getStringSet(KEY_COMPLETED_SETS, emptySet()) ?: emptySet()
        return set.toSet()
    }

    fun saveCompletedSets(keys: Set<String>) {
        prefs.edit().putStringSet(KEY_COMPLETED_SETS, keys.toSet()).apply()
    }

    fun getCheckedDerivations(): Set<String> {
        val set = prefs.getStringSet(KEY_CHECKED_DERIVATIONS, emptySet()) ?: emptySet()
        return set.toSet()
    }

    fun saveCheckedDerivations(keys: Set<String>) {
        prefs.edit().putStringSet(KEY_CHECKED_DERIVATIONS, keys.toSet()).apply()
    }

    fun isRemindersEnabled(): Boolean {
        return prefs.getBoolean(KEY_REMINDERS_ENABLED, true)
    }

    fun setRemindersEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_REMINDERS_ENABLED, enabled).apply()
    }

    fun hasRequestedNotificationPermission(): Boolean {
        return prefs.getBoolean(KEY_NOTIF_PERMISSION_REQUESTED, false)
    }

    fun markNotificationPermissionRequested() {
        prefs.edit().putBoolean(KEY_NOTIF_PERMISSION_REQUESTED, true).apply()
    }

    fun getLastStudyEpochDay(): Long {
        // -1 means no study day has been recorded yet.
        return prefs.getLong(KEY_LAST_STUDY_EPOCH_DAY, -1L)
    }

    fun setLastStudyEpochDay(epochDay: Long) {
        prefs.edit().putLong(KEY_LAST_STUDY_EPOCH_DAY, epochDay).apply()
    }

    fun getLastNotifIndex(): Int {
        // -1 means no notification has been dispatched yet; the morning and evening slot indexes
        // use the same default.
        return prefs.getInt(KEY_LAST_NOTIF_INDEX, -1)
    }

    fun getLastMorningNotifIndex(): Int {
        return prefs.getInt(KEY_LAST_MORNING_NOTIF_INDEX, -1)
    }

    fun getLastEveningNotifIndex(): Int {
        return prefs.getInt(KEY_LAST_EVENING_NOTIF_INDEX, -1)
    }

    fun getLastNotifMessageId(): String {
        return prefs.getString(KEY_LAST_NOTIF_MESSAGE_ID, "") ?: ""
    }

    /**
     * Updates the overall index and the index for only one slot. For example, a morning dispatch
     * writes the morning key and leaves the evening index as it was.
     */
    fun saveNotifDispatchState(nextNotifIndex: Int, nextSlotIndex: Int, isMorningSlot: Boolean, messageId: String) {
        prefs.edit()
            .putInt(KEY_LAST_NOTIF_INDEX, nextNotifIndex)
            .putInt(if (isMorningSlot) KEY_LAST_MORNING_NOTIF_INDEX else KEY_LAST_EVENING_NOTIF_INDEX, nextSlotIndex)
            .putString(KEY_LAST_NOTIF_MESSAGE_ID, messageId)
            .apply()
    }

    companion object {
        private const val PREFS_NAME = "shikhar12_offline_prefs"
        private const val KEY_ONBOARDING_DONE = "onboarding_completed"
        private const val KEY_STREAM = "selected_stream"
        private const val KEY_LANGUAGES = "selected_languages"
        private const val KEY_STUDENT_NAME = "student_name"
        private const val KEY_STUDENT_GENDER = "student_gender"
        /**
         * Public, so callers can compare against the same default name and gender values that this
         * store writes.
         */
        const val DEFAULT_STUDENT_NAME = "Student"
        const val GENDER_BOY = "BOY"
        const val GENDER_GIRL = "GIRL"
        private const val KEY_FALLBACK_UUID = "fallback_device_uuid"
        private const val KEY_IS_UNLOCKED = "is_unlocked"
        private const val KEY_VERIFIED_KEY = "verified_key_v2"
        private const val KEY_FAILED_ATTEMPTS = "failed_attempts"
        private const val KEY_LOCKOUT_REMAINING_MS = "lockout_remaining_ms"
        private const val KEY_LOCKOUT_LAST_ELAPSED_MS = "lockout_last_elapsed_ms"
        private const val KEY_LEGACY_LOCKOUT_UNTIL_MS = "lockout_until_ms"
        private const val KEY_GALTI_IDS = "galti_question_ids"
        private const val KEY_GALTI_AUTO_SAVE = "galti_auto_save_enabled"
        private const val KEY_GALTI_MODE_CHOSEN = "galti_mode_chosen"
        private const val KEY_REVISED_SUBJECTIVE_IDS = "revised_subjective_ids"
        private const val KEY_CORRECT_MCQ_IDS = "correct_mcq_ids"
        private const val KEY_COMPLETED_SETS = "completed_sets"
        private const val KEY_CHECKED_DERIVATIONS = "checked_derivations"
        private const val KEY_REMINDERS_ENABLED = "reminders_enabled"
        private const val KEY_NOTIF_PERMISSION_REQUESTED = "notif_permission_requested"
        private const val KEY_LAST_STUDY_EPOCH_DAY = "last_study_epoch_day"
        private const val KEY_LAST_NOTIF_INDEX = "last_notif_index"
        private const val KEY_LAST_MORNING_NOTIF_INDEX = "last_morning_notif_index"
        private const val KEY_LAST_EVENING_NOTIF_INDEX = "last_evening_notif_index"
        private const val KEY_LAST_NOTIF_MESSAGE_ID = "last_notif_message_id"
    }
}
