package com.example.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.AlternateEmail
import androidx.compose.material.icons.rounded.Chat
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Download
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.QrCode2
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.OfflinePaymentHelper
import com.example.ui.components.EditorialCard
import com.example.ui.components.OfflineStatusPill
import com.example.ui.components.SmallStatusPill
import com.example.ui.theme.accentSaffron
import com.example.ui.theme.accentSaffronSoft
import com.example.ui.theme.borderHairline
import com.example.ui.theme.brandNavy
import com.example.ui.theme.brandNavySoft
import com.example.ui.theme.canvasOffWhite
import com.example.ui.theme.jetBrainsMonoFamily
import com.example.ui.theme.successBorder
import com.example.ui.theme.successEmerald
import com.example.ui.theme.successTint
import com.example.ui.theme.surfaceMuted
import com.example.ui.theme.surfaceWhite
import com.example.ui.theme.textMuted
import com.example.ui.theme.textPrimary
import com.example.ui.theme.warningAmberText
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// ==================== Pay Unlock Screen (Visually Engineered Payment Flow) ====================
@Composable
fun PayUnlockScreen(
    deviceCode: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Context comes from the composition, so every intent launch below uses it; when it is not an
    // Activity, the launch helpers need FLAG_ACTIVITY_NEW_TASK.
    val context = LocalContext.current
    // Scope is tied to this composable's lifetime, so snackbar and save coroutines launched from
    // click handlers are cancelled when the screen leaves the composition.
    val scope = rememberCoroutineScope()
    // One host is remembered across recompositions, so the save button, the pay button and the
    // help links all post into the same snackbar queue.
    val snackbarHostState = remember { SnackbarHostState() }
    // Controls whether the AlertDialog at the bottom of this function is composed; set by the step
    // 2 button and cleared by every dialog exit path.
    var showPaidConfirmDialog by remember { mutableStateOf(false) }
    // Guards the gallery save: true from the tap until saveQrToGallery returns, which disables the
    // button and swaps its label to the progress text.
    var isSavingQr by remember { mutableStateOf(false) }

    // Keyed on deviceCode, so the URI is rebuilt only when a different code is passed in, not on
    // every recomposition caused by the dialog or saving flags.
    val upiUriString = remember(deviceCode) {
        OfflinePaymentHelper.buildUpiUri(deviceCode)
    }

    // Keyed on the URI, so the bitmap is generated once per distinct payment URI. Any exception
    // from generation or conversion becomes null, and the QR box then shows a placeholder icon
    // instead of crashing the screen. The 560 argument is passed through unchanged to
    // generateQrBitmap.
    val qrBitmapGenerated = remember(upiUriString) {
        runCatching { OfflinePaymentHelper.generateQrBitmap(upiUriString, 560).asImageBitmap() }.getOrNull()
    }

    // Snackbars raised by the helpers at the end of this file appear through this Scaffold's host.
    // The content insets are handed to the lambda as scaffoldPadding rather than applied
    // automatically.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) },
        containerColor = canvasOffWhite,
        contentWindowInsets = WindowInsets.safeDrawing
    ) { scaffoldPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(scaffoldPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            // Width is capped at 580dp, and the parent Box's TopCenter alignment centres this
            // column on wide screens. Because verticalScroll comes before the padding modifiers,
            // the padding sits inside the scrollable area and scrolls with the content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .widthIn(max = 580.dp)
                    .verticalScroll(rememberScrollState())
                    .statusBarsPadding()
                    .navigationBarsPadding()
                    .padding(horizontal = 18.dp, vertical = 10.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Top Navigation bar with Label and Back button
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Groups the back arrow and the two title lines so that SpaceBetween in the
                    // outer row pushes only the status pill to the far end.
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Start
                    ) {
                        // Navigation is fully delegated to the caller through onBack; this screen
                        // keeps no back-stack state of its own.
                        IconButton(
                            onClick = onBack,
                            modifier = Modifier.testTag("pay_unlock_back_button")
                        ) {
                            Icon(
                                imageVector = Icons.AutoMirrored.Rounded.ArrowBack,
                                contentDescription = "Back",
                                tint = brandNavy
                            )
                        }
                        Column(horizontalAlignment = Alignment.Start) {
                            // Price and subject count are fixed strings here, not values derived
                            // from the device code or the URI.
                            Text(
                                text = "Pay ₹19 & Get Key",
                                style = MaterialTheme.typography.titleLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                    color = brandNavy
                                )
                            )
                            Text(
                                text = "One-Time • All 8 Subjects Offline",
                                style = MaterialTheme.typography.labelSmall.copy(color = textMuted)
                            )
                        }
                    }
                    // Offline status pill, aligned to the trailing edge by the parent row's
                    // SpaceBetween arrangement.
                    OfflineStatusPill()
                }

                Spacer(modifier = Modifier.height(14.dp))

                // Pay Card
                EditorialCard(
                    modifier = Modifier.fillMaxWidth(),
                    cornerRadius = 18.dp,
                    borderWidth = 2.dp
                ) {
                    // Inner padding of 18dp gives the QR box, the code label and both buttons the
                    // same inset inside the card.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The two pills sit at opposite ends because of SpaceBetween; if one text
                        // grows longer, the gap between them shrinks first.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            SmallStatusPill(
                                text = "STEP 1",
                                containerColor = brandNavySoft,
                                contentColor = brandNavy
                            )
                            SmallStatusPill(
                                text = "₹19 ONE-TIME",
                                containerColor = accentSaffronSoft,
                                contentColor = accentSaffron
                            )
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Highlighted notice strip in the success colours, placed above the QR so
                        // the instruction is read before paying.
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(12.dp),
                            color = successTint,
                            border = BorderStroke(1.dp, successBorder)
                        ) {
                            Column(
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    text = "⚠️ तुरंत पेमेंट करें और पेमेंट स्क्रीनशॉट WhatsApp करें",
                                    style = MaterialTheme.typography.bodySmall.copy(
                                        fontFamily = jetBrainsMonoFamily,
                                        color = successEmerald,
                                        fontWeight = FontWeight.Bold
                                    )
                                )
                            }
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // Dynamic QR code holder
                        Surface(
                            modifier = Modifier.testTag("upi_dynamic_qr_card"),
                            shape = RoundedCornerShape(16.dp),
                            color = surfaceWhite,
                            border = BorderStroke(1.2.dp, borderHairline),
                            shadowElevation = 1.dp
                        ) {
                            // Fixed 216dp box with 12dp padding leaves 192dp for the QR image or
                            // its placeholder, whatever the bitmap's pixel size.
                            Box(
                                modifier = Modifier
                                    .size(216.dp)
                                    .padding(12.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                // Null only when bitmap generation threw inside runCatching above;
                                // the placeholder keeps the box at the same size, so the layout
                                // does not jump between the two cases.
                                if (qrBitmapGenerated != null) {
                                    // ContentScale.Fit keeps the QR square inside the padded box;
                                    // the content description includes the device code so
                                    // accessibility services can tell which code the image belongs
                                    // to.
                                    Image(
                                        bitmap = qrBitmapGenerated,
                                        contentDescription = "Official ₹19 UPI QR Code for $deviceCode",
                                        modifier = Modifier.fillMaxSize(),
                                        contentScale = ContentScale.Fit
                                    )
                                } else {
                                    // Fallback icon when no bitmap exists; the pay button and the
                                    // save button still use the URI string, so payment can go
                                    // ahead without the image.
                                    Icon(
                                        imageVector = Icons.Rounded.QrCode2,
                                        contentDescription = "UPI QR",
                                        modifier = Modifier.size(120.dp),
                                        tint = brandNavy
                                    )
                                }
                            }
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Pre-filled Code display Label
                        Surface(
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(10.dp),
                            color = surfaceMuted
                        ) {
                            // Echoes the raw device code so the user can check it against what
                            // appears in the payment app, since the same code was used to build
                            // the URI.
                            Text(
                                text = "₹19 & Device Code Pre-filled: $deviceCode",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 9.dp)
                                    .testTag("upi_prefilled_device_code_label"),
                                style = MaterialTheme.typography.labelMedium.copy(
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = jetBrainsMonoFamily,
                                    color = brandNavy
                                ),
                                textAlign = TextAlign.Center
                            )
                        }

                        Spacer(modifier = Modifier.height(12.dp))

                        // Save QR to Gallery Download button
                        OutlinedButton(
                            onClick = {
                                if (!isSavingQr) {
                                    // Set before the coroutine starts, so a second tap in the same
                                    // frame, before recomposition disables the button, is rejected
                                    // by the guard above.
                                    isSavingQr = true
                                    // saveQrToGallery is called with the same URI the image shows,
                                    // so the saved file matches the on-screen QR even when the
                                    // on-screen bitmap is the placeholder.
                                    scope.launch {
                                        val result = OfflinePaymentHelper.saveQrToGallery(
                                            context = context,
                                            deviceCode = deviceCode,
                                            upiUri = upiUriString
                                        )
                                        // Reset right after the call returns, whatever the result,
                                        // so the button comes back for a retry after a failure
                                        // message.
                                        isSavingQr = false
                                        // On success, isSaved decides the message. For example
                                        // success=true with isSaved=false shows the fixed "already
                                        // exists" text, while success=true with isSaved=true shows
                                        // result.message. Any failure always shows result.message.
                                        if (result.success) {
                                            // showSnackbar queues behind the visible snackbar, so
                                            // the current one is dismissed first to let this
                                            // result appear at once.
                                            snackbarHostState.currentSnackbarData?.dismiss()
                                            // showSnackbar suspends until this snackbar is
                                            // dismissed or times out, which is why it runs inside
                                            // the launched coroutine.
                                            snackbarHostState.showSnackbar(
                                                if (!result.isSaved) "QR exists in your Pictures gallery." else result.message
                                            )
                                        } else {
                                            snackbarHostState.currentSnackbarData?.dismiss()
                                            snackbarHostState.showSnackbar(result.message)
                                        }
                                    }
                                }
                            },
                            modifier = Modifier
                                .defaultMinSize(minHeight = 48.dp)
                                .testTag("save_qr_to_gallery_button"),
                            shape = RoundedCornerShape(50),
                            enabled = !isSavingQr,
                            border = BorderStroke(1.2.dp, brandNavy)
                        ) {
                            // Icon plus spacer plus text form the button's row content; only the
                            // text reacts to isSavingQr, and the icon stays the same.
                            Icon(
                                imageVector = Icons.Rounded.Download,
                                contentDescription = "Save QR to Gallery",
                                tint = brandNavy,
                                modifier = Modifier.size(18.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = if (isSavingQr) "Saving QR..." else "Save QR to Gallery",
                                style = MaterialTheme.typography.labelLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                    color = brandNavy
                                )
                            )
                        }

                        Spacer(modifier = Modifier.height(16.dp))

                        // UPI App Chooser pay action
                        Button(
                            onClick = {
                                launchUpiPaymentChooser(upiUriString, context, scope, snackbarHostState)
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp)
                                .testTag("pay_19_now_upi_button"),
                            shape = RoundedCornerShape(27.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = accentSaffron,
                                contentColor = Color.White
                            )
                        ) {
                            // Text only; the price is fixed and is not read from the URI.
                            Text(
                                text = "₹19 तुरंत पे करें (Pay Now Quick)",
                                style = MaterialTheme.typography.titleMedium.copy(
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }

                        Spacer(modifier = Modifier.height(8.dp))
                        // Informational caption only; the actual list of apps comes from the
                        // system chooser at runtime.
                        Text(
                            text = "Opens Google Pay, PhonePe, Paytm or any UPI app",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = textMuted,
                                fontWeight = FontWeight.Medium
                            ),
                            textAlign = TextAlign.Center
                        )
                    }
                }

                Spacer(modifier = Modifier.height(16.dp))

                // Step 2 card: send payment screenshot
                EditorialCard(
                    modifier = Modifier.fillMaxWidth(),
                    cornerRadius = 18.dp,
                    borderWidth = 1.dp
                ) {
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(18.dp),
                        horizontalAlignment = Alignment.Start
                    ) {
                        // Marks the second step; this card's only action is to open the
                        // confirmation dialog, not to launch anything directly.
                        SmallStatusPill(
                            text = "STEP 2",
                            containerColor = successTint,
                            contentColor = successEmerald
                        )
                        Spacer(modifier = Modifier.height(10.dp))
                        Text(
                            text = "Send Payment Screenshot on WhatsApp",
                            style = MaterialTheme.typography.titleMedium.copy(
                                fontWeight = FontWeight.Bold,
                                color = textPrimary
                            )
                        )
                        Spacer(modifier = Modifier.height(4.dp))
                        // Fixed instruction text; the dialog below repeats the device code so the
                        // user sees it before leaving the app.
                        Text(
                            text = "पेमेंट पूरा करने के बाद नीचे टैप करें और WhatsApp पर स्क्रीनशॉट भेज दें — आपकी ऑफिशियल Unlock Key तुरंत मिल जाएगी।",
                            style = MaterialTheme.typography.bodySmall.copy(
                                color = textMuted,
                                lineHeight = 19.sp
                            )
                        )

                        Spacer(modifier = Modifier.height(14.dp))

                        // I have paid action -> opens the confirmation dialog
                        Button(
                            onClick = { showPaidConfirmDialog = true },
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(54.dp)
                                .testTag("i_have_paid_whatsapp_button"),
                            shape = RoundedCornerShape(27.dp),
                            colors = ButtonDefaults.buttonColors(
                                containerColor = successEmerald,
                                contentColor = Color.White
                            )
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Chat,
                                contentDescription = "WhatsApp Send",
                                modifier = Modifier.size(20.dp)
                            )
                            Spacer(modifier = Modifier.width(8.dp))
                            Text(
                                text = "मैंने पेमेंट कर दिया (WhatsApp पर स्क्रीनशॉट भेजें)",
                                style = MaterialTheme.typography.bodyMedium.copy(
                                    fontWeight = FontWeight.Bold
                                )
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(18.dp))

                // Contact help buttons
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(14.dp),
                    color = surfaceWhite,
                    border = BorderStroke(1.dp, borderHairline)
                ) {
                    // Centred row of two tappable links; each link clips before clickable, so the
                    // ripple follows the rounded 8dp shape.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "Need Help?",
                            style = MaterialTheme.typography.labelMedium.copy(
                                fontWeight = FontWeight.SemiBold,
                                color = textMuted
                            )
                        )
                        Spacer(modifier = Modifier.width(10.dp))

                        // WhatsApp Contact Click
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable {
                                    // The help URL is built from the device code at tap time; if
                                    // no app can open it, the given fallback text is shown in the
                                    // snackbar instead.
                                    val url = OfflinePaymentHelper.buildWhatsAppHelpUrl(deviceCode)
                                    // Each link passes its own fallback message, so a failed
                                    // launch tells the user another way to reach help.
                                    openExternalUrl(context, scope, snackbarHostState, url, "WhatsApp 5550100123 par message karein.")
                                }
                                .padding(horizontal = 6.dp, vertical = 4.dp)
                                .testTag("pay_help_whatsapp_link")
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.Chat,
                                contentDescription = "WhatsApp Help",
                                tint = successEmerald,
                                modifier = Modifier.size(15.dp)
                            )
                            Spacer(modifier = Modifier.width(4.dp))
                            Text(
                                text = "WhatsApp",
                                style = MaterialTheme.typography.labelLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                    color = successEmerald
                                )
                            )
                        }

                        Text(
                            text = " • ",
                            style = MaterialTheme.typography.labelMedium.copy(color = textMuted)
                        )

                        // Instagram Contact help link
                        Row(
                            verticalAlignment = Alignment.CenterVertically,
                            modifier = Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .clickable {
                                    // A fixed profile URL, unlike the WhatsApp link, so it does
                                    // not depend on the device code.
                                    openExternalUrl(
                                        context,
                                        scope,
                                        snackbarHostState,
                                        "https://www.instagram.com/sample_help_desk",
                                        "Instagram par @sample_help_desk open karein."
                                    )
                                }
                                .padding(horizontal = 6.dp, vertical = 4.dp)
                                .testTag("pay_help_instagram_link")
                        ) {
                            Icon(
                                imageVector = Icons.Rounded.AlternateEmail,
                                contentDescription = "Instagram Help",
                                tint = accentSaffron,
                                modifier = Modifier.size(15.dp)
                            )
                            Spacer(modifier = Modifier.width(3.dp))
                            Text(
                                text = "@sample_help_desk",
                                style = MaterialTheme.typography.labelLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                    color = warningAmberText
                                )
                            )
                        }
                    }
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Security Label
                Row(
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decorative icon with a null content description, so screen readers read only
                    // the label text next to it.
                    Icon(
                        imageVector = Icons.Rounded.Lock,
                        contentDescription = null,
                        tint = textMuted,
                        modifier = Modifier.size(14.dp)
                    )
                    Spacer(modifier = Modifier.width(5.dp))
                    Text(
                        text = "100% Offline App • Zero Internet Permission",
                        style = MaterialTheme.typography.labelSmall.copy(color = textMuted)
                    )
                }

                // scroll padding filler
                Spacer(modifier = Modifier.height(20.dp))
            }
        }
    }

    // Action logic popup confirm user has paid
    if (showPaidConfirmDialog) {
        // Tapping outside, pressing back and pressing the dismiss button all clear the same flag,
        // so the dialog can only end closed or by launching WhatsApp.
        AlertDialog(
            onDismissRequest = { showPaidConfirmDialog = false },
            icon = {
                Icon(
                    imageVector = Icons.Rounded.CheckCircle,
                    contentDescription = null,
                    tint = successEmerald
                )
            },
            title = {
                Text(
                    text = "पेमेंट पूरा हो गया?",
                    style = MaterialTheme.typography.titleMedium.copy(
                        fontWeight = FontWeight.Bold,
                        color = textPrimary
                    )
                )
            },
            text = {
                Text(
                    text = "WhatsApp खुलने पर आपका Device Code ($deviceCode) पहले से लिखा रहेगा। कृपया अपना ₹19 पेमेंट स्क्रीनशॉट Attach करें और Send दबा दें।",
                    style = MaterialTheme.typography.bodyMedium.copy(
                        color = textMuted,
                        lineHeight = 20.sp
                    ),
                    textAlign = TextAlign.Center
                )
            },
            confirmButton = {
                Button(
                    onClick = {
                        showPaidConfirmDialog = false
                        // Open WhatsApp with the payment confirmation message
                        val waUrl = OfflinePaymentHelper.buildWhatsAppPaymentConfirmUrl(deviceCode)
                        openExternalUrl(
                            context, scope, snackbarHostState,
                            waUrl,
                            "WhatsApp installed nahi hai. 5550100123 par screenshot bhejein."
                        )
                    },
                    shape = RoundedCornerShape(24.dp),
                    colors = ButtonDefaults.buttonColors(containerColor = successEmerald),
                    modifier = Modifier.testTag("confirm_paid_yes_button")
                ) {
                    // The confirm handler closes the dialog before starting the launch, so the
                    // dialog is already gone when the user comes back, whether or not the launch
                    // worked.
                    Text("जी हाँ (Send Screenshot)", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showPaidConfirmDialog = false },
                    modifier = Modifier.testTag("confirm_paid_no_button")
                ) {
                    // Cancel only closes the dialog; no message is sent and no state other than
                    // the flag changes.
                    Text("नहीं (No)", color = textMuted)
                }
            },
            containerColor = surfaceWhite
        )
    }
}

// Launch helpers that show a snackbar when no app can handle the intent
private fun launchUpiPaymentChooser(
    upiUri: String,
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // Any exception from building or starting the chooser is captured, so a failed launch becomes
    // a snackbar instead of a crash. The chooser wraps the VIEW intent so the user picks among
    // installed UPI handlers each time.
    val result = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(upiUri))
        val chooser = Intent.createChooser(intent, "Pay ₹19 via UPI")
        // NEW_TASK lets startActivity succeed when the context passed in is not an Activity
        // context.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
    // showSnackbar is a suspend function, so the fallback is posted through the caller's coroutine
    // scope; the previous snackbar is dismissed first so this one is not queued behind it.
    if (result.isFailure) {
        scope.launch {
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar("No UPI app found. Save QR to Gallery and scan from another phone.")
        }
    }
}

/**
 * Shared launcher for both help links and the dialog's confirm action: it opens the URL with a
 * plain VIEW intent, with no chooser, and shows the caller's fallback message when startActivity
 * or URI parsing throws. Visibility is internal, so other files in the same module can call it
 * too.
 */
internal fun openExternalUrl(
    context: Context,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState,
    url: String,
    fallbackMessage: String
) {
    // Captures every failure from the launch steps, for example when no installed app handles the
    // URL, so the click handler never throws.
    val launchedResult = runCatching {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // Same flag as in the UPI chooser, for launches from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
    // On success nothing is shown; only a failed launch produces UI feedback, through the snackbar
    // host passed in by the caller.
    if (launchedResult.isFailure) {
        scope.launch {
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar(fallbackMessage)
        }
    }
}
