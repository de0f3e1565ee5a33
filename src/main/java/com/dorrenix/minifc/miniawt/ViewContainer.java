package com.dorrenix.minifc.miniawt;

/**
 * The container that the game screen is built on.
 */
public class ViewContainer extends Page {
}
