package com.brivedex.freeapp.livestream.presenter.helpers;

/**
 * Names of the extras and actions that the list, its rows and the player share.
 */
public interface TransistorKeys {

    String EXTRA_INDEX = "EXTRA_INDEX";
    String EXTRA_DATA = "EXTRA_DATA";
    String EXTRA_STATION = "STATION";
    String ACTION_DELETE_ITEM_REQUESTED = "com.brivedex.freeapp.action.DELETE_ITEM_REQUESTED";
}
