/*
 * Pairs a time string with the program shown at that time.
 */
package com.ixnelor.model;

public final class EpgEntry {
    public String time;
    public String program;

    public EpgEntry(String time, String program) {
        this.time = time;
        this.program = program;
    }
}
