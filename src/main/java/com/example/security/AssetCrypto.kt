package com.example.security

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import javax.crypto.BadPaddingException
import javax.crypto.Cipher
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encryption and decryption of bundled JSON assets.
 *
 * Pipeline
 * --------
 * encrypt: raw UTF-8 JSON -> GZIP compress -> AES/GCM/NoPadding encrypt -> save as `.dat`
 *
 * The `.dat` binary format is:
 *   [0..3]   magic header  "SH12" (0x53 0x48 0x31 0x32)
 *   [4..15]  12-byte random IV / GCM nonce
 *   [16..]   AES-GCM ciphertext (includes 16-byte authentication tag appended by JCE)
 *
 * The 256-bit AES key is stored in an XOR-masked integer array and unmasked at runtime.
 *
 * Security notes
 * --------------
 * - GCM provides both confidentiality and integrity (auth tag verification).
 * - A fresh random IV is generated per encryption call.
 * - The MAGIC_HEADER is bound as GCM Additional Authenticated Data (AAD) so that
 *   swapping or tampering with it is detected on decryption.
 * - GZIP -> AES order: compression first reduces size, then encryption secures it.
 */
object AssetCrypto {

    // ── Constants ───────────────────────────────────────────────────────────────────────

    /** Four-byte ASCII signature: "SH12" */
    private val MAGIC_HEADER = byteArrayOf(0x53, 0x48, 0x31, 0x32)

    private const val CIPHER_TRANSFORMATION = "AES/GCM/NoPadding"
    private const val IV_LENGTH_BYTES = 12
    private const val GCM_TAG_BITS = 128
    /**
     * 128 bits / 8 = 16 bytes, used by the minimum-size check.
     */
    private const val GCM_TAG_BYTES = GCM_TAG_BITS / 8

    // ── Key material ──────────────────────────────────────────────────────────────────────

    // A key compiled into an APK can be extracted; the masking only hinders casual reading.
    // XOR mask constant applied to each byte of the stored key array at runtime.
    private const val XOR_MASK = 0x5A  // 0x5A = 0b01011010

    // The AES-256 key, XOR-masked byte-by-byte with XOR_MASK (placeholder values).
    private val MASKED_AES_KEY = intArrayOf(
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    )

    /**
     * Reconstruct the key material at runtime by XOR-unmasking each byte.
     * The caller MUST zero-out the returned array once the Cipher operation is done.
     */
    private fun reconstructKeyBytes(): ByteArray {
        // A new array is built on every call, so zeroing it never touches MASKED_AES_KEY.
        return ByteArray(MASKED_AES_KEY.size) { i ->
            (MASKED_AES_KEY[i] xor XOR_MASK).toByte()
        }
    }

    // ── Public API ───────────────────────────────────────────────────────────────────────

    /**
     * Encrypt a UTF-8 JSON byte array into the binary `.dat` format.
     *
     * Steps: GZIP compress -> AES/GCM encrypt with random IV -> prepend magic header + IV.
     * The magic header is used as GCM Additional Authenticated Data (AAD).
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptJsonToDat(jsonUtf8: ByteArray): ByteArray {
        // 1. GZIP compress
        val compressed = ByteArrayOutputStream().use { baos ->
            GZIPOutputStream(baos).use { gzos -> gzos.write(jsonUtf8) }
            // This runs after the inner use block has closed the GZIP stream, which is when the
            // GZIP trailer is written. Reading the buffer earlier would give a truncated stream.
            baos.toByteArray()
        }

        // 2. Generate a fresh random 12-byte GCM IV
        val iv = ByteArray(IV_LENGTH_BYTES).also { SecureRandom().nextBytes(it) }

        // 3. Reconstruct key at runtime and zero it out once encryption is done
        val keyBytes = reconstructKeyBytes()
        val ciphertext = try {
            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val gcmSpec = GCMParameterSpec(GCM_TAG_BITS, iv)
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, gcmSpec)
            // Bind the magic header to the ciphertext so tampering is detected on decryption
            cipher.updateAAD(MAGIC_HEADER)
            cipher.doFinal(compressed)
        } finally {
            // Zero-out the reconstructed key bytes to minimise heap exposure
            keyBytes.fill(0)
        }

        // 4. Assemble: [MAGIC_HEADER (4)] [IV (12)] [ciphertext + GCM tag]
        val output = ByteArray(MAGIC_HEADER.size + IV_LENGTH_BYTES + ciphertext.size)
        System.arraycopy(MAGIC_HEADER, 0, output, 0, MAGIC_HEADER.size)
        System.arraycopy(iv, 0, output, MAGIC_HEADER.size, IV_LENGTH_BYTES)
        // Total size is 4 + 12 + ciphertext, and the ciphertext includes the 16-byte tag. For
        // example, 100 compressed bytes give a 116-byte ciphertext and a 132-byte file.
        System.arraycopy(ciphertext, 0, output, MAGIC_HEADER.size + IV_LENGTH_BYTES, ciphertext.size)
        return output
    }

    /**
     * Encrypt a UTF-8 JSON String into the binary `.dat` format.
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun encryptJsonToDat(jsonText: String): ByteArray =
        encryptJsonToDat(jsonText.toByteArray(Charsets.UTF_8))

    /**
     * Decrypt a `.dat` byte array and return the original JSON as UTF-8 bytes.
     *
     * Steps: validate magic header -> extract IV -> AES/GCM decrypt -> GZIP decompress.
     *
     * @throws IllegalArgumentException if the magic header is missing or the payload is too small.
     * @throws javax.crypto.AEADBadTagException if the GCM authentication tag fails (tampered data).
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptDatToJsonBytes(datBytes: ByteArray): ByteArray {
        // 4 header + 12 IV + 16 tag + 1 = 33 bytes, which requires at least one ciphertext byte.
        // Shorter input is rejected before any cipher work.
        val minSize = MAGIC_HEADER.size + IV_LENGTH_BYTES + GCM_TAG_BYTES + 1
        require(datBytes.size >= minSize) { "Invalid SH12 asset: payload too small" }

        // Validate magic header
        for (i in MAGIC_HEADER.indices) {
            // The header is checked before decryption, so non-SH12 input fails with
            // IllegalArgumentException rather than a cipher exception.
            require(datBytes[i] == MAGIC_HEADER[i]) { "Invalid SH12 asset header" }
        }

        // Extract IV
        val iv = datBytes.copyOfRange(MAGIC_HEADER.size, MAGIC_HEADER.size + IV_LENGTH_BYTES)

        // Extract ciphertext + tag
        val cipherOffset = MAGIC_HEADER.size + IV_LENGTH_BYTES
        val cipherLength = datBytes.size - cipherOffset

        // Reconstruct key at runtime and zero it out once decryption is done
        val keyBytes = reconstructKeyBytes()
        val compressed = try {
            val cipher = Cipher.getInstance(CIPHER_TRANSFORMATION)
            val keySpec = SecretKeySpec(keyBytes, "AES")
            val gcmSpec = GCMParameterSpec(GCM_TAG_BITS, iv)
            cipher.init(Cipher.DECRYPT_MODE, keySpec, gcmSpec)
            // Re-supply the same AAD used during encryption for authentication tag check
            cipher.updateAAD(MAGIC_HEADER)
            // The ciphertext is decrypted in place from its offset, without copying it out first.
            // If the tag or the AAD does not match, doFinal throws and returns no plaintext.
            cipher.doFinal(datBytes, cipherOffset, cipherLength)
        } finally {
            // The key is cleared in finally, so it is wiped even when the tag check throws.
            keyBytes.fill(0)
        }

        // GZIP decompress
        return GZIPInputStream(ByteArrayInputStream(compressed)).use { it.readBytes() }
    }

    /**
     * Decrypt a `.dat` byte array and return the original JSON as a String.
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    fun decryptDatToString(datBytes: ByteArray): String =
        decryptDatToJsonBytes(datBytes).toString(Charsets.UTF_8)

    /**
     * Convenience overload: read all bytes from an [InputStream], then decrypt to String.
     */
    @Throws(
        IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class,
        NoSuchAlgorithmException::class, BadPaddingException::class, IllegalBlockSizeException::class,
        NoSuchPaddingException::class
    )
    /**
     * The stream is read to its end but not closed here, so closing it remains the caller's job.
     */
    fun decryptStreamToString(input: InputStream): String =
        decryptDatToString(input.readBytes())
}
