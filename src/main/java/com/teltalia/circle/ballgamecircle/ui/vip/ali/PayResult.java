/*
 * Reads the raw result string of a payment SDK. The string is split on semicolons, and the text
 * inside the braces of the resultStatus and result entries is kept. Memo and any other entries are
 * ignored, and a field whose entry is absent stays null.
 */
package com.teltalia.circle.ballgamecircle.ui.vip.ali;

/**
 * 支付宝支付结果："resultStatus={9000};result={...};memo={...}"
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        for (String resultParam : rawResult.split(";")) {
            // resultStatus must be tested first, because it also starts with "result". In the
            // other order, the status would be stored as the result.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        // Takes the text after "key={" up to the last closing brace of the entry, so
        // "resultStatus={9000}" gives "9000".
        return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
