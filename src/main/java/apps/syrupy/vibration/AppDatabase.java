/*
 * Room database abstraction whose only access point is the preset DAO.
 */
package apps.syrupy.vibration;

abstract class AppDatabase extends androidx.room.RoomDatabase {
    public abstract PresetDao getPresetDao();
}
