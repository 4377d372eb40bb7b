/*
 * Maps the text of one JSON object onto a Score bean through Property.fromJson and keeps it as the
 * result.
 */
package com.talvetro.gc.parser;

import com.talvetro.gamecenter.Score;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.parse.JsonParser;

import org.json.JSONObject;

/** One player's Score. */
public class PlayerScoreParser extends JsonParser {
    @Override public void parse(String data) throws Exception {
        result = Property.fromJson(new JSONObject(data), Score.class);
    }
}
