/*
 * Checks that LocalRecords writes each update to its file straight away, so a fresh instance that
 * calls Load sees it. Only the best score per mode is kept, and records and achievements are
 * cleared separately. A file whose layout belongs to another version must leave every value at its
 * default.
 */
package com.quabelia.android.mathblitz_plus.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.quabelia.android.mathblitz_plus.MathGameApp;

import java.io.FileOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {

    private final MathGameApp app = (MathGameApp) RuntimeEnvironment.getApplication();

    /**
     * A new object read back from the file, so the asserts see what was stored rather than what is
     * held in memory.
     */
    private LocalRecords loaded() {
        LocalRecords records = new LocalRecords(app);
        records.Load();
        return records;
    }

    @Test
    public void recordsKeepTheBestAndComeBackFromTheFile() {
        LocalRecords records = new LocalRecords(app);
        records.updateJuniorScore(300);
        // The lower 200 is dropped, because the higher junior score wins.
        records.updateJuniorScore(200);
        records.updateAdvancedScore(-50);
        records.updateRaceScore(30000);
        // Here 40000 is dropped, because for the race the lower value wins.
        records.updateRaceScore(40000);
        records.unlockAchievement(GameResults.ACHIEVEMENT_ID_SUPER_QUICK);

        LocalRecords again = loaded();
        assertEquals(300, again.juniorRecord());
        assertEquals(-50, again.advancedRecord());
        assertEquals(30000, again.raceRecord());
        assertTrue(again.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_SUPER_QUICK));
        assertFalse(again.isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_QUICK));

        again.clearRecords();
        // After clearRecords the junior record is back to Integer.MIN_VALUE, while the achievement
        // survives until clearAchievements.
        assertEquals(Integer.MIN_VALUE, loaded().juniorRecord());
        assertTrue(loaded().isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_SUPER_QUICK));
        again.clearAchievements();
        assertFalse(loaded().isAchievementUnlocked(GameResults.ACHIEVEMENT_ID_SUPER_QUICK));
    }

    @Test
    public void aFileOfAnotherVersionIsIgnored() throws Exception {
        // 26 bytes are three ints, one long and six flag bytes; the leading 2 stands for a version
        // the loader must reject.
        ByteBuffer buffer = ByteBuffer.allocate(26);
        buffer.putInt(2).putInt(500).putInt(900).putLong(1000);
        buffer.put(new byte[] { 1, 1, 1, 1, 1, 1 });
        // Mode 0 is Context.MODE_PRIVATE, and the name has to match the file LocalRecords reads.
        FileOutputStream os = app.openFileOutput("pvt_local_result.bin", 0);
        os.write(buffer.array());
        os.close();

        LocalRecords records = loaded();
        assertEquals(Integer.MIN_VALUE, records.juniorRecord());
        assertEquals(Long.MAX_VALUE, records.raceRecord());
        assertFalse(records.isAchievementUnlocked(0));
    }
}
