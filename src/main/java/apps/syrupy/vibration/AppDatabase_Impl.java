/*
 * Room database implementation for a single preset table. createOpenHelper hands Room a delegate
 * that creates, drops, validates and opens that table, and getPresetDao lazily builds one
 * PresetDaoImpl. On open, the delegate stores the connection and starts invalidation tracking
 * before it runs the registered callbacks. Validation compares the live table with the columns
 * listed in onValidateSchema and reports both when they differ. It supplies no auto-migrations or
 * migration specs.
 */
package apps.syrupy.vibration;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The preset schema appears three times: the CREATE statement, the column map in
 * onValidateSchema and the hash strings passed to the constructor. A schema change must update
 * all three together.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile, so the unlocked read in getPresetDao sees a fully constructed DAO once another
     * thread has published it.
     */
    private volatile PresetDao presetDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        return configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
                    @Override
                    public void createAllTables(SupportSQLiteDatabase _db) {
                        // name is the only nullable column, which matches the notNull flags given
                        // in onValidateSchema.
                        _db.execSQL("CREATE TABLE IF NOT EXISTS `preset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `strength` INTEGER NOT NULL, `pattern_vibrate` INTEGER NOT NULL, `pattern_pause` INTEGER NOT NULL)");
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        // Row 42 holds the identity hash that Room compares on later opens.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19089aba288cbb4df8efd5ad7e897b9d')");
                    }

                    @Override
                    public void dropAllTables(SupportSQLiteDatabase _db) {
                        // Only preset is dropped; room_master_table stays, and then each callback
                        // is told of the destructive migration.
                        _db.execSQL("DROP TABLE IF EXISTS `preset`");
                        // mCallbacks may be null, and then the loop is skipped.
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            for (int i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); i < _size; i++) {
                                AppDatabase_Impl.this.mCallbacks.get(i).onDestructiveMigration(_db);
                            }
                        }
                    }

                    @Override
                    public void onCreate(SupportSQLiteDatabase _db) {
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            for (int i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); i < _size; i++) {
                                AppDatabase_Impl.this.mCallbacks.get(i).onCreate(_db);
                            }
                        }
                    }

                    @Override
                    public void onOpen(SupportSQLiteDatabase _db) {
                        // The connection is stored before internalInitInvalidationTracker runs and
                        // before any entry of mCallbacks is called, so they all see it set.
                        AppDatabase_Impl.this.mDatabase = _db;
                        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
                        if (AppDatabase_Impl.this.mCallbacks != null) {
                            for (int i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); i < _size; i++) {
                                AppDatabase_Impl.this.mCallbacks.get(i).onOpen(_db);
                            }
                        }
                    }

                    @Override
                    public void onPostMigrate(SupportSQLiteDatabase _db) {
                    }

                    @Override
                    public void onPreMigrate(SupportSQLiteDatabase _db) {
                        DBUtil.dropFtsSyncTriggers(_db);
                    }

                    @Override
                    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                        final HashMap<String, TableInfo.Column> _columnsPreset = new HashMap<String, TableInfo.Column>(5);
                        // In each column, the third argument is not-null and the fourth is the
                        // position in the primary key: 1 for id, 0 for every other column.
                        _columnsPreset.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
                        _columnsPreset.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, 1));
                        _columnsPreset.put("strength", new TableInfo.Column("strength", "INTEGER", true, 0, null, 1));
                        _columnsPreset.put("pattern_vibrate", new TableInfo.Column("pattern_vibrate", "INTEGER", true, 0, null, 1));
                        _columnsPreset.put("pattern_pause", new TableInfo.Column("pattern_pause", "INTEGER", true, 0, null, 1));
                        // No foreign keys or indices are expected on preset.
                        final HashSet _foreignKeysPreset = new HashSet(0);
                        final HashSet _indicesPreset = new HashSet(0);
                        final TableInfo _infoPreset = new TableInfo("preset", _columnsPreset, _foreignKeysPreset, _indicesPreset);
                        final TableInfo _existingPreset = TableInfo.read(_db, "preset");
                        // A mismatch does not throw here; RoomOpenHelper receives the false
                        // result, with its expected and found descriptions, and acts on it.
                        if (!_infoPreset.equals(_existingPreset)) {
                            return new RoomOpenHelper.ValidationResult(false, "preset(apps.syrupy.vibration.Preset).\n"
                                    + " Expected:\n" + _infoPreset + "\n"
                                    + " Found:\n" + _existingPreset);
                        }
                        return new RoomOpenHelper.ValidationResult(true, null);
                    }
                }, "19089aba288cbb4df8efd5ad7e897b9d", "a8454bd820ae832ee570bc4f882d57b7"))
                .build());
    }

    @Override
    public void clearAllTables() {
        // Deletes rows but keeps the table; with AUTOINCREMENT, SQLite keeps the sequence, so new
        // ids continue past the old maximum.
        getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `preset`");
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // preset is the only table observed; there are no shadow or view tables to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "preset");
    }

    @Override
    protected Map getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Pairs the DAO class with the converter list that PresetDaoImpl reports.
        _typeConvertersMap.put(PresetDao.class, PresetDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set getRequiredAutoMigrationSpecs() {
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List getAutoMigrations(Map autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public PresetDao getPresetDao() {
        // Double-checked locking: the fast path skips the lock, and the repeated null check inside
        // it makes racing threads share one instance.
        if (this.presetDao != null) {
            return this.presetDao;
        } else {
            synchronized(this) {
                if(this.presetDao == null) {
                    this.presetDao = new PresetDaoImpl(this);
                }
                return this.presetDao;
            }
        }
    }
}
