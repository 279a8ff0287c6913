/*
 * One callback carries a FunctionType tag with an untyped payload, so receivers cast data
 * according to the tag.
 */
package com.telrifen.realestate.listeners;

public interface MessageListener {

    void sendMessage(FunctionType functionType, Object data);

    enum FunctionType {
        UPDATE_PROFILE_PICTURE,
        UPDATE_CALENDER,
        UPDATE_IMAGE,
        IMAGE_FULL_SCREEN,
        SELECT_ITEM,
        UPDATE_TEXT
    }
}
