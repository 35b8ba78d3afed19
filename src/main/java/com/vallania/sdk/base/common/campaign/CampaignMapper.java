package com.vallania.sdk.base.common.campaign;

/**
 * Maps the 1-based codes of MRAID states and close positions to the 0-based cases the commands
 * switch on.
 */
public final class CampaignMapper {
    private CampaignMapper() {}

    public static int mapType(int code) {
        // Code 1 becomes case 0 and code 5 becomes case 4; a code of 0 gives -1.
        return code - 1;
    }
}
