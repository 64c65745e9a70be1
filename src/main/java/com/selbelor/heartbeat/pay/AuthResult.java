/*
 * Copies resultStatus, result and memo out of the authorisation result map. It then scans result
 * as &-separated key=value pairs to pick out result_code and alipay_open_id. A null map, or a null
 * result entry, leaves the matching fields null.
 */
package com.selbelor.heartbeat.pay;

import java.util.Map;

/**
 * 支付宝授权结果（AuthTask.authV2 返回的 map），result 形如 k1=v1&k2=v2
 */
public class AuthResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String resultCode;
    private String alipayOpenId;

    /**
     * @param removeBrackets 为 true 时去掉 result 中各值两端的引号
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
        if (result == null) {
            return;
        }
        for (String pair : result.split("&")) {
            // Pieces with no '=' are skipped; only the first '=' splits a piece, so a value may
            // itself contain '='.
            int eq = pair.indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = pair.substring(0, eq);
            String value = pair.substring(eq + 1);
            // Example: the value "abc", with its quotes, becomes abc; a lone quote character is
            // shorter than 2 and is kept as is.
            if (removeBrackets && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
                value = value.substring(1, value.length() - 1);
            }
            // Other keys are ignored; if a key repeats, its last occurrence wins.
            if ("result_code".equals(key)) {
                resultCode = value;
            } else if ("alipay_open_id".equals(key)) {
                alipayOpenId = value;
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getAlipayOpenId() {
        return alipayOpenId;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
