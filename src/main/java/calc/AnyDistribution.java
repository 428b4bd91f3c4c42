package calc;

import java.util.Arrays;
import java.util.Random;

/**
 * Samples any distribution given by its probability density function (pdf, not normalized) on [min, max],
 * by inverting its cumulative distribution tabulated on a fine grid.
 */
public class AnyDistribution {
	private static final int NX = 10000;
	private double min, step;
	private double[] cdf = new double[NX + 1];
	private Random random = new Random();
	
	public interface Function {
		public double v(double x);
	}
	
	/**
	 * @throws IllegalArgumentException if [min, max] is empty or infinite, or the pdf is negative, not finite or zero everywhere on it
	 */
	public AnyDistribution(Function pdf, double min, double max) {
		if (!(max > min) || Double.isInfinite(max - min))
			throw new IllegalArgumentException("no interval: min=" + min + ", max=" + max);
		this.min = min;
		step = (max - min) / NX;
		for (int i = 0; i < NX; i++) {
			double y = pdf.v(min + (i + 0.5) * step);
			if (!(y >= 0) || Double.isInfinite(y))
				throw new IllegalArgumentException("pdf is negative or not finite at x=" + (min + (i + 0.5) * step));
			cdf[i + 1] = cdf[i] + y;
		}
		if (cdf[NX] <= 0)
			throw new IllegalArgumentException("pdf is zero everywhere in [" + min + ", " + max + "]");
	}
	
	/**
	 * @return one sample
	 */
	public double next() {
		double u = random.nextDouble() * cdf[NX];
		int i = Arrays.binarySearch(cdf, u);
		if (i < 0)
			i = -i - 2;	// cdf[i] < u < cdf[i+1]
		while (i < NX - 1 && cdf[i + 1] == cdf[i])	// never in a bin of zero weight
			i++;
		return min + (i + (u - cdf[i]) / (cdf[i + 1] - cdf[i])) * step;
	}
	
	/**
	 * @param n number of samples
	 * @return n samples
	 */
	public double[] quickSample(int n) {
		double[] samples = new double[n];
		for (int k = 0; k < n; k++)
			samples[k] = next();
		return samples;
	}
}
