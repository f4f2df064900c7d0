/*
 * Returns a list with lastList's order and size in which each element is replaced by the first
 * equal element found in firstList. For example, first [A1, B1] and last [B2, C2] with
 * B1.equals(B2) gives [B1, C2], and firstList elements with no equal in lastList are dropped.
 * Matching scans firstList for every element, so the cost grows with the product of the two sizes.
 */
package com.prisator.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static <T> List<T> mergeLists(List<T> firstList, List<T> lastList) {
        List<T> result = new ArrayList<>(lastList.size());

        for (T newAddress : lastList) {
            T findedItem = null;
            for (T item : firstList) {
                if (item.equals(newAddress)) {
                    findedItem = item;
                    break;
                }
            }
            if (findedItem != null) {
                result.add(findedItem);
            } else {
                result.add(newAddress);
            }
        }
        return result;
    }
}
