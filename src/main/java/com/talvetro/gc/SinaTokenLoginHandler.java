package com.talvetro.gc;

import com.talvetro.gamecenter.DGC;

final class SinaTokenLoginHandler extends SinaLoginHandler {
    SinaTokenLoginHandler(DGCInternal internal, DGC.OnSinaLoginListener listener) {
        super(internal, listener);
    }
}
