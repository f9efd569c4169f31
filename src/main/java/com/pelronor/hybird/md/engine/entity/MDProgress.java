package com.pelronor.hybird.md.engine.entity;

/** A window's progress setting, taken from the launch params' "progress" member. */
public class MDProgress {
}
