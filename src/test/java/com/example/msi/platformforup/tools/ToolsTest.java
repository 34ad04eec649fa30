/*
 * Checks ThreadManager's limit on concurrent named tasks and how it cancels them, and checks
 * WebviewGoBackController's visit states around one specific host. The task test submits tasks
 * that block on a latch that is never released, so the only way those tasks end is through
 * cancellation.
 */
package com.example.msi.platformforup.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.example.msi.platformforup.AppTestBase;

import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ToolsTest extends AppTestBase {

    @Test
    public void threadManagerRunsAndCancelsNamedTasks() throws Exception {
        // getInstance() hands back a shared manager, so the tasks queued here stay in it until
        // cancelAllThread runs at the end.
        ThreadManager threads = ThreadManager.getInstance();
        CountDownLatch ran = new CountDownLatch(1);
        threads.executeRunnable(ran::countDown, "quick");
        assertTrue(ran.await(5, TimeUnit.SECONDS));

        CountDownLatch release = new CountDownLatch(1);
        // Twenty tasks block on release. The twenty-first, task20, is expected not to start, so at
        // most twenty run at once.
        for (int i = 0; i < 20; i++) {
            threads.executeRunnable(() -> awaitQuietly(release), "task" + i);
        }
        threads.executeRunnable(() -> awaitQuietly(release), "task20");
        assertTrue(threads.isThreadAlive("task19"));
        assertFalse(threads.isThreadAlive("task20"));

        // This call stops task0 even though it returns false. A repeat call for the same name then
        // returns true.
        assertFalse(threads.cancelThreadByDescription("task0"));
        assertFalse(threads.isThreadAlive("task0"));
        assertTrue(threads.cancelThreadByDescription("task0"));
        // Cancelling task0 freed a slot, so a resubmitted task20 now starts.
        threads.executeRunnable(() -> awaitQuietly(release), "task20");
        assertTrue(threads.isThreadAlive("task20"));

        // release is never counted down, so this is what ends the remaining blocked tasks.
        threads.cancelAllThread();
        assertFalse(threads.isThreadAlive("task1"));
        assertFalse(threads.isThreadAlive("task20"));
    }

    private static void awaitQuietly(CountDownLatch latch) {
        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag that await() cleared, so the cancelled thread still
            // shows the interruption.
            Thread.currentThread().interrupt();
        }
    }

    @Test
    public void goBackControllerClearsTheHistoryAfterLeavingTheSpecificHost() throws Exception {
        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        WebviewGoBackController controller = new WebviewGoBackController(webView, new URL("http://localhost:8088/"));
        // State sequence: another host gives NORMAL, the specific host gives
        // VISITING_SPECIFIC_HOST (repeat visits too), and the first page off that host gives
        // EXITED_SPECIFIC_HOST.
        assertEquals(VisitState.NORMAL, controller.visitTo("http://example.org/"));
        webView.loadUrl("http://localhost:8088/game");
        assertEquals(VisitState.VISITING_SPECIFIC_HOST, controller.visitTo("http://localhost:8088/game"));
        assertEquals(VisitState.VISITING_SPECIFIC_HOST, controller.visitTo("http://localhost:8088/game"));
        assertEquals(VisitState.EXITED_SPECIFIC_HOST, controller.visitTo("http://example.org/"));
        // History is not cleared on the exit visit itself. It is cleared only on the next visit,
        // which also returns to NORMAL.
        assertFalse(shadowOf(webView).wasClearHistoryCalled());
        assertEquals(VisitState.NORMAL, controller.visitTo("http://example.org/next"));
        assertTrue(shadowOf(webView).wasClearHistoryCalled());
    }
}
