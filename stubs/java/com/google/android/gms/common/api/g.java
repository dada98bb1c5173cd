package com.google.android.gms.common.api;

/**
 * Stand-in for Play services' result callback (shortened name g).
 */
public interface g<R> {
    void a(R result);
}
