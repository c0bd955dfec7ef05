/*
 * Groups three Career records so they serialize as one object.
 */
package app.career;

import java.io.Serializable;

public final class SaveData implements Serializable {
    public Career primarySave;
    public Career backupSave;
    public Career autoSave;
}
