/*
 * Media parameters for a programme, with the type "PROGRAM" and a status that starts as "VOD".
 * Setters add the id, name and release date.
 */
package com.garlavo.android.tracking.params.media;

public class ProgramParams extends MediaParams {

    public ProgramParams() {
        super("PROGRAM");
        setMediaStatus("VOD");
    }

    public ProgramParams setProgramId(String programId) {
        putString("id", programId);
        return this;
    }

    public ProgramParams setProgramName(String programName) {
        putString("name", programName);
        return this;
    }

    public ProgramParams setReleaseDate(String releaseDate) {
        putString("releaseDate", releaseDate);
        return this;
    }
}
