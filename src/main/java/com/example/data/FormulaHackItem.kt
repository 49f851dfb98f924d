/*
 * Holds one labelled expression with a tip, kept in a FormulaHackSheet's items.
 */
package com.example.data

data class FormulaHackItem(
    val label: String,
    val expression: String,
    val tip: String
)
