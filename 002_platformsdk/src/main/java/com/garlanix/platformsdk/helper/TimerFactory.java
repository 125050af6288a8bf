/*
 * Hands out a fresh java.util.Timer per call, each with its own thread.
 */
package com.garlanix.platformsdk.helper;

import java.util.Timer;

public class TimerFactory {
    public Timer createTimer() {
        return new Timer();
    }
}
