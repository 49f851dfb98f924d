/*
 * Bundles a loaded physics bank's MCQs, subjectives and roadmap units with a source objective
 * count; premiumRoadmap may be null and authorMatchPairs defaults to empty.
 */
package com.example.data

data class LoadedPhysicsBank(
    val sourceObjectiveCount: Int,
    val setMcqs: List<McqQuestion>,
    val subjectives: List<SubjectiveQuestion>,
    val roadmapUnits: List<RoadmapUnit>,
    val premiumRoadmap: PremiumRoadmapData?,
    val authorMatchPairs: List<AuthorMatchPair> = emptyList()
)
