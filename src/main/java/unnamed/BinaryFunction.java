package unnamed;

/** A call with two arguments; for a suspend lambda p2 is the continuation. */
public interface BinaryFunction {
    Object invoke(Object p1, Object p2);
}
