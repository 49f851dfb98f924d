/*
 * Drives the whole app UI for a student whose onboarding is already saved. Each test acts on
 * screen nodes through their test tags, then checks both the rendered text and PreferencesStore or
 * the view model's uiState. The key check finishes on the paused main looper, so the wrong-key
 * tests idle that looper forward until the view model's failure count reaches the expected value.
 * The cooldown test uses the same looper clock to watch the remaining seconds tick down. It also
 * checks that the cooldown panel replaces every tab.
 */
package com.example.ui.screens

import android.app.Application
import android.os.Looper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.assertTextEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.PreferencesStore
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.ui.BottomNavTab
import com.example.ui.ShikharApp
import com.example.ui.theme.Shikhar12Theme
import com.example.viewmodel.ShikharViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Home, Unlock and the in-app cooldown, driven through ShikharApp for a returning student. */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35])
class HomeUnlockCooldownScreensTest {
    @get:Rule
    val rule = createComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Built on the same Application as the view model, so it reads back what the UI's actions
     * saved.
     */
    private val store = PreferencesStore(app)
    /**
     * Assigned inside setContent when the viewModel factory runs; tests read uiState through it
     * after composition.
     */
    private lateinit var vm: ShikharViewModel

    @Before
    fun openMainTabs() {
        // Saved before setContent, so the app composes for a student who has finished onboarding.
        store.saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.ENGLISH), "Aman", "BOY")
        // Built from this test's Application: the default factory keeps the first test's one.
        rule.setContent { Shikhar12Theme { ShikharApp(viewModel { ShikharViewModel(app) }.also { vm = it }) } }
    }

    private fun tap(tag: String) {
        // Scrolling first brings the node into view before the click.
        rule.onNodeWithTag(tag).performScrollTo().performClick()
    }

    /** Taps verify and waits until the view model has counted the wrong key. */
    private fun verifyWrongKey(expectedAttempts: Int) {
        tap("unlock_verify_button")
        awaitFailedAttempts(expectedAttempts)
    }

    /** The check runs on the main looper, whose clock moves here only when idled forward. */
    private fun awaitFailedAttempts(expected: Int) {
        // Each poll moves the paused main looper 100 ms forward so queued and delayed work runs;
        // without it the count would not change and the wait would time out after 10 s.
        rule.waitUntil(10_000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            vm.uiState.value.failedAttempts == expected
        }
        // Lets the UI recompose from the new state before any node assertions.
        rule.waitForIdle()
    }

    @Test
    fun nameEditAndRemindersSwitchReachTheStore() {
        rule.onNodeWithText("Namaste, Aman", substring = true).assertIsDisplayed()
        tap("home_edit_name")
        // The surrounding spaces are trimmed before the name is shown and stored.
        rule.onNodeWithTag("home_name_field").performTextReplacement("  Riya ")
        rule.onNodeWithTag("home_name_save").performClick()
        rule.onNodeWithText("Namaste, Riya", substring = true).assertIsDisplayed()
        assertEquals("Riya", store.getStudentName())

        // A blank name becomes the store's default.
        tap("home_edit_name")
        // A name of only spaces is replaced by DEFAULT_STUDENT_NAME, both on screen and in the
        // store.
        rule.onNodeWithTag("home_name_field").performTextReplacement("   ")
        rule.onNodeWithTag("home_name_save").performClick()
        rule.onNodeWithText("Namaste, ${PreferencesStore.DEFAULT_STUDENT_NAME}", substring = true).assertIsDisplayed()
        assertEquals(PreferencesStore.DEFAULT_STUDENT_NAME, store.getStudentName())

        // Each toggle writes the reminders flag to the store, checked right after the switch
        // state.
        tap("home_reminders_switch")
        rule.onNodeWithTag("home_reminders_switch").assertIsOff()
        assertFalse(store.isRemindersEnabled())
        tap("home_reminders_switch")
        rule.onNodeWithTag("home_reminders_switch").assertIsOn()
        assertTrue(store.isRemindersEnabled())
    }

    @Test
    fun shortAndWrongKeysShowTheirMessagesTriesLeftAndThePopups() {
        rule.onNodeWithTag("nav_tab_unlock").performClick()
        // The displayed device code must be the view model's own.
        rule.onNodeWithTag("unlock_device_code").assertTextEquals(vm.uiState.value.deviceCode)
        // Four characters is short of the eight needed, so the check stops at the length rule and
        // no failure is counted.
        rule.onNodeWithTag("unlock_key_field").performTextInput("mS68")
        tap("unlock_verify_button")
        rule.onNodeWithTag("unlock_error_message").assertTextContains("8-character", substring = true)
        assertEquals(0, store.getFailedAttempts())

        // Replacement clears the short entry; this full-length key does not verify, so it counts
        // as a wrong attempt.
        rule.onNodeWithTag("unlock_key_field").performTextReplacement("AAAA-BBBB")
        verifyWrongKey(1)
        // One failure leaves two tries before the third sets the cooldown.
        rule.onNodeWithTag("unlock_error_message").assertTextContains("2 tries left", substring = true)
        rule.onNodeWithText("Wrong attempts: 1").assertExists()
        rule.onNodeWithText("Tip:", substring = true).assertExists()
        assertEquals(1, store.getFailedAttempts())
        assertFalse(vm.uiState.value.isUnlocked)

        // Ownership popup -> "no" -> purchase offer -> payment screen.
        rule.onNodeWithTag("unlock_popup_no_key").performClick()
        // Saying no to owning a key leads to a purchase offer; choosing pay opens the payment
        // screen, recognized by its UPI button.
        rule.onNodeWithTag("unlock_popup_pay").performClick()
        rule.onNodeWithTag("pay_19_now_upi_button").assertExists()
    }

    @Test
    fun leavingTheUnlockTabDuringTheCheckStillCountsTheWrongKey() {
        rule.onNodeWithTag("nav_tab_unlock").performClick()
        rule.onNodeWithTag("unlock_key_field").performTextInput("Mn8k-Pq3R")
        tap("unlock_verify_button")
        // The check is still running right after the tap, because the main looper has not been
        // advanced yet.
        assertTrue(vm.uiState.value.isVerifyingUnlock)
        // Leaving the tab mid-check must not lose the result: the view model still records the
        // failure.
        rule.onNodeWithTag("nav_tab_home").performClick()
        awaitFailedAttempts(1)

        rule.onNodeWithTag("nav_tab_unlock").performClick()
        // Once the check has finished, the verify button is enabled again.
        rule.onNodeWithTag("unlock_verify_button").assertIsEnabled()
        rule.onNodeWithText("Wrong attempts: 1").assertExists()
        assertEquals(1, store.getFailedAttempts())
    }

    @Test
    fun thirdWrongKeyBringsTheCooldownOnEveryTab() {
        rule.onNodeWithTag("nav_tab_unlock").performClick()
        rule.onNodeWithTag("unlock_key_field").performTextInput("AAAA-BBBB")
        verifyWrongKey(1)
        // Each wrong key opens a popup; answering that the student has a key closes it so verify
        // can be tapped again.
        rule.onNodeWithTag("unlock_popup_have_key").performClick()
        verifyWrongKey(2)
        rule.onNodeWithTag("unlock_error_message").assertTextContains("1 try left", substring = true)
        rule.onNodeWithTag("unlock_popup_have_key").performClick()
        verifyWrongKey(3)

        val left = vm.uiState.value.lockoutRemainingSeconds
        assertTrue(left > 0)
        // Every bottom tab shows the cooldown panel, and its time uses the same formatter as the
        // view model.
        BottomNavTab.entries.forEach { tab ->
            rule.onNodeWithTag("nav_tab_${tab.name.lowercase()}").performClick()
            rule.onNodeWithTag("cooldown_time_left").assertIsDisplayed()
                .assertTextEquals(ShikharViewModel.formatDurationBrief(left))
            rule.onNodeWithTag("cooldown_open_payment").assertExists()
        }
        // During the cooldown the unlock form is gone, so its verify button no longer exists.
        rule.onNodeWithTag("unlock_verify_button").assertDoesNotExist()

        // The time left counts down with the view model's ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // Three seconds of looper time run the view model's ticks; the remaining seconds must drop
        // but stay above zero.
        rule.waitForIdle()
        val later = vm.uiState.value.lockoutRemainingSeconds
        assertTrue(later in 1 until left)
        rule.onNodeWithTag("cooldown_time_left").assertTextEquals(ShikharViewModel.formatDurationBrief(later))

        // The cooldown panel's payment button leads to the same pay screen as the Unlock tab.
        tap("cooldown_open_payment")
        rule.onNodeWithTag("pay_19_now_upi_button").assertExists()
    }
}
