package com.fenvador.mmoproject;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Full name of the package's C2D_MESSAGE permission, generated from the manifest.
         */
        public static final String C2D_MESSAGE="com.fenvador.mmoproject.permission.C2D_MESSAGE";
    }
}
