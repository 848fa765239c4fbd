package javax.annotation;

/**
 * Stand-in for the SpotBugs annotation that suppresses a warning.
 */
public @interface SuppressFBWarnings
{

    /**
     * @return the suppressed warnings
     */
    String[] value() default {};

    /**
     * @return why they are suppressed
     */
    String justification() default "";
}
