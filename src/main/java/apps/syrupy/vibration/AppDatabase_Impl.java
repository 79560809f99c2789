package apps.syrupy.vibration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The preset schema appears three times: the CREATE statement, the column map in g() and the hash
 * strings passed to the constructor. A schema change must update all three together.
 */
public final class AppDatabase_Impl extends AppDatabase {
    /**
     * Volatile so the unlocked first read in getPresetDao sees a fully built instance.
     */
    private volatile PresetDao presetDao;

    @Override
    protected d1.h_2 h(z0.f_2 configuration) {
        return configuration.c.a(d1.h_2.b_2.a(configuration.a)
                .c(configuration.b)
                .b(new z0.s_2(configuration, new z0.s_2.b_2(1) {
                    @Override
                    public void a(d1.g_2 _db) {
                        // Creates preset on a new database and stores the identity hash in row 42.
                        // That hash must equal the first hash string passed to the constructor
                        // below.
                        _db.m("CREATE TABLE IF NOT EXISTS `preset` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `strength` INTEGER NOT NULL, `pattern_vibrate` INTEGER NOT NULL, `pattern_pause` INTEGER NOT NULL)");
                        _db.m("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                        _db.m("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19089aba288cbb4df8efd5ad7e897b9d')");
                    }

                    @Override
                    public void b(d1.g_2 _db) {
                        _db.m("DROP TABLE IF EXISTS `preset`");
                        // h may be null, and then the loop is skipped.
                        if (AppDatabase_Impl.this.h != null) {
                            for (int i = 0, _size = AppDatabase_Impl.this.h.size(); i < _size; i++) {
                                ((z0.q_2.b_2) AppDatabase_Impl.this.h.get(i)).b(_db);
                            }
                        }
                    }

                    @Override
                    public void c(d1.g_2 _db) {
                        if (AppDatabase_Impl.this.h != null) {
                            for (int i = 0, _size = AppDatabase_Impl.this.h.size(); i < _size; i++) {
                                ((z0.q_2.b_2) AppDatabase_Impl.this.h.get(i)).a(_db);
                            }
                        }
                    }

                    @Override
                    public void d(d1.g_2 _db) {
                        // The connection is stored before u runs and before any entry of h is
                        // called, so they all see it set.
                        AppDatabase_Impl.this.a = _db;
                        AppDatabase_Impl.this.u(_db);
                        if (AppDatabase_Impl.this.h != null) {
                            for (int i = 0, _size = AppDatabase_Impl.this.h.size(); i < _size; i++) {
                                ((z0.q_2.b_2) AppDatabase_Impl.this.h.get(i)).c(_db);
                            }
                        }
                    }

                    @Override
                    public void e(d1.g_2 _db) {
                    }

                    @Override
                    public void f(d1.g_2 _db) {
                        b1.b_2.a(_db);
                    }

                    @Override
                    public z0.s_2.c_2 g(d1.g_2 _db) {
                        // These entries must mirror the CREATE TABLE statement column by column.
                        // Any difference makes the comparison below fail.
                        final HashMap<String, b1.e_2.a_2> _columnsPreset = new HashMap<String, b1.e_2.a_2>(5);
                        _columnsPreset.put("id", new b1.e_2.a_2("id", "INTEGER", true, 1, null, 1));
                        _columnsPreset.put("name", new b1.e_2.a_2("name", "TEXT", false, 0, null, 1));
                        _columnsPreset.put("strength", new b1.e_2.a_2("strength", "INTEGER", true, 0, null, 1));
                        _columnsPreset.put("pattern_vibrate", new b1.e_2.a_2("pattern_vibrate", "INTEGER", true, 0, null, 1));
                        _columnsPreset.put("pattern_pause", new b1.e_2.a_2("pattern_pause", "INTEGER", true, 0, null, 1));
                        final HashSet _foreignKeysPreset = new HashSet(0);
                        final HashSet _indicesPreset = new HashSet(0);
                        final b1.e_2 _infoPreset = new b1.e_2("preset", _columnsPreset, _foreignKeysPreset, _indicesPreset);
                        final b1.e_2 _existingPreset = b1.e_2.a(_db, "preset");
                        // A mismatch is returned as false, with the expected and found
                        // descriptions, rather than thrown here.
                        if (!_infoPreset.equals(_existingPreset)) {
                            return new z0.s_2.c_2(false, "preset(apps.syrupy.vibration.Preset).\n"
                                    + " Expected:\n" + _infoPreset + "\n"
                                    + " Found:\n" + _existingPreset);
                        }
                        return new z0.s_2.c_2(true, null);
                    }
                }, "19089aba288cbb4df8efd5ad7e897b9d", "a8454bd820ae832ee570bc4f882d57b7"))
                .a());
    }

    @Override
    protected androidx.room.c_2 g() {
        // No shadow or view tables; preset is the only table listed.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new androidx.room.c_2(this, _shadowTablesMap, _viewTables, "preset");
    }

    @Override
    protected Map p() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(PresetDao.class, PresetDaoImpl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set o() {
        // No automatic migrations: both the spec set and the migration list are empty.
        final HashSet _autoMigrationSpecsSet = new HashSet<>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List j(Map autoMigrationSpecs) {
        return new ArrayList<>();
    }

    @Override
    public PresetDao getPresetDao() {
        // The fast path skips the lock once the DAO exists. The second null check under the lock
        // stops two threads from each creating one.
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
