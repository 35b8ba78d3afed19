package p.haeg.adnetwork

/** What kind of creative an ad shows. */
enum class CreativeType3 {
    /**
     * Declaration order fixes each constant's ordinal; appending new ones keeps existing ordinals.
     */
    UNKNOWN,
    NORMAL,
    HTML,
    VIDEO
}
