package net.cynelin.pagetoflip.content;

import java.util.ArrayList;

/** The result of the item loaders. */
public class ItemList extends ArrayList<Item> {
}
