/*
 * Checks OfflinePaymentHelper's payment links and its QR picture. The links are parsed with Uri
 * and checked field by field. The QR bitmap is decoded back with ZXing and must yield the same UPI
 * string. The save step runs against Robolectric's shadow content resolver, primed so that the
 * inserted image's bytes land in a buffer the test can decode in turn.
 */
package com.example.data

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore.Images.Media
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import java.io.ByteArrayOutputStream
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The ₹19 UPI link for the device code and its QR picture saved once into Pictures. */
@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OfflinePaymentHelperTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val code = "K7QM-3XPA"
    /**
     * Built once from the device code and shared by both tests.
     */
    private val upi = OfflinePaymentHelper.buildUpiUri(code)

    /**
     * getPixels fills ARGB ints row by row with a stride of the width. HybridBinarizer turns them
     * into black and white, and ZXing's reader throws if it finds no QR code.
     */
    private fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun upiAndWhatsAppLinksCarryTheDeviceCode() {
        val uri = Uri.parse(upi)
        assertEquals("upi://pay", "${uri.scheme}://${uri.host}")
        // The amount carries two decimals and the currency is INR.
        assertEquals(listOf("19.00", "INR"), listOf(uri.getQueryParameter("am"), uri.getQueryParameter("cu")))
        assertTrue(uri.getQueryParameter("pa")!!.contains("@"))
        assertTrue(uri.getQueryParameter("tn")!!.endsWith(code))
        for (link in listOf(OfflinePaymentHelper.buildWhatsAppHelpUrl(code), OfflinePaymentHelper.buildWhatsAppPaymentConfirmUrl(code))) {
            val wa = Uri.parse(link)
            // Both WhatsApp links, help and payment confirmation, must target the same host and
            // path.
            assertEquals("wa.me/5550100123", wa.host + wa.path)
            assertTrue(wa.getQueryParameter("text")!!.contains("Device Code: $code"))
        }
    }

    @Test
    fun qrIsSavedAsPngIntoPictures() = runBlocking {
        assertEquals(upi, decodeQr(OfflinePaymentHelper.generateQrBitmap(upi, 300)))
        val resolver = shadowOf(context.contentResolver)
        // Seeding the id counter makes the first insert's URI end in /1, which matches the stream
        // registered on the next lines.
        resolver.setNextDatabaseIdForInserts(0)
        val png = ByteArrayOutputStream()
        resolver.registerOutputStream(Uri.parse("${Media.EXTERNAL_CONTENT_URI}/1"), png)

        val saved = OfflinePaymentHelper.saveQrToGallery(context, code, upi)
        assertTrue(saved.success && saved.isSaved)
        // single() fails unless exactly one row was inserted.
        val values = resolver.insertStatements.single().contentValues
        assertEquals("Pictures/Shikhar12", values.getAsString(Media.RELATIVE_PATH))
        assertEquals("image/png", values.getAsString(Media.MIME_TYPE))
        val bytes = png.toByteArray()
        // The written bytes must decode as an image whose QR gives back the UPI link.
        assertEquals(upi, decodeQr(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)))
    }
}
