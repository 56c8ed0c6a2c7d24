/*
 * SharkCodec treats null from decrypt as failure and throws, and it sends encrypt's result as it
 * is.
 */
package pelmelix.common.tcc;

/** The cipher hook that the app hands to the SDK: encrypt and decrypt, each with the given key. */
public interface CipherHook {

    byte[] encrypt(byte[] input, byte[] key);

    byte[] decrypt(byte[] input, byte[] key);
}
