/*
 * Base for the game's Robolectric tests. Before each test it starts and resets the GameServer,
 * clears SDK singletons by reflection and resets iDSManager's static flags. It then tees
 * System.out into gameOutput, launches FishTycoon and runs the main looper. await polls a
 * condition while running the looper, and restoreOut undoes the tee after each test.
 */
package com.solmera.fishtycoonLeDou;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvetro.gamecenter.ui.LoginDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import stub.server.GameServer;

/** Starts the server stand-in and the game as a player would, with the SDK's singletons fresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Static so that the static helpers in subclasses can reach it; set again by every startGame.
     */
    protected static GameServer server;
    protected FishTycoon game;
    /** What the game's native side printed. */
    protected final ByteArrayOutputStream gameOutput = new ByteArrayOutputStream();
    private PrintStream systemOut;

    @Before
    public void startGame() throws Exception {
        server = GameServer.start();
        server.reset();
        // Each path is a class name followed by a chain of fields; reset resolves and clears it.
        for (String name : new String[] { "com.talvetro.gc.DGCInternal.instance",
                "com.talvetro.gamecenter.payment.PaymentAPI.instance", "com.talvetro.gc.PendingCalls.INSTANCE.calls",
                "com.talvetro.gc.LeaderboardStore.INSTANCE.boards", "com.talvetro.gc.LeaderboardStore.INSTANCE.synced" })
            reset(name);
        iDSManager.already_login = false;
        iDSManager.currentPayState = 0;
        iDSManager.canBuyByPayLimit = 0;
        // System.out is saved before the tee and restored after each test; otherwise the next test
        // would save this test's tee as its real output and chain onto it.
        systemOut = System.out;
        // Only println(String) is echoed to the real output, but everything printed still lands in
        // gameOutput.
        System.setOut(new PrintStream(gameOutput, true) {
            @Override public void println(String line) {
                super.println(line);
                systemOut.println(line);
            }
        });
        game = Robolectric.setupActivity(FishTycoon.class);
        // Runs the work the launch posted to the main looper, so the login dialog the tests read
        // at once is already up.
        idle();
    }

    @After
    public void restoreOut() {
        System.setOut(systemOut);
    }

    protected LoginDialog loginDialog() {
        return (LoginDialog) ShadowDialog.getLatestDialog();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (requests answer on other threads). */
    protected static void await(BooleanSupplier condition) {
        // Gives up after 10 seconds with an AssertionError. It polls every 10 ms and runs the
        // looper each time, so answers posted from request threads get delivered.
        long end = System.currentTimeMillis() + 10000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
    }

    /**
     * Takes "com.talvetro.gc.PendingCalls.INSTANCE.calls" as an example. It tries "com.talvetro"
     * and "com.talvetro.gc", then loads "com.talvetro.gc.PendingCalls". It reads the static
     * INSTANCE and clears that object's calls.
     */
    private static void reset(String path) throws Exception {
        String[] parts = path.split("\\.");
        int i = 0;
        StringBuilder cls = new StringBuilder(parts[i++]);
        Class<?> type = null;
        // The path must contain a class that can be loaded. The two-part prefix is tried first,
        // and the prefix grows by one part each round.
        while (type == null) {
            cls.append('.').append(parts[i++]);
            try {
                type = Class.forName(cls.toString());
            } catch (ClassNotFoundException e) {
                // not yet the class name
            }
        }
        Object owner = null;
        for (; i < parts.length; i++) {
            // A null owner reads a static field of type; after that, fields are looked up on the
            // owner's runtime class.
            Field field = (owner == null ? type : owner.getClass()).getDeclaredField(parts[i]);
            field.setAccessible(true);
            if (i < parts.length - 1) {
                owner = field.get(owner);
            } else if (Collection.class.isAssignableFrom(field.getType()) || java.util.Map.class.isAssignableFrom(field.getType())) {
                Object value = field.get(owner);
                if (value instanceof Collection) ((Collection<?>) value).clear(); else ((java.util.Map<?, ?>) value).clear();
            } else {
                field.set(owner, field.getType() == boolean.class ? (Object) false : null);
            }
        }
    }
}
