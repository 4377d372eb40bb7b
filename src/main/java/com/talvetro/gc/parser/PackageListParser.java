/*
 * Turns JSON object text into a PackageList bean via Property.fromJson and stores it in the
 * inherited result; malformed text throws from parse.
 */
package com.talvetro.gc.parser;

import com.talvetro.gamecenter.bean.PackageList;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.parse.JsonParser;

import org.json.JSONObject;

/** The package list (PackageList). */
public class PackageListParser extends JsonParser {
    @Override public void parse(String data) throws Exception {
        result = Property.fromJson(new JSONObject(data), PackageList.class);
    }
}
