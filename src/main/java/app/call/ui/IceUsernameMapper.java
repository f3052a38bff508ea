package app.call.ui;

import app.bridge.Transformer;
import model.InboxItem;

public final class IceUsernameMapper implements Transformer {
    public IceUsernameMapper() {
    }

    @Override // app.bridge.Transformer
    public final Object transform(Object o) {
        // Input must be an InboxItem, otherwise this throws ClassCastException.
        InboxItem iceServerInfo = (InboxItem) o;
        return (CharSequence) iceServerInfo.username;
    }
}
