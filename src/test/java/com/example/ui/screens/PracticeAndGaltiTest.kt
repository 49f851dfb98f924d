/*
 * Drives MainActivity under Robolectric to check the Practice directory and the Galti Bank tab
 * against state saved into PreferencesStore before launch. Each test seeds the question bank and
 * the store, then launches the activity inside use so the scenario closes at the end. Assertions
 * cover both the rendered semantics nodes and what the store holds afterwards. Layout checks
 * compare node bounds in root coordinates. A separate test on a 1000 dp wide screen checks that
 * each screen's content stays in a centred column of capped width.
 */
package com.example.ui.screens

import android.content.Context
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.resetViewModelFactory
import com.example.data.PreferencesStore
import com.example.data.QuestionBankRepository
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.viewmodel.ShikharUiState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** The Practice directory and the Galti Bank tabs, through MainActivity, on a screen tall enough to show every row. */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35], qualifiers = "w411dp-h2400dp")
class PracticeAndGaltiTest {
    /**
     * An empty rule attaches to whichever activity ActivityScenario launches, so each test can
     * seed the store before MainActivity starts.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The app reads the values saved through this store over the application context at launch,
     * and the assertions after each launch depend on that.
     */
    private val ctx: Context = ApplicationProvider.getApplicationContext()
    private val store = PreferencesStore(ctx)

    /**
     * Runs before each test, ahead of any seeding or launch, so the view-model factory is reset
     * before MainActivity builds its models.
     */
    @Before
    fun freshViewModels() = resetViewModelFactory()

    /**
     * Returns the top edge in root coordinates of the node with the given tag or text.
     * fetchSemanticsNode fails the test unless exactly one node matches.
     */
    private fun top(tag: String) = compose.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot.top
    private fun topOfText(text: String) = compose.onNodeWithText(text).fetchSemanticsNode().boundsInRoot.top

    /**
     * Matches a count text anywhere under the Galti Bank tab. Searching the unmerged tree lets the
     * text match on its own node rather than inside the tab's merged semantics.
     */
    private fun badge(count: String) = compose.onNode(
        hasText(count) and hasAnyAncestor(hasTestTag("nav_tab_galti_bank")), useUnmergedTree = true,
    )

    @Test
    fun practiceListsTheActiveTrackFirstWithMasteryAndOpensTheHub() {
        // The bank is initialised with the context before any subject MCQs are read from it.
        QuestionBankRepository.initialize(ctx)
        val physics = QuestionBankRepository.getAllMcqsForSubject(SubjectId.PHYSICS) // loads the bank
        assertTrue(physics.isNotEmpty())
        // Marks the first half of the Physics MCQs as correct, with integer division rounding an
        // odd count down. The expected percentage comes from ShikharUiState, so no number is
        // hard-coded.
        val correct = physics.take(physics.size / 2).map { it.id }.toSet()
        val mastery = ShikharUiState(correctMcqIds = correct).masteryPercentForSubject(SubjectId.PHYSICS)
        assertTrue(mastery > 0)
        // PCB plus Urdu and Sanskrit gives the five active rows listed below, in the order they
        // are expected on screen.
        store.saveOnboardingSelection(ScienceStream.PCB, listOf(SubjectId.URDU, SubjectId.SANSKRIT))
        store.saveCorrectMcqIds(correct)

        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("nav_tab_practice").performClick()
            val active = listOf("physics", "chemistry", "biology", "urdu", "sanskrit")
            val others = listOf("mathematics", "english", "hindi")
            // Comparing these tops with their sorted copy checks that the rows run top to bottom
            // in exactly this order, with the active track before the other textbooks.
            val tops = (active + others).map { top("practice_dir_$it") }
            assertEquals(tops.sorted(), tops)
            assertTrue(topOfText("Your Active Track (PCB)") < tops.first())
            // The other-textbooks heading must sit between the fifth row (sanskrit, the last
            // active row) and the sixth (mathematics, the first of the others).
            assertTrue(topOfText("Other Textbooks Available") in tops[4]..tops[5])

            // Physics shows the computed mastery. Chemistry has no correct IDs, so it shows 0%.
            compose.onNodeWithTag("practice_dir_physics").assertTextContains("Mastery $mastery%", substring = true)
            compose.onNodeWithTag("practice_dir_chemistry").assertTextContains("Mastery 0%", substring = true)
            compose.onNodeWithTag("practice_dir_mathematics").assertTextContains("Set 1 Free", substring = true)

            // Opening a subject replaces the directory with that subject's hub, and hub_back
            // brings the directory back.
            compose.onNodeWithTag("practice_dir_mathematics").performClick() // a subject of the other stream
            compose.onNodeWithTag("hub_list").assertExists()
            compose.onNodeWithText("100 MCQs (Attempt 50) • 50 min", substring = true).assertExists()
            compose.onNodeWithTag("practice_dir_physics").assertDoesNotExist()
            compose.onNodeWithTag("hub_back").performClick()
            compose.onNodeWithTag("practice_dir_physics").assertExists()
        }
    }

    @Test
    fun galtiBankListsResolvesAndClearsMistakesAndKeepsTheBadgeCount() {
        QuestionBankRepository.initialize(ctx)
        // Destructuring needs set 1 to hold at least two Physics MCQs. p1 and p2 are its first two
        // IDs, and c1 is the first Chemistry ID.
        val (p1, p2) = QuestionBankRepository.getMcqs(SubjectId.PHYSICS, 1).map { it.id }
        val c1 = QuestionBankRepository.getMcqs(SubjectId.CHEMISTRY, 1).first().id
        // With the PCM stream, a Mathematics filter chip appears even though it has no saved
        // mistakes.
        store.saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.ENGLISH))
        store.saveGaltiQuestionIds(setOf(p1, p2, c1))

        ActivityScenario.launch(MainActivity::class.java).use {
            // The badge already reads 3 before the tab is opened, so it comes from the IDs saved
            // before launch.
            badge("3").assertExists()
            compose.onNodeWithTag("nav_tab_galti_bank").performClick()
            compose.onNodeWithText("3 Saved Mistake(s) for Rapid Revision").assertExists()
            listOf("All (3)", "Physics (2)", "Chemistry (1)", "Mathematics (0)").forEach { compose.onNodeWithText(it).assertExists() }

            // Resolving one mistake updates the header, the badge and the stored set together.
            compose.onNodeWithTag("resolve_galti_$p1").performClick()
            compose.onNodeWithText("2 Saved Mistake(s) for Rapid Revision").assertExists()
            badge("2").assertExists()
            assertEquals(setOf(p2, c1), store.getGaltiQuestionIds())

            // Clear only Physics from its filter, then the rest.
            compose.onNodeWithText("Physics (1)").performClick()
            // Under the Physics filter, the Chemistry entry is not shown.
            compose.onNodeWithTag("resolve_galti_$c1").assertDoesNotExist()
            compose.onNodeWithTag("galti_clear_button").performClick()
            // With a subject filter active, the clear dialog offers a subject-only clear labelled
            // with that subject and its count. Using it leaves the Chemistry ID in the store.
            compose.onNodeWithTag("clear_galti_subject_button").assertTextContains("Clear Physics (1)").performClick()
            assertEquals(setOf(c1), store.getGaltiQuestionIds())
            compose.onNodeWithText("All (1)").performClick()
            compose.onNodeWithTag("resolve_galti_$c1").assertExists()
            compose.onNodeWithTag("galti_clear_button").performClick()
            compose.onNodeWithTag("clear_galti_subject_button").assertDoesNotExist() // no filter: all only
            // After clearing everything, the empty state replaces the list, the clear button
            // disappears and the badge no longer shows a count.
            compose.onNodeWithTag("clear_galti_all_button").performClick()
            compose.onNodeWithText("Your Galti Bank is Clean!").assertExists()
            compose.onNodeWithTag("galti_clear_button").assertDoesNotExist()
            badge("1").assertDoesNotExist()
            assertTrue(store.getGaltiQuestionIds().isEmpty())

            // Auto-save starts on. Switching it off shows the manual-mode notice and stores both
            // the off setting and the fact that a mode was chosen.
            compose.onNodeWithTag("galti_autosave_toggle_pill").assertTextContains("Auto-Save: ON").performClick()
            compose.onNodeWithTag("galti_autosave_toggle_pill").assertTextContains("Auto-Save: OFF")
            compose.onNodeWithText("Manual Mode is active", substring = true).assertExists()
            assertFalse(store.isGaltiAutoSaveEnabled())
            assertTrue(store.isGaltiModeChosen())

            // From the empty state, the start-practice button leads to an OMR exam list.
            compose.onNodeWithTag("galti_empty_start_practice_button").performClick()
            compose.onNodeWithTag("omr_list").assertExists()
        }
    }

    @Test
    @Config(qualifiers = "w1000dp-h2400dp")
    fun onAWideScreenEachColumnStaysCappedAndCentred() {
        // Checks that a node lies inside a centred column at most cap dp wide on the 1000 dp
        // screen, with 1 px of slack each side for rounding. For example, a cap of 640 gives a 180
        // dp margin, so the node must start at or after 180 dp and end by 820 dp.
        fun capped(tag: String, cap: Int) = with(compose.density) {
            val b = compose.onNodeWithTag(tag).fetchSemanticsNode().boundsInRoot
            val margin = ((1000 - cap) / 2).dp.toPx()
            assertTrue("$tag spans ${b.left}..${b.right}", b.left >= margin - 1 && b.right <= 1000.dp.toPx() - margin + 1)
        }
        // The app opens on the screen with the stream cards and the board-prep button, and that
        // button leads on to Home.
        ActivityScenario.launch(MainActivity::class.java).use {
            capped("stream_card_pcm", 600)
            capped("start_board_prep_button", 560)
            compose.onNodeWithTag("start_board_prep_button").performClick()
            capped("home_smart_hacks", 640)
            // performScrollTo brings the Physics row into view before it is clicked.
            compose.onNodeWithTag("home_subject_physics").performScrollTo().performClick()
            capped("hub_list", 640)
            compose.onNodeWithTag("hub_back").performClick()
            // Each bottom tab is opened in turn, and one node inside it is checked against the 640
            // dp cap.
            listOf("practice" to "practice_dir_physics", "galti_bank" to "galti_autosave_toggle_pill", "hacks" to "hacks_tab_english_match")
                .forEach { (tab, tag) -> compose.onNodeWithTag("nav_tab_$tab").performClick(); capped(tag, 640) }
            compose.onNodeWithTag("nav_tab_unlock").performClick()
            capped("unlock_verify_button", 580)
        }
    }
}
