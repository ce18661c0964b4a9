/*
 * Keeps a weighted geometric mean of positive values by averaging their logarithms. For the first
 * windowSize+1 updates the old mean's weight grows with the count; after that it stays fixed at 1
 * - alpha.
 */
package club.daltelio.baselibrary.networkspeed;

class ExponentialGeometricAverage {

  private final int windowSize;
  private final double alpha;

  private double average = -1.0;
  private int count;


  public ExponentialGeometricAverage(double alpha) {
    this.alpha = alpha;
    this.windowSize = (alpha == 0.0) ? Integer.MAX_VALUE : (int) Math.ceil(1.0 / alpha);
  }

  public void update(double value) {
    double newAverage;
    double oldWeight = (1.0 - alpha);
    double newWeight = 1.0;
    if (count > windowSize) {
      newAverage = Math.exp(oldWeight * Math.log(average) + alpha * Math.log(value));
    } else if (count > 0) {
      // With alpha 0.05 the window is 20, and the second update weights the old mean 0.95*1/2 =
      // 0.475 and the new value 0.525.
      newWeight = oldWeight * count / (1.0 + count);
      newAverage = Math.exp((oldWeight * count / (1.0 + count)) * Math.log(average) + (1.0 - newWeight) * Math.log(value));
    } else {
      newAverage = value;
    }
    average = newAverage;
    count++;

  }


  public void reset() {
    average = -1.0;
    count = 0;
  }
}
