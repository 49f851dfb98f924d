/*
 * Drives MainActivity under Robolectric the way a student would, finding Compose nodes by test tag
 * or text and tapping them. Before launch, preferences are seeded through PreferencesStore, and
 * that decides whether onboarding or the main tabs come up. After the taps, the same store is read
 * back to check what was saved. Each test resets the view-model factory before it launches the
 * activity, so the view model is built over this test's Application. Permission requests are
 * observed through Robolectric's activity shadow, which keeps only the last request made.
 */
package com.example

import android.Manifest
import android.app.Application
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.data.PreferencesStore
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.ui.BottomNavTab
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Start, onboarding and the notification permission, through MainActivity as a student opens it. */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35])
class StartAndOnboardingTest {
    /**
     * The empty rule sets no content of its own; it attaches to whatever activity the scenario
     * launches, so every test must launch MainActivity before it queries nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * The Robolectric Application for this test; the store below wraps it, so values written
     * before launch are what the activity reads on its first screen.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = PreferencesStore(app)

    /**
     * JUnit runs this before each test and so before each launch, which is the order the factory
     * reset needs.
     */
    @Before
    fun freshViewModels() = resetViewModelFactory()

    /**
     * Scrolls the node into view before clicking, so taps also reach elements further down the
     * onboarding or Home list.
     */
    private fun tap(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo().performClick()
    }

    /**
     * Selection shows only as a content description, so this asserts that the description is
     * present or, with yes = false, absent. For example, ("stream_card_pcm", "Selected stream",
     * false) checks that PCM is not chosen.
     */
    private fun selected(tag: String, description: String, yes: Boolean = true) {
        val has = hasContentDescription(description)
        compose.onNodeWithTag(tag).assert(if (yes) has else has.not())
    }

    /**
     * onActivity runs its block synchronously, so asked is set before the return. Null means the
     * shadow has recorded no permission request since launch.
     */
    private fun ActivityScenario<MainActivity>.lastAsked(): List<String>? {
        var asked: List<String>? = null
        onActivity { asked = shadowOf(it).lastRequestedPermission?.requestedPermissions?.toList() }
        return asked
    }

    /**
     * Onboarding is saved and reminders are off before launch, so the activity should open
     * straight on the tabs.
     */
    @Test
    fun returningStudentOpensOnTheMainTabs() {
        store.saveOnboardingSelection(ScienceStream.PCB, listOf(SubjectId.URDU, SubjectId.ENGLISH), "Ravi", "BOY")
        store.setRemindersEnabled(false)
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            BottomNavTab.entries.forEach { compose.onNodeWithTag("nav_tab_${it.name.lowercase()}").assertExists() }
            // The onboarding button's absence proves onboarding was skipped.
            compose.onNodeWithTag("start_board_prep_button").assertDoesNotExist()
            compose.onNodeWithText("Namaste, Ravi", substring = true).assertExists()
            compose.onNodeWithText("Your Subjects (PCB)").assertExists()
            // With reminders off, the one-time ask after onboarding is spent without a request.
            assertTrue(store.hasRequestedNotificationPermission())
            assertNull(s.lastAsked())
        }
    }

    /**
     * A fresh store has no onboarding, so this launch starts on the onboarding screen.
     */
    @Test
    fun onboardingSavesTheChoicesShowsThemOnHomeAndReopensWithThem() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // No nav tab exists while onboarding is showing.
            compose.onNodeWithTag("nav_tab_home").assertDoesNotExist()
            compose.onNodeWithTag("onboarding_short_name_input").performScrollTo().performTextInput("Ananya")
            tap("gender_pill_girl")
            tap("stream_card_pcb")
            tap("language_chip_urdu") // a third language replaces the older of Hindi and English
            // Traced from the Hindi and English default: the Urdu tap drops one of them, and the
            // Sanskrit tap drops the other. That leaves Urdu and Sanskrit, as the next checks
            // assert.
            tap("language_chip_sanskrit")
            compose.onNodeWithText("2/2 Selected").assertExists()
            listOf("urdu" to true, "sanskrit" to true, "hindi" to false, "english" to false)
                .forEach { (l, on) -> selected("language_chip_$l", "Selected language", on) }
            compose.onNodeWithTag("start_board_prep_button").performClick()

            compose.onNodeWithText("Namaste, Ananya", substring = true).assertExists()
            compose.onNodeWithText("Your Subjects (PCB)").assertExists()
            // Home lists the stream's three science subjects plus the two chosen languages; Hindi,
            // which was not chosen, has no entry.
            listOf("physics", "chemistry", "biology", "urdu", "sanskrit").forEach { compose.onNodeWithTag("home_subject_$it").assertExists() }
            compose.onNodeWithTag("home_subject_hindi").assertDoesNotExist()
            assertEquals(listOf(SubjectId.URDU, SubjectId.SANSKRIT), store.getSelectedLanguages())
            // Tapping the girl pill stores the gender as the uppercase GIRL.
            assertEquals(listOf("PCB", "Ananya", "GIRL"), listOf(store.getStream().name, store.getStudentName(), store.getStudentGender()))

            // Reopens onboarding from Home, where every saved choice should come back prefilled
            // and marked selected.
            tap("home_change_interests")
            compose.onNodeWithTag("onboarding_short_name_input").assert(hasText("Ananya"))
            selected("gender_pill_girl", "Selected Girl")
            selected("stream_card_pcb", "Selected stream")
            selected("stream_card_pcm", "Selected stream", false)
            selected("language_chip_urdu", "Selected language")
            selected("language_chip_sanskrit", "Selected language")
            // Only the stream changes here, so the saved languages must survive the second save
            // unchanged.
            tap("stream_card_pcm")
            compose.onNodeWithTag("start_board_prep_button").performClick()
            compose.onNodeWithText("Your Subjects (PCM)").assertExists()
            compose.onNodeWithTag("home_subject_mathematics").assertExists()
            assertEquals(ScienceStream.PCM, store.getStream())
            assertEquals(listOf(SubjectId.URDU, SubjectId.SANSKRIT), store.getSelectedLanguages())
            // One main entry after the change: one Back on Home leaves the app.
            it.onActivity { activity ->
                activity.onBackPressedDispatcher.onBackPressed()
                assertTrue(activity.isFinishing)
            }
        }
    }

    /**
     * Spans two launches over one Application, so the ask-once flag written by the first launch is
     * read by the second.
     */
    @Test
    fun notificationPermissionIsAskedOnceAfterOnboardingAndWhenRemindersGoOn() {
        val post = listOf(Manifest.permission.POST_NOTIFICATIONS)
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            assertNull(s.lastAsked()) // not during onboarding
            compose.onNodeWithTag("start_board_prep_button").performClick()
            // Lets the request made after onboarding reach the shadow before it is read.
            compose.waitForIdle()
            assertEquals(post, s.lastAsked())
            assertTrue(store.hasRequestedNotificationPermission())
        }
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            compose.waitForIdle()
            assertNull(s.lastAsked()) // asked once only
            tap("home_reminders_switch") // off: nothing asked
            assertNull(s.lastAsked())
            tap("home_reminders_switch") // on again: asked
            assertEquals(post, s.lastAsked())

            // Keeps the request object itself, because a repeat request for the same permission
            // would look the same as this one by its list.
            var first: Any? = null
            s.onActivity { first = shadowOf(it).lastRequestedPermission }
            // Grants through the application shadow, so the next switch-on finds the permission
            // already held.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            tap("home_reminders_switch")
            tap("home_reminders_switch") // granted: no new request
            // Identity, not contents, tells "no new request" apart from a second identical one.
            s.onActivity { assertSame(first, shadowOf(it).lastRequestedPermission) }
        }
    }
}
