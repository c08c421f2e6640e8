/*
 * Group keys for layouts: LayoutLoader files type 0 under TWO_D and type 1 under THREE_D.
 */
package com.prisario.photoeditor.myview.mirror.model;

public enum MirrorType {
    TWO_D, THREE_D
}
