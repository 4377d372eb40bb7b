/*
 * Update url, message and version, with autoDownload and forced flags; getPropertyClass returns
 * this class.
 */
package com.talvetro.gamecenter.resource;

import com.talvetro.gc.property.Property;

public class UpdateInfo extends Property {
    public String url;
    public boolean autoDownload;
    public boolean forced;
    public String message;
    public String version;

    public static Class<?> getPropertyClass() {
        return UpdateInfo.class;
    }
}
