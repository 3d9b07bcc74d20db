package unnamed;

import java.util.concurrent.Executor;

/** Engine-made task queue that selects the thread a channel's handler runs on. */
public interface HandlerQueue extends Executor {
}
