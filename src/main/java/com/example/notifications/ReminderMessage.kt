/*
 * Holds a picked reminder's text and bucket, plus the next notification and slot indices.
 */
package com.example.notifications

data class ReminderMessage(
    val id: String,
    val title: String,
    val body: String,
    val bucket: ReminderBucket,
    val nextNotifIndex: Int,
    val nextSlotIndex: Int
)
