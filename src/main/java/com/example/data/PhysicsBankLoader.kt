/*
 * Loads a subject's question bank from an encrypted asset file and turns the decrypted JSON into a
 * LoadedPhysicsBank. A subject maps to its asset name, loadSubjectFromAssets opens and decrypts
 * that asset, and parseJson builds everything from the text. parseJson indexes objective questions
 * by id, copies them into per-set McqQuestions, appends the short and long subjective banks,
 * builds roadmap units, and optionally builds a premium roadmap and Sanskrit match pairs. The
 * helpers accept several JSON shapes for the same field, falling back from key to key. No state
 * survives between calls, so every call builds fresh collections.
 */
package com.example.data

import android.content.Context
import com.example.security.AssetCrypto
import org.json.JSONArray
import org.json.JSONObject

/**
 * Holds only constants and pure functions; nothing here is cached, so each load decrypts and
 * parses the asset again.
 */
object PhysicsBankLoader {

    /**
     * One asset name per subject; assetFileFor and the fixed-subject loaders both read these, so
     * renaming an asset needs only this constant changed.
     */
    private const val PHYSICS_ASSET_FILE = "physics_bank.dat"
    private const val CHEMISTRY_ASSET_FILE = "chemistry_bank.dat"
    private const val MATH_ASSET_FILE = "math_bank.dat"
    private const val BIOLOGY_ASSET_FILE = "biology_bank.dat"
    private const val ENGLISH_ASSET_FILE = "english_bank.dat"
    private const val URDU_ASSET_FILE = "urdu_bank.dat"
    private const val HINDI_ASSET_FILE = "hindi_bank.dat"
    private const val SANSKRIT_ASSET_FILE = "sanskrit_bank.dat"
    /**
     * The first 5 entries of subjectiveShortBank get isFreeDemo = true; this goes by array
     * position, so reordering the JSON changes which questions are free.
     */
    private const val FREE_SHORT_COUNT = 5
    /**
     * Same position rule for subjectiveLongBank, where the first 3 entries are free demos.
     */
    private const val FREE_LONG_COUNT = 3

    /**
     * Used as an expression with no else, this when must cover every SubjectId case, so a new
     * subject will not compile until it gets an asset name here.
     */
    fun assetFileFor(subjectId: SubjectId): String = when (subjectId) {
        SubjectId.PHYSICS -> PHYSICS_ASSET_FILE
        SubjectId.CHEMISTRY -> CHEMISTRY_ASSET_FILE
        SubjectId.MATHEMATICS -> MATH_ASSET_FILE
        SubjectId.BIOLOGY -> BIOLOGY_ASSET_FILE
        SubjectId.ENGLISH -> ENGLISH_ASSET_FILE
        SubjectId.URDU -> URDU_ASSET_FILE
        SubjectId.HINDI -> HINDI_ASSET_FILE
        SubjectId.SANSKRIT -> SANSKRIT_ASSET_FILE
    }

    /** Loads the [subjectId] bank from its encrypted asset; returns null if loading or parsing fails. */
    fun loadSubjectBank(context: Context, subjectId: SubjectId): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, assetFileFor(subjectId), subjectId)

    /**
     * Gives the same result as loadSubjectBank(context, SubjectId.PHYSICS); each loader below is a
     * fixed-subject shortcut of the same kind.
     */
    fun loadFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, PHYSICS_ASSET_FILE, SubjectId.PHYSICS)

    fun loadChemistryFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, CHEMISTRY_ASSET_FILE, SubjectId.CHEMISTRY)

    fun loadMathFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, MATH_ASSET_FILE, SubjectId.MATHEMATICS)

    fun loadBiologyFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, BIOLOGY_ASSET_FILE, SubjectId.BIOLOGY)

    fun loadEnglishFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, ENGLISH_ASSET_FILE, SubjectId.ENGLISH)

    fun loadUrduFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, URDU_ASSET_FILE, SubjectId.URDU)

    fun loadHindiFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, HINDI_ASSET_FILE, SubjectId.HINDI)

    fun loadSanskritFromAssets(context: Context): LoadedPhysicsBank? =
        loadSubjectFromAssets(context, SANSKRIT_ASSET_FILE, SubjectId.SANSKRIT)

    /**
     * Shared path for all loaders: the asset name decides which bytes are read, and subjectId
     * decides the ids, labels and threshold rules applied while parsing.
     */
    private fun loadSubjectFromAssets(
        context: Context,
        assetFile: String,
        subjectId: SubjectId,
    ): LoadedPhysicsBank? {
        // runCatching turns every failure into null: a missing asset, a decryption error,
        // malformed JSON, or a required key that parseJson reads with a get* call. Callers cannot
        // tell these cases apart.
        return runCatching {
            // use closes the asset stream even when decryption throws; the whole plain text is
            // produced as one String before parsing starts.
            val jsonText = context.assets.open(assetFile).use { input ->
                AssetCrypto.decryptStreamToString(input)
            }
            // The subjectId comes from the caller, not from the JSON, so slot ids and labels
            // follow the subject that was asked for.
            parseJson(jsonText, subjectId)
        }.getOrNull()
    }

    /**
     * Public and not wrapped in runCatching, so direct callers get a JSONException when
     * objectiveBank, objectiveSets, subjectiveShortBank, subjectiveLongBank or roadmapUnits is
     * missing; premiumRoadmap is optional. Without a subject it parses as physics.
     */
    fun parseJson(jsonText: String, subjectId: SubjectId = SubjectId.PHYSICS): LoadedPhysicsBank {
        val root = JSONObject(jsonText)

        val objArray = root.getJSONArray("objectiveBank")
        // Keyed by raw id so that sets can look questions up. Being a LinkedHashMap, it keeps the
        // order in which each id was first inserted.
        val byId = LinkedHashMap<String, RawPhysicsMcq>(objArray.length())
        for (i in 0 until objArray.length()) {
            // A non-object element, or a missing id, question, options or correctIndex, throws and
            // aborts the parse of the whole bank.
            val obj = objArray.getJSONObject(i)
            val optsArr = obj.getJSONArray("options")
            val options = ArrayList<String>(optsArr.length())
            for (j in 0 until optsArr.length()) {
                options.add(optsArr.getString(j))
            }
            // The clamp runs before the threshold checks and the default tag text: a missing value
            // gives 80, 95 becomes 90 and 50 becomes 70.
            val chancePercent = obj.optInt("chancePercent", 80).coerceIn(70, 90)
            val rawId = obj.getString("id")
            val isPyq2021to2026 = obj.optBoolean("isPyq2021to2026", false)
            val rawThreePlus = obj.optBoolean("isThreePlusPyq", false)
            // For these subjects, recent PYQs with a high enough chance also count as 3+ PYQs.
            val isThreePlusPyq = when (subjectId) {
                // Example: a chemistry question with isPyq2021to2026 true and chance 86 becomes a
                // 3+ PYQ even when its own flag is false, while chance 85 does not. English needs
                // 87. A raw flag of true always stays true.
                SubjectId.CHEMISTRY, SubjectId.BIOLOGY ->
                    rawThreePlus || (isPyq2021to2026 && chancePercent >= 86)
                SubjectId.ENGLISH ->
                    rawThreePlus || (isPyq2021to2026 && chancePercent >= 87)
                else -> rawThreePlus
            }
            // If an id appears twice, the later entry replaces the earlier one but keeps the first
            // one's position in iteration order. sourceObjectiveCount therefore counts unique ids.
            byId[rawId] = RawPhysicsMcq(
                rawId = rawId,
                question = obj.getString("question"),
                options = options,
                correctIndex = obj.getInt("correctIndex"),
                explanation = obj.optString("explanation", ""),
                pyqTag = obj.optString("pyqTag", "Chance: $chancePercent%"),
                isPyq2021to2026 = isPyq2021to2026,
                isThreePlusPyq = isThreePlusPyq,
                chancePercent = chancePercent,
            )
        }

        // Each set lists question ids, and every listed id becomes its own McqQuestion copy tied
        // to that set.
        val setsArray = root.getJSONArray("objectiveSets")
        // totalObjective only sizes the list up front; the real count depends on how many listed
        // ids are found.
        val setMcqs = ArrayList<McqQuestion>(setsArray.length() * subjectId.totalObjective)
        for (s in 0 until setsArray.length()) {
            val setObj = setsArray.getJSONObject(s)
            // A set with no setNumber takes its 1-based position, so the first set becomes 1.
            val setNumber = setObj.optInt("setNumber", s + 1)
            val ids = setObj.getJSONArray("questionIds")
            for (k in 0 until ids.length()) {
                val id = ids.getString(k)
                // An id missing from objectiveBank is skipped without error, so a set can end up
                // shorter than its id list.
                val raw = byId[id] ?: continue
                // Example: PHYSICS, set 3, raw id q17 gives PHYSICS_S3_q17. The same question in
                // two sets gets two distinct ids, but an id listed twice in one set yields two
                // questions with equal ids.
                val slotId = "${subjectId.name}_S${setNumber}_${raw.rawId}"
                setMcqs.add(
                    McqQuestion(
                        id = slotId,
                        subjectId = subjectId,
                        setNumber = setNumber,
                        questionText = raw.question,
                        options = raw.options,
                        correctIndex = raw.correctIndex,
                        explanation = raw.explanation,
                        pyqBadge = raw.pyqTag,
                        threePlusPyq = raw.isThreePlusPyq,
                        recent2021To2026 = raw.isPyq2021to2026,
                        chancePercent = raw.chancePercent,
                    ),
                )
            }
        }

        // Both banks append into this one list, short entries first and then long; the capacity of
        // 80 is only a hint.
        val subjectiveQuestions = ArrayList<SubjectiveQuestion>(80)
        // Entries without a marks value get 2 marks in the short bank and 5 in the long bank.
        parseSubjectiveArray(
            array = root.getJSONArray("subjectiveShortBank"),
            subjectId = subjectId,
            defaultMarks = 2,
            freeCount = FREE_SHORT_COUNT,
            out = subjectiveQuestions,
        )
        parseSubjectiveArray(
            array = root.getJSONArray("subjectiveLongBank"),
            subjectId = subjectId,
            defaultMarks = 5,
            freeCount = FREE_LONG_COUNT,
            out = subjectiveQuestions,
        )

        val roadmapArr = root.getJSONArray("roadmapUnits")
        val roadmapUnits = ArrayList<RoadmapUnit>(roadmapArr.length())
        for (i in 0 until roadmapArr.length()) {
            val obj = roadmapArr.getJSONObject(i)
            // Takes the first key holding an array, in the order mustDo, mustDoTopics, topics; a
            // key whose value is not an array counts as absent. When none is present the list is
            // empty.
            val mustDoArr = obj.optJSONArray("mustDo")
                ?: obj.optJSONArray("mustDoTopics")
                ?: obj.optJSONArray("topics")
                ?: JSONArray()
            val mustDo = ArrayList<String>(mustDoArr.length())
            for (j in 0 until mustDoArr.length()) mustDo.add(mustDoArr.getString(j))
            val marksWeight = obj.optString("marksWeight", "").trim()
            // An explicit marks key wins, and a non-numeric value there gives 0. Otherwise the
            // first digit run of marksWeight is used: "12 Marks (OMR 6)" gives 12, and text
            // without digits gives 0.
            val marks = if (obj.has("marks")) obj.optInt("marks", 0) else extractFirstInt(marksWeight)
            val chaptersStr = extractChaptersString(obj)
            // The unit title is the trimmed unit value, else title, else "Unit N" with N counted
            // from 1.
            val unitName = obj.optString("unit", "").trim().ifBlank {
                obj.optString("title", "Unit ${i + 1}").trim()
            }
            // Picks the pyqTrend line. Urdu always uses its own template, with chapters when
            // present. Other subjects combine marksWeight and chapters, or fall back to either one
            // or to a generic line carrying marks. Example: marksWeight "8 Marks" and chapters
            // [Optics, Waves] give "8 Marks • Optics • Waves".
            val cluster = when {
                subjectId == SubjectId.URDU && chaptersStr.isNotBlank() ->
                    "$chaptersStr • BSEB $marks نمبرات"
                subjectId == SubjectId.URDU ->
                    "BSEB بورڈ امتحان • $marks نمبرات"
                marksWeight.isNotBlank() && chaptersStr.isNotBlank() ->
                    "$marksWeight • $chaptersStr"
                marksWeight.isNotBlank() -> marksWeight
                chaptersStr.isNotBlank() -> "$chaptersStr • BSEB $marks अंक भार"
                else -> "BSEB बोर्ड परीक्षा • $marks अंक भार"
            }
            roadmapUnits.add(
                RoadmapUnit(
                    id = "R_${subjectId.name}_REAL_${i + 1}",
                    subjectId = subjectId,
                    unitTitle = unitName,
                    weightageMarks = marks,
                    pyqTrend = cluster,
                    highYieldTopics = mustDo,
                    priorityTag = obj.optString("priority", "High Yield"),
                ),
            )
        }

        // When premiumRoadmap is absent, premiumRoadmap is null and no match pairs are built.
        val premiumObj = root.optJSONObject("premiumRoadmap")
        val premiumRoadmap = premiumObj?.let {
            // The root and the raw roadmap array are passed in so that premium unit rows missing a
            // field can borrow it from the roadmapUnits row at the same index.
            parsePremiumRoadmap(it, root, roadmapArr, subjectId)
        }
        // Only Sanskrit gets match pairs. They are read from premiumRoadmap.quickCheatTable, the
        // same rows the premium parser also turns into cheat rows.
        val sanskritHackPairs = if (subjectId == SubjectId.SANSKRIT && premiumObj != null) {
            parseSanskritHackPairs(premiumObj)
        } else {
            emptyList()
        }

        return LoadedPhysicsBank(
            sourceObjectiveCount = byId.size,
            setMcqs = setMcqs,
            subjectives = subjectiveQuestions,
            roadmapUnits = roadmapUnits,
            premiumRoadmap = premiumRoadmap,
            authorMatchPairs = sanskritHackPairs,
        )
    }

    /**
     * Appends to out instead of returning a list, so the caller decides the order in which the two
     * banks are combined.
     */
    private fun parseSubjectiveArray(
        array: JSONArray,
        subjectId: SubjectId,
        defaultMarks: Int,
        freeCount: Int,
        out: MutableList<SubjectiveQuestion>,
    ) {
        for (i in 0 until array.length()) {
            val obj = array.getJSONObject(i)
            val marks = obj.optInt("marks", defaultMarks)
            // The default chance here is 85, not the objective default of 80, and it is clamped to
            // 70..90 in the same way.
            val chance = obj.optInt("chancePercent", 85).coerceIn(70, 90)
            val pyq = obj.optString("pyqTag", "Chance: $chance%")
            val rawEasy = obj.optString("easyAnswer", "").trim()
            // Each non-empty trimmed line of easyAnswer becomes one bullet. When no line is left,
            // the whole trimmed answer becomes the single element, so the list is never empty.
            val easyLines = rawEasy.lines()
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .ifEmpty { listOf(rawEasy) }
            // Example: 5 marks, no pyqTag and chance 88 give "5 Marks • Chance: 88%".
            val badge = "$marks Marks • $pyq"
            val formula = obj.optString("formula", "").trim().takeIf { it.isNotEmpty() }
            // Unlike the neighbouring fields, this value is not trimmed, which keeps the leading
            // spaces of ASCII diagrams; only an all-blank value becomes null.
            val diagramAscii = obj.optString("diagramAscii", "").takeIf { it.isNotBlank() }
            // diagramSteps may be an array, whose non-blank trimmed items are joined by newlines,
            // or a plain string. It becomes null when neither form yields text.
            val diagramSteps = obj.optJSONArray("diagramSteps")?.let { arr ->
                (0 until arr.length()).mapNotNull { idx ->
                    arr.optString(idx, "").trim().takeIf { it.isNotEmpty() }
                }.joinToString("\n").takeIf { it.isNotEmpty() }
            } ?: obj.optString("diagramSteps", "").trim().takeIf { it.isNotEmpty() }
            val boardTip = obj.optString("boardTip", "").trim().takeIf { it.isNotEmpty() }
            out.add(
                SubjectiveQuestion(
                    id = obj.getString("id"),
                    subjectId = subjectId,
                    setNumber = (i % 10) + 1,
                    marks = marks,
                    title = obj.getString("question"),
                    pyqBadge = badge,
                    chancePercent = chance,
                    easyBullets = easyLines,
                    formula = formula,
                    unit = obj.optString("unit", ""),
                    chapter = obj.optString("chapter", ""),
                    easyAnswerFull = rawEasy,
                    diagramAscii = diagramAscii,
                    diagramSteps = diagramSteps,
                    boardTip = boardTip,
                    isFreeDemo = i < freeCount,
                ),
            )
        }
    }

    private fun parsePremiumRoadmap(
        pr: JSONObject,
        root: JSONObject,
        roadmapUnitsArray: JSONArray,
        subjectId: SubjectId,
    ): PremiumRoadmapData {
        // freePreviewSummary may be an object, whose fields are read directly with freeUnitsShown
        // defaulting to 2. In any other case the summary is assembled from the root's examPattern,
        // nameHi and code plus the roadmap flags.
        val freePreviewSummary = when (val summaryValue = pr.opt("freePreviewSummary")) {
            is JSONObject -> FreePreviewSummary(
                title = summaryValue.optString("title", ""),
                patternBreakdown = summaryValue.optString("patternBreakdown", ""),
                goldenRule = summaryValue.optString("goldenRule", ""),
                freeUnitsShown = summaryValue.optInt("freeUnitsShown", 2),
            )
            else -> {
                // When freePreviewSummary is a string, it becomes the goldenRule text; when it is
                // absent, goldenRule is empty.
                val narrative = pr.optString("freePreviewSummary", "").trim()
                val examPattern = root.optJSONObject("examPattern")
                // The fixed pattern text is used both when examPattern is missing and when its
                // longDescription is blank.
                val patternDescription = examPattern
                    ?.optString("longDescription", "")
                    ?.trim()
                    ?.ifBlank {
                        "Section-A: 100 MCQs (Attempt 50) • Section-B: 50 Marks Subjective"
                    }
                    ?: "Section-A: 100 MCQs (Attempt 50) • Section-B: 50 Marks Subjective"
                val title = root.optString("nameHi", "")
                    .trim()
                    .ifBlank { "${subjectId.title} (${subjectId.bsebCode}) स्मार्ट रोडमैप" }
                // Counts the roadmapUnits entries flagged isFreePreview; when there are none,
                // freeUnitsShown falls back to 2.
                val freeUnits = (0 until roadmapUnitsArray.length()).count { i ->
                    roadmapUnitsArray.optJSONObject(i)?.optBoolean("isFreePreview", false) == true
                }
                FreePreviewSummary(
                    title = "$title — ${root.optString("code", subjectId.bsebCode)}",
                    patternBreakdown = patternDescription,
                    goldenRule = narrative,
                    freeUnitsShown = if (freeUnits > 0) freeUnits else 2,
                )
            }
        }

        // Required whenever premiumRoadmap exists. If it is missing, the whole parse throws, and
        // through the loaders the result becomes null.
        val unitWeightageArr = pr.getJSONArray("unitWeightage")
        val unitWeightage = ArrayList<PremiumRoadmapUnit>(unitWeightageArr.length())
        for (i in 0 until unitWeightageArr.length()) {
            val obj = unitWeightageArr.getJSONObject(i)
            // Falls back to the roadmapUnits row at the same index, which assumes both arrays list
            // units in the same order. The key order here differs from the roadmap parser:
            // mustDoTopics is tried before mustDo.
            val mustDoArr = obj.optJSONArray("mustDo")
                ?: roadmapUnitsArray.optJSONObject(i)?.optJSONArray("mustDoTopics")
                ?: roadmapUnitsArray.optJSONObject(i)?.optJSONArray("mustDo")
                ?: JSONArray()
            val mustDo = ArrayList<String>(mustDoArr.length())
            for (j in 0 until mustDoArr.length()) mustDo.add(mustDoArr.getString(j))
            // Chapters come from the premium row when it has any, otherwise from the matching
            // roadmapUnits row.
            val chaptersRaw = extractChaptersString(obj).ifBlank {
                roadmapUnitsArray.optJSONObject(i)?.let { extractChaptersString(it) } ?: ""
            }
            val objectiveMarks = obj.optString("objectiveMarks", "").trim()
            val subjectiveMarks = obj.optString("subjectiveMarks", "").trim()
            val difficulty = obj.optString("difficulty", "").trim()
            // A meta line is built from the marks split and the difficulty, joined by " • ", and
            // the chapters go on the next line. Example: objectiveMarks 6, subjectiveMarks 8,
            // difficulty Easy and chapters Optics give "OMR 6 • Subjective 8 • Easy\nOptics".
            val chapters = listOfNotNull(
                if (objectiveMarks.isNotBlank() || subjectiveMarks.isNotBlank()) {
                    "OMR $objectiveMarks • Subjective $subjectiveMarks"
                } else {
                    null
                },
                difficulty.takeIf { it.isNotBlank() },
            ).joinToString(" • ").let { meta ->
                when {
                    meta.isNotBlank() && chaptersRaw.isNotBlank() -> "$meta\n$chaptersRaw"
                    meta.isNotBlank() -> meta
                    else -> chaptersRaw
                }
            }
            // Uses the marks key if present, otherwise the first integer in totalWeight, and when
            // that is blank the roadmap row's marksWeight. Example: an empty totalWeight with a
            // row marksWeight of "9 Marks" gives 9.
            val totalWeight = if (obj.has("marks")) {
                obj.optInt("marks", 0)
            } else {
                extractFirstInt(
                    obj.optString("totalWeight", "").ifBlank {
                        roadmapUnitsArray.optJSONObject(i)?.optString("marksWeight", "") ?: ""
                    },
                )
            }
            // Unit priority first, then the matching roadmapUnits row, then difficulty
            val priority = obj.optString("priority", "").trim().ifBlank {
                roadmapUnitsArray.optJSONObject(i)?.optString("priority", "")?.trim().orEmpty()
            }.ifBlank { difficulty.ifBlank { "High Yield" } }
            // The unit's own isFreePreview flag wins, then the roadmap row's flag; without either,
            // only the first two units (indexes 0 and 1) are free.
            val isFree = when {
                obj.has("isFreePreview") -> obj.optBoolean("isFreePreview", i < 2)
                roadmapUnitsArray.optJSONObject(i)?.has("isFreePreview") == true ->
                    roadmapUnitsArray.optJSONObject(i)?.optBoolean("isFreePreview", i < 2) ?: (i < 2)
                else -> i < 2
            }
            unitWeightage.add(
                PremiumRoadmapUnit(
                    unit = obj.optString("unit", "").ifBlank {
                        roadmapUnitsArray.optJSONObject(i)?.optString("title", "Unit ${i + 1}") ?: ""
                    },
                    chapters = chapters,
                    marks = totalWeight,
                    priority = priority,
                    isFreePreview = isFree,
                    mustDo = mustDo,
                ),
            )
        }

        // An entry may be an object, which requires both topic and reason, or a string split at
        // the first " — ". Example: "Nuclear — low weight" gives topic Nuclear and reason "low
        // weight". A string without the separator gets an empty reason, and blank strings are
        // dropped.
        val safeSkipArr = pr.optJSONArray("safeToSkip") ?: JSONArray()
        val safeToSkip = ArrayList<SafeToSkipItem>(safeSkipArr.length())
        for (i in 0 until safeSkipArr.length()) {
            val obj = safeSkipArr.optJSONObject(i)
            if (obj != null) {
                safeToSkip.add(SafeToSkipItem(obj.getString("topic"), obj.getString("reason")))
            } else {
                val line = safeSkipArr.optString(i, "").trim()
                if (line.isNotEmpty()) {
                    val parts = line.split(" — ", limit = 2)
                    safeToSkip.add(SafeToSkipItem(parts[0].trim(), parts.getOrNull(1)?.trim() ?: ""))
                }
            }
        }

        // Accepts either key name; when both are missing the checklist is empty, and the checklist
        // titles below then show a count of 0.
        val checkArr = pr.optJSONArray("top12DerivationsChecklist")
            ?: pr.optJSONArray("top12Checklist")
            ?: JSONArray()
        val top12Checklist = ArrayList<String>(checkArr.length())
        for (i in 0 until checkArr.length()) top12Checklist.add(checkArr.getString(i))

        val siArr = pr.optJSONArray("siUnitsAndDimensionsHack") ?: JSONArray()
        val siRows = ArrayList<SiUnitDimensionRow>(siArr.length())
        // Each SI row must have quantity, siUnit and dimension; a missing one throws and aborts
        // the whole bank.
        for (i in 0 until siArr.length()) {
            val obj = siArr.getJSONObject(i)
            siRows.add(
                SiUnitDimensionRow(
                    quantity = obj.getString("quantity"),
                    siUnit = obj.getString("siUnit"),
                    dimension = obj.getString("dimension"),
                ),
            )
        }

        val cheatArr = pr.optJSONArray("quickCheatTable") ?: JSONArray()
        val quickCheatRows = ArrayList<QuickCheatRow>(cheatArr.length())
        for (i in 0 until cheatArr.length()) {
            val obj = cheatArr.getJSONObject(i)
            // A row that has both item and value is used as given; every other row is read through
            // the Devanagari-keyed columns below.
            when {
                obj.has("item") && obj.has("value") -> {
                    quickCheatRows.add(
                        QuickCheatRow(
                            item = obj.getString("item"),
                            value = obj.getString("value"),
                        ),
                    )
                }
                // Other rows use Hindi column keys: पाठ, विधा, रचयिता, मूल ग्रंथ, 1-लाइन
                else -> {
                    val pathTitle = obj.optString("पाठ", "").trim()
                    val vidha = obj.optString("विधा", "").trim()
                    val rachayita = obj.optString("रचयिता", "").trim()
                    val granth = obj.optString("मूल ग्रंथ/स्रोत", "").trim()
                    val shortLine = obj.optString("1-लाइन हिंदी सार", "").trim()
                    // Example: pathTitle A with vidha B gives the item "A (B)". The value joins
                    // author and source with " • " and puts the one-line summary on the next line.
                    // A row where both item and value are empty is dropped.
                    val item = if (vidha.isNotBlank()) "$pathTitle ($vidha)" else pathTitle
                    val value = listOf(
                        listOf(rachayita, granth).filter { it.isNotBlank() }.joinToString(" • "),
                        shortLine,
                    ).filter { it.isNotBlank() }.joinToString("\n")
                    if (item.isNotBlank() || value.isNotBlank()) {
                        quickCheatRows.add(QuickCheatRow(item = item, value = value))
                    }
                }
            }
        }

        // The plan may be an array of phase/focus objects, or an object keyed by phase name,
        // handled in the else branch.
        val studyPlanArr = pr.optJSONArray("threePhaseStudyPlan")
        val threePhaseStudyPlan = ArrayList<StudyPhaseItem>()
        if (studyPlanArr != null) {
            for (i in 0 until studyPlanArr.length()) {
                val obj = studyPlanArr.getJSONObject(i)
                threePhaseStudyPlan.add(
                    StudyPhaseItem(phase = obj.getString("phase"), focus = obj.getString("focus")),
                )
            }
        } else {
            val studyPlanObj = pr.optJSONObject("threePhaseStudyPlan")
            if (studyPlanObj != null) {
                // Keys are sorted as text, so phase10_ comes before phase2_; entries whose value
                // is not an object are skipped.
                for (key in studyPlanObj.keys().asSequence().toList().sorted()) {
                    val obj = studyPlanObj.optJSONObject(key) ?: continue
                    // formatStudyPhaseKey turns the key into a readable phase label that becomes
                    // the phase name.
                    val phaseLabel = formatStudyPhaseKey(key)
                    // Only non-blank goal, dailyRoutine and milestone values are included, each on
                    // its own line with its label.
                    val focus = listOfNotNull(
                        obj.optString("goal", "").trim().takeIf { it.isNotBlank() }
                            ?.let { "लक्ष्य: $it" },
                        obj.optString("dailyRoutine", "").trim().takeIf { it.isNotBlank() }
                            ?.let { "दैनिक रूटीन: $it" },
                        obj.optString("milestone", "").trim().takeIf { it.isNotBlank() }
                            ?.let { "मील का पत्थर: $it" },
                    ).joinToString("\n")
                    threePhaseStudyPlan.add(StudyPhaseItem(phase = phaseLabel, focus = focus))
                }
            }
        }

        // An array is copied as it is. An object is flattened into labelled lines in a fixed
        // order: target, score breakdown, time slots, then presentation hacks.
        val hallArr = pr.optJSONArray("examHallStrategy")
        val examHallStrategy = ArrayList<String>()
        if (hallArr != null) {
            for (i in 0 until hallArr.length()) examHallStrategy.add(hallArr.getString(i))
        } else {
            val hallObj = pr.optJSONObject("examHallStrategy")
            if (hallObj != null) {
                hallObj.optString("targetForNonSanskritStudents", "").trim().takeIf { it.isNotEmpty() }
                    ?.let { examHallStrategy.add("लक्ष्य: $it") }
                hallObj.optJSONArray("scoreBreakdown")?.let { scoreArr ->
                    for (i in 0 until scoreArr.length()) {
                        scoreArr.optString(i, "").trim().takeIf { it.isNotEmpty() }
                            ?.let(examHallStrategy::add)
                    }
                }
                hallObj.optJSONObject("timeManagement_3Hours15Min")?.let { timeObj ->
                    for (key in timeObj.keys().asSequence().toList().sortedBy { extractFirstInt(it) }) {
                        val line = timeObj.optString(key, "").trim()
                        if (line.isNotEmpty()) {
                            examHallStrategy.add("समय (${formatTimeSlotKey(key)}): $line")
                        }
                    }
                }
                hallObj.optJSONArray("goldenPresentationHacks")?.let { hackArr ->
                    for (i in 0 until hackArr.length()) {
                        hackArr.optString(i, "").trim().takeIf { it.isNotEmpty() }
                            ?.let { examHallStrategy.add("प्रेजेंटेशन हैक: $it") }
                    }
                }
            }
        }

        // The counts in the titles come from the parsed checklist size, not from the number 12.
        // Physics, and any subject without its own branch, falls to else.
        val checklistSectionTitle = when (subjectId) {
            SubjectId.CHEMISTRY, SubjectId.MATHEMATICS, SubjectId.BIOLOGY ->
                "Top ${top12Checklist.size} VVI मास्टर चेकलिस्ट"
            SubjectId.ENGLISH -> "Top ${top12Checklist.size} VVI Master Checklist"
            SubjectId.URDU -> "ٹاپ ${top12Checklist.size} VVI ماسٹر چیک لسٹ"
            SubjectId.HINDI -> "Top ${top12Checklist.size} VVI हिंदी मास्टर चेकलिस्ट"
            SubjectId.SANSKRIT -> "Top ${top12Checklist.size} VVI संस्कृत मास्टर चेकलिस्ट"
            else -> "Top ${top12Checklist.size} गारंटीड-पैटर्न डेरिवेशन चेकलिस्ट"
        }
        val checklistSectionSubtitle = when (subjectId) {
            SubjectId.CHEMISTRY, SubjectId.MATHEMATICS, SubjectId.BIOLOGY ->
                "तैयार किए गए VVI टॉपिक पर टिक करें (ऑफलाइन सेव रहेगा):"
            SubjectId.ENGLISH -> "Tick completed high-scoring topics (saved offline):"
            SubjectId.URDU -> "تیار کیے گئے موضوعات پر ٹک کریں (آف لائن محفوظ رہے گا):"
            SubjectId.HINDI, SubjectId.SANSKRIT -> "तैयार किए गए टॉपिक पर टिक करें (ऑफलाइन सेव रहेगा):"
            else -> "तैयार किए गए डेरिवेशन पर टिक करें (ऑफलाइन सेव रहेगा):"
        }
        // Each listed subject gets its own prefix; physics and any other subject share the else
        // value.
        val checklistIdPrefix = when (subjectId) {
            SubjectId.CHEMISTRY -> "CHM_CHECK_"
            SubjectId.MATHEMATICS -> "MTH_CHECK_"
            SubjectId.BIOLOGY -> "BIO_CHECK_"
            SubjectId.ENGLISH -> "ENG_CHECK_"
            SubjectId.URDU -> "URD_CHECK_"
            SubjectId.HINDI -> "HIN_CHECK_"
            SubjectId.SANSKRIT -> "SAN_CHECK_"
            else -> "PHY_DERIV_"
        }
        val quickCheatTitle = when (subjectId) {
            SubjectId.MATHEMATICS -> "मास्टर फॉर्मूला शीट (Quick Cheat Table)"
            SubjectId.BIOLOGY -> "रोग, कोडॉन, एंजाइम एवं उद्यान (Quick Cheat Table)"
            SubjectId.ENGLISH -> "21 Authors/Poets & Templates (Quick Cheat Table)"
            SubjectId.URDU -> "کہکشاں حصہ دوم — مصنف، شاعر اور صنف (Quick Cheat Table)"
            SubjectId.HINDI -> "दिगंत भाग-2 — पाठ, लेखक/कवि एवं विधा (Quick Cheat Table)"
            SubjectId.SANSKRIT -> "कौस्तुभः भाग-2 — पाठ, ग्रंथ, रचयिता एवं 1-लाइन सार (Quick Cheat Table)"
            else -> "अयस्क, विटामिन एवं बहुलक (Quick Cheat Table)"
        }
        val quickCheatTopicHeader = when (subjectId) {
            SubjectId.MATHEMATICS -> "विषय / फलन"
            SubjectId.BIOLOGY -> "प्रमुख विषय / रोग / स्थल"
            SubjectId.ENGLISH -> "Section / Topic"
            SubjectId.URDU -> "سبق / نظم (صنف)"
            SubjectId.HINDI -> "पाठ / कविता (विधा)"
            SubjectId.SANSKRIT -> "पाठ (विधा)"
            else -> "प्रमुख विषय / पदार्थ"
        }
        val quickCheatValueHeader = when (subjectId) {
            SubjectId.MATHEMATICS -> "मानक सूत्र / नियम"
            SubjectId.BIOLOGY -> "रोगजनक / प्रमुख तथ्य"
            SubjectId.ENGLISH -> "Authors / Poets / Templates"
            SubjectId.URDU -> "مصنف / شاعر"
            SubjectId.HINDI -> "लेखक / कवि"
            SubjectId.SANSKRIT -> "रचयिता • मूल ग्रंथ व सार"
            else -> "सूत्र / मुख्य तथ्य"
        }
        // The chapter and section counts here are fixed text and are not derived from the parsed
        // data.
        val lockedPreviewChaptersLabel = when (subjectId) {
            SubjectId.CHEMISTRY, SubjectId.BIOLOGY ->
                "सभी 16 BSEB चैप्टर्स का वेटेज + Must-Do टॉपिक्स"
            SubjectId.MATHEMATICS ->
                "सभी 13 BSEB चैप्टर्स का वेटेज + Must-Do टॉपिक्स"
            SubjectId.ENGLISH ->
                "All 6 Exam Sections + Safe-to-Skip + 21 Authors Cheat Table"
            SubjectId.URDU -> "تمام 6 سیکشنز + Safe-to-Skip + کہکشاں مصنفین ٹیبل"
            SubjectId.HINDI -> "सभी 6 यूनिट्स + Safe-to-Skip + दिगंत भाग-2 लेखक-कवि टेबल"
            SubjectId.SANSKRIT -> "सभी 6 यूनिट्स + Safe-to-Skip + कौस्तुभः भाग-2 मास्टर टेबल"
            else -> "सभी 15 चैप्टर्स का वेटेज + Must-Do टॉपिक्स"
        }

        return PremiumRoadmapData(
            freePreviewSummary = freePreviewSummary,
            unitWeightage = unitWeightage,
            safeToSkip = safeToSkip,
            top12DerivationsChecklist = top12Checklist,
            siUnitsAndDimensionsHack = siRows,
            threePhaseStudyPlan = threePhaseStudyPlan,
            examHallStrategy = examHallStrategy,
            quickCheatTable = quickCheatRows,
            checklistTitle = checklistSectionTitle,
            checklistSubtitle = checklistSectionSubtitle,
            checklistKeyPrefix = checklistIdPrefix,
            quickCheatTitle = quickCheatTitle,
            quickCheatLeftHeader = quickCheatTopicHeader,
            quickCheatRightHeader = quickCheatValueHeader,
            lockedChaptersLabel = lockedPreviewChaptersLabel,
        )
    }

    /**
     * An array yields its trimmed non-empty items joined by " • ": [Optics, " ", Waves] gives
     * "Optics • Waves". A string is returned trimmed, and a missing key gives an empty string.
     */
    private fun extractChaptersString(obj: JSONObject): String {
        val arr = obj.optJSONArray("chapters")
        if (arr != null) {
            val parts = ArrayList<String>(arr.length())
            for (j in 0 until arr.length()) {
                arr.optString(j, "").trim().takeIf { it.isNotEmpty() }?.let(parts::add)
            }
            return parts.joinToString(" • ")
        }
        return obj.optString("chapters", "").trim()
    }

    /**
     * Returns the first run of digits, with no sign: "Unit 12 (8 marks)" gives 12 and "-5" gives
     * 5. Text without digits, or a number too large for Int, gives 0.
     */
    internal fun extractFirstInt(text: String): Int =
        Regex("\\d+").find(text)?.value?.toIntOrNull() ?: 0

    /**
     * The replacements run in order, and _And_ must be handled before the plain underscores.
     * Example: phase1_Days1to20_Foundation_And_Revision becomes "Phase 1: (Days 1–20) Foundation &
     * Revision". If the result is blank, the raw key is returned.
     */
    private fun formatStudyPhaseKey(key: String): String {
        val label = key
            .replace(Regex("^phase(\\d+)_"), "Phase $1: ")
            .replace(Regex("Days(\\d+)to(\\d+)"), "(Days $1–$2)")
            .replace("_And_", " & ")
            .replace("_", " ")
            .trim()
        return label.ifBlank { key }
    }

    /**
     * find matches anywhere in the key, so slot_15_to_30_min gives "15–30 मिनट". A key without
     * that pattern just has its underscores turned into spaces.
     */
    private fun formatTimeSlotKey(key: String): String =
        Regex("(\\d+)_to_(\\d+)_min").find(key)?.let { m ->
            "${m.groupValues[1]}–${m.groupValues[2]} मिनट"
        } ?: key.replace("_", " ")

    /**
     * Reads the same quickCheatTable as the premium parser. Non-object rows, and rows without a
     * title or author, are skipped. The source is appended to the author in parentheses, and a
     * missing genre falls back to a fixed label.
     */
    private fun parseSanskritHackPairs(pr: JSONObject): List<AuthorMatchPair> {
        val cheatArr = pr.optJSONArray("quickCheatTable") ?: return emptyList()
        val pairs = ArrayList<AuthorMatchPair>(cheatArr.length())
        for (i in 0 until cheatArr.length()) {
            val obj = cheatArr.optJSONObject(i) ?: continue
            val pathTitle = obj.optString("पाठ", "").trim()
            val granth = obj.optString("मूल ग्रंथ/स्रोत", "").trim()
            val rachayita = obj.optString("रचयिता", "").trim()
            val vidha = obj.optString("विधा", "").trim()
            if (pathTitle.isEmpty() || rachayita.isEmpty()) continue
            val author = if (granth.isNotBlank()) "$rachayita ($granth)" else rachayita
            pairs.add(
                AuthorMatchPair(
                    "SAN12_${i + 1}",
                    pathTitle,
                    author,
                    vidha.ifBlank { "कौस्तुभः भाग-2" },
                    SubjectScript.DEVANAGARI,
                ),
            )
        }
        return pairs
    }

    /**
     * Holds one objectiveBank entry after clamping and the 3+ rule, before it is copied into one
     * McqQuestion for each set that lists its id.
     */
    private data class RawPhysicsMcq(
        val rawId: String,
        val question: String,
        val options: List<String>,
        val correctIndex: Int,
        val explanation: String,
        val pyqTag: String,
        val isPyq2021to2026: Boolean,
        val isThreePlusPyq: Boolean,
        val chancePercent: Int,
    )
}
