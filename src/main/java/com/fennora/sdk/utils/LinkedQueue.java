package com.fennora.sdk.utils;

import java.util.LinkedList;

/**
 * A first-in first-out queue that several threads may share: every method holds the queue's lock.
 */
public class LinkedQueue {
    private final LinkedList<Object> items = new LinkedList<Object>();

    public synchronized void enqueue(Object item) {
        items.addLast(item);
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized void clear() {
        items.clear();
    }
}
