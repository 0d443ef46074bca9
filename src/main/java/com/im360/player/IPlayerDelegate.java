package com.im360.player;

/**
 * Told by the {@link Player} when its native instance is created, renders and is destroyed.
 */
public interface IPlayerDelegate {
    /**
     * The three calls mark the native player's creation, each render and its destruction.
     */
    void onPlayerInitialized();
    void onPlayerRender();
    void onPlayerDestroy();
}
