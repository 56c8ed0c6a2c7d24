/*
 * Offers the free WiFi query over command 1202 and a locally computed counter that grows once per
 * 8-hour period.
 */
package com.gardatra.core.sdk.api;

import proto.wifi.FreeWifiRequest;
import proto.wifi.FreeWifiResponse;

public class WifiApi extends BaseApi {

    /**
     * 获取免费 WiFi 信息
     */
    public static void getFreeWifi(FreeWifiRequest request, Callback<FreeWifiResponse> handle) {
        invoke(1202, "getFreeWifi", request, new FreeWifiResponse(), handle);
    }

    /**
     * 计算一个按 8 小时为周期递增的数值，通过回调返回
     */
    public static void computeToken(final Callback<Long> handle) {
        // d counts 8-hour periods past period 52401, and d ≤ 0 gives 2000000. The first period
        // adds 1248+1380+41+20 = 2689, for 2002689.
        long d = (int) (System.currentTimeMillis() / 1000 / 60 / 60 / 8) - 52401;
        long n = 2000000;
        for (int i = 0; i < d; i++) {
            long k = i + 52401L;
            n += 1248L + ((9L * k + 23L * k % 29L) % 98L + 1L) * (k * 33L % 38L + 1L) * (3L * k / 11L % 13L + 1L)
                    + k % 88L + k / 77L % 33L;
        }
        handle.onSuccess(n);
    }
}
