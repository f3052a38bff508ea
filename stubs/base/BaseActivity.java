// Stand-in for the Flutter host activity (the engine that runs the Dart UI is not here).
// It keeps lifecycle.state current, holds the method channels and the platform-view registry,
// and calls configureChannels when the activity is created, where the app wires its channels.
package base;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;

import app.bridge.EventChannel;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseActivity extends Activity {

    public static final class LifecycleHolder {
        public Lifecycle.State state = Lifecycle.State.INITIALIZED;
    }

    public final LifecycleHolder lifecycle = new LifecycleHolder();
    public final Map<String, EventChannel> channels = new HashMap<>();
    public final Map<String, Object> viewFactories = new HashMap<>();

    /** The method channel of that name, as the Dart side reaches it. */
    public final EventChannel channel(String name) {
        return channels.computeIfAbsent(name, EventChannel::new);
    }

    /** Called once the activity is created. */
    public void configureChannels() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycle.state = Lifecycle.State.CREATED;
        // Called with no engine here, unlike Flutter's FlutterActivity, which creates one and
        // passes it to configureFlutterEngine.
        configureChannels();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.state = Lifecycle.State.STARTED;
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.state = Lifecycle.State.RESUMED;
    }

    @Override
    protected void onPause() {
        lifecycle.state = Lifecycle.State.STARTED;
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.state = Lifecycle.State.CREATED;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.state = Lifecycle.State.DESTROYED;
        super.onDestroy();
    }
}
