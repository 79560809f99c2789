/*
 * Room-backed implementation of the preset DAO over the preset table. The constructor builds one
 * statement adapter each for insert, update and delete. Each write method runs its adapter inside
 * a database transaction, which commits only if the adapter returns normally. The read methods
 * acquire a pooled RoomSQLiteQuery and run it for a cursor, then close the cursor and release the
 * query in a finally block. getAll maps each row's columns back onto Preset fields.
 */
package apps.syrupy.vibration;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.room.RoomDatabase;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomSQLiteQuery;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PresetDaoImpl implements PresetDao {

    private final RoomDatabase database;

    private final EntityDeletionOrUpdateAdapter updateAdapter;

    private final EntityInsertionAdapter insertAdapter;

    private final EntityDeletionOrUpdateAdapter deleteAdapter;

    public PresetDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // nullif turns a presetId of 0 into NULL, so a new preset binds no explicit id,
                // while any nonzero id is written as given. OR REPLACE deletes a row that
                // conflicts with the new one instead of failing.
                return "INSERT OR REPLACE INTO `preset` (`id`,`name`,`strength`,`pattern_vibrate`,`pattern_pause`) VALUES (nullif(?, 0),?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // The cast throws ClassCastException for any entity that isn't a Preset, and the
                // same holds in the other two adapters.
                bindPreset(statement, (Preset) entity);
            }

            protected void bindPreset(SupportSQLiteStatement statement, Preset entity) {
                statement.bindLong(1, entity.presetId);
                // A null name binds SQL NULL, because bindString rejects null values.
                if (entity.presetName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.presetName);
                }
                statement.bindLong(3, entity.strength);
                statement.bindLong(4, entity.patternVibrate);
                statement.bindLong(5, entity.patternPause);
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                // Matches on id alone, so the Preset's other fields are ignored; when no row
                // matches, the table is left unchanged.
                return "DELETE FROM `preset` WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindPreset(statement, (Preset) entity);

            }

            protected void bindPreset(SupportSQLiteStatement statement, Preset entity) {
                statement.bindLong(1, entity.presetId);
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
            @Override
            protected String createQuery() {
                // presetId fills both SET id and WHERE id, so the row keeps its id, and a preset
                // whose id is absent updates nothing.
                return "UPDATE OR REPLACE `preset` SET `id` = ?,`name` = ?,`strength` = ?,`pattern_vibrate` = ?,`pattern_pause` = ? WHERE `id` = ?";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                bindPreset(statement, (Preset) entity);
            }

            protected void bindPreset(SupportSQLiteStatement statement, Preset entity) {
                statement.bindLong(1, entity.presetId);
                if (entity.presetName == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.presetName);
                }
                statement.bindLong(3, entity.strength);
                statement.bindLong(4, entity.patternVibrate);
                statement.bindLong(5, entity.patternPause);
                statement.bindLong(6, entity.presetId);
            }
        };
    }

    /**
     * No type converters are needed, so the list is empty.
     */
    public static List getRequiredConverters() {
        return Collections.emptyList();
    }

    @Override
    public void update(Preset preset) {
        // Room's check that this blocking call isn't made from inside a suspending transaction;
        // the other methods make the same check.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // If handle throws, setTransactionSuccessful is skipped and endTransaction rolls the
            // change back.
            updateAdapter.handle(preset);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public int count() {
        // Takes zero bind arguments; the query object comes from Room's pool and must be released
        // after use.
        final var query_ = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM preset", 0);
        database.assertNotSuspendingTransaction();
        var cursor = DBUtil.query(database, query_, false, null);
        try {
            // COUNT(*) yields one row, and 0 is only the fallback for an empty cursor.
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
                return 0;
            }
        } finally {
            // Runs even when reading throws, so neither the cursor nor the pooled query leaks.
            cursor.close();
            query_.release();
        }
    }

    @Override
    public List getAll() {
        final var query_ = RoomSQLiteQuery.acquire("SELECT * FROM preset", 0);
        database.assertNotSuspendingTransaction();
        var cursor = DBUtil.query(database, query_, false, null);
        try {
            // Column indexes are looked up by name once, and a missing column throws before any
            // row is read.
            final int cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            final int cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(cursor, "name");
            final int cursorIndexOfStrength = CursorUtil.getColumnIndexOrThrow(cursor, "strength");
            final int cursorIndexOfPatternVibrate = CursorUtil.getColumnIndexOrThrow(cursor, "pattern_vibrate");
            final int cursorIndexOfPatternPause = CursorUtil.getColumnIndexOrThrow(cursor, "pattern_pause");
            // Presized to the row count, so an empty table returns an empty list.
            final List _result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                final Preset _item;
                _item = new Preset();
                _item.presetId = cursor.getLong(cursorIndexOfId);
                if (cursor.isNull(cursorIndexOfName)) {
                    // A NULL name stays null here and replaces the empty-string default.
                    _item.presetName = null;
                } else {
                    _item.presetName = cursor.getString(cursorIndexOfName);
                }
                _item.strength = cursor.getInt(cursorIndexOfStrength);
                _item.patternVibrate = cursor.getInt(cursorIndexOfPatternVibrate);
                _item.patternPause = cursor.getInt(cursorIndexOfPatternPause);
                _result.add(_item);
            }
            return _result;
        } finally {
            cursor.close();
            query_.release();
        }
    }

    @Override
    public long insert(Preset preset) {
        long _result = 0;
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // The row id from the insert is kept and returned after the transaction ends.
            _result = insertAdapter.insertAndReturnId(preset);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return _result;
    }

    @Override
    public void delete(Preset preset) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deleteAdapter.handle(preset);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

}
