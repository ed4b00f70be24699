/*
 * Wraps a HashMap in a synchronized map so several threads can call get and put at once. Entries
 * are never removed, and get returns null on a miss.
 */
package com.braretec.calcettomanager.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * In-memory cache of downloaded pictures, keyed by Facebook id.
 */
public class MemoryCache {
    private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());

    public Bitmap get(String id) {
        return cache.get(id);
    }

    public void put(String id, Bitmap bitmap) {
        cache.put(id, bitmap);
    }
}
