package com.brabevia.mimi.model;

/** A message posted in a circle. */
public class CircleMsgModel {

}
