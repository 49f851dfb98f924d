/*
 * Fixed set of categories, each paired with the label text used to display it.
 */
package com.example.ui.screens

internal enum class HackCategory(val label: String) {
    ENGLISH_MATCH("English 10-Mark"),
    URDU_RTL("Urdu Musannif"),
    HINDI_SANSKRIT("Hindi & Sanskrit"),
    FORMULA_SHEETS("1-Page Formulas")
}
