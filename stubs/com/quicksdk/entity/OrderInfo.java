/* Part of the QuickSDK stand-in (stubs/com/quicksdk): the channel SDK is not served; this entity keeps what QuickInter sets. */
package com.quicksdk.entity;

/**
 * Keeps every order field, but only cpOrderID is read back, by Payment.pay, to name the order in
 * its onFailed answer.
 */
public class OrderInfo {
    private String cpOrderID;
    private String goodsName;
    private int count;
    private double amount;
    private String goodsID;
    private String goodsDesc;
    private double price;
    private String extrasParams;
    private String callbackUrl;

    public void setCpOrderID(String cpOrderID) {
        this.cpOrderID = cpOrderID;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setGoodsID(String goodsID) {
        this.goodsID = goodsID;
    }

    public void setGoodsDesc(String goodsDesc) {
        this.goodsDesc = goodsDesc;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public void setExtrasParams(String extrasParams) {
        this.extrasParams = extrasParams;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }
}
