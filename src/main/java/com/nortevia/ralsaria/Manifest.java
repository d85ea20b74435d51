package com.nortevia.ralsaria;

public final class Manifest {
    public static final class permission {
        /**
         * Permission name built from the package, so it only matches when the app id is
         * com.nortevia.ralsaria.
         */
        public static final String C2D_MESSAGE="com.nortevia.ralsaria.permission.C2D_MESSAGE";
    }
}
