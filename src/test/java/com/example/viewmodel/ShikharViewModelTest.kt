/*
 * Checks the fields ShikharViewModel sets in uiState and what it persists. After the actions, a
 * second view model is built from the same application to read back the saved state. Calling
 * state() with no argument builds that fresh model, so its values come from PreferencesStore
 * rather than from the live one. The unlock test runs inside runBlocking to call
 * attemptOfflineUnlock, and the countdown test passes fixed instants to the companion function.
 */
package com.example.viewmodel

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.example.data.PreferencesStore
import com.example.data.ScienceStream
import com.example.data.SubjectId
import java.util.Calendar
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The state ShikharViewModel sets and ShikharApp reads (start route, permission ask, Galti badge, unlock feedback, countdown). */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class ShikharViewModelTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private fun state(vm: ShikharViewModel = ShikharViewModel(app)) = vm.uiState.value

    @Test
    fun onboardingAndPermissionFlagsAreSetAndRestored() {
        val vm = ShikharViewModel(app)
        assertFalse(state(vm).onboardingCompleted)
        vm.completeOnboarding(ScienceStream.PCB, listOf(SubjectId.URDU)) // one language: ignored
        assertFalse(state(vm).onboardingCompleted)
        // The name is stored trimmed. In selectedSubjects, the stream's three sciences come before
        // the two chosen languages.
        vm.completeOnboarding(ScienceStream.PCB, listOf(SubjectId.URDU, SubjectId.ENGLISH), "  Ravi ", "boy")
        vm.markNotificationPermissionRequested()
        for (s in listOf(state(vm), state())) { // live, then rebuilt from the store
            assertTrue(s.onboardingCompleted && s.hasRequestedNotifPermission)
            assertEquals("Ravi", s.studentName)
            assertEquals(listOf(SubjectId.URDU, SubjectId.ENGLISH), s.selectedLanguages)
            assertEquals(listOf(SubjectId.PHYSICS, SubjectId.CHEMISTRY, SubjectId.BIOLOGY, SubjectId.URDU, SubjectId.ENGLISH), s.selectedSubjects)
        }
    }

    @Test
    fun answersFeedGaltiBankAndProgress() {
        val vm = ShikharViewModel(app)
        // Auto-save is on from the start, so wrong answers go to the Galti set and right answers
        // to the correct IDs.
        vm.recordMcqAnswer("PHYSICS_1", isCorrect = false)
        vm.recordMcqAnswer("CHEMISTRY_2", isCorrect = false)
        vm.recordMcqAnswer("PHYSICS_3", isCorrect = true)
        // Completing a set is stored as the subject name plus the set number, here PHYSICS_3.
        vm.markSetCompleted(SubjectId.PHYSICS, 3)
        assertEquals(setOf("PHYSICS_1", "CHEMISTRY_2"), state(vm).galtiQuestionIds)
        assertEquals(setOf("PHYSICS_3"), state(vm).correctMcqIds)
        // Clearing by subject removes only the Physics IDs and leaves Chemistry in place.
        vm.clearGaltiBank(SubjectId.PHYSICS)
        assertEquals(setOf("CHEMISTRY_2"), state(vm).galtiQuestionIds)
        // In manual mode a wrong answer is not saved, but toggleGaltiBank still adds its ID.
        vm.setGaltiAutoSaveMode(false)
        vm.recordMcqAnswer("PHYSICS_4", isCorrect = false) // manual mode: not saved
        vm.toggleGaltiBank("PHYSICS_5")
        // A fresh model read from the store must show the same Galti, mode and set state.
        val s = state()
        assertTrue(s.galtiModeChosen && !s.galtiAutoSaveEnabled)
        assertEquals(setOf("CHEMISTRY_2", "PHYSICS_5"), s.galtiQuestionIds)
        assertEquals(setOf("PHYSICS_3"), s.completedSets)
        // Recording answers also stores a last-study epoch day.
        assertTrue(PreferencesStore(app).getLastStudyEpochDay() >= 0)
    }

    @Test
    fun unlockScreenFeedbackIsClearedThroughTheViewModel() = runBlocking {
        val vm = ShikharViewModel(app)
        // A short key is rejected as incomplete with an error mentioning the 8-character length.
        // Clearing the feedback removes the error and leaves both unlock flags false.
        assertEquals(UnlockAttemptResult.IncompleteKey, vm.attemptOfflineUnlock("AB-CD"))
        assertTrue(state(vm).unlockErrorMessage!!.contains("8-character"))
        vm.clearUnlockFeedback()
        assertNull(state(vm).unlockErrorMessage)
        assertFalse(state(vm).isUnlocked || state(vm).justUnlockedCelebration)
    }

    @Test
    fun countdownEndsAtLastMillisOfJan31_2027Local() {
        // This is the last millisecond of the end day in the default time zone.
        val end = Calendar.getInstance().apply { set(2027, Calendar.JANUARY, 31, 23, 59, 59); set(Calendar.MILLISECOND, 999) }.timeInMillis
        // 90,061,000 ms is 86,400,000 + 3,600,000 + 60,000 + 1,000, so one day, one hour, one
        // minute and one second remain, and the countdown is not expired.
        val c = ShikharViewModel.computeCountdownToJan31_2027(end - 90_061_000L)
        assertEquals(listOf(1L, 1L, 1L, 1L, 0L), listOf(c.days, c.hours, c.minutes, c.seconds, if (c.isExpired) 1L else 0L))
        // At the end instant the countdown counts as expired. One millisecond later, days and
        // seconds stay at 0 instead of going negative.
        assertTrue(ShikharViewModel.computeCountdownToJan31_2027(end).isExpired)
        assertEquals(listOf(0L, 0L), ShikharViewModel.computeCountdownToJan31_2027(end + 1).let { listOf(it.days, it.seconds) })
    }
}
