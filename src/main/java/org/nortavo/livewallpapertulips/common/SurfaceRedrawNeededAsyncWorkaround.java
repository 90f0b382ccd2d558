package org.nortavo.livewallpapertulips.common;

import java.util.ArrayList;
import java.util.List;

/**
 * GLSurfaceView keeps only the latest finish-drawing callback of surfaceRedrawNeededAsync, and a
 * dropped one leaves the system waiting. The Runnable that register returns runs every callback
 * registered so far and not yet run.
 */
public class SurfaceRedrawNeededAsyncWorkaround {
    private final List<Runnable> mPending = new ArrayList<>();

    public synchronized Runnable register(Runnable finishDrawing) {
        mPending.add(finishDrawing);
        return this::runPending;
    }

    private void runPending() {
        List<Runnable> pending;
        synchronized (this) {
            pending = new ArrayList<>(mPending);
            mPending.clear();
        }
        for (Runnable finishDrawing : pending)
            finishDrawing.run();
    }
}
