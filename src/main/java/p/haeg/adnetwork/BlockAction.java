package p.haeg.adnetwork;

/** What a matched block-list rule does with an ad (BlockItem.getActionFor). */
public enum BlockAction {
    /**
     * The order of these constants fixes their ordinals, so reordering them changes ordinal
     * values.
     */
    BLOCK_AND_SEND,
    BLOCK_ONLY,
    REPORT_AND_SEND,
    REPORT_ONLY,
    VERIFIED
}
