/*
 * Sets up a once-per-second sampling loop on a HandlerThread named connectManager. The private
 * constructor starts the thread and attaches a SamplingHandler to its looper, and the holder's
 * static initializer performs that construction when the holder class is first initialized.
 */
package club.daltelio.baselibrary.net.stat;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class ConnectionManagerStat {
  private HandlerThread handlerThread = new HandlerThread("connectManager");

  private ConnectionManagerStat() {
    handlerThread.start();
    new SamplingHandler(handlerThread.getLooper());
  }

  private class SamplingHandler extends Handler {
    SamplingHandler(Looper looper) {
      super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      // message 1: sample, then schedule the next sample in one second
      if (msg.what == 1) {
        sampleTraffic();
        sendEmptyMessageDelayed(1, 1000L);
      }
    }
  }

  private void sampleTraffic() {


  }

  private static class ConnectionManagerStatHolder {
    static {
      new ConnectionManagerStat();
    }
  }
}
