package unnamed

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Symmetric string cipher for the values the server hands out at the handshake: AES-128/CBC with a
 * random IV put before the ciphertext, the whole as Base64. The AES key is the first 16 bytes of
 * the SHA-256 of the key string.
 */
class TextCipher {

    fun encrypt(plain: String, key: String): String {
        // A new random IV is used on each call, so the same text and key encrypt to different
        // strings each time.
        val iv = ByteArray(16).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, secret(key), IvParameterSpec(iv))
        // Example: a 5-byte text pads to one 16-byte block, so with the IV that is 32 bytes, or 44
        // Base64 characters.
        return Base64.encodeToString(iv + cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP)
    }

    fun decrypt(encrypted: String, key: String): String {
        val bytes = Base64.decode(encrypted.trim(), Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        // Input shorter than 16 bytes fails here. A wrong key usually fails in doFinal with
        // BadPaddingException.
        cipher.init(Cipher.DECRYPT_MODE, secret(key), IvParameterSpec(bytes, 0, 16))
        // Both directions use Kotlin's UTF-8 default, so non-ASCII text round-trips.
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }

    private fun secret(key: String) =
        SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray()).copyOf(16), "AES")

    private companion object {
        const val TRANSFORMATION = "AES/CBC/PKCS5Padding"
    }
}
