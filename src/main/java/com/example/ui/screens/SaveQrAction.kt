/*
 * Saves a QR image for a payment URI to the gallery on the IO dispatcher, then reports the
 * outcome: a short toast on success, or a snackbar on failure. isSavingQr is set to false as soon
 * as the save returns, before any message appears.
 */
package com.example.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.MutableState
import com.example.data.OfflinePaymentHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class SaveQrAction(
    private val context: Context,
    private val snackbarHostState: SnackbarHostState,
    private val deviceCode: String,
    private val upiUri: String,
    private val isSavingQr: MutableState<Boolean>
) {
    suspend fun perform() {
        // Only the helper result's success flag is brought back to the calling context.
        val success = withContext(Dispatchers.IO) {
            OfflinePaymentHelper.saveQrToGallery(context, deviceCode, upiUri).success
        }
        isSavingQr.value = false
        if (success) {
            Toast.makeText(
                context,
                "QR saved to Gallery!",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            // Dismissing the current snackbar first lets the error appear at once, instead of
            // waiting behind an earlier message.
            snackbarHostState.currentSnackbarData?.dismiss()
            snackbarHostState.showSnackbar("Could not save QR image. Please try again.")
        }
    }
}
