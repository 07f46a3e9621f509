/*
 * Mutable purchase record that the game fills before reporting a payment. No field is validated,
 * and amount is the only number.
 */
package com.lanrenia.sdk.data.model;

/**
 * A purchase, filled by the game through the setters.
 */
public class OrderInfo {

    private String orderIDFromSP;
    private String productID;
    private String productName;
    private String itemTypes;
    private String currencyCode;
    /**
     * Defaults to 0.0 when never set, while the String fields default to null. The example's 4.99
     * is stored as the nearest double.
     */
    private double amount;

    public String getOrderIDFromSP() {
        return orderIDFromSP;
    }

    public void setOrderIDFromSP(String orderIDFromSP) {
        this.orderIDFromSP = orderIDFromSP;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getItemTypes() {
        return itemTypes;
    }

    public void setItemTypes(String itemTypes) {
        this.itemTypes = itemTypes;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    @Override
    public String toString() {
        // A null field prints as the word null. The example order prints productID=gems_100,
        // currencyCode=USD and amount=4.99.
        return "OrderInfo{orderIDFromSP=" + orderIDFromSP + ", productID=" + productID + ", productName="
                + productName + ", itemTypes=" + itemTypes + ", currencyCode=" + currencyCode + ", amount="
                + amount + "}";
    }
}
