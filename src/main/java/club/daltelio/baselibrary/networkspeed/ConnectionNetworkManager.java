/*
 * Singleton that converts byte counts over time intervals into speed samples and folds them into a
 * geometric moving average with alpha 0.05.
 */
package club.daltelio.baselibrary.networkspeed;

class ConnectionNetworkManager {
  private ExponentialGeometricAverage average = new ExponentialGeometricAverage(0.05);

  public static ConnectionNetworkManager getInstance() {
    return ConnectionNetworkManagerHolder.INSTANCE;
  }

  private static class ConnectionNetworkManagerHolder {
    public static ConnectionNetworkManager INSTANCE = new ConnectionNetworkManager();

  }

  public void addSample(long rxBytes, long timeMs) {
    if (timeMs != 0) {
      // Bytes per millisecond times 8 gives kilobits per second: 125000 bytes in 1000 ms yields
      // 1000.
      double speed = (double) rxBytes / (double) timeMs * 8;

      // Dropping values under 10 also keeps zero and negative speeds out of an average built on
      // logarithms.
      if (speed < 10) {
        return;
      }
      if (average != null)
        average.update(speed);
    }
  }

  public void reset() {
    if (average != null)
      average.reset();
  }
}
