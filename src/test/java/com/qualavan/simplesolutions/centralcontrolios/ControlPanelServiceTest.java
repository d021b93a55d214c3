package com.qualavan.simplesolutions.centralcontrolios;

import static com.qualavan.simplesolutions.centralcontrolios.PanelHarness.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.qualavan.simplesolutions.centralcontrolios.service.ControlPanelService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelServiceTest {

    @Before
    public void setUp() {
        installMediaStore();
    }

    @Test
    public void startAddsCollapsedOverlay() {
        startPanel();
        assertEquals(1, overlays().size());
        assertEquals(context().getResources().getDisplayMetrics().widthPixels / 4, window().width);
        assertEquals(50, window().height);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, window().gravity);
        assertEquals(View.GONE, panel().findViewById(R.id.lnlSlideUp).getVisibility());
        assertEquals(View.VISIBLE, panel().findViewById(R.id.imgSlide).getVisibility());
        System.out.println("size " + panel().getWidth() + "x" + panel().getHeight());
    }

    @Test
    public void dragOpensFullScreen() {
        startPanel();
        View slu = panel().findViewById(R.id.slu_layout_unlock);
        long t = android.os.SystemClock.uptimeMillis();
        slu.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, 40, 45, 0));
        for (int y = 40; y >= 5; y -= 5) {
            slu.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50 - y, 2, 40, y, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("after drag " + window().width + "x" + window().height + " state " + ((com.sothree.slidinguppanel.SlidingUpPanelLayout) slu).getPanelState());
        slu.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, 1, 40, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("after up " + window().width + "x" + window().height + " state " + ((com.sothree.slidinguppanel.SlidingUpPanelLayout) slu).getPanelState());
        ((com.sothree.slidinguppanel.SlidingUpPanelLayout) slu).setPanelState(com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState.COLLAPSED);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        System.out.println("after up " + window().width + "x" + window().height + " state " + ((com.sothree.slidinguppanel.SlidingUpPanelLayout) slu).getPanelState());
    }
}
