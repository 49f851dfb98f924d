/*
 * Builds a UPI payment link for a fixed payee and amount with the device code in its note, draws
 * that link as a QR bitmap, stores the bitmap once per device code as a PNG in the shared image
 * collection, and builds WhatsApp links with prefilled messages. The object holds no state beyond
 * its constants. The caller builds the link with buildUpiUri and passes it to saveQrToGallery,
 * which renders the QR itself through generateQrBitmap.
 */
package com.example.data

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The one-time ₹19 payment: UPI link, its QR code, the gallery copy and the WhatsApp help links. */
object OfflinePaymentHelper {

    private const val PAYEE_VPA = "sample_help_desk@upi"
    private const val PAYEE_NAME = "Sample Help Desk"
    private const val AMOUNT_INR = "19.00"
    private const val HELP_WHATSAPP_NUMBER = "5550100123"
    private const val QR_FOLDER = "Shikhar12"

    /** success is false only when the picture could not be written; isSaved is false when it was already there. */
    data class QrSaveResult(val success: Boolean, val isSaved: Boolean, val message: String)

    /**
     * Only pn and tn pass through Uri.encode, so their spaces become %20. For example, code
     * "K7QM-3XPA" gives tn=Shikhar%2012%20Unlock%20K7QM-3XPA.
     */
    fun buildUpiUri(deviceCode: String): String =
        "upi://pay?pa=$PAYEE_VPA&pn=${Uri.encode(PAYEE_NAME)}&am=$AMOUNT_INR&cu=INR" +
            "&tn=${Uri.encode("Shikhar 12 Unlock $deviceCode")}"

    /**
     * The same size is used for width and height, and MARGIN 1 keeps a one-module quiet border
     * inside that square.
     */
    fun generateQrBitmap(text: String, size: Int): Bitmap {
        val hints = mapOf(EncodeHintType.MARGIN to 1, EncodeHintType.CHARACTER_SET to "UTF-8")
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
        // Pixel i is read row by row at x = i % size and y = i / size, which matches the stride of
        // size in setPixels. For example, with size 720, i = 721 is x 1, y 1.
        val pixels = IntArray(size * size) { i ->
            if (matrix[i % size, i / size]) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
            setPixels(pixels, 0, size, 0, 0, size, size)
        }
    }

    /** Writes the QR as a PNG into Pictures/Shikhar12 through MediaStore, once per device code. */
    suspend fun saveQrToGallery(context: Context, deviceCode: String, upiUri: String): QrSaveResult =
        withContext(Dispatchers.IO) {
            // Any exception in this block, including those raised by error(), becomes the result
            // with success false.
            runCatching {
                val resolver = context.contentResolver
                // Characters other than letters and digits are dropped, so "K7QM-3XPA" is saved as
                // Shikhar12_UPI_QR_K7QM3XPA.png.
                val fileName = "Shikhar12_UPI_QR_${deviceCode.filter { it.isLetterOrDigit() }}.png"
                val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                // The match is on display name alone. A null cursor counts as not found.
                val exists = resolver.query(
                    collection, arrayOf(MediaStore.Images.Media._ID),
                    "${MediaStore.Images.Media.DISPLAY_NAME} = ?", arrayOf(fileName), null,
                )?.use { it.moveToFirst() } ?: false
                if (exists) return@runCatching QrSaveResult(true, false, "QR already in Pictures/$QR_FOLDER.")
                val values = ContentValues().apply {
                    put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        put(MediaStore.Images.Media.RELATIVE_PATH, "${Environment.DIRECTORY_PICTURES}/$QR_FOLDER")
                        // On API 29 and above, the item stays pending until the bytes are written
                        // and the update below clears the flag.
                        put(MediaStore.Images.Media.IS_PENDING, 1)
                    }
                }
                val uri = resolver.insert(collection, values) ?: error("MediaStore insert failed")
                // A null stream or a failed compress leaves written false.
                val written = resolver.openOutputStream(uri)?.use { out ->
                    generateQrBitmap(upiUri, 720).compress(Bitmap.CompressFormat.PNG, 100, out)
                } ?: false
                if (!written) {
                    error("QR image write failed")
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    resolver.update(uri, ContentValues().apply { put(MediaStore.Images.Media.IS_PENDING, 0) }, null, null)
                }
                QrSaveResult(true, true, "QR saved to Pictures/$QR_FOLDER.")
            }.getOrElse { QrSaveResult(false, false, "Could not save QR image. Please try again.") }
        }

    fun buildWhatsAppHelpUrl(deviceCode: String): String =
        whatsAppUrl("Namaste, mujhe Shikhar 12 unlock mein madad chahiye. Device Code: $deviceCode")

    fun buildWhatsAppPaymentConfirmUrl(deviceCode: String): String =
        whatsAppUrl("Maine ₹19 pay kar diya hai (screenshot attached). Device Code: $deviceCode. Kripya unlock key bhejein.")

    /**
     * The message goes into the text parameter percent-encoded, so the ₹ sign and spaces survive
     * in the link.
     */
    private fun whatsAppUrl(message: String): String =
        "https://wa.me/$HELP_WHATSAPP_NUMBER?text=${Uri.encode(message)}"
}
