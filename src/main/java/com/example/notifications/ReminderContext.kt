/*
 * Carries the student state a reminder is picked from; lastSlotIndex defaults to lastNotifIndex,
 * which itself defaults to -1.
 */
package com.example.notifications

data class ReminderContext(
    val rawStudentName: String,
    val daysLeft: Long,
    val galtiCount: Int,
    val completedSetsCount: Int,
    val revisedSubjectiveCount: Int,
    val isUnlocked: Boolean,
    val slot: ReminderSlot,
    val lastNotifIndex: Int = -1,
    val lastSlotIndex: Int = lastNotifIndex,
    val lastMessageId: String = ""
)
