package com.vellenex.juegosparabeber;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Clase para manejar un contador.
 */
public abstract class CountdownTimer {

    private long millisInFuture;
    private long countDownInterval;
    private long endTime;
    private long startTime;
    private boolean cancelled = false;
    private boolean paused = false;

    /**
     * @param millisInFuture The number of millis in the future from the call
     *   to {@link #start()} until the countdown is done and {@link #onFinish()}
     *   is called.
     * @param countDownInterval The interval along the way to receive
     *   {@link #onTick(long)} callbacks.
     */
    public CountdownTimer(long millisInFuture, long countDownInterval) {
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
    }

    public void setTimes(long millis, long interval){
        millisInFuture = millis;
        countDownInterval = interval;
    }

    /**
     * Cancel the countdown.
     */
    public final void cancel() {
        // Removing pending MSG messages stops further ticks; a message already being handled still
        // skips rescheduling because cancelled is set.
        mHandler.removeMessages(MSG);
        setPaused(false);
        cancelled = true;
    }

    /**
     * Indica si el contador está funcionando.
     */
    public boolean isPaused(){
        return paused;
    }

    public void setPaused(boolean paused){
        this.paused = paused;
    }

    /**
     * Start the countdown.
     */
    public synchronized final CountdownTimer start() {
        // A non-positive duration calls onFinish at once, without scheduling any tick.
        if (millisInFuture <= 0) {
            onFinish();
        } else {
            // isPaused() returns true while the countdown runs, despite the name.
            setPaused(true);
            startTime = SystemClock.uptimeMillis();
            endTime = startTime + millisInFuture;
            // The first tick is scheduled one interval after start, e.g. at 1000 ms for an
            // interval of 1000 ms.
            startTime += countDownInterval;

            mHandler.sendMessageAtTime(mHandler.obtainMessage(MSG), startTime);
            // cancelled is reset only here, so a cancelled timer can be restarted with start().
            cancelled = false;
        }
        return this;
    }


    /**
     * Callback fired on regular interval.
     * @param millisUntilFinished The amount of time until finished.
     */
    public abstract void onTick(long millisUntilFinished);

    /**
     * Callback fired when the time is up.
     */
    public abstract void onFinish();


    private static final int MSG = 1;


    // handles counting down
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            synchronized (CountdownTimer.this) {
                // The remaining time uses uptimeMillis, the same clock that set endTime.
                final long millisLeft = endTime - SystemClock.uptimeMillis();

                if (millisLeft <= 0) {
                    onFinish();
                    // The running flag is cleared after onFinish returns, so onFinish still sees
                    // isPaused() as true.
                    setPaused(false);
                } else {
                    // The delay uses elapsedRealtime, which only measures how long onTick took.
                    long lastTickStart = SystemClock.elapsedRealtime();
                    onTick(millisLeft);

                    // take into account user's onTick taking time to execute
                    long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

                    // special case: user's onTick took more than interval to
                    // complete, skip to next interval(millis)
                    while (delay < 0) delay += countDownInterval;
                    delay = Math.min(delay, endTime - SystemClock.uptimeMillis());

                    if(!cancelled)
                        sendMessageDelayed(obtainMessage(MSG), delay);
                }


            }
        }
    };

}
