/*
 * Pairs a topic string with a reason string, stored as given.
 */
package com.example.data

data class SafeToSkipItem(
    val topic: String,
    val reason: String
)
