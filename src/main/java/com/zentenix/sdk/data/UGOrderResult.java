/*
 * Holds an order id and two product ids, productID and realProductID, which are kept as separate
 * fields; all three are null until set.
 */
package com.zentenix.sdk.data;

public class UGOrderResult {

    private String orderID;
    private String productID;
    private String realProductID;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public String getRealProductID() {
        return realProductID;
    }

    public void setRealProductID(String realProductID) {
        this.realProductID = realProductID;
    }
}
