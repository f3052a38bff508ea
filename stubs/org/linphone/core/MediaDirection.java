// Stand-in for the Linphone SDK: plain in-memory objects, no SIP or media on the wire.
package org.linphone.core;

/**
 * Linphone also has SendOnly and Inactive.
 */
public enum MediaDirection {
    SendRecv,
    RecvOnly
}
