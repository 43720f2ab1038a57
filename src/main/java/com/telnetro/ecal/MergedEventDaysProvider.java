/*
 * Answers event-day queries by combining the calendar provider's event-day ranges with the due
 * days of open tasks, returning merged Julian-day ranges as startDay/endDay rows. query forwards
 * its path segments to CalendarContract.EventDays, collects the ranges in a SparseIntArray keyed
 * by start day, and joins touching or adjacent ranges with mergeAdjacentRanges. It then folds each
 * task's due day in with addDayToRanges. Both helpers find neighbouring ranges with indexOfEndDay
 * and indexOfStartDay, linear scans that can skip one index. Only query produces data; the other
 * operations return null or 0.
 */
package com.telnetro.ecal;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.text.format.Time;
import android.util.SparseIntArray;

import com.telnetro.ecal.task.TaskFullProjection;
import com.telnetro.ecal.task.TasksContract;
import com.telnetro.ecal.util.TimeProviderHolder;

import java.util.List;

public class MergedEventDaysProvider extends ContentProvider {
	public static final Uri CONTENT_URI = Uri.parse("content://com.telnetro.ecal.merged_event_days");

	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectArgs,
			String sortOrder) {
		// build the event days uri from the path segments
		final List<String> pathSegments = uri.getPathSegments();
		// The first two path segments are the start and end Julian days that EventDays expects;
		// they are parsed again below for the task filter.
		final Uri.Builder builder = CalendarContract.EventDays.CONTENT_URI.buildUpon();
		for (final String pathSegment : pathSegments) {
			builder.appendPath(pathSegment);
		}
		final Uri mergedUri = builder.build();

		final ContentResolver resolver = getContext().getContentResolver();

		// query event days
		final Cursor eventDaysCursor = resolver.query(mergedUri, new String[] { "startDay", "endDay" }, selection,
				selectArgs, sortOrder);

		// gather startDay/endDay pairs in map
		final SparseIntArray daysMap = new SparseIntArray();
		if (eventDaysCursor != null) {
			final int startDayIndex = eventDaysCursor.getColumnIndex("startDay");
			final int endDayIndex = eventDaysCursor.getColumnIndex("endDay");

			while (eventDaysCursor.moveToNext()) {
				final int startDay = eventDaysCursor.getInt(startDayIndex);
				final int endDay = eventDaysCursor.getInt(endDayIndex);

				// Rows with the same start day collapse into one entry, and the last row read sets
				// its end day.
				daysMap.put(startDay, endDay);
			}

			mergeAdjacentRanges(daysMap);

			eventDaysCursor.close();
		}

		// query tasks based on start/end days
		int startDay = Integer.parseInt(pathSegments.get(0));
		// A missing or non-numeric segment throws here.
		int endDay = Integer.parseInt(pathSegments.get(1));

		Time time = TimeProviderHolder.provider.getCurrentTime();
		long startMillis = time.setJulianDay(startDay);
		// Both values are the start of their day, so the date filter covers from the start of
		// startDay up to, not including, the start of the day after endDay.
		long endMillis = time.setJulianDay(endDay + 1);
		final Cursor taskCursor;
		final SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// By default every task that is not deleted and not completed is included, whatever days
		// were queried.
		if (sharedPrefs.getBoolean("pref_show_all_tasks", true)) {
			// show all tasks
			taskCursor = resolver.query(TasksContract.uri, TaskFullProjection.PROJECTION,
					"_task_deleted=0 AND status!=?",
					new String[] { "completed" },
				null);
		} else {
			taskCursor = resolver
					.query(TasksContract.uri, TaskFullProjection.PROJECTION,
							"_task_deleted=0 AND status!=? AND due_date >=? AND due_date <?", new String[]{
						"completed",
						String.valueOf(startMillis),
						String.valueOf(endMillis)
					}, null);
		}

		if (taskCursor != null) {
			while (taskCursor.moveToNext()) {
				// Column 8 of the task projection is read as the due date in milliseconds; a value
				// of 0 places the task on today.
				long dueDate = taskCursor.getLong(8);
				int day = dueDate == 0 ? TimeProviderHolder.provider.getTodayJulianDay() :
						TimeProviderHolder.provider.getJulianDayOfMillis(dueDate);
				addDayToRanges(daysMap, day);
			}
			taskCursor.close();
		}

		// build cursor from params / map
		if (projection == null) {
			// Without a projection the cursor has one row per range but no columns.
			projection = new String[] {};
		}
		final int count = daysMap.size();
		final MatrixCursor matrixCursor = new MatrixCursor(projection, count);

		for (int i = 0; i < count; i++) {

			final Object[] values = new Object[projection.length];
			for (int valueIndex = 0; valueIndex < values.length; valueIndex++) {
				// Only the startDay and endDay columns are filled; any other requested column
				// stays null.
				if ("endDay".equals(projection[valueIndex])) {
					values[valueIndex] = daysMap.valueAt(i);
				} else if ("startDay".equals(projection[valueIndex])) {
					values[valueIndex] = daysMap.keyAt(i);
				}
			}

			matrixCursor.addRow(values);
		}

		// return matrix cursor
		return matrixCursor;
	}

	/**
	 * Joins pairs of ranges where one ends on, or the day before, the other's start, restarting
	 * the scan after each merge until a full pass changes nothing. For {10→12, 13→15}: at i=0 no
	 * range ends on 10 or 9 and none starts on 12, but endDay bumped to 13 matches index 1, so
	 * both are removed and 10→15 is put. restartIndex is -1, which is clamped to 0, and the next
	 * pass finds nothing more to merge.
	 */
	private static void mergeAdjacentRanges(SparseIntArray map) {
		int i = 0;
		boolean done = false;
		// repeat until a full pass finds nothing left to merge
		mergeLoop: while (!done) {
			int mapSize = map.size();

			if (i < 0) {
				i = 0;
			}

			int restartIndex = i;
			for (; i < mapSize; i++) {
				final int startDay = map.keyAt(i);
				int endDay = map.valueAt(i);
				// After a merge the scan resumes one slot back, because removing and re-putting
				// entries reorders the keys.
				restartIndex = i - 1;

				// a range ending on this start day
				final int endDayIndex = indexOfEndDay(map, startDay, i);
				if (endDayIndex != -1) {
					final int newStartDay = map.keyAt(endDayIndex);

					map.removeAt(endDayIndex);
					// When the removed partner sat below i, every later index shifts down by one,
					// so i is corrected before the current range is removed.
					if (i > endDayIndex) {
						i--;
					}
					map.removeAt(i);

					map.put(newStartDay, endDay);

					i = restartIndex;
					done = false;
					continue mergeLoop;
				}

				// a range ending the day before this start day
				final int previousDayIndex = indexOfEndDay(map, startDay - 1, i);
				if (previousDayIndex != -1) {
					final int newStartDay = map.keyAt(previousDayIndex);

					map.removeAt(previousDayIndex);
					if (i > previousDayIndex) {
						i--;
					}
					map.removeAt(i);

					map.put(newStartDay, endDay);

					i = restartIndex;
					done = false;
					continue mergeLoop;
				}

				// a range starting on this end day
				final int startDayIndex = indexOfStartDay(map, endDay, i);
				if (startDayIndex != -1) {
					final int newEndDay = map.valueAt(startDayIndex);

					map.removeAt(startDayIndex);
					if (i > startDayIndex) {
						i--;
					}
					map.removeAt(i);

					map.put(startDay, newEndDay);

					i = restartIndex;
					done = false;
					continue mergeLoop;
				}

				// a range starting the day after this end day
				endDay++;
				final int nextDayIndex = indexOfStartDay(map, endDay, i);
				if (nextDayIndex != -1) {
					final int newEndDay = map.valueAt(nextDayIndex);

					map.removeAt(nextDayIndex);
					if (i > nextDayIndex) {
						i--;
					}
					map.removeAt(i);

					map.put(startDay, newEndDay);

					i = restartIndex;
					done = false;
					continue mergeLoop;
				}
			}
			// Reached only after a full pass with no merge.
			i = restartIndex;
			done = true;
		}
	}

	/**
	 * Adds one day to the ranges, extending or joining neighbours where possible. With {5→7, 9→11}
	 * and day 8, startIndex is 1 (key 9) and endIndex is 0 (end 7), giving 5→11. The range ending
	 * at day-1 always has a smaller key than the range starting at day+1, so removing startIndex
	 * first leaves endIndex valid. A day already inside a range changes nothing.
	 */
	private static void addDayToRanges(SparseIntArray ranges, int day) {
		boolean inRange = false;
		int rangeCount = ranges.size();
		for (int i = 0; i < rangeCount; i++) {
			final int start = ranges.keyAt(i);
			final int end = ranges.valueAt(i);
			if (day >= start && day <= end) {
				inRange = true;
				break;
			}
		}
		if (!inRange) {
			// An index of -1 makes the lookups check every entry.
			final int startIndex = indexOfStartDay(ranges, day + 1, -1);
			final int endIndex = indexOfEndDay(ranges, day - 1, -1);

			if (startIndex != -1 && endIndex != -1) {
				// merge
				int newEndDay = ranges.valueAt(startIndex);
				int newStartDay = ranges.keyAt(endIndex);

				ranges.removeAt(startIndex);
				ranges.removeAt(endIndex);
				ranges.put(newStartDay, newEndDay);
			} else if (startIndex == -1 && endIndex == -1) {
				// add
				ranges.put(day, day);
			} else {
				final int range;
				if (startIndex == -1) {
					range = endIndex;
					final int start = ranges.keyAt(range);
					final int end = day;
					// put on an existing key replaces its end, so the range now ends on day.
					ranges.put(start, end);
				} else if (endIndex == -1) {
					range = startIndex;
					final int start = ranges.keyAt(range);
					final int end = ranges.valueAt(range);

					ranges.removeAt(range);
					// The start is the key, so the old entry must be removed before it is stored
					// under start - 1.
					ranges.put(start - 1, end);
				}
			}
		}
	}

	/**
	 * Returns the first index other than index whose end day equals dayStart, or -1 when there is
	 * none.
	 */
	private static int indexOfEndDay(SparseIntArray map, int dayStart, int index) {
		final int size = map.size();
		for (int i = 0; i < size; i++) {
			if (i == index) {
				continue;
			}

			final int each = map.valueAt(i);
			if (each == dayStart) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Returns the first index other than index whose start key equals dayEnd, or -1; it scans
	 * rather than using indexOfKey so that one index can be skipped.
	 */
	private static int indexOfStartDay(SparseIntArray map, int dayEnd, int index) {
		final int size = map.size();
		for (int i = 0; i < size; i++) {
			if (i == index) {
				continue;
			}

			final int each = map.keyAt(i);
			if (each == dayEnd) {
				return i;
			}
		}

		return -1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
