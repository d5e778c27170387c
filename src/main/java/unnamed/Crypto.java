package unnamed;

import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * The trading packet cipher: a length-preserving transform of 16-byte blocks under the 16-byte
 * session key. Callers pad the data to whole blocks themselves.
 */
public final class Crypto {
    private Crypto() {
    }

    private static byte[] run(byte[] data, byte[] key, boolean encrypt) {
        // A new engine is used on each call, so no state is shared between calls.
        AESEngine engine = new AESEngine();
        // Only the first 16 bytes of the key are used.
        engine.init(encrypt, new KeyParameter(key, 0, 16));
        byte[] out = new byte[data.length];
        // Only whole blocks are processed. For example, with 20 bytes the first 16 are transformed
        // and the last 4 stay zero in the output.
        for (int i = 0; i + 16 <= data.length; i += 16) {
            engine.processBlock(data, i, out, i);
        }
        return out;
    }

    public static byte[] encrypt(byte[] data, byte[] key) {
        return run(data, key, true);
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return run(data, key, false);
    }

    /** One block decrypted under the key: gives back the server salt the block was made from. */
    public static byte[] combine(byte[] block, byte[] key) {
        return run(block, key, false);
    }
}
