/*
 * Single-method callback that hands a whole typed array to its receiver.
 */
package com.obvifen.sdk.ecg;

public interface ArrayCallback<T> {
    void accept(T[] t);
}
