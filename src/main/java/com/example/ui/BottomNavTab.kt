/*
 * Lists the bottom-bar tabs, each with a label plus a filled icon for the selected state and an
 * outlined icon otherwise. ShikharApp walks entries in declaration order, so reordering them
 * reorders the bar.
 */
package com.example.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material.icons.automirrored.rounded.MenuBook
import androidx.compose.material.icons.outlined.BookmarkBorder
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Key
import androidx.compose.material.icons.outlined.Lightbulb
import androidx.compose.material.icons.rounded.Bookmark
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Lightbulb
import androidx.compose.ui.graphics.vector.ImageVector

/** Bottom bar tabs, in bar order. */
enum class BottomNavTab(
    val label: String,
    val selectedIcon: ImageVector,
    val unselectedIcon: ImageVector
) {
    /**
     * HOME is the tab ShikharApp starts on and returns to after onboarding.
     */
    HOME("Home", Icons.Rounded.Home, Icons.Outlined.Home),
    PRACTICE("Practice", Icons.AutoMirrored.Rounded.MenuBook, Icons.AutoMirrored.Outlined.MenuBook),
    GALTI_BANK("Galti Bank", Icons.Rounded.Bookmark, Icons.Outlined.BookmarkBorder),
    HACKS("Hacks", Icons.Rounded.Lightbulb, Icons.Outlined.Lightbulb),
    /**
     * Once unlocked, ShikharApp shows verified icons and the label "Active" in place of these.
     */
    UNLOCK("Unlock", Icons.Rounded.Key, Icons.Outlined.Key)
}
