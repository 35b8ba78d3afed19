package com.vallania.sdk.base.common;

/**
 * The ids an ad reports to the app: its ad unit and, for a bid load, the bid token.
 */
public final class MaticooIds {
    private final String unitId;
    /**
     * Volatile, so a token set on one thread is seen by readers on another.
     */
    private volatile String bidToken;

    public MaticooIds(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitId() {
        return unitId;
    }

    public String getBidToken() {
        return bidToken;
    }

    public void setBidToken(String bidToken) {
        this.bidToken = bidToken;
    }

    @Override
    public String toString() {
        // Only whether a bid token is set is shown, never its value.
        return "MaticooIds{unitId=" + unitId + (bidToken == null ? "" : ", bid") + "}";
    }
}
