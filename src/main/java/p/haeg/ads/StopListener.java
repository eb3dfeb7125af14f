package p.haeg.ads;

/**
 * Told when the monitored ad has to be stopped.
 */
public interface StopListener {
    void onStop();
}
