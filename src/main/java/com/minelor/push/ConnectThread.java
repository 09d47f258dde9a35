/*
 * Runs the push client's blocking connect() on its own thread, so EdzService.connect() returns at
 * once while the socket opens.
 */
package com.minelor.push;

class ConnectThread extends Thread {
    final EdzService service;
    /**
     * Connects the service's push client on a separate thread
     * @param edzService edzService
     */
    ConnectThread(EdzService edzService) {
        service = edzService;
    }

    @Override
    public void run() {
        try {
            service.pushClient.connect();
        } catch (PushException e) {
            e.printStackTrace();
            // Clears the flag EdzService.connect() set before starting this thread, so a later
            // connect() can try again.
            service.pushClient.setConnecting(false);
        }
    }
}
