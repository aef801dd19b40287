package com.zentenix.sdk.data;

/**
 * A product of the pay plugin's product list (no plugin here fills one in).
 */
public class UGProduct {
}
