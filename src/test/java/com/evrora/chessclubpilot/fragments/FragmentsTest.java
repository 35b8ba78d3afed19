package com.evrora.chessclubpilot.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.RectF;

import com.usercentrics.sdk.unity.data.UnitySetGPPConsentArgs;

import io.bidmachine.rendering.utils.taskmanager.CancellableTask;
import io.bidmachine.rendering.utils.taskmanager.MainThreadExecutor;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import kotlinx.serialization.json.JsonElementKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import shape.corner.AddedCornerSize;
import shape.corner.FixedCornerSize;

/** The rules of the fragment classes that no job uses yet but that carry logic of their own. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {

    @Test
    public void addedCornerSizeFlattensOffsetsAndClampsAtZero() {
        FixedCornerSize fixed = new FixedCornerSize(4);
        assertEquals(new AddedCornerSize(5, fixed), new AddedCornerSize(2, new AddedCornerSize(3, fixed)));
        assertEquals(0f, new AddedCornerSize(-6, fixed).size(new RectF()), 0f);
    }

    @Test
    public void mainThreadExecutorHonoursCancelAndRunsInlineOnMainThread() {
        AtomicInteger runs = new AtomicInteger();
        CancellableTask task = new CancellableTask() {
            @Override
            public void doRun() {
                runs.incrementAndGet();
            }
        };
        MainThreadExecutor executor = new MainThreadExecutor();
        executor.schedule(task, 1, TimeUnit.SECONDS);
        executor.cancel(task);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(0, runs.get());
        assertTrue(task.isCancelled());

        executor.execute(task);
        assertFalse(task.isCancelled());
        assertEquals(1, runs.get());
    }

    @Test
    public void unityGppConsentValueResolvesBooleanIntDoubleThenText() {
        assertEquals(true, args(JsonElementKt.JsonPrimitive(true)).resolveValue());
        assertEquals(7, args(JsonElementKt.JsonPrimitive(7)).resolveValue());
        assertEquals(3.0E9, args(JsonElementKt.JsonPrimitive(3000000000L)).resolveValue());
        assertEquals("usfl", args(JsonElementKt.JsonPrimitive("usfl")).resolveValue());
    }

    private static UnitySetGPPConsentArgs args(kotlinx.serialization.json.JsonElement value) {
        return new UnitySetGPPConsentArgs("usfl", "SaleOptOut", value);
    }
}
