/*
 * Launches MainActivity with onboarding already saved, so it opens on Home. The test then waits
 * until QuestionBankRepository's loadedCount equals the number of SubjectId entries and Home shows
 * the total. The repository object still holds the banks after the activity closes, so the test
 * then queries it directly.
 */
package com.example.data

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.resetViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The eight encrypted banks, as MainActivity starts QuestionBankRepository and Home shows the count. */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35])
class QuestionBankLoadingTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun eightAssetsLoadThroughTheRepositoryAndTheCountReachesHome() {
        // Must precede the launch so the view model is built over this test's Application.
        resetViewModelFactory()
        val ctx: Context = ApplicationProvider.getApplicationContext()
        // Saved onboarding makes the launch skip onboarding, so the Home count can appear.
        PreferencesStore(ctx).saveOnboardingSelection(ScienceStream.PCB, listOf(SubjectId.SANSKRIT, SubjectId.URDU))
        ActivityScenario.launch(MainActivity::class.java).use {
            // waitUntil throws if all eight banks have not been decrypted within the timeout.
            compose.waitUntil(20_000) { QuestionBankRepository.loadedCount.value == SubjectId.entries.size }
            compose.waitUntil(5_000) {
                // The literal 8/8 ties the check to SubjectId having eight entries.
                compose.onAllNodesWithText("8/8 question banks loaded").fetchSemanticsNodes().isNotEmpty()
            }
        }
        for (subject in SubjectId.entries) {
            // A loaded bank gives the exact mastery denominator, not the estimate.
            val (denominator, _) = QuestionBankRepository.getMasteryDenominatorAndRevisedCount(subject, emptySet())
            assertEquals(QuestionBankRepository.getAllMcqsForSubject(subject).size +
                QuestionBankRepository.getAllSubjectivesForSubject(subject).size, denominator)
        }
    }
}
