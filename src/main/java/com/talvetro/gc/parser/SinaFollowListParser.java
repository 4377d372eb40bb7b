/*
 * Reads JSON object text into a SinaPlayerList bean via Property.fromJson and keeps it in the
 * inherited result.
 */
package com.talvetro.gc.parser;

import com.talvetro.gamecenter.SinaPlayerList;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.parse.JsonParser;

import org.json.JSONObject;

/** A page of Sina players (SinaPlayerList). */
public class SinaFollowListParser extends JsonParser {
    @Override public void parse(String data) throws Exception {
        result = Property.fromJson(new JSONObject(data), SinaPlayerList.class);
    }
}
