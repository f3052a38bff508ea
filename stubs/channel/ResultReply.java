// Stand-in for the Flutter host's reply to a method call.
package channel;

public interface ResultReply {
    void success(Object result);

    void notImplemented();
}
