package com.jalterex.ssl;

import com.jalterex.ssl.exceptions.SSLInitException;

/**
 * Loads the native SSL library that SSLContext and SSLSocket are bound to. Loading happens once;
 * later calls return at once.
 */
public class SSLLibraryInitializer {

    private static final String LIBRARY_NAME = "jalterexssl";

    private static final SSLLibraryInitializer INSTANCE = new SSLLibraryInitializer();

    private boolean loaded;

    private SSLLibraryInitializer() {
    }

    public static SSLLibraryInitializer getInstance() {
        return INSTANCE;
    }

    public synchronized int init() throws SSLInitException {
        if (!this.loaded) {
            try {
                System.loadLibrary(LIBRARY_NAME);
            } catch (UnsatisfiedLinkError e) {
                throw new SSLInitException(e.getMessage());
            }
            this.loaded = true;
        }
        return 0;
    }
}
