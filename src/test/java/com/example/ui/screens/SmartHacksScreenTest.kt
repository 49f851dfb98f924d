/*
 * Opens the app with onboarding done, goes to its Hacks tab, and exercises the Sanskrit
 * author-matching game and the formula-sheet list. Expected values are read from
 * QuestionBankRepository, so the tests follow whatever the bank holds. onHacksTab resets the view
 * models and saves an onboarding selection before launching, and each test body runs inside that
 * launch. tap scrolls to a node, clicks it and waits for idle, so the next assertion sees the
 * settled UI.
 */
package com.example.ui.screens

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.data.PreferencesStore
import com.example.data.QuestionBankRepository
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.resetViewModelFactory
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class SmartHacksScreenTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** Marks onboarding done, opens the app and its Hacks tab, then runs [body]. */
    private fun onHacksTab(body: () -> Unit) {
        // The reset and the saved selection come before the launch, so the app starts with
        // onboarding already completed.
        resetViewModelFactory()
        PreferencesStore(ApplicationProvider.getApplicationContext())
            .saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.SANSKRIT))
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.onNodeWithTag("nav_tab_hacks").performClick()
            body()
        }
    }

    private fun tap(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo().performClick()
        compose.waitForIdle()
    }

    @Test
    fun sanskritMatchGame_marksRightPair_countsWrongOne_andPlaysAgain() = onHacksTab {
        tap("hacks_tab_hindi_sanskrit")
        tap("match_set_1")
        // The Sanskrit pairs come from the bank when it has them; authors are listed sorted.
        val pairs = QuestionBankRepository.getSanskritLekhakPairs()
        // Author buttons are indexed by position in this distinct, sorted list, so indexOf turns
        // an author into the tag suffix.
        val authors = pairs.map { it.author }.distinct().sorted()
        // Picks, from the third pair onward, an author that differs from pair 1's. first throws if
        // no such pair exists, so the bank must contain one.
        val wrongFor1 = pairs.drop(2).first { it.author != pairs[1].author }.author

        // Chapter i is pair i. Matching chapter 0 to its own author scores 1 and disables that
        // chapter.
        tap("match_chapter_0")
        tap("match_author_${authors.indexOf(pairs[0].author)}")
        compose.onNodeWithText("Right!", substring = true).assertExists()
        compose.onNodeWithText("Score: 1 / ${pairs.size}  •  Wrong: 0").assertExists()
        compose.onNodeWithTag("match_chapter_0").assertIsNotEnabled()

        tap("match_chapter_1")
        tap("match_author_${authors.indexOf(wrongFor1)}")
        compose.onNodeWithText("Not quite", substring = true).assertExists()
        compose.onNodeWithText("Score: 1 / ${pairs.size}  •  Wrong: 1").assertExists()

        // Matches chapter 1 correctly after the wrong try, then every later chapter, so all pairs
        // end up matched.
        pairs.indices.drop(1).forEach { i ->
            tap("match_chapter_$i")
            tap("match_author_${authors.indexOf(pairs[i].author)}")
        }
        compose.onNodeWithText("All matched!").assertExists()

        // Play again resets both the score and the wrong count to zero.
        tap("match_play_again")
        compose.onNodeWithText("Score: 0 / ${pairs.size}  •  Wrong: 0").assertExists()
    }

    @Test
    fun formulaSheets_freeSheetOpens_lockedSheetLeadsToUnlockTab() = onHacksTab {
        tap("hacks_tab_formula_sheets")
        val sheets = QuestionBankRepository.getFormulaSheets()
        // The indexes of the first free sheet and the first locked sheet choose which tags to tap.
        val free = sheets.indexOfFirst { it.isFreePreview }
        val locked = sheets.indexOfFirst { !it.isFreePreview }

        tap("formula_sheet_$free")
        compose.onNodeWithText(sheets[free].items[0].expression).assertExists()

        // Tapping a locked sheet switches the selected bottom tab to Unlock.
        tap("formula_sheet_$locked")
        compose.onNodeWithTag("nav_tab_unlock").assertIsSelected()
    }
}
