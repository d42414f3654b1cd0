/*
 * Runs doInBackground() on a new thread, then done() on the Swing event thread. The constructor
 * wires a TaskWorker and a TaskFinisher into that thread. The worker stores the result, clears the
 * ThreadHolder and only then queues done(), so done() can read the result at once.
 */
package drarozo.misc;

/**
 * Runs doInBackground() on its own thread and then done() on the event dispatch thread.
 */
public abstract class BackgroundTask {
    ThreadHolder threadHolder;
    private Object result;

    protected synchronized Object getResult() {
        return result;
    }

    final synchronized void setResult(Object v) {
        result = v;
    }

    public abstract Object doInBackground();

    public void done() {
    }

    /**
     * Joins the worker until the holder is empty and then returns the stored result. An interrupt
     * restores the flag and yields null.
     */
    public Object awaitResult() {
        for (; ;) {
            Thread t = threadHolder.getThread();
            if (t == null) {
                return getResult();
            }
            try {
                t.join();
            } catch (InterruptedException exception) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
    }

    public BackgroundTask() {
        Runnable finisher = new TaskFinisher(this);
        Runnable runnable = new TaskWorker(this, finisher);

        Thread thread = new Thread(runnable);
        threadHolder = new ThreadHolder(thread);
    }

    public void start() {
        Thread t = threadHolder.getThread();
        if (t != null) {
            t.start();
        }
    }

}
