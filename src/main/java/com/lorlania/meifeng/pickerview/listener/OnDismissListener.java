/*
 * Callback run on dismissal, receiving an untyped Object argument.
 */
package com.lorlania.meifeng.pickerview.listener;

public interface OnDismissListener {

    void onDismiss(Object o);
}
