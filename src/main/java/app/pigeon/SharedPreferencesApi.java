/*
 * Contract for typed preference reads and writes, with each call scoped by
 * SharedPreferencesOptions, a file name plus a data-store flag. Reads return boxed types, so a
 * result can be null. String lists come back as a StringListResult that carries its EncodingType.
 * The bulk calls take a list of key names.
 */
package app.pigeon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public interface SharedPreferencesApi {
    /**
     * Shared codec instance, the same object that EncodingType.DEFAULT_CODEC refers to.
     */
    public static final app.bridge.Codec codec = app.bridge.Codec.INSTANCE;

    void clearAll(List allowList, SharedPreferencesOptions sharedPreferencesOptions);

    Double getDouble(String key, SharedPreferencesOptions sharedPreferencesOptions);

    List getFiltered(List allowList, SharedPreferencesOptions sharedPreferencesOptions);

    Boolean getBool(String key, SharedPreferencesOptions sharedPreferencesOptions);

    Long getLong(String key, SharedPreferencesOptions sharedPreferencesOptions);

    ArrayList getListValue(String key, SharedPreferencesOptions sharedPreferencesOptions);

    String getString(String key, SharedPreferencesOptions sharedPreferencesOptions);

    /**
     * Pairs the encoded string with an EncodingType tag rather than returning a decoded list.
     */
    StringListResult getStringList(String key, SharedPreferencesOptions sharedPreferencesOptions);

    Map getAll(List allowList, SharedPreferencesOptions sharedPreferencesOptions);

    void setString(String key, String value, SharedPreferencesOptions sharedPreferencesOptions);

    void setBool(String key, boolean value, SharedPreferencesOptions sharedPreferencesOptions);

    void setDouble(String key, double value, SharedPreferencesOptions sharedPreferencesOptions);

    void setLong(String key, long value, SharedPreferencesOptions sharedPreferencesOptions);

    void setStringList(String key, List value, SharedPreferencesOptions sharedPreferencesOptions);

    void setStringValue(String key, String value, SharedPreferencesOptions sharedPreferencesOptions);
}
