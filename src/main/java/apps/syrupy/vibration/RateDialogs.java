/*
 * Runs a rating prompt built from Material dialogs, using the nr_s flag in default preferences and
 * PrefsStore's completion counter. The first time, showRateDialog opens a two-step flow; once nr_s
 * is set, it opens a single retry dialog. Ending the prompt sets completion_qty to PERMANENT, so
 * shouldPromptRate no longer returns true. Cancelling either of the first two dialogs resets the
 * count to zero instead, so the prompt returns after five more completions. Accepting the second
 * or the retry dialog opens the store listing.
 */
package apps.syrupy.vibration;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

abstract class RateDialogs {


    static void showRateDialog(Activity activity) {
        // nr_s is set when either button of the first dialog is pressed, so any later prompt goes
        // straight to the retry dialog.
        if (!isRateDismissed(activity)) {
            showFirstStep(activity);
        } else {
            showRetryStep(activity);
        }
    }

    static void showFirstStep(Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setMessage(R.string.dialog_newrate_step1_message);
        builder.setTitle(R.string.dialog_newrate_step1_title);
        builder.setPositiveButton(R.string.dialog_newrate_step1_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is not ended yet; if the second dialog is then cancelled, the count
                // resets and the retry dialog comes next time.
                setRateShown(activity, true);
                showSecondStep(activity);
            }
        });
        builder.setNegativeButton(R.string.dialog_newrate_step1_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Either answer ends the prompt: endPromptOnCancel sets completion_qty to
                // PERMANENT.
                setRateShown(activity, true);
                endPromptOnCancel(activity);
                Toast.makeText(activity, R.string.dialog_newrate_step1_negative_toast, Toast.LENGTH_LONG).show();
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Back or tapping outside counts as a postponement: the count returns to zero and
                // nr_s is unchanged.
                PrefsStore.resetCompletionCount(activity);
            }
        });
        builder.create().show();
    }

    static void showSecondStep(Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setMessage(R.string.dialog_newrate_step2_message);
        builder.setTitle(R.string.dialog_newrate_step2_title);
        builder.setPositiveButton(R.string.dialog_newrate_step2_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The prompt is ended before the app is left, so it is recorded even if opening
                // the store fails.
                endPrompt(activity);
                openMarketOrWeb(activity);
            }
        });
        builder.setNegativeButton(R.string.dialog_newrate_step2_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endPromptOnCancel(activity);
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PrefsStore.resetCompletionCount(activity);
            }
        });
        builder.create().show();
    }

    static void showRetryStep(Activity activity) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity);
        builder.setMessage(R.string.dialog_newrate_step2_retry_message);
        builder.setTitle(R.string.dialog_newrate_step2_retry_title);
        builder.setPositiveButton(R.string.dialog_newrate_step2_retry_positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endPrompt(activity);
                openMarketOrWeb(activity);
            }
        });
        builder.setNegativeButton(R.string.dialog_newrate_step2_retry_negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                endPromptOnCancel(activity);
            }
        });
        builder.setCancelable(true);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Unlike the first two dialogs, cancelling the retry dialog ends the prompt for
                // good.
                endPromptOnCancel(activity);
            }
        });
        builder.create().show();
    }

    static boolean isRateDismissed(Context context) {
        // False until the first dialog has been answered with a button.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("nr_s", false);
    }


    static void endPrompt(Activity activity) {
        endPromptIf(true, activity);
    }
    static void endPromptOnCancel(Activity activity) {
        endPromptIf(true, activity);
    }

    static void openMarketOrWeb(Activity activity) {
        // The market scheme is tried first; the web URL is used only when no activity handles it.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store activity off the back stack after the user leaves it;
        // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task of its own.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            activity.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
        }
    }

    /**
     * Every caller passes true, so endPrompt and endPromptOnCancel always end it.
     */
    static void endPromptIf(boolean condition, Activity activity) {
            if (condition) {

                PrefsStore.setCompletionQtyMax(activity); // prompt stop

            }
    }

    static void setRateShown(Context context, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putBoolean("nr_s", value);
        // apply updates the in-memory value at once and writes to disk in the background, unlike
        // the commit calls elsewhere.
        editor.apply();
    }


}
