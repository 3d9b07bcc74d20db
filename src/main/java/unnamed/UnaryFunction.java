package unnamed;

/** A call with one argument; for a suspend lambda p1 is the continuation. */
public interface UnaryFunction {
    Object invoke(Object p1);
}
