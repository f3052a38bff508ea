package org.webrtc;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

/** Puts a service in the foreground under notification 1001. */
public final class k_2 {

    public static void v(Service service, Notification notification, int types) {
        service.startForeground(1001, notification, types);
    }

    /** The retry with the phone-call type alone. */
    public static void u(Service service, Notification notification) {
        service.startForeground(1001, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
    }
}
