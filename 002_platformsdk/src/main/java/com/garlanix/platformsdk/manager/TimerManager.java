package com.garlanix.platformsdk.manager;

import com.garlanix.platformsdk.helper.Precondition;
import com.garlanix.platformsdk.helper.TimerFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class handles a timer that executes the given task after a given delay.
 */
class TimerManager {

    private static final Logger logger = LoggerFactory.getLogger(TimerManager.class);

    private final TimerFactory timerFactory;
    private final Runnable task;
    private final long delay;

    private Timer timer;

    /**
     * The constructor of the TimerManager.
     *
     * @param timerFactory The TimerFactory to create a timer.
     * @param task         The task that will be executed after the given delay.
     * @param delay        The delay, in milliseconds, after which the timer will trigger the given task.
     */
    TimerManager(TimerFactory timerFactory, Runnable task, long delay) {
        Precondition.notNull(timerFactory, "timerFactory");

        this.timerFactory = timerFactory;
        // The task is not null-checked here; TimerManagerFactory checks it.
        this.task = task;
        this.delay = delay;
    }

    /**
     * Reset the timer. It will create and schedule a new timer if the currently managed one is null, otherwise it
     * purges the existing one.
     */
    protected void reset() {
        logger.debug("Resetting timer.");

        if (timer == null) {
            setupTimer();
        } else {
            timer.purge();
        }
    }

    /**
     * Cancel the timer. After this call, the timer will be reset to null. A new timer is created by the next call to
     * the reset method.
     */
    protected void cancel() {
        logger.debug("Canceling timer.");

        if (timer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared and reset builds a
            // fresh one.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Create the timer using the factory and schedule the task after the delay.
     */
    private void setupTimer() {
        // Timer needs a TimerTask. The task runs on the Timer's own thread, not the caller's.
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                task.run();
            }
        };

        timer = timerFactory.createTimer();
        // This runs once only. Afterwards the field stays set, so reset does not reschedule until
        // cancel clears it.
        timer.schedule(timerTask, delay);
    }
}
