package com.daltavio.cn.bqyy;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Test helper: the stubs/ server on port 80 (src/test/hosts maps the app's host names to it),
 * and a wait that keeps the main looper running, where AQuery and afinal deliver their answers.
 */
public final class TestServers {
    private static StubServer server;

    /** (Re)starts the server with a fresh data folder; returns that folder. */
    public static synchronized File restart(File updatesDir) throws Exception {
        stop();
        File dataDir = Files.createTempDirectory("stub-data").toFile();
        server = StubServer.start(80, updatesDir, dataDir);
        return dataDir;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper until the condition holds; false after the timeout. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return true;
    }

    /** Ends every handshake thread, running the main looper meanwhile (AQuery answers there). */
    public static void stopShaking() throws InterruptedException {
        ControlPad.GetInstance().StopControl();
        assertTrue(waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.getName().equals("startShareHandControl")).peek(Thread::interrupt)
                .noneMatch(Thread::isAlive), 60000));
    }
}
