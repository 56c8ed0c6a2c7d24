// Stand-in for Fabric's Kit (io.fabric.sdk.android, not served by any registry). Only what the app uses.
package io.fabric.sdk.android;

/**
 * Unlike Fabric's Kit, it is not generic and declares no abstract methods.
 */
public abstract class Kit {
}
