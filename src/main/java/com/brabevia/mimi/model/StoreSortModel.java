package com.brabevia.mimi.model;

/** A way of sorting the store list. */
public class StoreSortModel {
}
