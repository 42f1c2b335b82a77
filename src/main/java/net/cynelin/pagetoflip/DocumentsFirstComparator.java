/*
 * Sorts documents ahead of categories and orders each group by ascending position.
 */
package net.cynelin.pagetoflip;

import java.util.Comparator;

import net.cynelin.pagetoflip.content.Document;
import net.cynelin.pagetoflip.content.Item;

/** Documents before categories; within each kind by position. */
public class DocumentsFirstComparator implements Comparator<Item> {
    @Override
    public int compare(Item lhs, Item rhs) {
        boolean lDoc = lhs instanceof Document, rDoc = rhs instanceof Document;
        // For example, a document at position 9 sorts before a category at position 1.
        if (lDoc != rDoc) return lDoc ? -1 : 1;
        return lhs.getPosition() < rhs.getPosition() ? -1 : (lhs.getPosition() == rhs.getPosition() ? 0 : 1);
    }
}
