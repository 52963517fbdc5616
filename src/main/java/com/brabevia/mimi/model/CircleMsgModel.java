package com.brabevia.mimi.model;

/** A message posted in a circle: the fields of an activity's message. */
public class CircleMsgModel extends ActModelNew {
}
