/*
 * Measures bandwidth by downloading a URL while the device-wide sampler runs. DownloadImage starts
 * DeviceBandWidthSampler in onPreExecute, reads the whole response in the background and stops the
 * sampler in onPostExecute, so the sampled window brackets the transfer.
 */
package club.daltelio.baselibrary.networkspeed;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DefaultBandWidthSampler {
  private DeviceBandWidthSampler sampler = DeviceBandWidthSampler.getInstance();

  private DefaultBandWidthSampler() {

  }

  private class DownloadImage extends AsyncTask<String, Void, Void> {

    @Override
    protected Void doInBackground(String... url) {
      String imageURL = url[0];
      int len = -1;
      try {
        URL url1 = new URL(imageURL);
        URLConnection connection = url1.openConnection();
        // With caches disabled the bytes must come over the network and so show up in the traffic
        // counters.
        connection.setUseCaches(false);
        connection.connect();
        InputStream inputStream = connection.getInputStream();

        try {
          byte[] buffer = new byte[1024];
          // The data is discarded; only the bytes received matter to the sampler.
          while ((len = inputStream.read(buffer)) != -1) {
            // do nothing
          }
        } finally {
          inputStream.close();
        }
      } catch (IOException e) {
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
      sampler.stop();
    }

    @Override
    protected void onPreExecute() {
      sampler.start();
    }
  }

  private static class DefaultBandWidthSamplerHolder {
    static {
      new DefaultBandWidthSampler();
    }
  }
}
