package unnamed;

/** Kinds of text annotation: SPELLOUT (spoken verbatim) and LOCALE (see LocaleAnnotation). */
public enum AnnotationTypes {
    SPELLOUT,
    LOCALE;

    public static int ordinalOf(AnnotationTypes type) {
        return type.ordinal();
    }
}
