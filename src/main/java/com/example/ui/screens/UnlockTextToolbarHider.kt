/*
 * Disposal handler for a Compose effect that hides the text selection toolbar if it is still shown
 * when the effect leaves.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus

internal class UnlockTextToolbarHider(
    private val toolbar: TextToolbar
) : DisposableEffectResult {
    override fun dispose() {
        // Errors from checking or hiding the toolbar are caught, so dispose never throws.
        runCatching {
            if (toolbar.status == TextToolbarStatus.Shown) {
                toolbar.hide()
            }
        }
    }
}
