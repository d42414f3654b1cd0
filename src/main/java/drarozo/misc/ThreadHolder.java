package drarozo.misc;

/**
 * Holds the worker thread of a BackgroundTask until it has finished.
 */
class ThreadHolder {
    private Thread thread;

    ThreadHolder(Thread thread) {
        this.thread = thread;
    }

    synchronized Thread getThread() {
        return thread;
    }

    synchronized void clear() {
        thread = null;
    }

}
