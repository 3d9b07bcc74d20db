package unnamed;

/** A job that can be posted to a Handler or an Executor. */
public interface Task extends Runnable {
}
