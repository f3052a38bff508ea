package app.pigeon;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Each call names its target through the options argument, so one implementation can serve several
 * files and both storage modes chosen by useDataStore.
 */
public interface SharedPreferencesApi {
    public static final app.bridge.Codec codec = app.bridge.Codec.INSTANCE;

    void clearAll(List list, SharedPreferencesOptions sharedPreferencesOptions);

    Double getDouble(String str, SharedPreferencesOptions sharedPreferencesOptions);

    List getFiltered(List list, SharedPreferencesOptions sharedPreferencesOptions);

    Boolean getBool(String str, SharedPreferencesOptions sharedPreferencesOptions);

    Long getLong(String str, SharedPreferencesOptions sharedPreferencesOptions);

    ArrayList getListValue(String str, SharedPreferencesOptions sharedPreferencesOptions);

    String getString(String str, SharedPreferencesOptions sharedPreferencesOptions);

    /**
     * Returns the stored text together with an EncodingType that says how jsonEncodedValue has to
     * be read.
     */
    StringListResult getStringList(String str, SharedPreferencesOptions sharedPreferencesOptions);

    Map getAll(List list, SharedPreferencesOptions sharedPreferencesOptions);

    void setString(String str, String str2, SharedPreferencesOptions sharedPreferencesOptions);

    void setBool(String str, boolean z, SharedPreferencesOptions sharedPreferencesOptions);

    void setDouble(String str, double d, SharedPreferencesOptions sharedPreferencesOptions);

    void setLong(String str, long j, SharedPreferencesOptions sharedPreferencesOptions);

    void setStringList(String str, List list, SharedPreferencesOptions sharedPreferencesOptions);

    void setStringValue(String str, String str2, SharedPreferencesOptions sharedPreferencesOptions);
}
