package drarozo.misc;

import javax.swing.SwingUtilities;

/**
 * Runs a BackgroundTask's work, stores its result and then schedules the finisher on the
 * event dispatch thread.
 */
class TaskWorker implements Runnable {
    final BackgroundTask task;
    final Runnable afterRun;

    TaskWorker(BackgroundTask task, Runnable afterRun) {
        this.task = task;
        this.afterRun = afterRun;
    }

    public void run() {
        try {
            task.setResult(task.doInBackground());
        } finally {
            task.threadHolder.clear();
            SwingUtilities.invokeLater(afterRun);
        }
    }

}
