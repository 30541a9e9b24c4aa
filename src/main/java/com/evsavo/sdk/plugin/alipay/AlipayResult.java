/*
 * Reads the result string that PayTask.pay returns, in the form
 * resultStatus={9000};memo={...};result={...}. parse picks out the resultStatus value, which is
 * null until parse has run or when the string has no such part.
 */
package com.evsavo.sdk.plugin.alipay;

class AlipayResult {
    private final String rawResult;
    private String resultStatus;

    AlipayResult(String rawResult) {
        this.rawResult = rawResult;
    }

    void parse() {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus={") && part.endsWith("}")) {
                resultStatus = part.substring("resultStatus={".length(), part.length() - 1);
            }
        }
    }

    String getResultStatus() {
        return resultStatus;
    }
}
