/*
 * An empty JsonParser subclass that overrides nothing and adds no state.
 */
package com.talvetro.gc.parser;

import com.talvetro.lib.parse.JsonParser;

public class Parser19 extends JsonParser {
}
