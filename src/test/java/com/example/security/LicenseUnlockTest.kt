/*
 * Runs the offline unlock through the view model and LicenseCrypto on the same Application. Wrong
 * keys are counted by the view model and written to PreferencesStore, so a second view model built
 * later reads back both the count and the remaining lockout. LicenseCrypto's helpers are checked
 * directly: the cooldown table, the choice between ANDROID_ID and the stored fallback, and the
 * device code format. The last test sets the debuggable flag on the running app, so the runtime
 * check refuses before any key is looked at and the failure count stays at zero.
 */
package com.example.security

import android.app.Application
import android.content.pm.ApplicationInfo
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import com.example.data.PreferencesStore
import com.example.viewmodel.ShikharViewModel
import com.example.viewmodel.UnlockAttemptResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The offline unlock behind LicenseCrypto: no key passes it here, so every path tested is a refusal. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class LicenseUnlockTest {
    /**
     * Robolectric builds a fresh Application for each test; every view model and store below is
     * made from it.
     */
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Test
    fun thirdWrongKeyLocksAndTheLockoutSurvivesARestart() = runBlocking {
        val vm = ShikharViewModel(app)
        // Separators and spaces do not count towards the 8 characters.
        assertEquals(UnlockAttemptResult.IncompleteKey, vm.attemptOfflineUnlock(" mS6-8gU i "))
        // WrongKey holds the new failure count and the lockout in seconds; the first two failures
        // bring no lockout (0L).
        assertEquals(UnlockAttemptResult.WrongKey(1, 0L), vm.attemptOfflineUnlock("abcd-EFGH"))
        // The space-separated form normalizes to the same eight characters, so it counts as the
        // second wrong key and not as an incomplete one.
        assertEquals(UnlockAttemptResult.WrongKey(2, 0L), vm.attemptOfflineUnlock("abcd EFGH"))
        // After two failures the message says one try is left before the third sets the cooldown.
        assertTrue(vm.uiState.value.unlockErrorMessage!!.contains("1 try left"))
        // The third failure gives 30 seconds, which is cooldownForFailedAttempts(3) = 30_000 ms
        // expressed in seconds.
        assertEquals(UnlockAttemptResult.WrongKey(3, 30L), vm.attemptOfflineUnlock("abcdEFGH"))
        assertEquals("Too many wrong attempts. Locked for 30s.", vm.uiState.value.unlockErrorMessage)
        // During the lockout no key is checked and the count stays.
        assertEquals(UnlockAttemptResult.LockedOut(30L), vm.attemptOfflineUnlock("zzzz-zzzz"))

        // This new view model starts from the stored state, so the lockout set by the first one
        // has to carry over to it.
        val restarted = ShikharViewModel(app)
        assertEquals(3, restarted.uiState.value.failedAttempts)
        assertEquals(30L, restarted.uiState.value.lockoutRemainingSeconds)
        assertEquals(UnlockAttemptResult.LockedOut(30L), restarted.attemptOfflineUnlock("zzzz-zzzz"))
        // The attempt refused during the lockout left the stored count at 3.
        assertEquals(3, PreferencesStore(app).getFailedAttempts())
        assertFalse(restarted.uiState.value.isUnlocked)
    }

    @Test
    fun cooldownGrowsAtEveryThirdFailureOnly() {
        // Worked cases: negative or zero counts and counts below 3 give no cooldown; 3 gives 30 s;
        // 4 and 5 give none, so only multiples of three lock; 6 doubles to 60 s and 9 doubles
        // again to 120 s.
        assertEquals(
            listOf(0L, 0L, 0L, 30_000L, 0L, 0L, 60_000L, 120_000L),
            listOf(-3, 0, 2, 3, 4, 5, 6, 9).map(LicenseCrypto::cooldownForFailedAttempts),
        )
        // A very large count is capped at one hour and does not keep doubling.
        assertEquals(3_600_000L, LicenseCrypto.cooldownForFailedAttempts(300))
    }

    @Test
    fun deviceCodeComesFromAndroidIdElseTheStoredFallback() {
        val store = PreferencesStore(app)
        // With ANDROID_ID cleared the lambda is used; the fallback UUID is created once and then
        // reused, so both calls return the same value.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, null)
        assertEquals(store.getOrCreateFallbackUuid(), LicenseCrypto.resolveRawDeviceIdentifier(app) { store.getOrCreateFallbackUuid() })
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "9f2c41d0aa17b3e5")
        // When ANDROID_ID is present the lambda is not used, so its value never appears in the
        // result.
        assertEquals("9f2c41d0aa17b3e5", LicenseCrypto.resolveRawDeviceIdentifier(app) { "unused" })
        val code = ShikharViewModel(app).uiState.value.deviceCode
        assertEquals(LicenseCrypto.generateDeviceCodeFromRawId("9f2c41d0aa17b3e5"), code)
        // Two groups of four characters, taken from an alphabet without I, O, 0 and 1.
        assertTrue(code.matches(Regex("[A-HJ-NP-Z2-9]{4}-[A-HJ-NP-Z2-9]{4}")))
        // Changing only the last character of the identifier gives a different code.
        assertNotEquals(code, LicenseCrypto.generateDeviceCodeFromRawId("9f2c41d0aa17b3e6"))
    }

    @Test
    fun storedFlagAloneOrATamperedRuntimeNeverUnlocks() = runBlocking {
        // An unlock flag whose stored key does not verify for this device starts locked.
        PreferencesStore(app).saveUnlockSuccess("abcd-EFGH")
        // The stored key is checked again when the view model starts, so a saved success flag
        // alone does not unlock.
        assertFalse(ShikharViewModel(app).uiState.value.isUnlocked)
        assertFalse(LicenseCrypto.isRuntimeTampered(app))

        // A release build flagged debuggable is a tampered runtime: refused before any key check.
        app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
        // Adding FLAG_DEBUGGABLE to the running application's flags is enough to flip the runtime
        // check.
        assertTrue(LicenseCrypto.isRuntimeTampered(app))
        val vm = ShikharViewModel(app)
        // Tampered comes back instead of WrongKey even for a full-length key, because the runtime
        // check runs first.
        assertEquals(UnlockAttemptResult.Tampered, vm.attemptOfflineUnlock("abcd-EFGH"))
        assertEquals("Security verification failed.", vm.uiState.value.unlockErrorMessage)
        assertFalse(vm.uiState.value.isUnlocked)
        // A tampered-runtime refusal is not counted as a wrong attempt.
        assertEquals(0, PreferencesStore(app).getFailedAttempts())
    }
}
