/*
 * Event payload carrying one boolean refresh flag, given at construction and changeable later
 * through setRefresh; there is no no-argument constructor.
 */
package com.talveto.penzai.event;

public class RefreshEventBusMessage {
    private boolean isRefresh;

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }

    public RefreshEventBusMessage(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }
}
