/*
 * Keeps one option of a filter list. name is shown and dataId stays fixed. Only select changes,
 * through setSelect, as the user picks options.
 */
package com.sh.walking.response.model;

/**
 * A named choice in a filter list, built on the client. dataId is the value sent to the server.
 */
public class SimpleModel {

    private String name;
    private String dataId;
    private boolean select;

    public SimpleModel(String name, String dataId, boolean select) {
        this.name = name;
        this.dataId = dataId;
        this.select = select;
    }

    public String getName() {
        return name;
    }

    public String getDataId() {
        return dataId;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
