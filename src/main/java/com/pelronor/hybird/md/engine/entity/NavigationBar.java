package com.pelronor.hybird.md.engine.entity;

/** A window's navigation bar setting, taken from the launch params' "navigationBar" member. */
public class NavigationBar {
}
