package pelmelix.common.tcc;

/** The cipher hook that the app hands to the SDK: a encrypts, b decrypts, each with the given key. */
public interface a_2 {

    byte[] a(byte[] input, byte[] key);

    byte[] b(byte[] input, byte[] key);
}
