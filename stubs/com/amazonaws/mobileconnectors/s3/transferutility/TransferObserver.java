package com.amazonaws.mobileconnectors.s3.transferutility;

/**
 * Stand-in for the S3 transfer observer (aws-android-sdk-s3 is not served): passes the state of
 * one upload to its listener; a listener set late still hears the final state.
 */
public class TransferObserver {
    private final int id;
    private TransferListener listener;
    private TransferState state = TransferState.WAITING;
    private Exception error;

    TransferObserver(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public TransferState getState() {
        return state;
    }

    public synchronized void setTransferListener(TransferListener listener) {
        this.listener = listener;
        if (state == TransferState.COMPLETED) listener.onStateChanged(id, state);
        if (state == TransferState.FAILED) listener.onError(id, error);
    }

    synchronized void update(TransferState newState, long done, long total, Exception ex) {
        state = newState;
        error = ex;
        if (listener == null) return;
        if (newState == TransferState.IN_PROGRESS) listener.onProgressChanged(id, done, total);
        else if (newState == TransferState.FAILED) listener.onError(id, ex);
        else listener.onStateChanged(id, newState);
    }
}
