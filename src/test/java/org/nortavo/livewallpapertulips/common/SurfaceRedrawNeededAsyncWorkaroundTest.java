/*
 * Checks that the runnable returned by the latest register call runs every pending callback in
 * registration order, and that running it a second time runs none of them again.
 */
package org.nortavo.livewallpapertulips.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SurfaceRedrawNeededAsyncWorkaroundTest {
    @Test
    public void latestCallbackRunsEveryPendingOneOnce() {
        SurfaceRedrawNeededAsyncWorkaround workaround = new SurfaceRedrawNeededAsyncWorkaround();
        List<String> finished = new ArrayList<>();
        workaround.register(() -> finished.add("first"));
        Runnable latest = workaround.register(() -> finished.add("second"));

        latest.run();
        latest.run();
        assertEquals(List.of("first", "second"), finished);
    }
}
