package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result (shortened name a_2), the type of a failed
 * connection. The stand-in client's connection never fails, so nothing creates one.
 */
public class a_2 {
}
