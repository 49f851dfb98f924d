/*
 * Checks that PreferencesStore hands back usable values whatever is stored. Each test writes
 * through the store, and sometimes writes bad strings straight into the backing SharedPreferences
 * through raw. The getters must then fall back to defaults, clamp, trim or fix case. raw affects
 * the store only because it opens the same preferences file name the store reads.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The store's normalisation: what it reads back is always a value the app can use. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class PreferencesStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val store = PreferencesStore(context)
    /**
     * commit writes synchronously, so the next getter already sees the bad value.
     */
    private fun raw(key: String, value: String) =
        context.getSharedPreferences("shikhar12_offline_prefs", Context.MODE_PRIVATE).edit().putString(key, value).commit()

    @Test
    fun languagesNeedExactlyTwoDistinctLanguageSubjects() {
        // Before any save, the languages default to Hindi and English.
        assertEquals(listOf(SubjectId.HINDI, SubjectId.ENGLISH), store.getSelectedLanguages())
        store.saveOnboardingSelection(ScienceStream.PCB, listOf(SubjectId.URDU, SubjectId.SANSKRIT))
        assertTrue(store.isOnboardingCompleted())
        assertEquals(ScienceStream.PCB, store.getStream())
        assertEquals(listOf(SubjectId.URDU, SubjectId.SANSKRIT), store.getSelectedLanguages())
        // The cases are a duplicate, a non-language subject, an unknown name, an empty string and
        // three entries. Each must read back as the Hindi and English default, and the message bad
        // names the failing case.
        for (bad in listOf("URDU,URDU", "PHYSICS,URDU", "BOGUS,URDU", "", "URDU,HINDI,ENGLISH")) {
            raw("selected_languages", bad)
            assertEquals(bad, listOf(SubjectId.HINDI, SubjectId.ENGLISH), store.getSelectedLanguages())
        }
        // An unknown stream name reads back as PCM.
        raw("selected_stream", "PCMB")
        assertEquals(ScienceStream.PCM, store.getStream())
    }

    @Test
    fun nameAndGenderAreTrimmedCappedAndOneOfTwo() {
        // The name is trimmed, and lowercase girl is accepted as the girl constant.
        store.saveOnboardingSelection(ScienceStream.PCM, SubjectId.languages.take(2), "  Ananya  ", "girl")
        assertEquals("Ananya", store.getStudentName())
        assertEquals(PreferencesStore.GENDER_GIRL, store.getStudentGender())
        // Null name and gender keep what is stored.
        store.saveOnboardingSelection(ScienceStream.PCM, SubjectId.languages.take(2), null, null)
        assertEquals("Ananya", store.getStudentName())
        assertEquals(PreferencesStore.GENDER_GIRL, store.getStudentGender())
        // A blank name reads back as the default name.
        store.setStudentName("   ")
        assertEquals(PreferencesStore.DEFAULT_STUDENT_NAME, store.getStudentName())
        // 26 letters are capped to their first 20.
        store.setStudentName("Abcdefghijklmnopqrstuvwxyz")
        assertEquals("Abcdefghijklmnopqrst", store.getStudentName())
        // Any value other than girl becomes boy.
        store.setStudentGender("other")
        assertEquals(PreferencesStore.GENDER_BOY, store.getStudentGender())
        // Case is fixed on the read path too, so a raw Girl still reads as the girl constant.
        raw("student_gender", "Girl")
        assertEquals(PreferencesStore.GENDER_GIRL, store.getStudentGender())
    }

    @Test
    fun lockoutNeverNegativeAndUnlockResetsIt() {
        // A negative remaining time is stored as 0, while the failed-attempt count of 3 is kept.
        store.saveLockoutState(3, -5L, 1234L)
        assertEquals(3, store.getFailedAttempts())
        assertEquals(0L, store.getLockoutRemainingMs())
        assertEquals(0L, store.getLockoutLastElapsedMs()) // no baseline without time left
        store.saveLockoutState(6, 60_000L, 1234L)
        assertEquals(60_000L to 1234L, store.getLockoutRemainingMs() to store.getLockoutLastElapsedMs())

        // Unlock stores the key and clears attempts, remaining time and the elapsed baseline, as
        // the next lines check.
        store.saveUnlockSuccess("Ab12-Cd34")
        assertTrue(store.isUnlocked())
        assertEquals("Ab12-Cd34", store.getVerifiedKey())
        assertEquals(listOf(0L, 0L, 0L), listOf(store.getFailedAttempts().toLong(), store.getLockoutRemainingMs(), store.getLockoutLastElapsedMs()))
        // The fallback id is made once and then kept.
        assertEquals(store.getOrCreateFallbackUuid(), PreferencesStore(context).getOrCreateFallbackUuid())
        // The kept id must also be non-blank.
        assertFalse(store.getOrCreateFallbackUuid().isBlank())
    }
}
