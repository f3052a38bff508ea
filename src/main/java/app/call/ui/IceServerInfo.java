/*
 * Holds one ICE server entry: its URL list plus an optional username and credential. equals and
 * hashCode cover all three fields and compare the strings null-safely, while urls is used directly
 * and must not be null. toString prints the credential as *** so its value never appears in that
 * text.
 */
package app.call.ui;

import java.util.List;

public final class IceServerInfo {

    public final List urls;

    public final String username;

    public final String credential;

    public IceServerInfo(List<String> urls, String username, String credential) {
        this.urls = urls;
        this.username = username;
        this.credential = credential;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof IceServerInfo)) {
            return false;
        }
        IceServerInfo other = (IceServerInfo) obj;
        if (!this.urls.equals(other.urls)) {
            return false;
        }
        if (!java.util.Objects.equals(this.username, other.username)) {
            return false;
        }
        return java.util.Objects.equals(this.credential, other.credential);
    }

    @Override
    public int hashCode() {
        // Computes (urls * 31 + username) * 31 + credential, counting a null string as 0.
        int h = this.urls.hashCode() * 31;
        int h_str = this.username == null ? 0 : this.username.hashCode();
        h = (h + h_str) * 31;
        int h_str2 = this.credential != null ? this.credential.hashCode() : 0;
        return h + h_str2;
    }

    @Override
    public String toString() {
        return "IceServerInfo(urls=" + this.urls + ", username=" + this.username + ", credential=***)";
    }
}
