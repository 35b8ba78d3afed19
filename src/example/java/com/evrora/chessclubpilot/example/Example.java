/*
 * Runs the whole example as one Robolectric test. main hands the class to JUnit, walk creates a
 * plain activity and passes it to each step class in a fixed order, and step prints each labelled
 * result.
 */
package com.evrora.chessclubpilot.example;

import android.app.Activity;

import com.evrora.chessclubpilot.BuildConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: one short walk through the jobs in the build, under Robolectric as the Android host.
 * Not a test: it asserts nothing and only prints each step's result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Example.class);
        // Each failure's message and stack trace go to stdout.
        result.getFailures().forEach(f -> {
            System.out.println("example stopped: " + f.getMessage());
            f.getException().printStackTrace(System.out);
        });
        // The exit code is 0 only when walk finished without a failure.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    static void step(String name, Object value) {
        System.out.println("[" + name + "] " + value);
    }

    @Test
    public void walk() {
        // This one activity is shared by every step, which start other activities and read
        // preferences through it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        step("activity", activity.getClass().getName() + " resumed=" + !activity.isFinishing());
        step("app", BuildConfig.APPLICATION_ID + " " + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")");
        // The steps share the SDK's singletons and stored preferences, so each one starts from the
        // state the earlier ones left.
        PradoSteps.run(activity);
        VallaniaSteps.run(activity);
        MibeFenSteps.run(activity);
        FeatureSteps.run(activity);
        DashboardSteps.run(activity);
        WatchSteps.run(activity);
        NetworkSteps.run(activity);
        UnitySteps.run(activity);
    }
}
