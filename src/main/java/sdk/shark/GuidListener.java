/*
 * Single-method callback that receives a guid together with an error code.
 */
package sdk.shark;

public interface GuidListener {

    void onGuid(int errCode, String guid);
}
