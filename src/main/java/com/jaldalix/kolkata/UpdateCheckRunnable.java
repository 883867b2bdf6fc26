package com.jaldalix.kolkata;

/**
 * The receiver's update check, on its own thread.
 */
public class UpdateCheckRunnable implements Runnable {

	private final DownloadHandlerReceiver receiver;

	public UpdateCheckRunnable(DownloadHandlerReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		DownloadHandlerReceiver.checkAndUpdateDbAndApp(receiver, receiver.manualCheck);
	}
}
