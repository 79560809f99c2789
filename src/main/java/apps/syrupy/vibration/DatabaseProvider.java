package apps.syrupy.vibration;

import android.content.Context;

import z0.p_2;

abstract class DatabaseProvider {

    static private AppDatabase database;

    /**
     * Builds one instance, named preset, on first use and reuses it afterwards.
     */
    static AppDatabase getDatabase(Context context) {
        if (database == null) {
            database = p_2.a(context, AppDatabase.class, "preset")
                    .c()
                    .d();
        }
        return database;
    }

    static PresetDao getPresetDao(Context context) {
        return getDatabase(context).getPresetDao();
    }

}
