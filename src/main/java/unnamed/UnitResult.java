package unnamed;

/** The single "finished, no value" result of a suspendable call. */
public final class UnitResult {
    public static final UnitResult INSTANCE = new UnitResult();

    private UnitResult() {}

    @Override
    public String toString() {
        return "Unit";
    }
}
