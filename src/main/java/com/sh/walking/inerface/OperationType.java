/*
 * Lists the praise and collect relations the app can act on, each paired with its fixed server
 * slug.
 */
package com.sh.walking.inerface;

/**
 * A praise or collect relation. getValue is the slug the server knows the relation by, the same
 * names as the keys of _userRelations and count_user_relations.
 */
public enum OperationType {
    ACTIVITY_COLLECTION("activityCollection"),
    ACTIVITY_PRAISE("activityZan"),
    BUILDING_COLLECTION("buildingCollection"),
    BUILDING_PRAISE("buildingZan"),
    LINE_COLLECTION("lineCollection"),
    LINE_ZAN("lineZan"),
    PUBLIC_COLLECTION("publicCollection");

    private final String value;

    OperationType(String value) {
        this.value = value;
    }

    /**
     * Returns the slug, not the constant's name: ACTIVITY_PRAISE gives activityZan, whereas name()
     * would give ACTIVITY_PRAISE.
     */
    public String getValue() {
        return value;
    }
}
