/*
 * Holds one shared AES key in a volatile static field and encrypts URLs with AES/CBC. setStreamKey
 * strips whitespace, reads the key as 64 hex characters or else Base64, and requires 16, 24 or 32
 * bytes. It zeroes the previous key array before swapping in the new one. encryptUrl takes the key
 * and IV as arguments and does not read the stored key.
 */
package app.torrevel;

import android.util.Base64;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.Charsets;
import kotlin.text.CharsKt;
import kotlin.text.Regex;

/**
 * Хранит AES-ключ (stream_aes_key) и шифрует им URL.
 * Ключ (16/24/32 байта) задаётся из 64 HEX-символов или Base64; прежний ключ при замене
 * зануляется.
 */
public final class StreamKeyManager {

    public static final StreamKeyManager instance = new StreamKeyManager();

    public static volatile byte[] streamKey;
    /**
     * The pattern matches only exactly 64 hex characters, so the hex path always decodes to 32
     * bytes. Shorter keys must come as Base64.
     */
    public static final Regex hexKeyPattern =
            new Regex("^[0-9a-fA-F]{64}$");

    /**
     * A null argument leaves the key unchanged. A non-null one made only of whitespace throws
     * IllegalArgumentException.
     */
    public final void setStreamKey(String raw) throws IOException {
        String value = null;
        if (raw != null) {
            StringBuilder sb = new StringBuilder();
            int i = 0;
            while (i < raw.length()) {
                char c = raw.charAt(i);
                if (!CharsKt.isWhitespace(c)) {
                    sb.append(c);
                }
                i++;
            }
            value = sb.toString();
            if (value.length() <= 0) {
                value = null;
            }
        }
        if (value == null) {
            if (raw != null) {
                throw new IllegalArgumentException("stream_aes_key \u043f\u0443\u0441\u0442\u043e\u0439");
            }
            return;
        }
        byte[] decoded;
        Object hexResult;
        if (hexKeyPattern.matches(value)) {
            try {
                if (value.length() % 2 != 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }

                int length = value.length() / 2;
                byte[] result = new byte[length];

                for (int byteIndex = 0; byteIndex < length; byteIndex++) {
                    int high = Character.digit(value.charAt(byteIndex * 2), 16);
                    int low = Character.digit(value.charAt((byteIndex * 2) + 1), 16);
                    if (high < 0 || low < 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }

                    // Each pair of hex digits forms one byte, high nibble first. For example, "a5"
                    // gives 0xA5.
                    result[byteIndex] = (byte) ((high << 4) | low);
                }

                hexResult = result;
            } catch (Throwable e) {
                hexResult = ResultKt.createFailure(e);
            }
            if (hexResult instanceof Result.Failure) {
                hexResult = null;
            }

            // A failure in hex decoding becomes null here and reaches the same parse error as a
            // Base64 failure.
            decoded = (byte[]) hexResult;
        } else {
            try {
                // Malformed input throws and is mapped to null. For
                // example, 16 bytes encode to 24 characters and 32 bytes to 44.
                decoded = Base64.decode(value, Base64.DEFAULT);
            } catch (Throwable th) {
                decoded = null;
            }
        }
        if (decoded == null) {
            throw new IllegalArgumentException("stream_aes_key \u043d\u0435 \u0440\u0430\u0437\u043e\u0431\u0440\u0430\u043d: \u043d\u0438 64 HEX-\u0441\u0438\u043c\u0432\u043e\u043b\u0430, \u043d\u0438 Base64");
        }
        // For example, a 44-character Base64 string decodes to 32 bytes and passes. A 64-character
        // Base64 string decodes to 48 bytes and is rejected with its length in the message.
        if (decoded.length != 16 && decoded.length != 24 && decoded.length != 32) {
            throw new IllegalArgumentException(
                    "stream_aes_key \u0434\u043e\u043b\u0436\u0435\u043d \u0431\u044b\u0442\u044c 16/24/32 \u0431\u0430\u0439\u0442\u0430, \u043f\u0440\u0438\u0448\u043b\u043e " + decoded.length);
        }
        // The old array is zeroed under the lock before the reference is replaced, so anyone still
        // holding the old reference sees only zeros afterwards.
        synchronized (this) {
            byte[] old = streamKey;
            if (old != null) {
                Arrays.fill(old, (byte) 0);
            }
            streamKey = null;
            streamKey = decoded;
        }
    }

    /** AES/CBC: результат — Base64 (NO_WRAP) от IV, за которым идёт шифротекст. */
    public static String encryptUrl(String url, byte[] key, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // The IV must be 16 bytes, or init throws InvalidAlgorithmParameterException. The key must
        // be a valid AES length.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        byte[] bytes = url.getBytes(Charsets.UTF_8);

        byte[] encrypted = cipher.doFinal(bytes);
        // The output is the IV followed by the ciphertext. For example, a 16-byte IV and a 20-byte
        // URL padded to 32 bytes give 48 bytes, which become 64 Base64 characters.
        byte[] combined = Arrays.copyOf(iv, iv.length + encrypted.length);
        System.arraycopy(encrypted, 0, combined, iv.length, encrypted.length);
        // NO_WRAP: the output has no line breaks.
        return Base64.encodeToString(combined, Base64.NO_WRAP);
    }
}
