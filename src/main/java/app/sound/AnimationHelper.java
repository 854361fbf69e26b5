/*
 * Plays short calculator key tones through a SoundPool, with slightly randomized volume and pitch.
 * startLoading loads the first of five bundled raw sounds, and onLoadComplete chains each next
 * load. After those it reads a custom delete-sound path from system settings and loads it as a
 * sixth sound. Once completed loads match stored ids, buildSoundMap maps tone types to sound ids
 * and the helper is marked ready. play posts message 107 carrying the id to a Handler, which does
 * the playback; a failed bundled load releases everything and reloads at most twice.
 */
package app.sound;

import app.calculator.util.FormulaUtils;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.vivo.calculator.BBKCalculatorApplication;

import java.util.ArrayList;
import java.util.HashMap;

import vivo.util.VLog;
import com.vivo.calculator.R;

public class AnimationHelper implements SoundPool.OnLoadCompleteListener {
    /**
     * Read from system settings once the bundled sounds finish; a non-empty value means a sixth
     * sound is expected.
     */
    private String customSoundPath;
    private SoundPool soundPool = null;
    private boolean ready = false;
    /**
     * Counts successful load callbacks; readiness compares it with the size of loadedSoundIds.
     */
    private int loadedCount = 0;
    /**
     * Sound ids in load order: indices 0–4 are the bundled resources, index 5 the custom sound.
     */
    private ArrayList loadedSoundIds = new ArrayList<>();
    private Context context = BBKCalculatorApplication.getInstance().getApplicationContext();
    private int reloadCount = 0;
    /**
     * The array order fixes tone types 0–4 as used by play.
     */
    private int[] resourceIds = new int[]{R.raw.tone_digit, R.raw.tone_key, R.raw.tone_equal, R.raw.tone_delete, R.raw.tone_clear};
    private HashMap soundIdMap = new HashMap();
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 107) {
                int soundId = msg.arg1;
                VLog.d("Calculator/RhythmTonePlayer", "play  soundId " + soundId);
                // -1 marks a failed lookup in play.
                if (soundId != -1) {
                    try {
                        float ranV = AnimationHelper.this.randomVolume(1.0f);
                        VLog.d("Calculator/RhythmTonePlayer", "play  ranV  ==  " + ranV);
						AnimationHelper.this.soundPool.play(soundId, ranV, ranV, 1, 0, AnimationHelper.this.randomRate());
                    } catch (Exception e) {
                        VLog.e("Calculator/RhythmTonePlayer", "play soundId: " + soundId + " exception: " + e);
                    }
                }
            }
        }
    };
    int minRate = 991;
    int maxRate = 1009;
    int minVolumeOffset = -40;
    int maxVolumeOffset = 20;

    public AnimationHelper() {
        initSoundPool();
    }

    /**
     * Picks a whole number in 991..1009 and scales it by 1/1000, so the rate lies in 0.991–1.009;
     * e.g. 1000 gives 1.0.
     */
    private float randomRate() {
        return ((float) Math.round((this.minRate + ((int) (Math.random() * ((double) ((this.maxRate - this.minRate) + 1))))) * 1000)) / 1000000.0f;
    }

    private float randomVolume(float volume) {
        int minOffsetV = this.minVolumeOffset;
        // The offset picks a percentage in -40..20; e.g. -10 with volume 1.0 gives
        // 1.0*-10000/100000 + 1.0 = 0.9.
        int offsetV = (int) (Math.random() * ((double) ((this.maxVolumeOffset - this.minVolumeOffset) + 1)));
        float newVolume = ((volume * ((float) Math.round((minOffsetV + offsetV) * 1000))) / 100000.0f) + volume;
        // Volume is capped at 1.0, so with input 1.0 the result lies in 0.6–1.0.
        if (newVolume > 1.0d) {
            return 1.0f;
        }
        return newVolume;
    }

    private void initSoundPool() {
        AudioAttributes aa = new AudioAttributes.Builder().setLegacyStreamType(1).build();
        // A single stream means a new tone can cut off one still playing.
        this.soundPool = new SoundPool.Builder().setAudioAttributes(aa).setMaxStreams(1).build();
        this.soundPool.setOnLoadCompleteListener(this);
    }

    private void loadCustomSound(String path) {
        if (FormulaUtils.isNullOrEmpty(path)) {
            VLog.e("Calculator/RhythmTonePlayer", "loadPathSound path = null ");
            return;
        }
        // When the five bundled sounds are all in, the map is built and ready is set before the
        // custom load starts, so bundled tones can play meanwhile.
        if (this.loadedCount == this.loadedSoundIds.size() && this.loadedSoundIds.size() == 5) {
            this.reloadCount = 0;
            buildSoundMap();
            this.ready = true;
        }
        if (this.soundPool != null && this.loadedSoundIds != null) {
            try {
                // load returns 0 on failure, so no id is added and the counts no longer match,
                // which keeps the helper from becoming ready.
                int soundId = this.soundPool.load(path, 1);
                if (soundId != 0) {
                    this.loadedSoundIds.add(Integer.valueOf(soundId));
                }
            } catch (Exception e) {
                VLog.e("Calculator/RhythmTonePlayer", "Rhythm resource path: " + path + "  load  exception: " + e);
            }
        }
    }

    private void loadResourceSound(int resourceIdIndex) {
        if (this.soundPool != null && this.loadedSoundIds != null) {
            try {
                int soundId = this.soundPool.load(this.context, this.resourceIds[resourceIdIndex], 1);
                if (soundId != 0) {
                    this.loadedSoundIds.add(Integer.valueOf(soundId));
                }
            } catch (Exception e) {
                VLog.e("Calculator/RhythmTonePlayer", "Rhythm resource index " + resourceIdIndex + "  load  exception: " + e);
            }
        }
    }

    private void buildSoundMap() {
        // Cleared first because the map is built twice when a custom sound exists: once for the
        // five bundled sounds, then again with the sixth.
        if (this.soundIdMap.size() > 0) {
            this.soundIdMap.clear();
        }
        // Callers reach this only after checking that at least five ids are stored.
        this.soundIdMap.put(Integer.valueOf(0), this.loadedSoundIds.get(0));
        this.soundIdMap.put(Integer.valueOf(1), this.loadedSoundIds.get(1));
        this.soundIdMap.put(Integer.valueOf(2), this.loadedSoundIds.get(2));
        this.soundIdMap.put(Integer.valueOf(3), this.loadedSoundIds.get(3));
        this.soundIdMap.put(Integer.valueOf(4), this.loadedSoundIds.get(4));
        if (!FormulaUtils.isNullOrEmpty(this.customSoundPath) && this.loadedSoundIds.size() > 5) {
            this.soundIdMap.put(Integer.valueOf(5), this.loadedSoundIds.get(5));
        }
        VLog.d("Calculator/RhythmTonePlayer", "rhythmSources success");
    }

    private void retryLoad() {
        VLog.w("Calculator/RhythmTonePlayer", "Rhythm resource load failure and try to reload.");
        // Drops the pool and all load state before the attempt is counted.
        release();
        this.reloadCount++;
        // The third failure raises the count to 3 and gives up, leaving the pool released and the
        // helper not ready.
        if (this.reloadCount > 2) {
            VLog.e("Calculator/RhythmTonePlayer", "Rhythm reload too many times and failed!");
            this.reloadCount = 0;
            return;
        }
        initSoundPool();
        startLoading();
    }

    public boolean isReady() {
        // Also checks the map size, so a map cleared by release reports not ready even if ready
        // was set.
        return this.ready && this.soundIdMap.size() >= 5;
    }

    /**
     * Only the first load starts here; onLoadComplete chains the rest. After release() the pool is
     * null, so nothing loads until initSoundPool runs again through the constructor or retryLoad.
     */
    public void startLoading() {
        this.loadedCount = 0;
        this.ready = false;
        if (this.loadedSoundIds == null) {
            this.loadedSoundIds = new ArrayList();
        }
        this.loadedSoundIds.clear();
        loadResourceSound(this.loadedCount);
    }

    public void cancelPending() {
        if (this.handler.hasMessages(107)) {
            this.handler.removeMessages(107);
        }
    }

    public void play(int type) {
        // Type 5 is the custom delete sound; it is skipped when the system setting is 0, and
        // enabled when the setting is absent.
        if (type == 5 && Settings.System.getInt(this.context.getContentResolver(), "vivo_delete_sounds_enabled", 1) == 0) {
            return;
        }
        Message msg = this.handler.obtainMessage(107);
        int id = -1;
        try {
            // A missing type unboxes null and throws; the catch leaves id at -1, which the handler
            // ignores.
            id = ((Integer) this.soundIdMap.get(Integer.valueOf(type))).intValue();
        } catch (Exception e) {
            VLog.e("Calculator/RhythmTonePlayer", "mRhythmToneMap.get exception : " + e.getMessage());
        }
        VLog.d("Calculator/RhythmTonePlayer", "soundid:" + id);
        msg.arg1 = id;
        // Playback happens later on the handler's thread, so cancelPending can still drop it.
        msg.sendToTarget();
    }

    public void release() {
        // Queued tones are removed first so none tries to play on the pool being released.
        cancelPending();
        if (this.soundPool != null) {
            // Detaches the listener so no further load callbacks reach this object.
            this.soundPool.setOnLoadCompleteListener(null);
            this.soundPool.release();
            this.soundPool = null;
        }
        this.loadedCount = 0;
        this.ready = false;
        if (this.loadedSoundIds != null && this.loadedSoundIds.size() > 0) {
            this.loadedSoundIds.clear();
        }
        if (this.soundIdMap != null && this.soundIdMap.size() > 0) {
            this.soundIdMap.clear();
        }
    }

    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        VLog.d("Calculator/RhythmTonePlayer", "onLoadComplete status: " + status + " soundId: " + sampleId);
        // A failed bundled load discards everything and reloads; a failed custom load keeps the
        // bundled sounds.
        if (status != 0 || sampleId == 0) {
            // A failure after all five bundled sounds loaded can only be the custom sound.
            if (this.loadedCount == this.resourceIds.length) {
                return;
            }
            retryLoad();
            return;
        }
        // Sounds load one after another; the optional custom sound follows the bundled ones
        this.loadedCount++;
        if (this.loadedCount < this.resourceIds.length) {
            loadResourceSound(this.loadedCount);
        } else if (this.loadedCount == this.resourceIds.length) {
            this.customSoundPath = Settings.System.getString(this.context.getContentResolver(), "vivo_delete_sound_path");
            loadCustomSound(this.customSoundPath);
        }
        boolean readyState = false;
        // With no custom path, ready needs 5 completions and 5 ids; with one, it needs 6 and 6.
        // For example, 5 bundled loads and an empty path give 5 == 5, so the map is built.
        if (FormulaUtils.isNullOrEmpty(this.customSoundPath)) {
            if (this.loadedCount == this.loadedSoundIds.size() && this.loadedSoundIds.size() == 5) {
                readyState = true;
            }
        } else if (this.loadedCount == this.loadedSoundIds.size() && this.loadedSoundIds.size() == 6) {
            readyState = true;
        }
        if (readyState) {
            this.reloadCount = 0;
            buildSoundMap();
            this.ready = true;
        }
    }
}
