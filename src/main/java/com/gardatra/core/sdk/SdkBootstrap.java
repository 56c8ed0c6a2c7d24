/*
 * Configures and starts SdkCore. Payload encryption is switched on when the class loads. initSdk
 * builds settings that prefer the given key and secret over the base SdkSettings values and
 * installs a cipher hook backed by TeaCipher's XXTEA routines. enableSdk is a separate step that
 * turns the core on.
 */
package com.gardatra.core.sdk;

import android.content.Context;

import com.gardatra.util.TeaCipher;
import com.gardatra.module.core.sdk.engine.DefaultPolicy;
import com.gardatra.module.core.sdk.engine.SdkCore;
import com.gardatra.module.core.sdk.engine.SdkEnvironment;
import com.gardatra.module.core.sdk.engine.SdkSettings;

import pelmelix.common.f.PayloadEncryption;
import pelmelix.common.tcc.CipherHook;

/** SDK 初始化 */
public class SdkBootstrap {

    static {
        // 类加载时即执行
        PayloadEncryption.setEnabled(true);
    }

    static Context appContext;

    /**
     * 初始化 SDK
     *
     * @param ctx 一个 Context，SDK 自动获取其 ApplicationContext
     */
    public static void initSdk(Context ctx, final String appKey, final String appSecret) {
        // The context is kept exactly as passed, while SdkCore receives its application context.
        appContext = ctx;

        // 配置 SDK
        SdkSettings settings = new SdkSettings() {
            @Override
            public String getAppKey() {
                // A null key falls back to the base class value; the secret below follows the same
                // rule.
                if (appKey != null) {
                    return appKey;
                } else {
                    return super.getAppKey();
                }
            }

            @Override
            public int getKeyType() {
                // The type getters only defer to the base class, so key and secret types keep
                // their defaults.
                return super.getKeyType();
            }

            @Override
            public String getAppSecret() {
                if (appSecret != null) {
                    return appSecret;
                } else {
                    return super.getAppSecret();
                }
            }

            @Override
            public int getSecretType() {
                return super.getSecretType();
            }

        };
        DefaultPolicy policy = new DefaultPolicy();

        // 执行初始化
        SdkCore.init(ctx.getApplicationContext(), settings, policy, false, false, SdkEnvironment.DEFAULT,
                new CipherHook() {
                    @Override
                    public byte[] encrypt(byte[] input, byte[] key) {
                        // Both directions delegate to TeaCipher with the key SdkCore supplies;
                        // decrypt has to undo encrypt for the same key.
                        return TeaCipher.xxteaEncrypt(input, key);
                    }

                    @Override
                    public byte[] decrypt(byte[] input, byte[] key) {
                        return TeaCipher.xxteaDecrypt(input, key);
                    }
                });
    }


    /**
     * 启用 SDK
     */
    public static void enableSdk() {
        SdkCore.setEnabled(true);
    }

}
