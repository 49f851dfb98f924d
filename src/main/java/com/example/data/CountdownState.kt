/*
 * Holds a countdown split into days, hours, minutes and seconds, plus an expired flag.
 */
package com.example.data

data class CountdownState(
    val days: Long,
    val hours: Long,
    val minutes: Long,
    val seconds: Long,
    val isExpired: Boolean
)
