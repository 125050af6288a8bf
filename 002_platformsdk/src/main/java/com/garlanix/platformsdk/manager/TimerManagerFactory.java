/*
 * Builds TimerManager objects after checking the task and a non-negative delay in milliseconds,
 * giving each one its own new TimerFactory.
 */
package com.garlanix.platformsdk.manager;

import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.helper.TimerFactory;

class TimerManagerFactory {

    TimerManager createTimerManager(Runnable task, long delay) {
        Precondition.notNull(task, "task");
        Precondition.notNegative(delay, "delay");

        return new TimerManager(new TimerFactory(), task, delay);
    }
}
