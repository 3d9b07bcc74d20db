package unnamed;

/** An attribute over the text range [start, end). */
public class TextAnnotation {
    public final int start;
    public final int end;
    public final AnnotationTypes type;

    public TextAnnotation(int start, int end, AnnotationTypes type) {
        this.start = start;
        this.end = end;
        this.type = type;
    }
}
