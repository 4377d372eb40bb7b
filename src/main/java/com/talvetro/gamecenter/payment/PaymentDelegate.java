/*
 * Receives sync and purchase outcomes; the four abstract methods must be implemented, while
 * onVirtualMoneyBoughtFailed does nothing unless overridden.
 */
package com.talvetro.gamecenter.payment;

import java.util.List;

public abstract class PaymentDelegate {
    public abstract void onProductsSynced(List<PayableProduct> products);

    public abstract void onProductsSyncFailed(PaymentError error);

    public abstract void onProductPurchased(PayableProduct product);

    public abstract void onProductPurchaseFailed(PayableProduct product, PaymentError error);

    public void onVirtualMoneyBoughtFailed(String extraInfo, String s, String callbackId, String productId, String message) {
    }
}
