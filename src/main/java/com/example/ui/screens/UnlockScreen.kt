/*
 * Builds the unlock tab as a Scaffold whose scrolling column shows a locked or active pill, then
 * either ActiveCard or the key entry form with payment and help buttons. Three pieces of local
 * state, the key text, the copy-paste tip flag and the wrong-key popup stage, are created here and
 * handed as MutableState objects to UnlockAttemptAction, so the action and the layout read and
 * write the same values. Verification progress, error text, attempt count and the unlocked flag
 * come only from uiState. The wrong-key dialogs and the celebration dialog are composed after the
 * Scaffold, so they appear above it whenever their state says so.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Celebration
import androidx.compose.material.icons.rounded.Key
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.VerifiedUser
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalTextToolbar
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.example.R
import com.example.ui.components.EditorialCard
import com.example.ui.components.OfflineStatusPill
import com.example.ui.components.SmallStatusPill
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.borderHairline
import com.example.ui.theme.brandNavy
import com.example.ui.theme.brandNavySoft
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.errorRed
import com.example.ui.theme.errorRedTint
import com.example.ui.theme.jetBrainsMonoFamily
import com.example.ui.theme.successBorder
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberBg
import com.example.ui.theme.warningAmberText
import com.example.viewmodel.ShikharUiState
import com.example.viewmodel.UnlockAttemptResult
import kotlinx.coroutines.launch

/**
 * Unlock tab. While locked it takes a key and hands it to onVerifyCode through
 * UnlockAttemptAction; the outcome comes back as uiState (message, attempts, unlocked). Once
 * unlocked it shows the active state and, while uiState.justUnlockedCelebration holds, a
 * celebration cleared through onClearUnlockFeedback.
 */
@Composable
fun UnlockScreen(
    uiState: ShikharUiState,
    onVerifyCode: suspend (String) -> UnlockAttemptResult,
    onNavigateToPay: () -> Unit,
    onReturnHome: () -> Unit,
    onClearUnlockFeedback: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Used only to open the external help link.
    val context = LocalContext.current
    // Coroutines launched in this scope are cancelled when the screen leaves composition, so a
    // verify still running at that point stops with it.
    val scope = rememberCoroutineScope()
    // One host shared by the Scaffold, UnlockAttemptAction and openExternalUrl, so messages from
    // any of them appear in the same snackbar slot.
    val snackbarHostState = remember { SnackbarHostState() }
    // Kept as a MutableState object rather than a delegated var because the object itself is
    // passed to UnlockAttemptAction; plain remember means the typed key is not restored after
    // activity recreation.
    val unlockKeyValue = remember { mutableStateOf("") }
    // Starts hidden; the wrapper below shows it on a wrong key, and the action holds the same
    // state.
    val retryCopyPasteTipVisible = remember { mutableStateOf(false) }
    // Drives the dialog flow at the end of the screen: NONE shows nothing, ASK_OWNERSHIP asks
    // whether the user has a key, and OFFER_PURCHASE offers the payment route.
    val wrongKeyPopupStage = remember { mutableStateOf(WrongKeyPopupStage.NONE) }
    // The caller passes a new lambda on each recomposition; the remembered action calls the latest.
    val currentVerify by rememberUpdatedState(onVerifyCode)
    // remember without keys builds the action once for the life of this composition, which is why
    // it calls currentVerify instead of capturing onVerifyCode directly.
    val unlockAttemptAction = remember {
        UnlockAttemptAction(
            onAttemptUnlock = { key ->
                currentVerify(key).also {
                    if (it is UnlockAttemptResult.WrongKey) {
                        retryCopyPasteTipVisible.value = true
                    }
                }
            },
            snackbarHostState = snackbarHostState,
            unlockKeyValue = unlockKeyValue,
            retryCopyPasteTipVisible = retryCopyPasteTipVisible,
            wrongKeyPopupStage = wrongKeyPopupStage
        )
    }
    // Read here because the effect block below is not a composable context and cannot read
    // composition locals.
    val textToolbar = LocalTextToolbar.current
    // DisposableEffect(Unit) runs once when the screen enters composition; the
    // UnlockTextToolbarHider value is the block's disposal result, so its dispose step runs when
    // the screen leaves.
    DisposableEffect(Unit) { UnlockTextToolbarHider(textToolbar) }

    // Zero content insets mean the Scaffold adds no system-bar padding of its own, and with no top
    // or bottom bar innerPadding stays empty.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = canvasOffWhite,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { innerPadding ->
        Box(modifier = Modifier.fillMaxSize().padding(innerPadding), contentAlignment = Alignment.TopCenter) {
            // Capped at 580dp and scrollable, so the form fits short screens and stays narrow on
            // wide ones.
            Column(
                modifier = Modifier
                    .widthIn(max = 580.dp)
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 18.dp, vertical = 14.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Pill text and colours follow uiState.isUnlocked alone.
                    SmallStatusPill(
                        text = if (uiState.isUnlocked) "ACTIVE" else "LOCKED",
                        containerColor = if (uiState.isUnlocked) successTint else warningAmberBg,
                        contentColor = if (uiState.isUnlocked) successEmerald else warningAmberText
                    )
                    OfflineStatusPill()
                }
                // Unlocked users see only the active card; everything from the title down to the
                // footer belongs to the locked branch.
                if (uiState.isUnlocked) {
                    ActiveCard(uiState.deviceCode, onReturnHome)
                } else {
                    Text(
                        text = stringResource(R.string.unlock_full_title),
                        style = MaterialTheme.typography.headlineSmall.copy(color = textPrimary, fontWeight = FontWeight.Bold)
                    )
                    Text(
                        text = stringResource(R.string.unlock_full_subtitle),
                        style = MaterialTheme.typography.bodyMedium.copy(color = textMuted)
                    )
                    DeviceCodeCard(uiState.deviceCode)

                    EditorialCard(modifier = Modifier.fillMaxWidth(), borderWidth = 2.dp) {
                        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                            // The field writes into the shared key state and is disabled while
                            // uiState reports a verification, so the key cannot change mid-check.
                            // No capitalisation, no autocorrect and an ASCII keyboard keep the key
                            // exactly as typed, since the tip below calls keys case-sensitive.
                            OutlinedTextField(
                                value = unlockKeyValue.value,
                                onValueChange = { unlockKeyValue.value = it },
                                modifier = Modifier.fillMaxWidth().testTag("unlock_key_field"),
                                label = { Text("Unlock Key (e.g. mS68-gUit)") },
                                leadingIcon = { Icon(Icons.Rounded.Key, contentDescription = null, tint = brandNavy) },
                                singleLine = true,
                                enabled = !uiState.isVerifyingUnlock,
                                textStyle = MaterialTheme.typography.titleMedium.copy(fontFamily = jetBrainsMonoFamily),
                                keyboardOptions = KeyboardOptions(
                                    capitalization = KeyboardCapitalization.None,
                                    autoCorrectEnabled = false,
                                    keyboardType = KeyboardType.Ascii
                                ),
                                shape = RoundedCornerShape(12.dp)
                            )
                            // Shown only while uiState carries a message; this screen cannot edit
                            // uiState, so the message changes only when the caller passes a new
                            // state.
                            uiState.unlockErrorMessage?.let { message ->
                                Surface(shape = RoundedCornerShape(10.dp), color = errorRedTint, modifier = Modifier.fillMaxWidth()) {
                                    Text(
                                        text = message,
                                        modifier = Modifier.padding(10.dp).testTag("unlock_error_message"),
                                        style = MaterialTheme.typography.bodySmall.copy(color = errorRed, fontWeight = FontWeight.SemiBold)
                                    )
                                }
                            }
                            // Hidden at zero; after two failures it reads "Wrong attempts: 2".
                            if (uiState.failedAttempts > 0) {
                                SmallStatusPill(
                                    text = "Wrong attempts: ${uiState.failedAttempts}",
                                    containerColor = warningAmberBg,
                                    contentColor = warningAmberText
                                )
                            }
                            // Becomes visible once a verify has returned WrongKey.
                            if (retryCopyPasteTipVisible.value) {
                                Text(
                                    text = "Tip: key case-sensitive hai. Message se key copy karke yahan long-press > Paste karein.",
                                    style = MaterialTheme.typography.bodySmall.copy(color = brandNavy)
                                )
                            }
                            // perform runs in the screen scope; disabling the button while uiState
                            // reports a verification keeps another tap from starting a second
                            // attempt from this button.
                            Button(
                                onClick = { scope.launch { unlockAttemptAction.perform() } },
                                enabled = !uiState.isVerifyingUnlock,
                                modifier = Modifier.fillMaxWidth().height(52.dp).testTag("unlock_verify_button"),
                                shape = RoundedCornerShape(26.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = brandNavy, contentColor = Color.White)
                            ) {
                                // During verification the label is replaced by a small spinner and
                                // "Verifying...".
                                if (uiState.isVerifyingUnlock) {
                                    CircularProgressIndicator(modifier = Modifier.size(20.dp), color = Color.White, strokeWidth = 2.dp)
                                    Spacer(Modifier.width(10.dp))
                                    Text("Verifying...", fontWeight = FontWeight.Bold)
                                } else {
                                    Text(stringResource(R.string.verify_unlock_cta), fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }

                    // Goes straight to the payment route and leaves the typed key untouched.
                    Button(
                        onClick = onNavigateToPay,
                        modifier = Modifier.fillMaxWidth().height(52.dp).testTag("unlock_open_payment"),
                        shape = RoundedCornerShape(26.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = accentSaffron, contentColor = Color.White)
                    ) {
                        Text("Pay ₹19 & Get Key", fontWeight = FontWeight.Bold)
                    }
                    // Hands the help link and a line of text naming the help account to
                    // openExternalUrl, together with the context, scope and snackbar state it
                    // receives.
                    OutlinedButton(
                        onClick = {
                            openExternalUrl(
                                context, scope, snackbarHostState,
                                "https://www.instagram.com/sample_help_desk",
                                "Instagram par @sample_help_desk open karein."
                            )
                        },
                        modifier = Modifier.fillMaxWidth().testTag("unlock_instagram_help"),
                        shape = RoundedCornerShape(24.dp)
                    ) {
                        Text(stringResource(R.string.send_instagram_cta), color = brandNavy, fontWeight = FontWeight.Bold)
                    }
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(Icons.Rounded.Lock, contentDescription = null, tint = textMuted, modifier = Modifier.size(14.dp))
                        Spacer(Modifier.width(5.dp))
                        Text(
                            text = stringResource(R.string.secure_activation_footer),
                            style = MaterialTheme.typography.labelSmall.copy(color = textMuted),
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }
        }
    }

    // Dialogs sit outside the Scaffold so they overlay the whole tab. This stage is only ever
    // passed to UnlockAttemptAction, so moving out of NONE happens there; here "Nahi" moves
    // ASK_OWNERSHIP to OFFER_PURCHASE, and every other button and any outside dismissal go back to
    // NONE.
    when (wrongKeyPopupStage.value) {
        WrongKeyPopupStage.ASK_OWNERSHIP -> AlertDialog(
            onDismissRequest = { wrongKeyPopupStage.value = WrongKeyPopupStage.NONE },
            title = { Text("Kya aapke paas official key hai?", fontWeight = FontWeight.Bold, color = textPrimary) },
            text = { Text("Key galat hai. Agar aapne ₹19 pay karke key li hai, to use dhyan se copy-paste karein.", color = textMuted) },
            confirmButton = {
                Button(
                    onClick = { wrongKeyPopupStage.value = WrongKeyPopupStage.NONE },
                    colors = ButtonDefaults.buttonColors(containerColor = brandNavy),
                    modifier = Modifier.testTag("unlock_popup_have_key")
                ) { Text("Haan, key hai", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(
                    onClick = { wrongKeyPopupStage.value = WrongKeyPopupStage.OFFER_PURCHASE },
                    modifier = Modifier.testTag("unlock_popup_no_key")
                ) { Text("Nahi", color = textMuted) }
            },
            containerColor = surfaceWhite
        )
        // On pay, the stage is reset before onNavigateToPay runs, so the dialog is gone if this
        // screen is still composed when the user comes back.
        WrongKeyPopupStage.OFFER_PURCHASE -> AlertDialog(
            onDismissRequest = { wrongKeyPopupStage.value = WrongKeyPopupStage.NONE },
            title = { Text("Official key sirf ₹19 mein", fontWeight = FontWeight.Bold, color = textPrimary) },
            text = { Text("Ek baar pay karein aur sabhi 8 subjects offline unlock karein.", color = textMuted) },
            confirmButton = {
                Button(
                    onClick = {
                        wrongKeyPopupStage.value = WrongKeyPopupStage.NONE
                        onNavigateToPay()
                    },
                    colors = ButtonDefaults.buttonColors(containerColor = accentSaffron),
                    modifier = Modifier.testTag("unlock_popup_pay")
                ) { Text("Pay ₹19", fontWeight = FontWeight.Bold) }
            },
            dismissButton = {
                TextButton(
                    onClick = { wrongKeyPopupStage.value = WrongKeyPopupStage.NONE },
                    modifier = Modifier.testTag("unlock_popup_later")
                ) { Text("Baad mein", color = textMuted) }
            },
            containerColor = surfaceWhite
        )
        // NONE composes nothing.
        WrongKeyPopupStage.NONE -> Unit
    }

    // Both flags are required, so a celebration flag set while still locked shows nothing. The OK
    // button and an outside dismissal both call onClearUnlockFeedback, and the dialog stays until
    // the caller clears the flag in uiState.
    if (uiState.isUnlocked && uiState.justUnlockedCelebration) {
        AlertDialog(
            onDismissRequest = onClearUnlockFeedback,
            icon = { Icon(Icons.Rounded.Celebration, contentDescription = null, tint = accentSaffron) },
            title = { Text("Badhai ho! 🎉", fontWeight = FontWeight.Bold, color = textPrimary) },
            text = { Text("Sabhi 8 subjects aur Sets 1-10 ab offline active hain.", color = textMuted, textAlign = TextAlign.Center) },
            confirmButton = {
                Button(
                    onClick = onClearUnlockFeedback,
                    colors = ButtonDefaults.buttonColors(containerColor = successEmerald),
                    modifier = Modifier.testTag("unlock_celebration_ok")
                ) { Text("Shuru karein", fontWeight = FontWeight.Bold) }
            },
            containerColor = surfaceWhite
        )
    }
}

/** The device code that a key is made for; shown on the Unlock tab and the cooldown screen. */
@Composable
internal fun DeviceCodeCard(deviceCode: String) {
    // A muted surface with a hairline border, with the code centred under its label.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        color = surfaceMuted,
        border = BorderStroke(1.dp, borderHairline)
    ) {
        Column(modifier = Modifier.padding(14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            Text("Your Device Code", style = MaterialTheme.typography.labelMedium.copy(color = textMuted))
            // The test tag lets UI tests read the displayed code; it is drawn in bold monospace in
            // brand navy.
            Text(
                text = deviceCode,
                modifier = Modifier.testTag("unlock_device_code"),
                style = MaterialTheme.typography.titleLarge.copy(
                    color = brandNavy,
                    fontFamily = jetBrainsMonoFamily,
                    fontWeight = FontWeight.Bold
                )
            )
        }
    }
}

/**
 * Shown instead of the key form once unlocked: a success-tinted card with a verified icon, a
 * summary line, the device code in a pill and a button that calls onReturnHome.
 */
@Composable
private fun ActiveCard(deviceCode: String, onReturnHome: () -> Unit) {
    EditorialCard(modifier = Modifier.fillMaxWidth(), containerColor = successTint, borderColor = successBorder) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(Icons.Rounded.VerifiedUser, contentDescription = null, tint = successEmerald, modifier = Modifier.size(48.dp))
            Text(
                text = "Full Access Active",
                style = MaterialTheme.typography.titleLarge.copy(color = textPrimary, fontWeight = FontWeight.Bold)
            )
            Text(
                text = "All 8 subjects, Sets 1-10 and every formula sheet are unlocked offline on this device.",
                style = MaterialTheme.typography.bodySmall.copy(color = textMuted),
                textAlign = TextAlign.Center
            )
            // The code is shown with a prefix, so code "AB12" reads "Device AB12".
            SmallStatusPill(text = "Device $deviceCode", containerColor = brandNavySoft, contentColor = brandNavy)
            Spacer(Modifier.height(4.dp))
            Button(
                onClick = onReturnHome,
                modifier = Modifier.fillMaxWidth().height(50.dp).testTag("unlock_return_home"),
                shape = RoundedCornerShape(25.dp),
                colors = ButtonDefaults.buttonColors(containerColor = successEmerald, contentColor = Color.White)
            ) {
                Text("Back to Home", fontWeight = FontWeight.Bold)
            }
        }
    }
}
