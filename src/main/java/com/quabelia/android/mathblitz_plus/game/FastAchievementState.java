/*
 * Tracks the timestamps of consecutive right answers in a five-slot circular buffer and reports
 * when the latest 3 or latest 5 of them span at most 10 seconds. registerRightAnswer appends a
 * timestamp, dropping the oldest when the buffer is full, then tests each achievement that is not
 * yet unlocked. registerWrongAnswer empties the buffer, so a streak has to start over. The unlock
 * flags stay set until reset, so each achievement is reported at most once per reset.
 */
package com.quabelia.android.mathblitz_plus.game;

public class FastAchievementState {

	private static final int QUICK_ANSWERS_COUNT = 3;
	private static final int QUICK_TIME_LIMIT = 10 * 1000; // [ms]
	
	private static final int SUPER_QUICK_ANSWERS_COUNT = 5;
	private static final int SUPER_QUICK_TIME_LIMIT = 10 * 1000; // [ms]
	
	/**
	 * The buffer only needs as many slots as the longest window that is checked.
	 */
	private static final int ANSWERS_QUEUE_MAX_LENGTH = SUPER_QUICK_ANSWERS_COUNT;

	/**
	 * head is the slot of the oldest stored timestamp, and size is how many are stored (0 to 5).
	 */
	private int head;
	private int size;
	private long queue[];
	private boolean quickUnlocked;
	private boolean superQuickUnlocked;
	
	public FastAchievementState ()
	{
		queue = new long[ANSWERS_QUEUE_MAX_LENGTH];
		reset();
	}

	public void reset ()
	{
	    head = 0;
	    size = 0;
	    quickUnlocked = false;
	    superQuickUnlocked = false;
	}
	
	public boolean registerRightAnswer (long timestamp)
	{
		boolean achievementUnlocked = false; 
		// When the buffer is full, advancing head discards the oldest entry, and the new timestamp
		// then reuses its slot.
		if (size == ANSWERS_QUEUE_MAX_LENGTH) {
			head = (head + 1) % ANSWERS_QUEUE_MAX_LENGTH;
			--size;
		}
		// The new entry goes right after the newest one, wrapping around; for example, head 2 and
		// size 4 give slot (2+4)%5 = 1.
		queue[(head + size) % ANSWERS_QUEUE_MAX_LENGTH] = timestamp;
		++size;
		
		// The return value is true only on the call that first unlocks an achievement, because an
		// unlocked achievement is skipped on later calls.
		if (!quickUnlocked && size >= QUICK_ANSWERS_COUNT) {
			long delta = getDeltaTime(QUICK_ANSWERS_COUNT);
			if (delta <= QUICK_TIME_LIMIT) {
				achievementUnlocked = true;
				quickUnlocked = true;
			}
		}
		if (!superQuickUnlocked && size >= SUPER_QUICK_ANSWERS_COUNT) {
			long delta = getDeltaTime(SUPER_QUICK_ANSWERS_COUNT);
			if (delta <= SUPER_QUICK_TIME_LIMIT) {
				achievementUnlocked = true;
				superQuickUnlocked = true;
			}
		}
		return achievementUnlocked;
	}
	
	/**
	 * Requires deep <= size, which the callers ensure by checking size first; head+size-deep is
	 * then never negative, so the modulus stays in range. For example, head 1, size 5 and deep 3
	 * read slot 3 as the start and slot 0 as the end.
	 */
	private long getDeltaTime (int deep)
	{
		long startTime = queue[(head + size - deep) % ANSWERS_QUEUE_MAX_LENGTH];
		long endTime = queue[(head + size - 1) % ANSWERS_QUEUE_MAX_LENGTH];
		return endTime - startTime;
	}
	
	/**
	 * This clears only the streak; unlike reset, it leaves achievements that are already unlocked
	 * as they are.
	 */
	public void registerWrongAnswer()
	{
		head = 0;
		size = 0;
	}
	
	public boolean isQuickUnlocked() {
		return quickUnlocked;
	}
	
	public boolean isSuperQuickUnlocked() {
		return superQuickUnlocked;
	}
}
