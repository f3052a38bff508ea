// Stand-in for the Flutter host's method call handler.
package channel;

public interface ChannelHandler {
    void onMethodCall(MethodCall call, ResultReply result);
}
