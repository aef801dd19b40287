/*
 * Bundles one purchase's product, price, role and payment details, and links a UGOrderResult
 * through orderResult. All fields are plain with getters and setters; strings and orderResult stay
 * null until set.
 */
package com.zentenix.sdk.data;

/**
 * Order from the game. price is in minor units (cents).
 */
public class UGOrder {

    private String productID;
    private String productName;
    /**
     * A boxed Integer, so a missing price stays null, and unboxing that null into an int throws
     * NullPointerException. In cents, 199 means 1.99 of the currency.
     */
    private Integer price;
    private String currency;
    private String serverID;
    private String roleID;
    private String roleName;
    private String orderType;
    /**
     * Free text carried as it is; nothing here parses it.
     */
    private String extension;
    /**
     * A primitive int, unlike price, so an unset pay type reads 0 rather than null.
     */
    private int payType;
    /**
     * null until setOrderResult is called.
     */
    private UGOrderResult orderResult;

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

    public Integer getPrice() {
        return price;
    }

    public void setPrice(Integer price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = orderType;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }

    public UGOrderResult getOrderResult() {
        return orderResult;
    }

    public void setOrderResult(UGOrderResult orderResult) {
        this.orderResult = orderResult;
    }
}
