/*
 * Names a subject's writing system, including right-to-left Urdu.
 */
package com.example.data

enum class SubjectScript { LATIN, DEVANAGARI, URDU_RTL }
