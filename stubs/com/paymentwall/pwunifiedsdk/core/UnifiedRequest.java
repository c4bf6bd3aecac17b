// Stand-in for Paymentwall's UnifiedRequest (com.paymentwall.pwunifiedsdk.core): the payment request the
// project fills in and hands PaymentSelectionActivity as the "request_message" extra.
package com.paymentwall.pwunifiedsdk.core;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

public class UnifiedRequest implements Serializable {
    private String pwProjectKey;
    private String pwSecretKey;
    private double amount;
    private String currency;
    private String itemName;
    private String itemId;
    private String userId;
    private int timeout;
    private int signVersion;
    private boolean testMode;
    private boolean pwLocal;
    private final LinkedHashMap<String, String> pwlocalParams = new LinkedHashMap<>();

    public void setPwProjectKey(String pwProjectKey) {
        this.pwProjectKey = pwProjectKey;
    }

    public void setPwSecretKey(String pwSecretKey) {
        this.pwSecretKey = pwSecretKey;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setSignVersion(int signVersion) {
        this.signVersion = signVersion;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    /** Pays through Paymentwall's widget (PWLocal), with the parameters below. */
    public void addPwLocal() {
        this.pwLocal = true;
    }

    public void addPwlocalParams(String key, String value) {
        pwlocalParams.put(key, value);
    }

    public String getPwProjectKey() {
        return pwProjectKey;
    }

    public String getPwSecretKey() {
        return pwSecretKey;
    }

    public double getAmount() {
        return amount;
    }

    public String getCurrency() {
        return currency;
    }

    public String getItemName() {
        return itemName;
    }

    public String getItemId() {
        return itemId;
    }

    public String getUserId() {
        return userId;
    }

    public int getTimeout() {
        return timeout;
    }

    public int getSignVersion() {
        return signVersion;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isPwLocal() {
        return pwLocal;
    }

    public Map<String, String> getPwlocalParams() {
        return pwlocalParams;
    }
}
