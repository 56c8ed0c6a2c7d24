/*
 * Checks that TeaCipher.xxteaDecrypt reverses xxteaEncrypt, and that a key longer than 16 bytes is
 * used through its MD5 digest.
 */
package com.gardatra.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import org.junit.Test;

public class TeaCipherTest {
    @Test
    public void decryptGivesTheInputBackAndALongKeyIsUsedThroughItsMd5() throws Exception {
        byte[] input = "a payload of some length!".getBytes(StandardCharsets.UTF_8);
        byte[] longKey = "a key longer than sixteen bytes".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = TeaCipher.xxteaEncrypt(input, longKey);
        // Only the leading input.length bytes are compared, so the check still works if the
        // ciphertext is longer than the input.
        assertFalse(Arrays.equals(input, Arrays.copyOf(encrypted, input.length)));
        assertArrayEquals(input, TeaCipher.xxteaDecrypt(encrypted, longKey));
        // The MD5 digest is exactly 16 bytes, the 128-bit key size of XXTEA. Getting the same
        // ciphertext with it shows that the long key was replaced by its digest.
        byte[] md5 = MessageDigest.getInstance("MD5").digest(longKey);
        assertArrayEquals(encrypted, TeaCipher.xxteaEncrypt(input, md5));
    }
}
