// Shared by the vendor stand-ins in stubs/: an id made once per install, kept in the app's preferences.
package standin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class InstallIds {
    public static String get(Context context, String vendor) {
        SharedPreferences prefs = context.getSharedPreferences(vendor, Context.MODE_PRIVATE);
        if (!prefs.contains("id")) {
            prefs.edit().putString("id", UUID.randomUUID().toString()).commit();
        }
        return prefs.getString("id", null);
    }
}
