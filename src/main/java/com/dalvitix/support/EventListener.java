/*
 * Single-method callback; implementers decide what sendDataToActivity does.
 */
package com.dalvitix.support;

public interface EventListener {
    void sendDataToActivity();
}
