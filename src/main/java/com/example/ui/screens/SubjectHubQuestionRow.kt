/*
 * Draws one subjective-question row in a subject hub. On the left is a group of pills: the
 * question's PYQ badge, then a FREE DEMO or Locked pill while gated content is still locked. On
 * the right is a trailing lock or revised icon. Every choice comes from the five constructor
 * values, and isUnlocked is the only field read from the UI state.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Lock
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.example.data.SubjectiveQuestion
import com.example.ui.components.SmallStatusPill
import com.example.ui.theme.borderHairline
import com.example.ui.theme.successEmerald
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.viewmodel.ShikharUiState

/**
 * Holds no state of its own, so a row only reflects new access, revision or unlock values once it
 * is built again with them.
 */
internal class SubjectHubQuestionRow(
    private val isAccessible: Boolean,
    private val revised: Boolean,
    private val q: SubjectiveQuestion,
    private val hasGatedSubjectives: Boolean,
    private val uiState: ShikharUiState
) {
    @Composable
    internal fun Content() {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) gives the pill group all the width left over by the spacer and icon,
            // which keeps the icon pinned to the right edge.
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SmallStatusPill(
                    text = q.pyqBadge,
                    containerColor = surfaceMuted,
                    contentColor = if (isAccessible) textPrimary else textMuted
                )
                // Gating badges only matter while the content is still locked
                if (hasGatedSubjectives && !uiState.isUnlocked) {
                    if (q.isFreeDemo) {
                        SmallStatusPill(text = "FREE DEMO", containerColor = successEmerald, contentColor = Color.White)
                    } else {
                        SmallStatusPill(text = "Locked", containerColor = borderHairline, contentColor = textMuted)
                    }
                }
            }
            Spacer(modifier = Modifier.width(8.dp))
            if (!isAccessible) {
                // Lock wins over revised: an inaccessible revised question shows the lock, and an
                // accessible unrevised one shows no icon, only the 8dp spacer.
                Icon(Icons.Outlined.Lock, "Locked Answer", modifier = Modifier.size(18.dp), tint = textMuted)
            } else if (revised) {
                Icon(Icons.Rounded.CheckCircle, "Revised", modifier = Modifier.size(20.dp), tint = successEmerald)
            }
        }
    }
}
