/*
 * Shared string keys and values for the intent extra telling a list or detail screen which screen
 * opened it.
 */
package com.brabevia.mimi.ui;

public class IntentFrom {

    public static String FROM_TYPE = "from_type";
    
    public static String LIST_FROM_INDEX = "index";
    public static String LIST_FROM_NEARBY = "nearby";
    public static String LIST_FROM_STORE = "store_detail";
    
    public static String DETAIL_FROM_LIST = "list"; 
    public static String DETAIL_FROM_MY = "index";
}
