package unnamed;

/**
 * A form item that carries a named value.
 */
public interface FormField {
    /**
     * The name its value is carried under.
     */
    String getName();

    String getValue();
}
