package com.lanvifen.wisdom.teacher;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Test helpers: the stand-in server, a logged-in teacher, and waiting for the app's answers. */
public final class StandIn {
    private StandIn() {
    }

    /** Starts the stand-in server on a free port and points the app's network layer at it. */
    public static StandInServer startServer() throws IOException {
        StandInServer server = new StandInServer().start(0);
        System.setProperty("wisdom.server", server.baseUrl());
        return server;
    }

    /** Stores a login as the login screen does (the keys of cphelper.Config). */
    public static void login(String uid, String token) {
        RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_ek_wisdom_user_data", Context.MODE_PRIVATE).edit()
                .putBoolean("sp_is_logined", true)
                .putString("sp_user_uid", uid)
                .putString("sp_user_token", token)
                .commit();
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Boolean.TRUE.equals(condition.call())) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out waiting");
    }
}
