/*
 * Collection helpers; fixedGrouping cuts a list into fixed-size chunks.
 */
package com.sc.arguide.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 集合工具
 */
public class ListUtils {

    /**
     * Splits a list into consecutive groups of size n, the last one holding the rest: 19 items
     * with n = 8 give groups of 8, 8 and 3. A null or empty list, or n below 1, gives no groups.
     */
    public static <T> List<List<T>> fixedGrouping(List<T> source, int n) {
        List<List<T>> result = new ArrayList<>();
        if (source == null || n < 1) {
            return result;
        }
        for (int i = 0; i < source.size(); i += n) {
            // subList is only a view of source, so each group is copied into its own ArrayList,
            // which keeps the groups valid if source changes later; Math.min trims the last group
            // to the items that are left.
            result.add(new ArrayList<>(source.subList(i, Math.min(i + n, source.size()))));
        }
        return result;
    }
}
