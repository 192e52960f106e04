package com.sun.rave.project;

import java.lang.reflect.Array;

/**
 * <p>Simple most-recently-used stack implemented as a ring with a detachable head pointer.
 *
 */
public class MruStack {

    /**
     * A null slot is empty. head is the next slot to write, so the newest entry sits at head - 1.
     */
    private Object[] ring = null;
    private int ringSize = 0;
    private int head = 0;

    MruStack(int capacity) {
        ring = initRing(capacity);
    }

    private Object[] initRing(int capacity) {
        // Capacities below one are rejected. ringSize is set here as well.
        if (capacity < 1) {
            throw new IllegalArgumentException();
        }
        ringSize = capacity;
        Object[] newRing = new Object[ringSize];
        for (int i = 0; i < ringSize; i++) {
            newRing[i] = null;
        }
        return newRing;
    }

    public void add(Object pd) {
        // Wraps round, overwriting the oldest slot: with capacity 3, adding A, B, C, D leaves [D,
        // B, C] and head 1.
        if (head == ringSize) {
            head = 0;
        }
        ring[head++] = pd;
    }

    public void remove(Object obj) {
        boolean itemDeleted = false;
        // find all items, delete them
        for (int i = 0; i < ringSize; i++) {
            // obj must not be null. Every equal entry is cleared, not only the first.
            if (obj.equals(ring[i])) {
                ring[i] = null;
                itemDeleted = true;
            }
        }
        // If removed, resequence everything
        if (itemDeleted) {
            // Rebuilt oldest first from index 0: [D, B, C] with head 1, removing B, gives [C, D]
            // and head 2.
            Object[] newRing = initRing(ringSize);
            Object[] oldRing = getList(new Object[0]);
            int newHead = 0;
            for (int i = oldRing.length - 1; i >= 0; i--) {
                newRing[newHead++] = oldRing[i];
            }
            ring = newRing;
            head = newHead;
        }
    }

    /** Return the capacity of the ring */
    public int getSize() {
        return ringSize;
    }

    /** Change the capacity of the ring, keeping the most recent entries */
    public void resize(int newCapacity) {
        Object[] newRing = new Object[newCapacity];
        Object[] oldList = getList(new Object[0]);
        int count = Math.min(newCapacity, oldList.length);
        // oldList is most recent first; store oldest first so the head follows the newest
        for (int i = 0; i < count; i++) {
            // oldList [D, C, B] resized to 2 gives ring [C, D] and head 2; B is dropped.
            newRing[count - 1 - i] = oldList[i];
        }
        ring = newRing;
        ringSize = newCapacity;
        head = count;
    }

    /** Returns the list as an array, just like Collection.toArray(Object[] obj) */
    public Object[] getList(Object[] newArray) {
        int elementCount = 0;
        for (int i = 0; i < ringSize; i++) {
            if (ring[i] != null) {
                ++elementCount;
            }
        }
        // Only the argument's component type is used; the result is sized to the number of
        // entries.
        newArray = (Object[])Array.newInstance(newArray.getClass().getComponentType(), elementCount);
        int newArrayIndex = 0;
        // Newest first: ring [D, B, C] with head 1 yields [D, C, B].
        for (int i = head-1; i >= 0; i--) {
            if (ring[i] != null) {
                newArray[newArrayIndex++] = ring[i];
            }
        }
        for (int i = ringSize - 1; i >= head; i--) {
            if (ring[i] != null) {
                newArray[newArrayIndex++] = ring[i];
            }
        }
        return newArray;
    }

    public void removeAll() {
        // head is left as is; getList skips nulls, so the list reads as empty.
        for (int i = 0; i < ringSize; i++) {
            ring[i] = null;
        }
    }
}
