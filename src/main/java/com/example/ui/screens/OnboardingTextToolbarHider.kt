/*
 * Disposal handler for a Compose effect that hides the text selection toolbar if it is still shown
 * when the effect leaves.
 */
package com.example.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.platform.TextToolbar
import androidx.compose.ui.platform.TextToolbarStatus

private class OnboardingTextToolbarHider(
    private val toolbar: TextToolbar
) : DisposableEffectResult {
    override fun dispose() {
        // Any exception from reading or hiding the toolbar is swallowed, so disposal never throws.
        runCatching {
            if (toolbar.status == TextToolbarStatus.Shown) {
                toolbar.hide()
            }
        }
    }
}
