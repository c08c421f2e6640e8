/*
 * Receives change notices from items, each tagged with an integer operation type.
 */
package com.prisario.photoeditor.myview.doodle.item;

public interface ItemListener {

    void notifyChanged(int operationType);
}
