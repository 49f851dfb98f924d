/*
 * Holds one author-matching entry linking a chapter, author and section to a SubjectScript.
 */
package com.example.data

data class AuthorMatchPair(
    val id: String,
    val chapter: String,
    val author: String,
    val section: String,
    val script: SubjectScript
)
