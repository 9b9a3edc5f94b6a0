/*
 * Checks that NoDoubleClickListener passes a first click to onNoDoubleClick, drops an immediate
 * repeat on the same view and still passes a click on another view.
 */
package com.smarthome.aoogee.app.utils;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The plain Application in the config keeps Robolectric from creating the app's own Application
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoDoubleClickListenerTest {

    @Test
    public void aSecondClickOnTheSameViewWithinASecondIsDropped() {
        List<Integer> clicked = new ArrayList<>();
        NoDoubleClickListener listener = new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View view) {
                clicked.add(view.getId());
            }
        };
        View first = new View(RuntimeEnvironment.getApplication());
        first.setId(1);
        View second = new View(RuntimeEnvironment.getApplication());
        second.setId(2);

        listener.onClick(first);
        listener.onClick(first);
        listener.onClick(second);

        // Ids 1 then 2, with no second 1: the repeat on the first view was dropped.
        assertEquals(List.of(1, 2), clicked);
    }
}
