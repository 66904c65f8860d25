/*
 * Stores the best scores and achievement flags in an app-private file with a fixed binary layout
 * written through a ByteBuffer. Score records start at Integer.MIN_VALUE and the race record at
 * Long.MAX_VALUE, so any first result beats them. Each update method rewrites the whole file, but
 * only when the value improves. Load replaces the in-memory values only when the stored version
 * matches. I/O errors are only logged, and the in-memory values keep whatever they held before.
 */
package com.quabelia.android.mathblitz_plus.game;

import android.content.Context;
import android.util.Log;

import com.quabelia.android.mathblitz_plus.MathGameApp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class LocalRecords {

    // Layout: version (int), junior record (int), advanced record (int),
    // race record (long), then one byte per achievement (1 - unlocked)

    private static final int RECORDS_STORE_VERSION = 1;
    /**
     * The file lives in the app's private files directory, opened through the app context.
     */
    private static final String PRIVATE_LOCAL_RESULT_NAME = "pvt_local_result.bin"; 
    /**
     * This is the buffer capacity; the current layout needs only 4+4+4+8+6 = 26 bytes.
     */
    private static final int MAX_RECORD_DATA_LEN = 300;
    
    private int         juniorRecord;
    private int         advancedRecord;
    private long        raceRecord;
    private boolean[]   unlockedAchievements;
    
    private MathGameApp app;

    public LocalRecords(MathGameApp app) {
        // These sentinels make any first junior or advanced score higher and any first race
        // duration lower.
        juniorRecord   = Integer.MIN_VALUE;
        advancedRecord = Integer.MIN_VALUE;
        raceRecord     = Long.MAX_VALUE;
        unlockedAchievements = new boolean[GameResults.ACHIEVEMENT_TOTAL_COUNT];
        this.app = app;
    }

    public void Save()
    {
        try {
            // MODE_PRIVATE makes each save overwrite the whole file.
            FileOutputStream os = app.openFileOutput(PRIVATE_LOCAL_RESULT_NAME, Context.MODE_PRIVATE);
            // ByteBuffer writes in big-endian order by default, which is the same order Load
            // reads.
            ByteBuffer  buffer = ByteBuffer.allocate(MAX_RECORD_DATA_LEN);

            buffer.putInt(RECORDS_STORE_VERSION);
            buffer.putInt(juniorRecord);
            buffer.putInt(advancedRecord);
            buffer.putLong(raceRecord);

            // There is one byte per flag in id order, so flag id sits at byte offset 20 + id.
            for (boolean flg : unlockedAchievements) {
                if (flg) {
                    buffer.put((byte) 1);
                } else {
                    buffer.put((byte) 0);
                }
            }

            // prepare the filled part of the buffer for writing to the channel
            buffer.flip();

            // After the flip, only the filled bytes (26 with six achievements) go to the file, not
            // the whole buffer.
            os.getChannel().write(buffer);
            os.close();

        } catch (FileNotFoundException e) {
            // A failed save leaves the file as it was, while the in-memory values keep the new
            // value.
            Log.d("LocalResult", e.getMessage());
        } catch (IOException e) {
            Log.d("LocalResult", e.getMessage());
        }
    }
    
    public void Load()
    {
        int index;

        try {
            FileInputStream fis = app.openFileInput(PRIVATE_LOCAL_RESULT_NAME);
            ByteBuffer buffer = ByteBuffer.allocate(MAX_RECORD_DATA_LEN);

            // A single read is done; -1 means the file had no bytes, so the defaults stay.
            int read = fis.getChannel().read(buffer);
            fis.close();
            if (read < 0) {
                Log.d("LocalResult", "read failed");
            } else {
                // parse the data from its beginning
                buffer.rewind();
                // A version other than 1 leaves every field at its current value.
                if (buffer.getInt() != RECORDS_STORE_VERSION) {
                    Log.d("LocalResult", "invalid version - ignore");
                } else {

                    juniorRecord   = buffer.getInt();
                    advancedRecord = buffer.getInt();
                    raceRecord     = buffer.getLong();

                    // The flags are read in the same order Save wrote them.
                    for (index = 0; index < unlockedAchievements.length; index++) {
                        unlockedAchievements[index] = buffer.get() != 0;
                    }
                }
            }
        } catch (FileNotFoundException e) {
            Log.d("LocalResult", e.getMessage());
        } catch (IOException e) {
            Log.d("LocalResult", e.getMessage());
        } catch (IndexOutOfBoundsException e) {
            Log.d("LocalResult", e.getMessage());
            clear();
        }
    }
    
    /**
     * clear() calls this and then clearRecords, so the file is written twice.
     */
    public void clearAchievements ()
    {
        for (int index = 0; index < unlockedAchievements.length; index++){
            unlockedAchievements[index] = false;
        }
        Save();
    }
    
    public boolean isAchievementUnlocked(int id) {
        return (id < unlockedAchievements.length && unlockedAchievements[id]);
    }
    
    public void updateJuniorScore(int score) {
        // Higher is better, and an equal score does not trigger a save.
        if (score > juniorRecord) {
            juniorRecord = score;
            Save();
        }
    }
    
    public int juniorRecord() {
        return juniorRecord;
    }

    public void updateAdvancedScore(int score) {
        if (score > advancedRecord) {
            advancedRecord = score;
            Save();
        }
    }
    
    public int advancedRecord() {
        return advancedRecord;
    }
    
    public void updateRaceScore(long duration) {
        // Lower is better here, the opposite of the score records.
        if (duration < raceRecord) {
            raceRecord = duration;
            Save();
        }
    }
    
    public long raceRecord() {
        return raceRecord;
    }
    
    public void unlockAchievement(int id) {
        // The file is saved only the first time an id is unlocked.
        if (!isAchievementUnlocked(id)) {
            unlockedAchievements[id] = true;
            Save();
        }
    }

    public void clearRecords() {
        juniorRecord    = Integer.MIN_VALUE;
        advancedRecord = Integer.MIN_VALUE;
        raceRecord     = Long.MAX_VALUE;

        Save();
    }
    
    public void clear() {
        clearAchievements();
        clearRecords();
    }
}
