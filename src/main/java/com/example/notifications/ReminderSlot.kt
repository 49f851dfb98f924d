/*
 * Names the two times of day a reminder can be sent for: morning and evening.
 */
package com.example.notifications

enum class ReminderSlot {
    MORNING,
    EVENING
}
