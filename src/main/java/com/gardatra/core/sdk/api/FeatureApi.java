/*
 * Sends a FeatureReport under command 3651 and passes the FeatureReportResult, or the error, to
 * the callback.
 */
package com.gardatra.core.sdk.api;

import proto.feature.FeatureReport;
import proto.feature.FeatureReportResult;

public class FeatureApi extends BaseApi {

    /**
     * 上报特征数据
     */
    public static void reportFeature(FeatureReport request, Callback<FeatureReportResult> handle) {
        invoke(3651, "reportFeature", request, new FeatureReportResult(), handle);
    }

}
