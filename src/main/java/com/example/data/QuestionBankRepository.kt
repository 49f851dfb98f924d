package com.example.data

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Repository over the per-subject question banks and SmartHacksData (author pairs,
 * formula sheets): MCQs, subjectives, roadmaps and matching games.
 */
object QuestionBankRepository {

    private val bgScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    @Volatile
    private var appContext: Context? = null

    @Volatile
    private var preWarmStarted = false

    /** Each subject bank is kept in memory after its first load. */
    private val loadedBanks = ConcurrentHashMap<SubjectId, LoadedPhysicsBank>()
    private val subjectLocks = SubjectId.entries.associateWith { Any() }

    private val _loadedCount = MutableStateFlow(0)
    /** Number of subject banks loaded so far. */
    val loadedCount: StateFlow<Int> = _loadedCount.asStateFlow()

    /**
     * Stores the application context and kicks off the background IO coroutine that
     * pre-warms banks.
     */
    fun initialize(context: Context, prioritySubjects: List<SubjectId> = emptyList()) {
        appContext = context.applicationContext
        // Later calls with priorities start another pass; banks already cached return at once, so
        // repeat passes only load what is missing.
        if (!preWarmStarted) {
            preWarmStarted = true
            preWarmInBackground(prioritySubjects)
        } else if (prioritySubjects.isNotEmpty()) {
            // Priority update: start another pass with the requested subjects first
            preWarmInBackground(prioritySubjects)
        }
    }

    /**
     * Pre-loads every subject on a background IO coroutine, priority subjects first.
     * Does nothing before [initialize] has set the context.
     */
    fun preWarmInBackground(prioritySubjects: List<SubjectId> = emptyList()) {
        val ctx = appContext ?: return
        // distinct keeps first occurrences, so priority subjects run first and each subject once:
        // priority [B] with entries [A, B, C] gives [B, A, C].
        val ordered = (prioritySubjects + SubjectId.entries).distinct()
        bgScope.launch {
            for (id in ordered) {
                ensureLoaded(id, ctx)
            }
        }
    }

    /**
     * Loads a single physics bank on-demand, returning it from cache on subsequent calls.
     * Uses [synchronized] + ConcurrentHashMap so concurrent callers (main + pre-warm coroutine)
     * never duplicate work.
     */
    internal fun ensureLoaded(
        subjectId: SubjectId,
        contextOverride: Context? = null
    ): LoadedPhysicsBank? {
        // Fast path without locking once the bank is cached.
        loadedBanks[subjectId]?.let { return it }
        // Returns null before initialize has stored a context, unless one is passed in.
        val ctx = contextOverride ?: appContext ?: return null
        // One lock per subject lets different subjects load at the same time while each subject
        // loads at most once.
        val lock = subjectLocks[subjectId] ?: this
        return synchronized(lock) {
            // Re-check under the lock: a caller that waited here while another thread finished
            // loading gets the cached bank instead of loading it again.
            loadedBanks[subjectId]?.let { return@synchronized it }
            val loaded = PhysicsBankLoader.loadSubjectBank(ctx, subjectId)
            // A null result is never cached, so a failed load is retried on the next call.
            if (loaded != null) {
                loadedBanks[subjectId] = loaded
                // Set from the map size rather than incremented, so the count always equals the
                // number of cached banks.
                _loadedCount.value = loadedBanks.size
            }
            loaded
        }
    }

    /**
     * Mastery denominator and revised-subjective count for one subject.
     * Reads only the in-memory cache; unloaded subjects get an estimated denominator.
     */
    fun getMasteryDenominatorAndRevisedCount(
        subjectId: SubjectId,
        revisedSubjectiveIds: Set<String>,
    ): Pair<Int, Int> {
        val bank = loadedBanks[subjectId]
        if (bank != null) {
            // Kept at least 1 even for an empty bank.
            val denominator = (bank.setMcqs.size + bank.subjectives.size).coerceAtLeast(1)
            val revisedCount = bank.subjectives.count { it.id in revisedSubjectiveIds }
            return denominator to revisedCount
        }
        // Estimate from the subject's objective total: totalObjective 5 gives 5 * 10 + 80 = 130.
        val estimatedDenominator = ((subjectId.totalObjective * 10) + 80).coerceAtLeast(1)
        return estimatedDenominator to 0
    }

    private fun subjectMcqs(subjectId: SubjectId): List<McqQuestion> =
        ensureLoaded(subjectId)?.setMcqs.orEmpty()

    private fun subjectSubjectives(subjectId: SubjectId): List<SubjectiveQuestion> =
        ensureLoaded(subjectId)?.subjectives.orEmpty()

    private fun subjectRoadmaps(subjectId: SubjectId): List<RoadmapUnit> =
        ensureLoaded(subjectId)?.roadmapUnits.orEmpty()

    // ─── Quizzes (Set MCQ) ───────────────────────────────────────────────────────

    fun getMcqs(
        subjectId: SubjectId,
        setNumber: Int,
        filter: PyqFilter = PyqFilter.ALL,
    ): List<McqQuestion> {
        val base = subjectMcqs(subjectId)
            .filter { it.subjectId == subjectId && it.setNumber == setNumber }
        val filtered = when (filter) {
            PyqFilter.ALL -> base
            PyqFilter.THREE_PLUS -> {
                base.filter { q ->
                    if (q.isThreePlusPyq()) return@filter true

                    // Chemistry and Biology also keep 2021-2026 questions with >= 86% chance.
                    if ((subjectId == SubjectId.CHEMISTRY || subjectId == SubjectId.BIOLOGY) &&
                        q.isRecent2021To2026() && q.chancePercent >= 86) {
                        return@filter true
                    }
                    // English also keeps 2021-2026 questions with >= 87% chance.
                    if (subjectId == SubjectId.ENGLISH &&
                        q.isRecent2021To2026() && q.chancePercent >= 87) {
                        return@filter true
                    }

                    false
                }
            }
            PyqFilter.RECENT_2021_2026 -> base.filter { it.isRecent2021To2026() }
            // Both bounds are inclusive.
            PyqFilter.HIGH_CHANCE -> base.filter { it.chancePercent in 70..90 }
        }
        /** Falls back to the full set when the filter leaves nothing. */
        return filtered.ifEmpty { base }
    }

    fun getAllMcqsForSubject(subjectId: SubjectId): List<McqQuestion> =
        subjectMcqs(subjectId)

    fun findMcqById(id: String): McqQuestion? {
        val subjectId = subjectFromQuestionId(id)
        if (subjectId != null) {
            // A prefixed id is searched only in that subject; a miss there returns null without
            // scanning the others.
            return subjectMcqs(subjectId).firstOrNull { it.id == id }
        }
        for (sub in SubjectId.entries) {
            // Loads each subject's bank in turn until the id is found.
            subjectMcqs(sub).firstOrNull { it.id == id }?.let { return it }
        }
        return null
    }

    /**
     * Batch resolver that searches only the subjects named by the id prefixes,
     * or every subject when no prefix matches.
     */
    fun getMcqsByIds(ids: Set<String>): List<McqQuestion> {
        if (ids.isEmpty()) return emptyList()
        val subjectsToSearch = ids.mapNotNull { subjectFromQuestionId(it) }.toSet()
            .ifEmpty { SubjectId.entries.toSet() }
        return buildList(ids.size) {
            for (sub in subjectsToSearch) {
                for (mcq in subjectMcqs(sub)) {
                    if (mcq.id in ids) add(mcq)
                }
            }
        }
    }

    private fun subjectFromQuestionId(id: String): SubjectId? {
        // "PHYSICS_12" gives "PHYSICS"; an id without '_' gives an empty prefix, which matches no
        // subject.
        val prefix = id.substringBefore('_', missingDelimiterValue = "")
        return SubjectId.entries.firstOrNull { it.name == prefix }
    }

    // ─── Subjective questions ────────────────────────────────────────────────────

    fun getSubjectives(subjectId: SubjectId, marksFilter: Int? = null): List<SubjectiveQuestion> {
        var list = subjectSubjectives(subjectId)
        if (marksFilter != null) {
            /** marksFilter = -1 selects answers worth more than 2 marks. */
            list = if (marksFilter == -1) {
                // Other values keep only subjectives with exactly that many marks.
                list.filter { it.marks > 2 }
            } else {
                list.filter { it.marks == marksFilter }
            }
        }
        return list
    }

    fun getAllSubjectivesForSubject(subjectId: SubjectId): List<SubjectiveQuestion> =
        subjectSubjectives(subjectId)

    // ─── Roadmap ─────────────────────────────────────────────────────────────────

    fun getRoadmap(subjectId: SubjectId): List<RoadmapUnit> =
        subjectRoadmaps(subjectId)

    fun getPremiumRoadmap(subjectId: SubjectId): PremiumRoadmapData? =
        ensureLoaded(subjectId)?.premiumRoadmap

    // ─── Matching games ─────────────────────────────────────────────────────────

    fun getEnglishProsePairs(): List<AuthorMatchPair> = SmartHacksData.englishProsePairs
    fun getEnglishPoetryPairs(): List<AuthorMatchPair> = SmartHacksData.englishPoetryPairs
    fun getUrduMusannifPairs(): List<AuthorMatchPair> = SmartHacksData.urduMusannifPairs
    fun getHindiLekhakPairs(): List<AuthorMatchPair> = SmartHacksData.hindiLekhakPairs

    /**
     * Prefers bank-loaded Sanskrit pairs when present; otherwise uses the
     * SmartHacksData list.
     */
    fun getSanskritLekhakPairs(): List<AuthorMatchPair> {
        val fromBank = ensureLoaded(SubjectId.SANSKRIT)?.authorMatchPairs
        // An empty bank list also falls back.
        if (!fromBank.isNullOrEmpty()) return fromBank
        return SmartHacksData.sanskritLekhakPairs
    }

    // ─── Formula sheets ──────────────────────────────────────────────────────────

    fun getFormulaSheets(): List<FormulaHackSheet> = SmartHacksData.formulaSheets
}
