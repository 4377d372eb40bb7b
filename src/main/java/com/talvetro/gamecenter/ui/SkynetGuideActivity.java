package com.talvetro.gamecenter.ui;

/** The game's help page. */
public class SkynetGuideActivity extends SkynetAboutActivity {
    @Override String page() {
        return "GUIDE";
    }
}
