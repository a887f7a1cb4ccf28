package com.dorsalia.service;

/**
 * Time helpers for the players' time labels and seek bars.
 */
public class Utilities {

	/**
	 * Formats a position as "m:ss", or "h:mm:ss" from an hour on. Example: 65000 gives "1:05",
	 * 3725000 gives "1:02:05".
	 */
	public String milliSecondsToTimer(long milliseconds) {
		// Integer division drops the milliseconds, so 1999 gives "0:01".
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%d:%02d", minutes, seconds);
	}

	/**
	 * The position as a percentage 0..100 of the total; 0 while the total is not known (a VideoView
	 * reports -1 before it is prepared).
	 */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		// Multiplying first keeps precision. Example: 30000 of 120000 gives 25.
		return (int) (currentDuration * 100 / totalDuration);
	}

	/**
	 * The position in ms that a seek bar progress 0..100 stands for within totalDuration ms.
	 */
	public int progressToTimer(int progress, int totalDuration) {
		// The long cast keeps 100 × 30000000 from overflowing an int.
		return (int) ((long) progress * totalDuration / 100);
	}
}
