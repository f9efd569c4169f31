/*
 * Empty marker interface, implemented here by CameraFragmentPresenter and its subclasses.
 */
package com.baidu.ocrcollection.lib.presenter

interface BasePresenter
