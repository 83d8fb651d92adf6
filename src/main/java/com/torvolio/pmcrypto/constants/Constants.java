/*
 * Holds the version constant and package initialisation that runs Seq.touch, then the native
 * _init.
 */
package com.torvolio.pmcrypto.constants;

import go.Seq;

@SuppressWarnings("all")
public abstract class Constants {

    public static final String VERSION = "ddacebe0";

    private Constants() {}

    private static native void _init();

    public static void touch() {}

    static { Seq.touch(); _init(); }
}
