/*
 * Reloads the listing for a DirectoryTableUpdater: doInBackground rebuilds the directory and
 * wrapper models, and done installs them with applyModel.
 */
package drarozo.plugins.directorytable;

import drarozo.misc.BackgroundTask;

class RefreshTask extends BackgroundTask {
    final DirectoryTableUpdater updater;

    RefreshTask(DirectoryTableUpdater tableUpdater) {
        super();
        updater = tableUpdater;
    }

    @Override
    public Object doInBackground() {
        updater.rebuildDirectoryModel();
        updater.rebuildSortableModel();
        return null;
    }

    @Override
    public void done() {
        updater.applyModel();
    }
}
