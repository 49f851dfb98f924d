/*
 * Holds the study app's screen state in one StateFlow and writes each user change to
 * PreferencesStore before mirroring it into that flow. Construction reads the store once to build
 * the first state, then starts a one-second ticker for the lockout and countdown and a collector
 * for the bank-loading count. Unlock attempts check the key through LicenseCrypto, count failures
 * in the store and set a lockout deadline on the elapsed-realtime clock. That deadline lives in
 * lockoutEndElapsedMs and is shared by the ticker, the unlock path and onCleared.
 */
package com.example.viewmodel

import android.app.Application
import android.os.SystemClock
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.CountdownState
import com.example.data.PreferencesStore
import com.example.data.QuestionBankRepository
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.notifications.StudyReminderMessageEngine
import com.example.notifications.StudyReminderScheduler
import com.example.security.LicenseCrypto
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Minimum time a wrong-key attempt takes in total; the verification time is subtracted, so a 400
 * ms check waits a further 1100 ms.
 */
private const val WRONG_ATTEMPT_THROTTLE_MS = 1_500L

/**
 * Most mutators write the store first and then copy the same value into the state, so the UI never
 * shows a value that was not saved.
 */
class ShikharViewModel(application: Application) : AndroidViewModel(application) {
    private val store = PreferencesStore(application)

    /**
     * Lockout end time on [SystemClock.elapsedRealtime] (not wall clock).
     * Immune to system time tampering — matches [PreferencesStore] lockout persistence fields.
     */
    private var lockoutEndElapsedMs: Long = 0L

    /**
     * Runs before the init block; lockoutEndElapsedMs is declared above this line so its zero
     * default is set first and is not overwritten after buildInitialState restores the deadline.
     */
    private val _uiState = MutableStateFlow(buildInitialState())
    val uiState: StateFlow<ShikharUiState> = _uiState.asStateFlow()

    /**
     * Timers start only after _uiState exists, because both coroutines update it.
     */
    init {
        startLiveTimers()
        observeBankPreWarm()
        StudyReminderScheduler.syncSchedule(getApplication())
    }

    private fun currentElapsedMs(): Long = SystemClock.elapsedRealtime()

    /**
     * Clamped at zero, so an unset deadline (0) or a passed one both read as no lockout.
     */
    private fun computeRemainingLockoutMs(nowElapsed: Long = currentElapsedMs()): Long {
        val end = lockoutEndElapsedMs
        return (end - nowElapsed).coerceAtLeast(0L)
    }

    /** Restore lockout deadline after process restart or reboot (cannot be reset by changing system clock). */
    private fun restoreLockoutFromStore(nowElapsed: Long): Long {
        // A non-positive saved remainder clears the in-memory deadline and ends the restore early.
        val savedRemaining = store.getLockoutRemainingMs()
        if (savedRemaining <= 0L) {
            lockoutEndElapsedMs = 0L
            return 0L
        }
        val lastSavedElapsed = store.getLockoutLastElapsedMs()
        val effectiveRemaining = when {
            // The elapsed clock restarts at boot, so a current value below the saved baseline
            // means the time between cannot be measured and the full saved remainder is kept.
            // Example: saved 60000 ms at baseline 10000, now 5000, remaining stays 60000.
            lastSavedElapsed <= 0L || nowElapsed < lastSavedElapsed ->
                // Reboot or missing baseline — cannot trust saved elapsed baseline
                savedRemaining
            else -> (savedRemaining - (nowElapsed - lastSavedElapsed)).coerceAtLeast(0L)
        }
        lockoutEndElapsedMs = if (effectiveRemaining > 0L) nowElapsed + effectiveRemaining else 0L
        // Re-bases the stored remainder on the current elapsed time so the next restore measures
        // from here.
        store.updateLockoutRemaining(effectiveRemaining, nowElapsed)
        return effectiveRemaining
    }

    private fun buildInitialState(): ShikharUiState {
        val stream = store.getStream()
        val languages = store.getSelectedLanguages()
        val selectedSubjects = SubjectId.forSelection(stream, languages)

        // Called with the subjects derived from stream and languages; banksLoadedCount below takes
        // the repository's count at this moment and observeBankPreWarm keeps it current.
        QuestionBankRepository.initialize(getApplication(), selectedSubjects)

        // The lambda supplies a stored UUID as the raw identifier when LicenseCrypto uses its
        // fallback.
        val rawId = LicenseCrypto.resolveRawDeviceIdentifier(getApplication()) {
            store.getOrCreateFallbackUuid()
        }
        val deviceCode = LicenseCrypto.generateDeviceCodeFromRawId(rawId)
        val tampered = LicenseCrypto.isRuntimeTampered(getApplication())
        // Unlock counts only if runtime tampering is not detected, the store's flag is set and the
        // stored key still verifies against this device code.
        val verifiedUnlock = !tampered && store.isUnlocked() &&
            LicenseCrypto.verifyKey(deviceCode, store.getVerifiedKey())

        val nowElapsed = currentElapsedMs()
        // A verified unlock skips restoring the lockout, leaving the deadline at zero.
        val remainingLockMs = if (verifiedUnlock) {
            0L
        } else {
            restoreLockoutFromStore(nowElapsed)
        }
        // Ceiling division: 1500 ms shows as 2 seconds, 1000 ms as 1.
        val lockRemSec = if (remainingLockMs > 0L) {
            (remainingLockMs + 999L) / 1000L
        } else {
            0L
        }

        return ShikharUiState(
            onboardingCompleted = store.isOnboardingCompleted(),
            studentName = store.getStudentName(),
            studentGender = store.getStudentGender(),
            remindersEnabled = store.isRemindersEnabled(),
            hasRequestedNotifPermission = store.hasRequestedNotificationPermission(),
            stream = stream,
            selectedLanguages = languages,
            selectedSubjects = selectedSubjects,
            deviceCode = deviceCode,
            isUnlocked = verifiedUnlock,
            failedAttempts = store.getFailedAttempts(),
            lockoutRemainingSeconds = lockRemSec,
            galtiQuestionIds = store.getGaltiQuestionIds(),
            galtiAutoSaveEnabled = store.isGaltiAutoSaveEnabled(),
            galtiModeChosen = store.isGaltiModeChosen(),
            revisedSubjectiveIds = store.getRevisedSubjectiveIds(),
            correctMcqIds = store.getCorrectMcqIds(),
            completedSets = store.getCompletedSets(),
            checkedDerivationIds = store.getCheckedDerivations(),
            banksLoadedCount = QuestionBankRepository.loadedCount.value,
            countdown = computeCountdownToJan31_2027(System.currentTimeMillis())
        )
    }

    private fun observeBankPreWarm() {
        viewModelScope.launch {
            // Collects for the lifetime of viewModelScope; the comparison below returns the same
            // state object when the count is unchanged.
            QuestionBankRepository.loadedCount.collect { count ->
                _uiState.update { state ->
                    if (state.banksLoadedCount != count) {
                        state.copy(banksLoadedCount = count)
                    } else {
                        state
                    }
                }
            }
        }
    }

    /**
     * Each tick recomputes the lockout seconds and the countdown from both clocks, so the
     * displayed values do not drift from accumulated delays.
     */
    private fun startLiveTimers() {
        viewModelScope.launch {
            while (isActive) {
                val nowWall = System.currentTimeMillis()
                val nowElapsed = currentElapsedMs()
                val remMs = computeRemainingLockoutMs(nowElapsed)
                val lockRemSec = if (remMs > 0L) (remMs + 999L) / 1000L else 0L

                // While a deadline is set, the remainder is saved every tick; once it reaches zero
                // the deadline and the stored lockout are cleared together.
                if (lockoutEndElapsedMs > 0L) {
                    if (remMs > 0L) {
                        store.updateLockoutRemaining(remMs, nowElapsed)
                    } else {
                        lockoutEndElapsedMs = 0L
                        store.updateLockoutRemaining(0L, 0L)
                    }
                }

                val countdown = computeCountdownToJan31_2027(nowWall)
                // The error message is cleared only on the tick where the lockout goes from
                // positive to zero, so other messages remain.
                _uiState.update { state ->
                    state.copy(
                        lockoutRemainingSeconds = lockRemSec,
                        unlockErrorMessage = if (lockRemSec == 0L && state.lockoutRemainingSeconds > 0L) {
                            null
                        } else {
                            state.unlockErrorMessage
                        },
                        countdown = countdown
                    )
                }
                // Delay at the loop's end lets cancellation of viewModelScope stop the loop here.
                delay(1000)
            }
        }
    }

    fun completeOnboarding(stream: ScienceStream, languages: List<SubjectId>, studentName: String? = null, studentGender: String? = null) {
        // Any selection other than exactly two languages is ignored with no state change.
        if (languages.size != 2) return
        store.saveOnboardingSelection(stream, languages, studentName, studentGender)
        val selectedSubjects = SubjectId.forSelection(stream, languages)
        QuestionBankRepository.preWarmInBackground(selectedSubjects)
        StudyReminderScheduler.syncSchedule(getApplication())
        _uiState.update {
            it.copy(
                onboardingCompleted = true,
                studentName = store.getStudentName(),
                studentGender = store.getStudentGender(),
                stream = stream,
                selectedLanguages = languages,
                selectedSubjects = selectedSubjects
            )
        }
    }

    fun updateStudentName(newName: String) {
        store.setStudentName(newName)
        // Name is read back from the store rather than taken from the argument, so the state shows
        // whatever the store kept.
        _uiState.update { it.copy(studentName = store.getStudentName()) }
    }

    fun setRemindersEnabled(enabled: Boolean) {
        store.setRemindersEnabled(enabled)
        StudyReminderScheduler.syncSchedule(getApplication())
        _uiState.update { it.copy(remindersEnabled = enabled) }
    }

    fun markNotificationPermissionRequested() {
        store.markNotificationPermissionRequested()
        StudyReminderScheduler.syncSchedule(getApplication())
        _uiState.update { it.copy(hasRequestedNotifPermission = true) }
    }

    fun syncReminderSchedule() {
        StudyReminderScheduler.syncSchedule(getApplication())
    }

    /**
     * Writes only when the local epoch day differs from the stored one, so repeated calls on the
     * same day cause no writes.
     */
    fun recordDailyStudyActivity(nowMs: Long = System.currentTimeMillis()) {
        val today = StudyReminderMessageEngine.localEpochDay(nowMs)
        if (store.getLastStudyEpochDay() != today) {
            store.setLastStudyEpochDay(today)
        }
    }

    fun recordMcqAnswer(questionId: String, isCorrect: Boolean) {
        recordDailyStudyActivity()
        if (isCorrect) {
            // Builds the new set from the current state value; adding an id already present leaves
            // the set unchanged.
            val newSet = _uiState.value.correctMcqIds + questionId
            store.saveCorrectMcqIds(newSet)
            _uiState.update { it.copy(correctMcqIds = newSet) }
        } else if (_uiState.value.galtiAutoSaveEnabled) {
            val newSet = _uiState.value.galtiQuestionIds + questionId
            store.saveGaltiQuestionIds(newSet)
            _uiState.update { it.copy(galtiQuestionIds = newSet) }
        }
    }

    fun setGaltiAutoSaveMode(autoSave: Boolean) {
        store.saveGaltiAutoSaveMode(autoSave)
        _uiState.update { it.copy(galtiAutoSaveEnabled = autoSave, galtiModeChosen = true) }
    }

    fun clearGaltiBank(subjectFilter: SubjectId? = null) {
        val all = _uiState.value.galtiQuestionIds
        val next = if (subjectFilter == null) {
            emptySet()
        } else {
            // Ids are matched by the subject enum name followed by an underscore, so a null filter
            // clears every id and a subject clears only ids with that prefix.
            val prefix = "${subjectFilter.name}_"
            all.filterNot { it.startsWith(prefix) }.toSet()
        }
        store.saveGaltiQuestionIds(next)
        _uiState.update { it.copy(galtiQuestionIds = next) }
    }

    fun toggleGaltiBank(questionId: String) {
        val current = _uiState.value.galtiQuestionIds
        val newSet = if (current.contains(questionId)) {
            current - questionId
        } else {
            current + questionId
        }
        store.saveGaltiQuestionIds(newSet)
        _uiState.update { it.copy(galtiQuestionIds = newSet) }
    }

    fun removeFromGaltiBank(questionId: String) {
        val newSet = _uiState.value.galtiQuestionIds - questionId
        store.saveGaltiQuestionIds(newSet)
        _uiState.update { it.copy(galtiQuestionIds = newSet) }
    }

    fun markSetCompleted(subjectId: SubjectId, setNumber: Int) {
        recordDailyStudyActivity()
        // Key format is subject name, underscore, set number, e.g. a subject named X and set 3
        // give "X_3".
        val key = "${subjectId.name}_$setNumber"
        val newSet = _uiState.value.completedSets + key
        store.saveCompletedSets(newSet)
        _uiState.update { it.copy(completedSets = newSet) }
    }

    fun toggleSubjectiveRevised(questionId: String) {
        recordDailyStudyActivity()
        val current = _uiState.value.revisedSubjectiveIds
        val newSet = if (current.contains(questionId)) current - questionId else current + questionId
        store.saveRevisedSubjectiveIds(newSet)
        _uiState.update { it.copy(revisedSubjectiveIds = newSet) }
    }

    fun toggleDerivationChecked(derivationKey: String) {
        recordDailyStudyActivity()
        val current = _uiState.value.checkedDerivationIds
        val newSet = if (current.contains(derivationKey)) {
            current - derivationKey
        } else {
            current + derivationKey
        }
        store.saveCheckedDerivations(newSet)
        _uiState.update { it.copy(checkedDerivationIds = newSet) }
    }

    fun clearUnlockFeedback() {
        _uiState.update { it.copy(unlockErrorMessage = null, justUnlockedCelebration = false) }
    }

    /**
     * Checks run in order: tampering, an attempt already in progress, active lockout, key length;
     * only then is the key verified. Wrong keys are slowed, counted and may start a new lockout.
     */
    suspend fun attemptOfflineUnlock(enteredKey: String): UnlockAttemptResult {
        if (LicenseCrypto.isRuntimeTampered(getApplication())) {
            _uiState.update {
                it.copy(
                    isVerifyingUnlock = false,
                    isUnlocked = false,
                    unlockErrorMessage = "Security verification failed."
                )
            }
            return UnlockAttemptResult.Tampered
        }

        // isVerifyingUnlock is set before the suspending verification and cleared on both
        // outcomes, so a second call while one is pending returns Busy.
        if (_uiState.value.isVerifyingUnlock) {
            return UnlockAttemptResult.Busy
        }

        val nowElapsed = currentElapsedMs()
        val lockoutMs = computeRemainingLockoutMs(nowElapsed)
        if (lockoutMs > 0L) {
            // Rounded up the same way as the ticker so both show the same seconds.
            val sec = (lockoutMs + 999L) / 1000L
            _uiState.update { it.copy(lockoutRemainingSeconds = sec) }
            return UnlockAttemptResult.LockedOut(sec)
        }

        val cleanedKey = LicenseCrypto.cleanKeyInput(enteredKey)
        if (cleanedKey.length != 8) {
            _uiState.update {
                it.copy(unlockErrorMessage = "Enter a valid 8-character key (e.g. mS68-gUit).")
            }
            return UnlockAttemptResult.IncompleteKey
        }

        // Clears the old message as verification begins.
        _uiState.update { it.copy(isVerifyingUnlock = true, unlockErrorMessage = null) }
        val deviceCode = _uiState.value.deviceCode
        val verifyStart = System.nanoTime()

        // Verification runs off the main thread; the caller suspends until it finishes.
        val isValid = withContext(Dispatchers.Default) {
            LicenseCrypto.verifyKey(deviceCode, cleanedKey)
        }

        if (isValid) {
            lockoutEndElapsedMs = 0L
            // Stores the cleaned 8 characters with a hyphen after the fourth, e.g. "abcdefgh"
            // becomes "abcd-efgh".
            val canonicalKey = "${cleanedKey.substring(0, 4)}-${cleanedKey.substring(4, 8)}"
            store.saveUnlockSuccess(canonicalKey)
            StudyReminderScheduler.syncSchedule(getApplication())
            _uiState.update {
                it.copy(
                    isUnlocked = true,
                    isVerifyingUnlock = false,
                    failedAttempts = 0,
                    lockoutRemainingSeconds = 0L,
                    unlockErrorMessage = null,
                    justUnlockedCelebration = true
                )
            }
            return UnlockAttemptResult.Success
        }

        // Measured with nanoTime over the verification only.
        val elapsedMs = (System.nanoTime() - verifyStart) / 1_000_000L
        val throttleMs = WRONG_ATTEMPT_THROTTLE_MS - elapsedMs
        if (throttleMs > 0) {
            delay(throttleMs)
        }

        val postThrottleElapsed = currentElapsedMs()
        val newAttemptCount = store.getFailedAttempts() + 1
        val cooldownMs = LicenseCrypto.cooldownForFailedAttempts(newAttemptCount)
        // The deadline starts after the throttle delay, using the elapsed clock like the restore
        // path.
        lockoutEndElapsedMs = if (cooldownMs > 0L) postThrottleElapsed + cooldownMs else 0L
        store.saveLockoutState(newAttemptCount, cooldownMs, postThrottleElapsed)

        // Whole seconds by truncation, unlike the rounded-up ticker value.
        val lockSec = if (cooldownMs > 0L) cooldownMs / 1000L else 0L
        val message = if (lockSec > 0L) {
            "Too many wrong attempts. Locked for ${formatDurationBrief(lockSec)}."
        } else {
            // Example: a 4th failure gives 3 - 1 = 2 tries left; a 5th gives 1 try.
            val triesUntilNextLock = 3 - (newAttemptCount % 3)
            val plural = if (triesUntilNextLock == 1) "try" else "tries"
            "Incorrect unlock key (case-sensitive). $triesUntilNextLock $plural left before cooldown."
        }

        _uiState.update {
            it.copy(
                isVerifyingUnlock = false,
                failedAttempts = newAttemptCount,
                lockoutRemainingSeconds = lockSec,
                unlockErrorMessage = message
            )
        }

        return UnlockAttemptResult.WrongKey(newAttemptCount, lockSec)
    }

    override fun onCleared() {
        val nowElapsed = currentElapsedMs()
        val remMs = computeRemainingLockoutMs(nowElapsed)
        // Saves the live remainder with its elapsed baseline so restoreLockoutFromStore can
        // subtract the time until the next start.
        if (remMs > 0L) {
            store.updateLockoutRemaining(remMs, nowElapsed)
        }
        super.onCleared()
    }

    companion object {
        /**
         * Target is the last millisecond of the fixed day in the device's default time zone.
         * Example: a difference of 90061000 ms gives 90061 seconds, which is 1 day, 1 hour, 1
         * minute, 1 second.
         */
        fun computeCountdownToJan31_2027(nowMs: Long = System.currentTimeMillis()): CountdownState {
            val targetCal = Calendar.getInstance().apply {
                set(Calendar.YEAR, 2027)
                set(Calendar.MONTH, Calendar.JANUARY)
                set(Calendar.DAY_OF_MONTH, 31)
                set(Calendar.HOUR_OF_DAY, 23)
                set(Calendar.MINUTE, 59)
                set(Calendar.SECOND, 59)
                set(Calendar.MILLISECOND, 999)
            }
            val diff = targetCal.timeInMillis - nowMs
            // At or past the target the state is all zeros and marked expired, with no negative
            // values.
            if (diff <= 0) {
                return CountdownState(0L, 0L, 0L, 0L, isExpired = true)
            }
            val totalSeconds = diff / 1000L
            val days = totalSeconds / 86400L
            val hours = (totalSeconds % 86400L) / 3600L
            val minutes = (totalSeconds % 3600L) / 60L
            val seconds = totalSeconds % 60L
            return CountdownState(days, hours, minutes, seconds, isExpired = false)
        }

        fun formatDurationBrief(totalSec: Long): String {
            val m = totalSec / 60L
            val s = totalSec % 60L
            return when {
                // Examples: 120 gives "2m", 125 gives "2m 5s", 45 gives "45s".
                m > 0L && s == 0L -> "${m}m"
                m > 0L -> "${m}m ${s}s"
                else -> "${s}s"
            }
        }
    }
}
