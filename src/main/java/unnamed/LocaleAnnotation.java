package unnamed;

/** Marks a text range as being in the language of a BCP-47 tag. */
public final class LocaleAnnotation extends TextAnnotation {
    public final String languageTag;

    public LocaleAnnotation(int start, int end, String languageTag) {
        super(start, end, AnnotationTypes.LOCALE);
        this.languageTag = languageTag;
    }
}
