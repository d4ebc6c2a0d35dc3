/*
 * Waits a delay on a background thread, then shows a floating action button on the UI thread and
 * reports it through the callback. doInBackground sleeps in waitDelay, and onPostExecute passes
 * control to showFab. cancelIfRunning stops a pending wait so the button is never shown.
 */
package com.vellenex.juegosparabeber.fabdelay;

import android.os.AsyncTask;
import android.support.design.widget.FloatingActionButton;

public class DelayedShowTask extends AsyncTask<Void,Void,Void> {

    private FloatingActionButton fab;
    private int delayMillis;
    public Callback listener;

    public DelayedShowTask(FloatingActionButton fab, int delayMillis, Callback listener) {
        this.fab = fab;
        this.delayMillis = delayMillis;
        this.listener = listener;
    }

    public DelayedShowTask(FloatingActionButton fab, Callback listener){
        // When no delay is given, the default is 1300 milliseconds.
        this(fab, 1300, listener);
    }

    protected Void waitDelay(final Void... params){
        try {
            Thread.sleep(delayMillis);
        } catch (final InterruptedException e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void showFab(final Void param){
        if(fab != null) {
            fab.show();
            listener.onShown();
        }
    }

    public void cancelIfRunning(){
        if(getStatus() != Status.FINISHED){
            // cancel(true) interrupts the sleeping thread. A cancelled AsyncTask runs onCancelled
            // instead of onPostExecute, so the button stays hidden.
            cancel(true);
        }
    }

    @Override protected Void doInBackground(final Void... params) {
        return waitDelay(params);
    }

    @Override protected void onPostExecute(final Void param) {
        showFab(param);
    }

    public interface Callback{
        void onShown();
    }
}
