/*
 * Stand-in for Yandex AppMetrica (com.yandex.android:mobmetricalib, Revenue): a revenue record,
 * built as UGYandex does.
 */
package com.yandex.metrica;

import java.util.Currency;

/**
 * Unlike AppMetrica's Revenue, this stub has no receipt and no price in micros (no
 * newBuilderWithMicros or priceMicros), so the price is only the double given to newBuilder.
 */
public class Revenue {

    public final double price;
    public final Currency currency;
    public final Integer quantity;
    public final String productID;
    public final String payload;

    private Revenue(Builder builder) {
        this.price = builder.price;
        this.currency = builder.currency;
        this.quantity = builder.quantity;
        this.productID = builder.productID;
        this.payload = builder.payload;
    }

    public static Builder newBuilder(double price, Currency currency) {
        return new Builder(price, currency);
    }

    @Override
    public String toString() {
        return "Revenue{price=" + price + ", currency=" + currency + ", quantity=" + quantity
                + ", productID=" + productID + ", payload=" + payload + "}";
    }

    public static class Builder {

        private final double price;
        private final Currency currency;
        private Integer quantity;
        private String productID;
        private String payload;

        private Builder(double price, Currency currency) {
            this.price = price;
            this.currency = currency;
        }

        public Builder withProductID(String productID) {
            this.productID = productID;
            return this;
        }

        public Builder withQuantity(Integer quantity) {
            this.quantity = quantity;
            return this;
        }

        public Builder withPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public Revenue build() {
            return new Revenue(this);
        }
    }
}
