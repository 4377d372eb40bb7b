/*
 * Formats the message once, at construction; a bad format throws there.
 */
package com.talvetro.gc;

final class FormattedToastRunnable extends ToastRunnable {
    FormattedToastRunnable(DGCInternal internal, String format, Object[] args) {
        super(internal, String.format(format, args));
    }
}
