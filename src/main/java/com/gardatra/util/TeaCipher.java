/*
 * Encrypts and decrypts byte arrays with an XXTEA-style cipher over 32-bit little-endian words,
 * keyed by at most 16 bytes. Encryption packs the input into ints, appends the original length as
 * a final word and mixes the whole array. Decryption reverses the rounds and uses that final word
 * to cut off the padding.
 */
package com.gardatra.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TeaCipher {

    /**
     * Packs bytes little-endian into out, which must hold ceil(in.length / 4) ints; for example, 5
     * bytes fill out[0] with bytes 0-3 and out[1] with byte 4 in its low 8 bits.
     */
    private static void bytesToInts(final byte[] in, final int[] out) {
        int i = 0;
        int n = in.length >> 2;

        int j = 0;
        for (; i < n; ++i) {
            out[i] = in[j++] & 0xFF;
            out[i] |= (in[j++] & 0xFF) << 8;
            out[i] |= (in[j++] & 0xFF) << 16;
            out[i] |= (in[j++] & 0xFF) << 24;
        }
        // remaining bytes go little-endian into the next int
        if (j < in.length) {
            out[i] = in[j++] & 0xFF;
            for (int shift = 8; j < in.length; ++j, shift += 8) {
                out[i] |= (in[j] & 0xFF) << shift;
            }
        }
    }

    /**
     * Writes at most min(out.length / 4, n) whole ints. If out still has room and a further int
     * exists, it then writes the low-order bytes of in[m], so a length that is not a multiple of 4
     * can be produced.
     */
    private static void intsToBytes(final int[] in, final int n, final byte[] out) {
        int i = 0;

        int m = out.length >> 2;
        m = (m > n) ? n : m;
        int j = 0;
        for (; i < m; ++i) {
            out[j++] = (byte) (in[i] & 0xFF);
            out[j++] = (byte) ((in[i] >>> 8) & 0xFF);
            out[j++] = (byte) ((in[i] >>> 16) & 0xFF);
            out[j++] = (byte) ((in[i] >>> 24) & 0xFF);
        }
        if (n > m && out.length > m << 2) {
            out[j++] = (byte) (in[m] & 0xFF);
            for (int shift = 8; shift <= 24 && j < out.length; shift += 8, j++) {
                out[j] = (byte) ((in[m] >>> shift) & 0xFF);
            }
        }
    }

    public static byte[] md5(final byte[] key) {
        byte[] retByte = key;
        // Keys of 16 bytes or fewer come back as the same array; only longer ones are replaced by
        // their 16-byte digest, so the key never exceeds four ints.
        if ((retByte != null) && (retByte.length > 16)) {
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
                md.update(retByte);
                retByte = md.digest();
            } catch (NoSuchAlgorithmException e) {
                retByte = null;
            }
        }
        return retByte;
    }

    public static byte[] xxteaEncrypt(final byte[] in, final byte[] k) {
        int e, p, n = 0, rounds;
        int sum, y, z, delta = 0x9e3779b9;

        final byte[] key = md5(k);

        if ((in == null) || (key == null) || (in.length == 0)) {
            return in;
        }

        // One extra int holds the length, and one more takes any partial word: 5 bytes give n = 3
        // and a 12-byte result, and 8 bytes also give n = 3.
        if (in.length % 4 == 0) {
            n = (in.length >>> 2) + 1;
        } else {
            n = (in.length >>> 2) + 2;
        }
        int[] x = new int[n];
        bytesToInts(in, x);
        x[(n - 1)] = in.length;

        int kn;
        if (key.length % 4 == 0) {
            kn = key.length >>> 2;
        } else {
            kn = (key.length >>> 2) + 1;
        }

        // Short keys are padded to four ints because the mix only indexes kk[0..3].
        if (kn < 4) {
            kn = 4;
        }

        final int[] kk = new int[kn];
        for (int i = 0; i < kn; i++) {
            kk[i] = 0;
        }
        bytesToInts(key, kk);

        n = x.length - 1;
        z = x[n];
        y = x[0];
        rounds = 6 + 52 / (n + 1);
        sum = 0;
        while (rounds-- > 0) {
            sum += delta;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; p++) {
                y = x[(p + 1)];
                int mx = ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (kk[((p & 3) ^ e)] ^ z)));
                x[p] += mx;
                z = x[p];
            }
            y = x[0];
            int mx = ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (kk[((p & 3) ^ e)] ^ z)));
            x[n] += mx;
            z = x[n];
        }

        final byte[] buf = new byte[x.length << 2];
        intsToBytes(x, x.length, buf);

        return buf;
    }

    public static byte[] xxteaDecrypt(final byte[] in, final byte[] k) {
        int e, p, q, n = 0;
        // As an int this equals the encryption delta, so sum starts at rounds times delta and
        // returns exactly to 0 after the last round, with overflow wrapping both ways.
        int sum, y, z, delta = -0x61c88647;

        final byte[] key = md5(k);

        if ((in == null) || (key == null) || (in.length == 0)) {
            return in;
        }

        // Ciphertext must be whole ints and hold at least one data word plus the length word.
        if ((in.length % 4 != 0) || (in.length < 8)) {
            return null;
        }

        int[] x = new int[in.length >>> 2];
        bytesToInts(in, x);

        int kn;
        if (key.length % 4 == 0) {
            kn = key.length >>> 2;
        } else {
            kn = (key.length >>> 2) + 1;
        }
        if (kn < 4) {
            kn = 4;
        }

        final int[] kk = new int[kn];
        for (int i = 0; i < kn; i++) {
            kk[i] = 0;
        }
        bytesToInts(key, kk);

        n = x.length - 1;
        z = x[n];
        y = x[0];
        q = 6 + 52 / (n + 1);
        sum = q * delta;
        while (sum != 0) {
            e = (sum >>> 2) & 3;
            for (p = n; p > 0; p--) {
                z = x[(p - 1)];
                int mx = ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (kk[((p & 3) ^ e)] ^ z)));
                x[p] -= mx;
                y = x[p];
            }
            z = x[n];
            int mx = ((((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4))) ^ ((sum ^ y) + (kk[((p & 3) ^ e)] ^ z)));
            x[0] -= mx;
            y = x[0];
            sum -= delta;
        }

        n = x[(x.length - 1)];
        // The shift binds after the subtraction, so 3 words allow a stored length of up to 8
        // bytes; a wrong key or corrupt input whose decoded length falls outside this range yields
        // null.
        if ((n < 0) || (n > (x.length - 1 << 2))) {
            return null;
        }

        final byte[] buf = new byte[n];
        intsToBytes(x, x.length - 1, buf);

        return buf;
    }
}
