/*
 * A Gson exclusion strategy that skips any field, in any class, whose name exactly matches one of
 * the given names; it never skips a whole class.
 */
package com.valretix.interstitialaggregationad.utility;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import java.util.Arrays;
import java.util.List;

/**
 * Gson 排除策略: 按字段名跳过给定的字段
 */
public class JsonKit implements ExclusionStrategy {

    private final List<String> mNames;

    public JsonKit(String[] names) {
        // The list is a fixed-size view over the caller's array, so later writes to that array
        // change which fields are skipped.
        mNames = Arrays.asList(names);
    }

    @Override
    public boolean shouldSkipField(FieldAttributes f) {
        return mNames.contains(f.getName());
    }

    @Override
    public boolean shouldSkipClass(Class<?> clazz) {
        return false;
    }
}
