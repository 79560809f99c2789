/*
 * Mutable preset record; a new one has id 0, an empty name, strength 100, vibrate 100 and pause
 * 50.
 */
package apps.syrupy.vibration;

class Preset {

    public long presetId = 0;

    public String presetName = "";

    public int strength = 100;

    public int patternVibrate = 100;

    public int patternPause = 50;

    /**
     * Ignores id and name, so two presets with equal strength and timings are equal.
     */
    public boolean equals(Object that) {
        return (that instanceof Preset thatPreset)
                && this.strength == thatPreset.strength
                && this.patternVibrate == thatPreset.patternVibrate
                && this.patternPause == thatPreset.patternPause;
    }

}
