/*
 * Sets the player's render configuration in its native property bag. The chosen RenderConfigType
 * is stored as its ordinal under one fixed key.
 */
package com.im360.player;

import com.im360.util.PropertyBag;

/**
 * The player's settings, kept in its native property bag.
 */
public class PlayerConfig extends PropertyBag {

    public enum RenderConfigType {
        RC_DEFAULT, RC_CARDBOARD
    }

    private static final String RENDER_CONFIG_TYPE = "render.configType";

    public PlayerConfig(long nativeHandle, boolean takeOwnership) {
        super(nativeHandle, takeOwnership);
    }

    /**
     * The ordinal is the stored value, so reordering the enum's constants changes the integer
     * written for the same type.
     */
    public void setRenderConfigType(RenderConfigType type) {
        setInt(RENDER_CONFIG_TYPE, type.ordinal());
    }
}
