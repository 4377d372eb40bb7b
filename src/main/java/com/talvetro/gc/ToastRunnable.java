/*
 * Shows the stored text as a short toast with internal's context when run. A null text shows
 * nothing, while an empty string still shows an empty toast.
 */
package com.talvetro.gc;

import android.widget.Toast;

class ToastRunnable implements Runnable {
    private final DGCInternal internal;
    private final String content;

    ToastRunnable(DGCInternal internal, String content) {
        this.internal = internal;
        this.content = content;
    }

    @Override public void run() {
        if (content != null)
            Toast.makeText(internal.getContext(), content, Toast.LENGTH_SHORT).show();
    }
}
