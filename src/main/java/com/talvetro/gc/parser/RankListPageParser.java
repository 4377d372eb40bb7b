package com.talvetro.gc.parser;

/** The Scores of one page of a rank list. */
public class RankListPageParser extends RankListParser {
}
