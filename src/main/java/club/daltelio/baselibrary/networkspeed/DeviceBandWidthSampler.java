/*
 * Samples total received bytes once per second on its own HandlerThread and passes each interval's
 * byte delta and duration to ConnectionNetworkManager. start and stop only post messages;
 * sampleSpeed and the resets run on the handler thread in the order the messages were posted.
 */
package club.daltelio.baselibrary.networkspeed;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public class DeviceBandWidthSampler {
  private boolean sampling = false;

  //last sample traffic bytes
  private volatile long lastRxBytes = TrafficStats.UNSUPPORTED;

  private final ConnectionNetworkManager networkManager;
  private final SamplingHandler handler;
  private long lastSampleTime;

  public static DeviceBandWidthSampler getInstance() {
    return DeviceBandWidthSamplerHolder.INSTANCE;
  }

  /**
   * After a reset lastRxBytes is -1, the same value as TrafficStats.UNSUPPORTED, so the first call
   * only records a baseline; e.g. totals of 5000 and then 130000 a second later give 125000 bytes
   * over about 1000 ms.
   */
  private void sampleSpeed() {
    long totalRxBytes = TrafficStats.getTotalRxBytes();
    long bytes = totalRxBytes - lastRxBytes;
    if (lastRxBytes >= 0) {

      synchronized (this) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        networkManager.addSample(bytes, elapsedRealtime - lastSampleTime);
        lastSampleTime = elapsedRealtime;
      }
    }
    lastRxBytes = totalRxBytes;
  }

  public void start() {
    // Prevents a second self-rescheduling chain of message 1, which would sample twice per second.
    if (sampling) {
      return;
    }
    sampling = true;
    handler.requestStart();
  }

  public void stop() {
    sampling = false;
    handler.requestStop();
  }

  private DeviceBandWidthSampler() {
    HandlerThread handlerThread = new HandlerThread("SamplingThread");
    handlerThread.start();
    networkManager = ConnectionNetworkManager.getInstance();
    handler = new SamplingHandler(handlerThread.getLooper());
  }

  // message ids: 1 = sample, 2 = reset, 3 = flush
  private class SamplingHandler extends Handler {

    SamplingHandler(Looper looper) {
      super(looper);
    }

    void requestStart() {
      // Posting the reset before the first sample gives that sample a fresh baseline.
      sendEmptyMessage(2);
      sendEmptyMessage(1);
    }

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 2:
          lastSampleTime = SystemClock.elapsedRealtime();
          lastRxBytes = -1L;
          break;
        case 1:
          sampleSpeed();
          sendEmptyMessageDelayed(1, 1000L);
          break;
        case 3:
          sampleSpeed();
          networkManager.reset();
          break;
      }
    }

    void requestStop() {
      // The flush takes a last sample and then clears the average; removing message 1 ends the
      // loop.
      sendEmptyMessage(3);
      removeMessages(1);
    }
  }

  private static class DeviceBandWidthSamplerHolder {
    public static final DeviceBandWidthSampler INSTANCE = new DeviceBandWidthSampler();
  }
}
