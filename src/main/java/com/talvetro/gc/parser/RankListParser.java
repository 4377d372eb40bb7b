/*
 * Parses the scores array of a JSON object into a list of Score beans, throwing JSONException when
 * that key is missing; RankListPageParser reuses this unchanged.
 */
package com.talvetro.gc.parser;

import com.talvetro.gamecenter.Score;
import com.talvetro.gc.property.Property;
import com.talvetro.lib.parse.JsonParser;

import org.json.JSONObject;

/** The Scores of a rank list. */
public class RankListParser extends JsonParser {
    @Override public void parse(String data) throws Exception {
        result = Property.fromJsonArray(new JSONObject(data).getJSONArray("scores"), Score.class);
    }
}
