package com.example.security

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Debug
import android.provider.Settings
import com.example.BuildConfig
import java.security.MessageDigest
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/**
 * Offline licence check: the device code is derived from the device identifier, and an unlock key
 * is an 8-character, case-sensitive HMAC-SHA256 tag of that code under the issuer's secret.
 */
object LicenseCrypto {

    private const val KEY_LENGTH = 8
    private const val CODE_ALPHABET = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
    private const val KEY_ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
    private const val XOR_MASK = 0x3C

    // The HMAC secret, XOR-masked byte-by-byte with XOR_MASK (placeholder values, as in
    // AssetCrypto); the issuer's real secret never ships in the source.
    private val MASKED_HMAC_SECRET = intArrayOf(
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00
    )

    private const val BASE_COOLDOWN_MS = 30_000L
    private const val MAX_COOLDOWN_MS = 60 * 60_000L

    /** The device's ANDROID_ID where there is one, else the stored fallback UUID. */
    fun resolveRawDeviceIdentifier(context: Context, fallback: () -> String): String {
        val androidId = runCatching {
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        }.getOrNull()
        return if (androidId.isNullOrBlank()) fallback() else androidId
    }

    /** A stable, readable code such as "K7QM-3XPA" (no 0/O or 1/I), from a SHA-256 of [rawId]. */
    fun generateDeviceCodeFromRawId(rawId: String): String {
        val digest = MessageDigest.getInstance("SHA-256").digest(rawId.toByteArray(Charsets.UTF_8))
        val chars = (0 until 8).map { CODE_ALPHABET[(digest[it].toInt() and 0xFF) % CODE_ALPHABET.length] }
        return chars.take(4).joinToString("") + "-" + chars.drop(4).joinToString("")
    }

    /** Debugged or flagged debuggable while running a release build. */
    fun isRuntimeTampered(context: Context): Boolean {
        if (BuildConfig.DEBUG) return false
        val debuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        return debuggable || Debug.isDebuggerConnected() || Debug.waitingForDebugger()
    }

    /** Keeps only ASCII letters and digits, so "mS68-gUit", " ms68 gUit " and "mS68gUit" agree. */
    fun cleanKeyInput(entered: String): String =
        entered.filter { it in 'a'..'z' || it in 'A'..'Z' || it in '0'..'9' }

    /** Checks [key] (typed, or stored as "mS68-gUit") against [deviceCode] in constant time. */
    fun verifyKey(deviceCode: String, key: String): Boolean {
        val cleaned = cleanKeyInput(key)
        if (cleaned.length != KEY_LENGTH || deviceCode.isBlank()) return false
        val secret = ByteArray(MASKED_HMAC_SECRET.size) { (MASKED_HMAC_SECRET[it] xor XOR_MASK).toByte() }
        val tag = try {
            Mac.getInstance("HmacSHA256").run {
                init(SecretKeySpec(secret, "HmacSHA256"))
                doFinal(deviceCode.trim().uppercase().toByteArray(Charsets.UTF_8))
            }
        } finally {
            secret.fill(0)
        }
        val expected = ByteArray(KEY_LENGTH) { KEY_ALPHABET[(tag[it].toInt() and 0xFF) % KEY_ALPHABET.length].code.toByte() }
        return MessageDigest.isEqual(expected, cleaned.toByteArray(Charsets.US_ASCII))
    }

    /** 0 except at every third failure: 30 s at 3, doubling each time after, at most 60 min. */
    fun cooldownForFailedAttempts(count: Int): Long {
        if (count <= 0 || count % 3 != 0) return 0L
        val doublings = (count / 3 - 1).coerceAtMost(7)
        return (BASE_COOLDOWN_MS shl doublings).coerceAtMost(MAX_COOLDOWN_MS)
    }
}
