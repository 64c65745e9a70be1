/*
 * Reduces lists or sets of integer measurements to a single value. trimmedAverage averages a
 * window of elements around the middle of the list, and weightedAverage blends an existing average
 * with new samples.
 */
package com.torvovik.util;

import java.util.List;

public class Averages  {
    /**
     * Averages a window of values centred on the middle of the list;
     * falls back to the first value when the result is not positive.
     */
    public static int trimmedAverage(List<Integer> measures, int windowSize) {
        // An empty or null list returns 0, and a non-positive window returns the first measure.
        if (measures == null || measures.size() == 0) return 0;
        if (windowSize <= 0) return measures.get(0);

        final int start;
        final int end;

        // Lists shorter than the window are averaged in full.
        if (measures.size() < windowSize) {
            start = 0;
            end = measures.size();
        } else {
            // With 10 measures and a window of 4, middle is 5 and the window covers indices 3 to
            // 6. An odd window of 5 also gives 2 on each side.
            int middle = measures.size() / 2;
            int win = windowSize / 2;
            start = middle - win;
            end = middle + win;
        }

        final int startIndex = start < 0 ? 0 : start;
        final int endIndex = end > measures.size() ? measures.size() : end;

        double sum = 0;

        final int startEnd;
        // A window of 1 gives start equal to end; with 3 measures, start and end are both 1, so
        // all three values are averaged instead.
        if (startIndex >= endIndex) {
            startEnd = 0;
        } else {
            startEnd = startIndex;
        }
        int endEnd = startIndex >= endIndex ? measures.size() : endIndex;

        for (int i = startEnd; i < endEnd; i++) {
            sum += measures.get(i);
        }
        // The int cast truncates, so 2, 3 and 3 average to 2.
        final int result = (int)(sum / (endEnd - startEnd));
        if (result <= 0) return measures.get(0);
        return result;
    }

    public static int weightedAverage(int average, int avgWeight, int... values) {
        if (values == null || values.length == 0) return average;
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        // The old average counts as avgWeight samples. With average 10, weight 3 and values 20 and
        // 30, the result is (30 + 50) / 5 = 16, with integer division.
        return (avgWeight * average + sum) / (avgWeight + values.length);
    }

}
