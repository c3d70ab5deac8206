package com.drarerio.nfog2016;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.drarerio.nfog2016.permission.C2D_MESSAGE";
    }
}
