package p.haeg.adnetwork

/**
 * PlaybackState class to represent the playback state of video.
 */
enum class PlaybackState {
    Muted,
    UnMuted,
    /**
     * Reported by RewardedExoPlayerAd, which mutes but reports no state.
     */
    Unknown
}
