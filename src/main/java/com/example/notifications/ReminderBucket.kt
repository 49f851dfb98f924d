/*
 * Names the groups a reminder message can belong to: four paid groups and two free ones.
 */
package com.example.notifications

enum class ReminderBucket {
    PAID_BUCKET_A_GALTI,
    PAID_BUCKET_B_CLEAN_PRACTICE,
    PAID_BUCKET_C_SUBJECTIVE_ROADMAP,
    PAID_BUCKET_D_MORNING,
    FREE_SET1_NOT_DONE,
    FREE_SET1_DONE
}
