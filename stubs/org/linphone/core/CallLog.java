// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

public class CallLog {
    // Updated by the call as it connects and ends.
    Call.Status status;

    CallLog(Call.Status status) {
        this.status = status;
    }

    public Call.Status getStatus() {
        return status;
    }
}
