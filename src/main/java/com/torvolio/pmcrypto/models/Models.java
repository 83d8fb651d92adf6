/*
 * Runs the models package initialisation: Seq.touch, then the native _init.
 */
package com.torvolio.pmcrypto.models;

import go.Seq;

/**
 * Models used by pmcrypto.
 */
@SuppressWarnings("all")
public abstract class Models {

    private Models() {}

    private static native void _init();

    public static void touch() {}

    static { Seq.touch(); _init(); }
}
