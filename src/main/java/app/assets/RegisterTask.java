/*
 * Background job that loads one texture by name and, if that succeeds, records its name, listener
 * and index in the shared pending set.
 */
package app.assets;

import java.util.HashSet;

public final class RegisterTask implements Runnable {
    public final String name;
    public final ScreenListener callback;
    public final int index;

    public RegisterTask(String name, ScreenListener sl, int index) {
        this.name = name;
        this.callback = sl;
        this.index = index;
    }

    @Override
    public final void run() {
        HashSet<LoadRecord> pending;
        // Loading and adding happen inside the set's lock, so other code synchronizing on the set
        // waits for both; a load that throws adds nothing.
        synchronized (pending = ResourceManager.pendingTextures) {
            try {
                ResourceManager.loadTexture(this.name);
            } catch (Exception e) {
                return;
            }

            pending.add(new LoadRecord(this.name, this.callback, this.index));
        }
    }
}
