/*
 * Groups the content of one premium roadmap into a single immutable value: a free preview summary,
 * per-unit weightage, item and tip lists, and display text.
 */
package com.example.data

/**
 * Only the first seven fields must be passed; the cheat table defaults to an empty list, and each
 * title, header, label and key prefix has a default string.
 */
data class PremiumRoadmapData(
    val freePreviewSummary: FreePreviewSummary,
    val unitWeightage: List<PremiumRoadmapUnit>,
    val safeToSkip: List<SafeToSkipItem>,
    val top12DerivationsChecklist: List<String>,
    val siUnitsAndDimensionsHack: List<SiUnitDimensionRow>,
    val threePhaseStudyPlan: List<StudyPhaseItem>,
    val examHallStrategy: List<String>,
    val quickCheatTable: List<QuickCheatRow> = emptyList(),
    val checklistTitle: String = "Top 12 गारंटीड-पैटर्न डेरिवेशन चेकलिस्ट",
    val checklistSubtitle: String = "तैयार किए गए डेरिवेशन पर टिक करें (ऑफलाइन सेव रहेगा):",
    val checklistKeyPrefix: String = "PHY_DERIV_",
    val quickCheatTitle: String = "अयस्क, विटामिन एवं बहुलक (Quick Cheat Table)",
    val quickCheatLeftHeader: String = "प्रमुख विषय / पदार्थ",
    val quickCheatRightHeader: String = "सूत्र / मुख्य तथ्य",
    val lockedChaptersLabel: String = "सभी 15 चैप्टर्स का वेटेज + Must-Do टॉपिक्स"
)
