/*
 * Stateless helper with a private constructor: hash encodes the text as UTF-8, digests it in one
 * call and writes each of the 16 digest bytes as two hex digits.
 */
package app.tordedex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Answers the game server's handshake challenge: the MD5 of the text, in lower-case hex. */
public final class Hasher {
    private Hasher() {
    }

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(32);
            for (byte b : digest) {
                // Masking with 0xFF turns a negative byte such as -1 into 255, so it prints as ff;
                // the zero padding gives 0x0a as 0a, keeping every byte at two digits.
                sb.append(String.format("%02x", b & 0xFF));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
