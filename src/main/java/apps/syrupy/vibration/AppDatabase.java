package apps.syrupy.vibration;

/**
 * Abstract; AppDatabase_Impl supplies the single PresetDao returned here.
 */
abstract class AppDatabase extends z0.q_2 {
    public abstract PresetDao getPresetDao();
}
