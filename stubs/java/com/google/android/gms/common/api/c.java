package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.common.a_2;

/**
 * Stand-in for Play services' API client (shortened name c), built with c.a. Play services is not
 * on these machines: the client runs in this process, so connecting always succeeds at once.
 */
public class c {
    private final Context context;
    private final List<b> connectionCallbacks;

    c(Context context, List<b> connectionCallbacks) {
        this.context = context;
        this.connectionCallbacks = connectionCallbacks;
    }

    /** The Context the client was built with. */
    public Context getContext() {
        return context;
    }

    /** Connects and tells each connection callback. */
    public void b() {
        // Calls back at once, inside the connect call, with a null hint; Play services connects
        // asynchronously and calls back later.
        for (b callback : connectionCallbacks) {
            callback.a((Bundle) null);
        }
    }

    /** Connection callbacks. */
    public interface b {
        /** The connection was suspended for this cause. */
        void a(int cause);

        /** The client is connected. */
        void a(Bundle connectionHint);
    }

    /** Told when a connection fails. */
    public interface c_2 {
        void a(a_2 result);
    }

    /** The client's builder. */
    public static class a {
        private final Context context;
        private final List<b> connectionCallbacks = new ArrayList<b>();

        public a(Context context) {
            this.context = context;
        }

        /** Adds an API; the stand-in needs nothing from it. */
        public a a(String api) {
            return this;
        }

        public a a(b callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        /** The stand-in's connection never fails, so this listener is never told. */
        public a a(c_2 listener) {
            return this;
        }

        /** Builds the client. */
        public c b() {
            return new c(context, connectionCallbacks);
        }
    }
}
