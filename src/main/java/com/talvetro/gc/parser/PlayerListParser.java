/*
 * Reads JSON object text into a PlayerList bean via Property.fromJson and leaves it in the
 * inherited result.
 */
package com.talvetro.gc.parser;

import com.talvetro.gamecenter.PlayerList;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.parse.JsonParser;

import org.json.JSONObject;

/** A page of players (PlayerList). */
public class PlayerListParser extends JsonParser {
    @Override public void parse(String data) throws Exception {
        result = Property.fromJson(new JSONObject(data), PlayerList.class);
    }
}
