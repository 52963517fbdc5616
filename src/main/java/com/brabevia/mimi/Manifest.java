/*
 * Holds the name of the app's custom permission for JPush messages as a constant.
 */
package com.brabevia.mimi;

public final class Manifest { 
    public static final class permission { 
        public static final String JPUSH_MESSAGE="com.brabevia.mimi.permission.JPUSH_MESSAGE";
    } 
}
