package drarozo.misc;

/**
 * Calls done() on a BackgroundTask.
 */
class TaskFinisher implements Runnable {
    final BackgroundTask task;

    TaskFinisher(BackgroundTask task) {
        this.task = task;
    }

    public void run() {
        task.done();
    }

}
