/*
 * Lists the two science streams, each with a short code plus display title and subtitle text.
 */
package com.example.data

enum class ScienceStream(val code: String, val title: String, val subtitle: String) {
    PCM("PCM", "PCM (Physics, Chemistry, Math)", "Physics, Chemistry, Mathematics & 2 Languages"),
    PCB("PCB", "PCB (Physics, Chemistry, Biology)", "Physics, Chemistry, Biology & 2 Languages")
}
