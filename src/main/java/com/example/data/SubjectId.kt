/*
 * Defines each subject with its titles, paper code, script, objective and answer counts, exam
 * minutes and theme badge colours. It also builds a student's subject list from a stream and the
 * chosen languages.
 */
package com.example.data

import androidx.compose.ui.graphics.Color
import com.example.ui.theme.biologyBadgeBg
import com.example.ui.theme.biologyBadgeFg
import com.example.ui.theme.chemistryBadgeBg
import com.example.ui.theme.chemistryBadgeFg
import com.example.ui.theme.englishBadgeBg
import com.example.ui.theme.englishBadgeFg
import com.example.ui.theme.hindiBadgeBg
import com.example.ui.theme.hindiBadgeFg
import com.example.ui.theme.mathBadgeBg
import com.example.ui.theme.mathBadgeFg
import com.example.ui.theme.physicsBadgeBg
import com.example.ui.theme.physicsBadgeFg
import com.example.ui.theme.sanskritBadgeBg
import com.example.ui.theme.sanskritBadgeFg
import com.example.ui.theme.urduBadgeBg
import com.example.ui.theme.urduBadgeFg

/**
 * Arguments are positional, so entries must follow this order. For example, PHYSICS passes 70
 * objective questions with 35 to attempt, 20 short and 6 long answers, and 40 minutes.
 */
enum class SubjectId(
    val title: String,
    val nativeTitle: String,
    val bsebCode: String,
    val script: SubjectScript,
    val isLanguage: Boolean,
    val totalObjective: Int,
    val attemptObjective: Int,
    val shortAnswerCount: Int,
    val longAnswerCount: Int,
    val examMinutes: Int,
    val badgeBg: Color,
    val badgeFg: Color
) {
    PHYSICS(
        "Physics", "भौतिक विज्ञान", "Code 117", SubjectScript.DEVANAGARI, false, 70, 35, 20, 6, 40,
        physicsBadgeBg, physicsBadgeFg
    ),
    CHEMISTRY(
        "Chemistry", "रसायन विज्ञान", "Code 118", SubjectScript.DEVANAGARI, false, 70, 35, 20, 6, 40,
        chemistryBadgeBg, chemistryBadgeFg
    ),
    MATHEMATICS(
        "Mathematics", "गणित", "Code 121", SubjectScript.DEVANAGARI, false, 100, 50, 30, 8, 50,
        mathBadgeBg, mathBadgeFg
    ),
    BIOLOGY(
        "Biology", "जीव विज्ञान", "Code 119", SubjectScript.DEVANAGARI, false, 70, 35, 20, 6, 40,
        biologyBadgeBg, biologyBadgeFg
    ),
    /**
     * ENGLISH uses LATIN script and puts an English label in nativeTitle.
     */
    ENGLISH(
        "English", "100 Marks Compulsory", "Code 105", SubjectScript.LATIN, true, 100, 50, 10, 7, 45,
        englishBadgeBg, englishBadgeFg
    ),
    HINDI(
        "Hindi", "हिंदी • दिगंत भाग-2", "Code 106", SubjectScript.DEVANAGARI, true, 100, 50, 10, 6, 45,
        hindiBadgeBg, hindiBadgeFg
    ),
    /**
     * URDU is the only entry with URDU_RTL script.
     */
    URDU(
        "Urdu", "اردو • کہکشاں حصہ دوم", "Code 107", SubjectScript.URDU_RTL, true, 100, 50, 10, 6, 45,
        urduBadgeBg, urduBadgeFg
    ),
    SANSKRIT(
        "Sanskrit", "संस्कृत • कौस्तुभः भाग-2", "Code 109", SubjectScript.DEVANAGARI, true, 100, 50, 10, 6, 45,
        sanskritBadgeBg, sanskritBadgeFg
    );

    companion object {
        /**
         * HINDI precedes ENGLISH here, unlike declaration order.
         */
        val languages: List<SubjectId> = listOf(HINDI, ENGLISH, URDU, SANSKRIT)

        // Core subjects of the stream followed by at most two of the chosen languages.
        fun forSelection(stream: ScienceStream, selectedLanguages: List<SubjectId>): List<SubjectId> {
            // The when must cover every ScienceStream, so adding a stream fails to compile until
            // it is mapped here.
            val core = when (stream) {
                ScienceStream.PCM -> listOf(PHYSICS, CHEMISTRY, MATHEMATICS)
                ScienceStream.PCB -> listOf(PHYSICS, CHEMISTRY, BIOLOGY)
            }
            // Non-language entries are dropped before take(2), and order is kept. For example, PCB
            // with [HINDI, PHYSICS, URDU, SANSKRIT] yields PHYSICS, CHEMISTRY, BIOLOGY, HINDI,
            // URDU. A repeated language is kept twice.
            return core + selectedLanguages.filter { it.isLanguage }.take(2)
        }
    }
}
