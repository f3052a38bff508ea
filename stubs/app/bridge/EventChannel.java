// Stand-in for the Flutter host's method channel. The Dart side is a run that calls send and
// reads invoked, the calls that the app made toward Dart.
package app.bridge;

import channel.ChannelHandler;
import channel.MethodCall;
import channel.ResultReply;

import java.util.ArrayList;
import java.util.List;

public final class EventChannel {
    public final String name;
    public ChannelHandler handler;
    public final List<MethodCall> invoked = new ArrayList<>();

    public EventChannel(String name) {
        this.name = name;
    }

    public void setMethodCallHandler(ChannelHandler handler) {
        this.handler = handler;
    }

    /**
     * Only records the call and never calls the callback, unlike Flutter's MethodChannel, which
     * passes Dart's reply to it.
     */
    public void invokeMethod(String method, Object arguments, ResultReply callback) {
        invoked.add(new MethodCall(method, arguments));
    }

    /** A call from the Dart side; without a handler it is not implemented. */
    public void send(MethodCall call, ResultReply reply) {
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(call, reply);
        }
    }
}
