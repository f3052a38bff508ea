package app.call.ui;

import app.bridge.Transformer;
import model.ChosenIceServer;

public final class IceUsernameMapper implements Transformer {
    public IceUsernameMapper() {
    }

    @Override // app.bridge.Transformer
    public final Object transform(Object o) {
        // Input must be a ChosenIceServer, otherwise this throws ClassCastException.
        ChosenIceServer iceServerInfo = (ChosenIceServer) o;
        return (CharSequence) iceServerInfo.username;
    }
}
