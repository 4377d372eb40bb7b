/*
 * A channel's id, label and strings for its normal and pressed images, plus a nested Callback with
 * success and failure methods.
 */
package com.talvetro.gamecenter.bean;

import com.talvetro.gc.property.Property;

public class PayChannel extends Property {
    public interface Callback {
        void onSuccess();

        void onFailed(String message);
    }

    public String id;
    public String label;
    public String normalImage;
    public String pressedImage;

    public static Class<?> getPropertyClass() {
        return PayChannel.class;
    }
}
