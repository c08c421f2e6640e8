package com.prisario.photoeditor.myview.template;

/**
 * Template groups by photo count, from one to nine photos.
 */
public enum CollageLayoutType {
    ONE_PHOTO, TWO_PHOTO, THREE_PHOTO, FOUR_PHOTO, FIVE_PHOTO, SIX_PHOTO, SEVEN_PHOTO, EIGHT_PHOTO, NINE_PHOTO
}
