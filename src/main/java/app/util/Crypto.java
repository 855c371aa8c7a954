/*
 * Encodes and decodes ids by XORing their bytes with the UTF-8 bytes of key + iv, repeating that
 * mask. XOR applied twice restores the input, so encrypt and decrypt share mix, and encode and the
 * Base64 decoding turn the bytes into text and back.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The reversible encoding of the ids that the app keeps in its preferences: the text's bytes,
 * mixed with the key and iv when they are set, written in Base64.
 */
public class Crypto {
	private final byte[] mask;

	public Crypto(String key, String iv) {
		mask = (key + iv).getBytes(StandardCharsets.UTF_8);
	}

	public byte[] encrypt(String text) {
		return mix(text.getBytes(StandardCharsets.UTF_8));
	}

	public byte[] decrypt(String encoded) {
		return mix(Base64.decode(encoded, Base64.NO_WRAP));
	}

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	private byte[] mix(byte[] b) {
		// The mask repeats: with a 3-byte mask, byte 4 is mixed with mask[1]. An empty mask leaves
		// the bytes unchanged, and b is changed in place and returned.
		for (int i = 0; mask.length > 0 && i < b.length; i++) {
			b[i] ^= mask[i % mask.length];
		}
		return b;
	}
}
