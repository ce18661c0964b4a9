/*
 * Declares four callbacks with no arguments, one each for the normal, tiny, full and list player
 * types.
 */
package com.reactlibrary.playerlib.inter.listener;

public interface OnPlayerTypeListener {

    void onPlayerTypeNormal();

    void onPlayerTypeTiny();

    void onPlayerTypeFull();

    void onPlayerTypeList();


}
