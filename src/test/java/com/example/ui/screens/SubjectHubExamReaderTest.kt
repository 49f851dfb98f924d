/*
 * Walks from the Practice tab into the Physics hub, then on to an OMR exam and the subjective
 * reader, checking the screens and what each action saves in PreferencesStore. A RuleChain runs
 * the view-model reset and the onboarding save before the compose rule, which launches
 * MainActivity itself. inList scrolls a lazy list to a tagged child before returning it, so items
 * off screen can be reached. All three tests start from openPhysicsHub.
 */
package com.example.ui.screens

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.data.PreferencesStore
import com.example.data.QuestionBankRepository
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.resetViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Practice tab → Physics hub → OMR exam and subjective reader, through the app as MainActivity shows it. */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35])
class SubjectHubExamReaderTest {
    /**
     * As a getter, each use builds a new PreferencesStore over the application context.
     */
    private val store get() = PreferencesStore(ApplicationProvider.getApplicationContext())
    /**
     * This is not a rule on its own; it runs only as the inner rule of the chain below, after the
     * setup in before.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            resetViewModelFactory()
            store.saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI), "Aman", "BOY")
        }
    }).around(compose)

    private fun inList(list: String, tag: String): SemanticsNodeInteraction {
        // performScrollToNode fails if the list has no child matching the tag.
        compose.onNodeWithTag(list).performScrollToNode(hasTestTag(tag))
        return compose.onNodeWithTag(tag)
    }

    private fun openPhysicsHub() {
        compose.onNodeWithTag("nav_tab_practice").performClick()
        compose.onNodeWithTag("practice_dir_physics").performScrollTo().performClick()
        compose.onNodeWithTag("hub_list").assertExists()
    }

    @Test
    fun hubListsSetsAndSubjectivesAndGatesSetTwo() {
        openPhysicsHub()
        (1..10).forEach { inList("hub_list", "hub_set_$it").assertExists() }
        val subjectives = QuestionBankRepository.getSubjectives(SubjectId.PHYSICS)
        // At least ten Physics subjectives are expected, and each must appear under its own tag.
        assertTrue(subjectives.size >= 10)
        subjectives.forEach { inList("hub_list", "hub_subjective_${it.id}").assertExists() }
        // The long-answer chip keeps only answers above 2 marks.
        inList("hub_list", "hub_marks_2").performClick()
        // first throws unless a 2-mark subjective exists, and that subjective must then be hidden
        // by the chip.
        val short = subjectives.first { it.marks == 2 }
        compose.onNodeWithTag("hub_subjective_${short.id}").assertDoesNotExist()
        // A checklist tick is saved under checklistKeyPrefix + its index.
        inList("hub_list", "hub_check_1").performClick()
        // The !! assumes Physics has a premium roadmap. Ticking item 1 leaves only prefix plus 1
        // in the stored set.
        val prefix = QuestionBankRepository.getPremiumRoadmap(SubjectId.PHYSICS)!!.checklistKeyPrefix
        assertEquals(setOf("${prefix}1"), store.getCheckedDerivations())

        // Set 2 is gated: tapping it selects the Unlock tab and leaves the hub.
        inList("hub_list", "hub_set_2").performClick()
        compose.onNodeWithTag("nav_tab_unlock").assertIsSelected()
        compose.onNodeWithTag("hub_list").assertDoesNotExist()

        openPhysicsHub()
        // Set 1 opens the OMR exam without an unlock prompt.
        inList("hub_list", "hub_set_1").performClick()
        compose.onNodeWithTag("omr_list").assertExists()
        compose.onNodeWithTag("omr_unlock").assertDoesNotExist()
    }

    @Test
    fun examScoresRightAndWrongSavesGaltiAndMarksSet() {
        openPhysicsHub()
        inList("hub_list", "hub_set_1").performClick()
        // Choosing auto mode makes the wrong answer below go into the Galti Bank.
        compose.onNodeWithTag("omr_galti_mode_auto").performClick()
        val qs = QuestionBankRepository.getMcqs(SubjectId.PHYSICS, 1)
        // Takes the option after the correct one, wrapping by the option count. For example, with
        // 4 options and a correct index of 3, this gives 0.
        val wrong = (qs[1].correctIndex + 1) % qs[1].options.size
        // Option tags carry the question index followed by the option index.
        inList("omr_list", "omr_option_0_${qs[0].correctIndex}").performClick()
        inList("omr_list", "omr_option_1_$wrong").performClick()
        inList("omr_list", "omr_submit").performClick()

        // With one right answer the board score reads 1/35, and every question after the first two
        // counts as skipped.
        inList("omr_list", "omr_board_score").assertTextEquals("Board Score: 1/35")
        compose.onNodeWithTag("omr_practice_score")
            .assertTextContains("Correct 1 • Wrong 1 • Skipped ${qs.size - 2} of ${qs.size}", substring = true)
        // Only the wrong answer is saved to Galti, only the right answer to the correct IDs, and
        // the set is recorded as PHYSICS_1.
        assertEquals(setOf(qs[1].id), store.getGaltiQuestionIds())
        assertEquals(setOf(qs[0].id), store.getCorrectMcqIds())
        assertEquals(setOf("PHYSICS_1"), store.getCompletedSets())

        // Opening Galti from the result selects that tab and lists the question just saved.
        inList("omr_list", "omr_open_galti").performClick()
        compose.onNodeWithTag("nav_tab_galti_bank").assertIsSelected()
        compose.onNodeWithTag("resolve_galti_${qs[1].id}").performScrollTo().assertExists()
    }

    @Test
    fun readerOpensAtTappedQuestionAndSavesRevised() {
        openPhysicsHub()
        // The reader opens on the second subjective, which must be a free demo.
        val (first, second) = QuestionBankRepository.getSubjectives(SubjectId.PHYSICS)
        assertTrue(second.isFreeDemo)
        inList("hub_list", "hub_subjective_${second.id}").performClick()
        compose.onNodeWithTag("reader_question").assertTextEquals(second.title)

        // Marking the question as revised saves its ID and changes the button label.
        compose.onNodeWithTag("reader_revised").performScrollTo().performClick()
        assertEquals(setOf(second.id), store.getRevisedSubjectiveIds())
        compose.onNodeWithTag("reader_revised").assertTextEquals("✓ Revised")

        // reader_prev moves from the second question to the first.
        compose.onNodeWithTag("reader_prev").performScrollTo().performClick()
        compose.onNodeWithTag("reader_question").assertTextEquals(first.title)
    }
}
