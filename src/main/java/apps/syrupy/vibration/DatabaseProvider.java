/*
 * Holds one lazily built Room database file named "preset", which allows main-thread queries, and
 * hands out its DAO.
 */
package apps.syrupy.vibration;

import android.content.Context;

import androidx.room.Room;

abstract class DatabaseProvider {

    static private AppDatabase database;

    static AppDatabase getDatabase(Context context) {
        // Only the first call's context builds the database; later contexts are ignored.
        if (database == null) {
            database = Room.databaseBuilder(context, AppDatabase.class, "preset")
                    .allowMainThreadQueries()
                    .build();
        }
        return database;
    }

    static PresetDao getPresetDao(Context context) {
        return getDatabase(context).getPresetDao();
    }

}
