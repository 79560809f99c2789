/*
 * Service that vibrates with the stored preset while vibrateOnScreenOff is true. Starting it
 * vibrates at once, or stops the service if the flag is false. While it runs, each screen-off
 * broadcast cancels the current vibration and starts it again. Destroying it cancels vibration and
 * unregisters the receiver.
 */
package apps.syrupy.vibration;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;

public class VibrationService extends Service {

    /**
     * Static and held only in memory, so it is false again in a new process.
     */
    public static volatile boolean vibrateOnScreenOff = false;

    Vibrator vibrator;
    BroadcastReceiver screenOffReceiver;

    public static void start(Context context) {
        Intent intent = new Intent(context, VibrationService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        screenOffReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction() != null && intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                    if (!vibrateOnScreenOff) {
                        return;
                    }
                    // Cancelling first makes the pattern restart from its first step.
                    cancelVibration();
                    vibrate();
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Registered in onCreate and unregistered in onDestroy, so the receiver lives exactly as
        // long as the service.
        ContextCompat.registerReceiver(this, screenOffReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
    }

    @Override
    public void onDestroy() {
        cancelVibration();
        unregisterReceiver(screenOffReceiver);
    }

    private void vibrate() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            Preset preset = PrefsStore.loadPreset(getApplicationContext());
            // The legacy pattern's first entry is an off delay, so the order is pause, then
            // vibrate: with 50 and 100 it waits 50 ms, buzzes 100 ms and repeats from index 0.
            long[] pattern = {preset.patternPause, preset.patternVibrate};
            vibrator.vibrate(pattern, 0);
        }
        else {
            // Non-null here, because createVibrationEffect returns null only below API level O.
            vibrator.vibrate(PrefsStore.createVibrationEffect(getApplicationContext()));
        }
    }

    private void cancelVibration() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (vibrateOnScreenOff) {
            vibrate();
        } else {
            stopSelf();
        }
        // NOT_STICKY: the system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

}
