/*
 * A static rolling log shared by all threads. addStat appends a line and drops the oldest beyond
 * twenty, refresh starts a new trace, and getStats joins the lines for reporting. All three lock
 * the class, so lines from different threads cannot corrupt the list.
 */
package com.brarovan;

import java.util.LinkedList;

/**
 * A short trace of the private-file operations, reported with a failed filter. Only the last
 * MAX_STATS lines are kept.
 */
public class PhotoFilterStats {
    private static final int MAX_STATS = 20;
    private static final LinkedList<String> stats = new LinkedList<String>();

    public static synchronized void refresh() {
        stats.clear();
    }

    public static synchronized void addStat(String stat) {
        stats.addLast(stat);
        if (stats.size() > MAX_STATS)
            stats.removeFirst();
    }

    /**
     * Null when nothing was traced. Otherwise the lines are the message of the returned
     * exception's cause, because only the cause is broadcast to the crash reporter.
     */
    public static synchronized Exception getStats() {
        if (stats.isEmpty())
            return null;
        StringBuilder trace = new StringBuilder();
        for (String stat : stats) {
            // Newlines go only between lines, so a one-line trace has none.
            if (trace.length() > 0)
                trace.append('\n');
            trace.append(stat);
        }
        return new Exception("PhotoFilterStats", new Exception(trace.toString()));
    }
}
