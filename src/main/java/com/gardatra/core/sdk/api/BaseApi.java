/*
 * Wraps SdkCore.send so each API call reports through a typed Callback: a request and an empty
 * response object go out under a command id, and the reply is routed to onSuccess or onError.
 */
package com.gardatra.core.sdk.api;

import android.util.Log;

import com.qq.taf.jce.JceStruct;
import com.gardatra.module.core.sdk.engine.SdkCore;

import sdk.shark.SharkCallback;

public class BaseApi {

    /**
     * API调用的接口
     */
    public static interface Callback<T> {
        public void onSuccess(T result);

        public void onError(Exception ex);
    }

    /**
     * API调用
     *
     * @param cmd     API指令
     * @param api     API名，用于调试输出
     * @param request 输入参数
     * @param resp    输出数据
     * @param handle  回调
     */
    protected static <REQ extends JceStruct, RESP extends JceStruct> void invoke(int cmd, final String api, REQ request, RESP resp, final Callback<RESP> handle) {
        SdkCore.getInstance().send(cmd, request, resp, 0, new SharkCallback() {
            @Override
            public void onFinish(int seqNo, int cmdId, int retCode, int dataRetCode, JceStruct data) {
                // With a null callback the reply is ignored.
                if (handle != null) {
                    // Success needs both codes to be 0; for example retCode 0 with dataRetCode 5
                    // logs and reports an error naming the api.
                    if (retCode == 0 && dataRetCode == 0) {
                        handle.onSuccess((RESP) data);
                    } else {
                        String detail = "shark:" + api + " error: retCode:" + retCode + ", dataRetCode: " + dataRetCode;
                        Log.i("SharkApi", detail);
                        handle.onError(new Exception(detail));
                    }
                }
            }
        });
    }
}
