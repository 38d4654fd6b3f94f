package com.welvetra.project;

public final class Manifest {
    public static final class permission {
        /**
         * Custom permission name, scoped under the com.welvetra.activity package.
         */
        public static final String MAPS_RECEIVE="com.welvetra.activity.permission.MAPS_RECEIVE";
    }
}
