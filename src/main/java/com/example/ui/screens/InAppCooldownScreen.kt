/*
 * Shows the wrong-key lockout as a page built only from its three inputs: a red card with the time
 * left, a card with the device code and a payment button. remainingSeconds is formatted through
 * ShikharViewModel.formatDurationBrief on every recomposition, so the caller must pass a fresh
 * value for the display to change. The button only forwards onOpenPayment.
 */
package com.example.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.LockClock
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.ui.components.EditorialCard
import com.example.ui.components.OfflineStatusPill
import com.example.ui.components.SmallStatusPill
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.errorRed
import com.example.ui.theme.errorRedBorder
import com.example.ui.theme.errorRedTint
import com.example.ui.theme.jetBrainsMonoFamily
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.viewmodel.ShikharViewModel

/**
 * Replaces every tab while a wrong-key lockout runs. The time left comes from the ticking state,
 * so this screen holds no timer of its own.
 */
@Composable
fun InAppCooldownScreen(
    deviceCode: String,
    remainingSeconds: Long,
    onOpenPayment: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Same centring as the home tab, but the column is capped at 560dp and its children are
    // centred horizontally.
    Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
        Column(
            modifier = Modifier
                .widthIn(max = 560.dp)
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 18.dp, vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // align(Alignment.End) overrides the column's centre alignment for this pill only,
            // placing it at the end edge.
            OfflineStatusPill(modifier = Modifier.align(Alignment.End))
            EditorialCard(
                modifier = Modifier.fillMaxWidth(),
                containerColor = errorRedTint,
                borderColor = errorRedBorder
            ) {
                // The card centres its icon and texts and spaces them 8dp apart.
                Column(
                    modifier = Modifier.fillMaxWidth().padding(20.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // The icon is decorative (null description); the title below carries the
                    // meaning.
                    Icon(Icons.Rounded.LockClock, contentDescription = null, tint = errorRed, modifier = Modifier.size(44.dp))
                    Text(
                        text = "Verification Locked",
                        style = MaterialTheme.typography.titleLarge.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                    )
                    // The explanation is centred because it can wrap to several lines inside the
                    // centred card.
                    Text(
                        text = "Too many wrong unlock keys. Key verification is paused until the cooldown ends.",
                        style = MaterialTheme.typography.bodySmall.copy(color = textMuted),
                        textAlign = TextAlign.Center
                    )
                    Spacer(Modifier.height(4.dp))
                    SmallStatusPill(text = "TIME LEFT", containerColor = Color.White, contentColor = errorRed)
                    // Re-formatted from the remainingSeconds parameter on each recomposition. The
                    // test tag lets UI tests read the time left.
                    Text(
                        text = ShikharViewModel.formatDurationBrief(remainingSeconds),
                        modifier = Modifier.testTag("cooldown_time_left"),
                        style = MaterialTheme.typography.displaySmall.copy(
                            color = errorRed,
                            fontFamily = jetBrainsMonoFamily,
                            fontWeight = FontWeight.Bold
                        )
                    )
                }
            }

            // deviceCode is passed through unchanged.
            DeviceCodeCard(deviceCode)

            // The button is shown and enabled whatever the remaining time is; pressing it only
            // calls onOpenPayment.
            Button(
                onClick = onOpenPayment,
                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("cooldown_open_payment"),
                shape = RoundedCornerShape(26.dp),
                colors = ButtonDefaults.buttonColors(containerColor = accentSaffron, contentColor = Color.White)
            ) {
                // The price is fixed text in this label and does not come from any parameter.
                Text("Pay ₹19 & Get Official Key", style = MaterialTheme.typography.titleSmall.copy(fontWeight = FontWeight.Bold))
            }
        }
    }
}
