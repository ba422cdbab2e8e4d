/*
 * Task type for runOnUi; run may throw, and runOnUi reports it.
 */
package lib.badambiz.vap;

public interface VapRunnable {
    void run() throws Exception;
}
