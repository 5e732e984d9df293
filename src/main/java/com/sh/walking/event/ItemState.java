/*
 * Holds one item's praise and collection flags and their counts. The constructor sets them once,
 * and there are no setters, so the values can only be read afterwards.
 */
package com.sh.walking.event;

/**
 * item的状态
 */
public class ItemState {
    private String id;
    private boolean praised;
    private int praiseCount;
    private boolean collected;
    private int collectionCount;

    /**
     * Counts are stored as given; nothing checks that they are non-negative or agree with the
     * flags.
     */
    public ItemState(String id, boolean praised, int praiseCount, boolean collected, int collectionCount) {
        this.id = id;
        this.praised = praised;
        this.praiseCount = praiseCount;
        this.collected = collected;
        this.collectionCount = collectionCount;
    }

    public String getId() {
        return id;
    }

    public boolean isPraised() {
        return praised;
    }

    public boolean isCollected() {
        return collected;
    }

    public int getPraiseCount() {
        return praiseCount;
    }

    public int getCollectionCount() {
        return collectionCount;
    }
}
