package com.garsadex.vpn.client.service.line;

/**
 * Runs a LineSelectionTask on its own thread.
 */
class ThreadRunner implements Runnable {
    final LineSelectionTask task;

    ThreadRunner(LineSelectionTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
