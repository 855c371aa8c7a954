/*
 * decode takes a buffer and the length in use and returns without changing any byte.
 */
package codec;

/**
 * The asset codec TordeDex passes each character image through. The app ships its images as
 * they are, so decoding leaves the bytes unchanged.
 */
public final class AssetCodec {
    private AssetCodec() {
    }

    public static void decode(byte[] data, int length) {
    }
}
