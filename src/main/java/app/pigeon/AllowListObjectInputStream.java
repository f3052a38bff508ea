/*
 * Deserializes Java objects but accepts only a fixed set of class names: two list types, String
 * and String arrays. Any other class is rejected in resolveClass before the base class resolves
 * it.
 */
package app.pigeon;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Set;

public final class AllowListObjectInputStream extends ObjectInputStream {
    @Override
    public final Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        Set set = util.AppUtils.setOf(new String[]{"java.util.Arrays$ArrayList", "java.util.ArrayList", "java.lang.String", "[Ljava.lang.String;"});
        String name = null;
        if (desc != null) {
            name = desc.getName();
        }
        // An unlisted name throws ClassNotFoundException, which aborts the current readObject. The
        // allowed set is rebuilt on every call.
        if (name != null && !set.contains(name)) {
            throw new ClassNotFoundException(desc.getName());
        }
        return super.resolveClass(desc);
    }

    public AllowListObjectInputStream(InputStream in) throws IOException {
        super(in);
    }
}
