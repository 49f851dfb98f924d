/*
 * Launches MainActivity for a student who is past onboarding and has the notification permission,
 * then opens the pay screen from the Unlock tab. The expected device code is rebuilt from
 * LicenseCrypto and the store. The screen's label, its QR description and the intents it starts
 * are then checked against OfflinePaymentHelper's builders, read back from Robolectric's record of
 * started activities. A second test sends the first MediaStore image row to an in-memory stream.
 * It shows the QR saved on the first tap and found, without a second write, on the next.
 */
package com.example.ui.screens

import android.Manifest
import android.app.Application
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.example.MainActivity
import com.example.resetViewModelFactory
import com.example.data.OfflinePaymentHelper
import com.example.data.PreferencesStore
import com.example.data.ScienceStream
import com.example.data.SubjectId
import com.example.security.LicenseCrypto
import java.io.ByteArrayOutputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Pay to unlock, opened from the Unlock tab: the QR for the device code, its gallery copy, and the intents it starts. */
@RunWith(AndroidJUnit4::class)
@Config(sdk = [35], qualifiers = "w411dp-h1600dp") // tall: the snackbar never covers a button
class PayUnlockScreenTest {
    /**
     * An empty rule: it finds whatever content MainActivity sets once ActivityScenario launches
     * it.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val store = PreferencesStore(app)

    private fun tap(tag: String) {
        compose.onNodeWithTag(tag).performScrollTo().performClick()
    }

    @Before
    fun returningStudent() {
        // Resets the view model factory before this test launches any activity.
        resetViewModelFactory()
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS) // no permission screen in the way
        store.saveOnboardingSelection(ScienceStream.PCM, listOf(SubjectId.HINDI, SubjectId.ENGLISH))
    }

    /** Opens the pay screen as a locked student would and answers this device's code. */
    private fun openPay(): String {
        compose.onNodeWithTag("nav_tab_unlock").performClick()
        tap("unlock_open_payment")
        // Same derivation as the view model uses: ANDROID_ID when present, else the stored
        // fallback UUID.
        val raw = LicenseCrypto.resolveRawDeviceIdentifier(app) { store.getOrCreateFallbackUuid() }
        return LicenseCrypto.generateDeviceCodeFromRawId(raw)
    }

    /**
     * Each call removes the oldest started intent not yet read, so the order of taps decides which
     * intent comes back.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /**
     * Snackbar text appears later than the tap, so this polls up to 5 s for any node showing it.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(5_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun payScreenShowsTheQrForTheDeviceCodeAndStartsTheIntentsItBuilds() {
        // use closes the scenario when the block ends, even if an assertion fails.
        ActivityScenario.launch(MainActivity::class.java).use {
            val code = openPay()
            compose.onNodeWithTag("upi_prefilled_device_code_label").assertTextContains(code, substring = true)
            compose.onNodeWithContentDescription("Official ₹19 UPI QR Code for $code").assertExists()

            tap("pay_19_now_upi_button")
            // The UPI link is started through a chooser, with the VIEW intent carried in
            // EXTRA_INTENT.
            val chooser = nextStarted()!!
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val upi = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            assertEquals(Intent.ACTION_VIEW, upi.action)
            assertEquals(Uri.parse(OfflinePaymentHelper.buildUpiUri(code)), upi.data)

            tap("i_have_paid_whatsapp_button")
            compose.onNodeWithTag("confirm_paid_no_button").performClick()
            assertNull(nextStarted()) // "no" only closes the popup
            tap("i_have_paid_whatsapp_button")
            compose.onNodeWithTag("confirm_paid_yes_button").performClick()
            // Only yes starts the payment confirmation link built for this device code.
            assertEquals(OfflinePaymentHelper.buildWhatsAppPaymentConfirmUrl(code), nextStarted()!!.dataString)
            tap("pay_help_whatsapp_link")
            assertEquals(OfflinePaymentHelper.buildWhatsAppHelpUrl(code), nextStarted()!!.dataString)
            tap("pay_help_instagram_link")
            assertEquals("https://www.instagram.com/sample_help_desk", nextStarted()!!.dataString)

            // With no app to take the UPI link, the screen says so.
            shadowOf(app).checkActivities(true)
            // With checkActivities(true), starting an activity that nothing resolves throws, and
            // the screen turns that into this message.
            tap("pay_19_now_upi_button")
            waitForText("No UPI app found. Save QR to Gallery and scan from another phone.")

            // Back leaves the pay screen and returns to the Unlock tab, where its payment button
            // is shown again.
            tap("pay_unlock_back_button")
            compose.onNodeWithTag("unlock_open_payment").assertExists()
        }
    }

    @Test
    fun saveToGalleryReportsTheSavedPictureThenThatItExists() {
        ActivityScenario.launch(MainActivity::class.java).use { s ->
            openPay()
            val png = ByteArrayOutputStream()
            // Robolectric's content resolver numbers inserted rows from 1, so the first saved
            // image is written to this URI.
            val firstRow = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1)
            // Registered on the activity's own content resolver, the one the screen writes
            // through.
            s.onActivity { shadowOf(it.contentResolver).registerOutputStream(firstRow, png) }
            tap("save_qr_to_gallery_button")
            waitForText("QR saved to Pictures/Shikhar12.")
            // Records the bytes written by the first save, to compare after the second tap.
            val written = png.size()
            assertTrue(written > 0)
            // The second tap finds the picture in the gallery and writes nothing.
            tap("save_qr_to_gallery_button")
            waitForText("QR exists in your Pictures gallery.")
            // The unchanged size shows that the second tap wrote nothing.
            assertEquals(written, png.size())
        }
    }
}
