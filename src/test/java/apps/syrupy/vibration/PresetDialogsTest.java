/*
 * Walks a preset through its whole life in the menu dialogs: save as, load, save, rename and
 * delete. After each step it checks the stored rows, the active id in PrefsStore, the activity's
 * fields, the toasts and menu visibility.
 */
package apps.syrupy.vibration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class PresetDialogsTest extends AppTestBase {

    private static MaterialDialog dialog() {
        return (MaterialDialog) latestDialog();
    }

    /**
     * Fills the input of the latest MaterialDialog and confirms it, then idles so the callback's
     * work is done before the checks.
     */
    private static void answer(String input) {
        dialog().getInputEditText().setText(input);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Read straight from the DAO, so assertions see what was stored; the indexes below rely on
     * rows coming back in insertion order.
     */
    private List<Preset> saved() {
        return DatabaseProvider.getPresetDao(app).getAll();
    }

    @Test
    public void presetsAreSavedLoadedRenamedAndDeletedThroughTheirDialogs() {
        MainActivity activity = launch();
        // With no saved presets, load and rename are hidden.
        assertFalse(menu(activity).findItem(R.id.action_load_preset).isVisible());
        assertFalse(menu(activity).findItem(R.id.action_rename_preset).isVisible());

        // Save as, with an empty name: the numbered default name.
        shadowOf(activity).clickMenuItem(R.id.action_save_preset_as);
        answer("");
        assertEquals("Preset 1", saved().get(0).presetName);
        assertEquals("Preset saved as Preset 1", ShadowToast.getTextOfLatestToast());
        // The new row becomes the active preset.
        assertEquals(Long.valueOf(saved().get(0).presetId), PrefsStore.getActivePresetId(app));

        // Save as, with a name: a second row, now active.
        activity.currentPreset.patternPause = 321;
        shadowOf(activity).clickMenuItem(R.id.action_save_preset_as);
        answer("Walk");
        assertEquals(2, saved().size());
        assertEquals("Walk", saved().get(1).presetName);
        assertEquals(321, saved().get(1).patternPause);
        assertEquals(activity.presetId, Long.valueOf(saved().get(1).presetId));
        assertTrue(menu(activity).findItem(R.id.action_load_preset).isVisible());
        assertTrue(menu(activity).findItem(R.id.action_delete_preset).isVisible());

        // Load the first.
        shadowOf(activity).clickMenuItem(R.id.action_load_preset);
        // The list preselects the active preset, Walk, at index 1.
        assertEquals(1, dialog().getSelectedIndex());
        dialog().setSelectedIndex(0);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Preset 1", activity.currentPreset.presetName);
        // Loading restores the first row's stored pause, 50, rather than keeping 321.
        assertEquals(50, activity.currentPreset.patternPause);
        assertEquals(Long.valueOf(saved().get(0).presetId), PrefsStore.getActivePresetId(app));

        // Save it with a new pause.
        activity.currentPreset.patternPause = 77;
        // Save overwrites the active row in place rather than adding one.
        shadowOf(activity).clickMenuItem(R.id.action_save_preset);
        assertEquals(77, saved().get(0).patternPause);
        assertEquals("Preset saved", ShadowToast.getTextOfLatestToast());

        // Rename: an empty name leaves it.
        shadowOf(activity).clickMenuItem(R.id.action_rename_preset);
        answer("");
        // An empty rename is refused with a toast, and the stored name is unchanged.
        assertEquals("The name is empty: preset not renamed", ShadowToast.getTextOfLatestToast());
        assertEquals("Preset 1", saved().get(0).presetName);
        shadowOf(activity).clickMenuItem(R.id.action_rename_preset);
        answer("Run");
        assertEquals("Run", saved().get(0).presetName);
        // Renaming the active preset also updates the label.
        assertEquals("Preset: Run", ((android.widget.TextView) activity.findViewById(R.id.textPreset)).getText().toString());

        // Delete the active one.
        shadowOf(activity).clickMenuItem(R.id.action_delete_preset);
        // Confirming the delete removes the active row and clears the active id both in the
        // activity and in PrefsStore, which hides rename again.
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, saved().size());
        assertEquals("Walk", saved().get(0).presetName);
        assertNull(activity.presetId);
        assertNull(PrefsStore.getActivePresetId(app));
        assertEquals("Preset deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(menu(activity).findItem(R.id.action_rename_preset).isVisible());
    }
}
