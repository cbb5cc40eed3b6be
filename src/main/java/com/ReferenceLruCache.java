/*
 * Sets up a map that keeps at most ten entries and drops the least recently accessed one when an
 * insert exceeds that size.
 */
package com;

import java.lang.ref.ReferenceQueue;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An LRU cache backed by an access-ordered map.
 */
public final class ReferenceLruCache<K, V> {

	private final HashMap<K, Object> entryMap = new HashMap<K, Object>();
	private ReferenceQueue<V> referenceQueue = new ReferenceQueue<V>();

	/**
	 * The true flag orders entries by access, so a read moves its key to the end and the eldest
	 * entry is the least recently used.
	 */
	private final HashMap<K, V> lruMap = new LinkedHashMap<K, V>(
			CACHE_SIZE, 0.75f, true) {
		@Override
		protected final boolean removeEldestEntry(
				Map.Entry<K, V> eldest) {
			return size() > CACHE_SIZE;
		}
	};

	private static final int CACHE_SIZE = 10;

}
