package com.torrevel.player;

import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import kotlin.jvm.internal.Intrinsics;

public abstract class LoadControlFactory {
    public static DefaultLoadControl createLoadControl(DefaultAllocator allocator, int rebufferMs) {
        // Buffers between 15 s and 60 s, starts after 1.5 s, and after a rebuffer waits rebufferMs
        // ms. rebufferMs must be from 0 to 15000, or the builder throws.
        DefaultLoadControl control = new DefaultLoadControl.Builder().setAllocator(allocator).setBufferDurationsMs(15000, 60000, 1500, rebufferMs).build();
        Intrinsics.checkNotNullExpressionValue(control, "build(...)");
        return control;
    }
}
