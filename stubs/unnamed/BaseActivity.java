package unnamed;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Flutter engine's host activity. The engine (attaching a FlutterEngine and running
 * the Dart side) is not available here: this only makes the engine's in-process messenger that the
 * app's channels register on.
 */
public abstract class BaseActivity extends Activity {
    public Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        messenger = new EngineMessenger();
        super.onCreate(savedInstanceState);
    }
}
