package com.talvetro.gc;

final class FormattedToastRunnable extends ToastRunnable {
    FormattedToastRunnable(DGCInternal internal, String content, Object[] lines) {
        super(internal, String.format(content, lines));
    }
}
