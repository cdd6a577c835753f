/*
 * Node tagged Category2.variant9 and built from an ExportServices object's tags and items.
 */
package app.sdk;

import app.input.ExportServices;

import java.util.ArrayList;
import java.util.LinkedHashSet;

public final class ItemList extends Node {

    public final ArrayList items;

    public ItemList(ExportServices nodeDto) {
        // The casts require tags to be a LinkedHashSet and items an ArrayList at runtime. Any
        // other collection type throws ClassCastException.
        super(Category2.variant9, (LinkedHashSet) nodeDto.tags);
        this.items = (ArrayList) nodeDto.items;
    }
}
