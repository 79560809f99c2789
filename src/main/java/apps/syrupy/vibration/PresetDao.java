/*
 * Contract for counting, listing, inserting, updating and deleting stored presets.
 */
package apps.syrupy.vibration;

import java.util.List;

interface PresetDao {

    int count();

    List getAll();

    long insert(Preset preset);

    void update(Preset preset);

    void delete(Preset preset);

}
