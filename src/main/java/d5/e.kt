package d5

/** Marks the mediation-adapter entry points that a mediation SDK calls on each ad. */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION)
annotation class e
