/*
 * Exercises the question banks at several levels. PhysicsBankLoader reads and parses each
 * subject's encrypted asset, and parseJson is run on a small hand-built JSON to pin its rules.
 * AssetCrypto's round trip and its refusals are checked. QuestionBankRepository's set, PYQ and
 * marks filters are checked after initialize. OmrScoreCalculator's board attempt cap is checked as
 * well.
 */
package com.example.data

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.example.security.AssetCrypto
import javax.crypto.AEADBadTagException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The eight encrypted banks as AssetCrypto, PhysicsBankLoader and QuestionBankRepository serve them. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class QuestionBankTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun everyBankLoadsWithSetsSlotIdsFreeDemosRoadmapAndPremium() {
        for (subject in SubjectId.entries) {
            // A null bank fails the test with the subject name as its message.
            val bank = PhysicsBankLoader.loadSubjectBank(context, subject)
            assertNotNull(subject.name, bank)
            // MCQs are grouped by set number; sets 1 and 2 must exist, and every set needs at
            // least four questions.
            val sets = bank!!.setMcqs.groupBy { it.setNumber }
            assertTrue(subject.name, sets.keys.containsAll(listOf(1, 2)) && sets.values.all { it.size >= 4 })
            // Ids within a bank are unique.
            assertEquals(bank.setMcqs.size, bank.setMcqs.map { it.id }.toSet().size)
            bank.setMcqs.forEach { q ->
                assertTrue(q.id, q.id.startsWith("${subject.name}_S${q.setNumber}_") && q.subjectId == subject)
                // The chance stays within 70 to 90, and the correct index points at a real option.
                assertTrue(q.id, q.chancePercent in 70..90 && q.correctIndex in q.options.indices)
            }
            // The first 5 shorts and the first 3 longs are the free demo; the rest stay locked.
            assertEquals(subject.name, 8, bank.subjectives.count { it.isFreeDemo })
            assertTrue(bank.subjectives.size >= 10)
            // Roadmap ids run in order from 1, e.g. R_PHYSICS_REAL_1 to R_PHYSICS_REAL_n.
            assertEquals((1..bank.roadmapUnits.size).map { "R_${subject.name}_REAL_$it" }, bank.roadmapUnits.map { it.id })
            assertTrue(bank.roadmapUnits.size >= 3 && bank.roadmapUnits.all { it.unitTitle.isNotBlank() })
            val premium = bank.premiumRoadmap!!
            assertTrue(subject.name, premium.unitWeightage.isNotEmpty() && premium.top12DerivationsChecklist.isNotEmpty())
            assertTrue(premium.threePhaseStudyPlan.isNotEmpty() && premium.examHallStrategy.isNotEmpty())
            // Only Sanskrit has author match pairs.
            assertEquals(subject == SubjectId.SANSKRIT, bank.authorMatchPairs.isNotEmpty())
            assertTrue(bank.authorMatchPairs.all { it.id.startsWith("SAN12_") })
        }
    }

    @Test
    fun parseRulesForChanceSlotsMissingIdsAndFreeCounts() {
        // Builds one objective entry with two options and correct index 1; extra appends optional
        // fields.
        val mcq = { id: String, extra: String -> """{"id":"$id","question":"Q$id","options":["a","b"],"correctIndex":1$extra}""" }
        // Builds n subjective entries whose ids join n with the position.
        val subj = { n: Int -> (1..n).joinToString(",") { """{"id":"s$n$it","question":"q"}""" } }
        // q1 has chance 95, q2 has 50, and q3 is a PYQ with 86. Set 1 also names zz, which is not
        // in the bank.
        val json = """{"objectiveBank":[${mcq("q1", ",\"chancePercent\":95")},${mcq("q2", ",\"chancePercent\":50")},
            ${mcq("q3", ",\"isPyq2021to2026\":true,\"chancePercent\":86")}],
            "objectiveSets":[{"setNumber":1,"questionIds":["q1","q2","zz"]},{"setNumber":2,"questionIds":["q1","q3"]}],
            "subjectiveShortBank":[${subj(6)}],"subjectiveLongBank":[${subj(4)}],
            "roadmapUnits":[{"title":"Electrostatics","marksWeight":"12-15 marks","mustDoTopics":["Gauss"]}]}"""
        val bank = PhysicsBankLoader.parseJson(json, SubjectId.CHEMISTRY)
        // Counts the objectiveBank entries, 3, not the four set slots.
        assertEquals(3, bank.sourceObjectiveCount)
        // zz is dropped, and q1 appears once per set under set-prefixed ids.
        assertEquals(listOf("CHEMISTRY_S1_q1", "CHEMISTRY_S1_q2", "CHEMISTRY_S2_q1", "CHEMISTRY_S2_q3"), bank.setMcqs.map { it.id })
        // 95 is clamped down to 90, 50 is raised to 70, and 86 is kept.
        assertEquals(listOf(90, 70, 90, 86), bank.setMcqs.map { it.chancePercent })
        // Chemistry counts a recent PYQ with >= 86% chance as 3+ times asked.
        assertTrue(bank.setMcqs.last().isThreePlusPyq() && bank.setMcqs.last().isRecent2021To2026())
        // Short answers get 2 marks and long answers get 5.
        assertEquals(listOf(2, 2, 2, 2, 2, 2, 5, 5, 5, 5), bank.subjectives.map { it.marks })
        // 6 shorts give 5 free and 1 locked; 4 longs give 3 free and 1 locked.
        assertEquals(listOf(true, true, true, true, true, false, true, true, true, false), bank.subjectives.map { it.isFreeDemo })
        val unit = bank.roadmapUnits.single()
        // The weight 12 is the leading number of "12-15 marks", which is kept whole as pyqTrend;
        // mustDoTopics become highYieldTopics.
        assertEquals(listOf("Electrostatics", "12", "12-15 marks", "Gauss"), listOf(unit.unitTitle, "${unit.weightageMarks}", unit.pyqTrend) + unit.highYieldTopics)
        // A JSON without a premium block gives no premium roadmap.
        assertNull(bank.premiumRoadmap)
        // The same q3 under Physics is not counted as 3+, so the rule depends on the subject.
        assertFalse(PhysicsBankLoader.parseJson(json, SubjectId.PHYSICS).setMcqs.last().isThreePlusPyq())
        // Without a roadmapUnits key, the one-argument overload throws.
        assertThrows(Exception::class.java) { PhysicsBankLoader.parseJson(json.replace("roadmapUnits", "x")) }
    }

    @Test
    fun assetCryptoRoundTripsAndRefusesForeignOrAlteredBytes() {
        // Non-ASCII text checks that the round trip keeps UTF-8 intact.
        val json = """{"नाम":"भौतिकी","n":1}"""
        val dat = AssetCrypto.encryptJsonToDat(json)
        assertEquals(json, AssetCrypto.decryptDatToString(dat))
        assertFalse(dat.contentEquals(AssetCrypto.encryptJsonToDat(json))) // fresh IV each time
        // A changed first byte fails the header check with IllegalArgumentException before any
        // decryption.
        val wrongHeader = dat.copyOf().also { it[0] = 'X'.code.toByte() }
        assertThrows(IllegalArgumentException::class.java) { AssetCrypto.decryptDatToJsonBytes(wrongHeader) }
        // Input cut to 32 bytes is refused as too short.
        assertThrows(IllegalArgumentException::class.java) { AssetCrypto.decryptDatToJsonBytes(dat.copyOf(32)) }
        // A changed byte near the end fails authentication rather than decrypting to altered text.
        val altered = dat.copyOf().also { it[it.size - 20] = (it[it.size - 20] + 1).toByte() }
        assertThrows(AEADBadTagException::class.java) { AssetCrypto.decryptDatToJsonBytes(altered) }
        // A changed IV byte also fails authentication instead of a header check.
        val alteredIv = dat.copyOf().also { it[5] = (it[5] + 1).toByte() }
        assertThrows(AEADBadTagException::class.java) { AssetCrypto.decryptDatToJsonBytes(alteredIv) }
    }

    @Test
    fun repositoryPyqAndMarksFilters() {
        // Must run before any getter, so the repository has its banks.
        QuestionBankRepository.initialize(context)
        for (subject in listOf(SubjectId.PHYSICS, SubjectId.CHEMISTRY, SubjectId.ENGLISH)) {
            val all = QuestionBankRepository.getMcqs(subject, 1)
            assertTrue(all.isNotEmpty() && all.all { it.setNumber == 1 && it.subjectId == subject })
            val three = QuestionBankRepository.getMcqs(subject, 1, PyqFilter.THREE_PLUS)
            val recent = QuestionBankRepository.getMcqs(subject, 1, PyqFilter.RECENT_2021_2026)
            assertTrue(subject.name, three.isNotEmpty() && three.size < all.size && three.all { it.isThreePlusPyq() })
            assertTrue(subject.name, recent.isNotEmpty() && recent.size < all.size && recent.all { it.isRecent2021To2026() })
            assertEquals(all, QuestionBankRepository.getMcqs(subject, 1, PyqFilter.HIGH_CHANCE))
            // A set number that does not exist gives an empty list.
            assertTrue(QuestionBankRepository.getMcqs(subject, 99).isEmpty())
            val subjectives = QuestionBankRepository.getSubjectives(subject)
            // 2 selects two-mark answers, and -1 selects every answer above 2 marks.
            val two = QuestionBankRepository.getSubjectives(subject, 2)
            val long = QuestionBankRepository.getSubjectives(subject, -1)
            assertTrue(two.isNotEmpty() && two.all { it.marks == 2 } && long.isNotEmpty() && long.all { it.marks > 2 })
            // Together the two filters cover every subjective of 2 marks or more.
            assertEquals(subjectives.count { it.marks >= 2 }, two.size + long.size)
        }
    }

    @Test
    fun omrBoardScoreCountsOnlyTheFirstCappedAnswers() {
        // The board's attempt cap comes from the subject.
        val cap = SubjectId.PHYSICS.attemptObjective
        val qs = (1..cap + 10).map {
            // Index 0 is the correct answer for every question.
            McqQuestion("PHYSICS_S1_q$it", SubjectId.PHYSICS, 1, "Q$it", listOf("a", "b", "c", "d"), 0, "", "", false, false, 80)
        }
        // Questions 1-2 skipped, 3-4 wrong, the rest right: cap + 8 answered, 8 of them past the cap.
        val answers = qs.drop(2).associate { it.id to if (it.id.endsWith("q3") || it.id.endsWith("q4")) 2 else 0 }
        val s = OmrScoreCalculator.evaluate(SubjectId.PHYSICS, qs, answers)
        assertEquals(listOf(cap, cap, cap - 2, 2, 8), listOf(s.boardAttemptCap, s.boardEvaluatedCount, s.boardCorrectCount, s.boardWrongCount, s.boardIgnoredAttempts))
        // Integer division truncates the accuracy percentage.
        assertEquals((cap - 2) * 100 / cap, s.boardAccuracyPercent)
        // Practice counts cover every answered question, ignoring the cap.
        assertEquals(listOf(cap + 10, cap + 6, 2, 2, cap + 8), listOf(s.totalQuestions, s.practiceCorrectCount, s.practiceWrongCount, s.practiceSkippedCount, s.practiceAttemptedCount))
        // With no answers, the accuracy is 0 rather than a division error.
        assertEquals(0, OmrScoreCalculator.evaluate(SubjectId.PHYSICS, qs, emptyMap()).boardAccuracyPercent)
    }
}
