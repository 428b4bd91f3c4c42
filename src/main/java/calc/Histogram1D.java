package calc;

import org.apache.commons.math3.analysis.MultivariateFunction;
import org.apache.commons.math3.optim.InitialGuess;
import org.apache.commons.math3.optim.MaxEval;
import org.apache.commons.math3.optim.PointValuePair;
import org.apache.commons.math3.optim.nonlinear.scalar.GoalType;
import org.apache.commons.math3.optim.nonlinear.scalar.ObjectiveFunction;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.NelderMeadSimplex;
import org.apache.commons.math3.optim.nonlinear.scalar.noderiv.SimplexOptimizer;

/**
 * Histogram of equal bins between xstart and xend, with its cumulative counts (CDF)
 */
public class Histogram1D {
	private int nbins;
	private double xstart, xend, binWidth;
	private int[] counts;
	private long[] cdf;
	
	public Histogram1D(int nbins, double xstart, double xend) {
		this.nbins = nbins;
		this.xstart = xstart;
		this.xend = xend;
		binWidth = (xend - xstart) / nbins;
		counts = new int[nbins];
		cdf = new long[nbins];
	}
	
	/**
	 * @param x value
	 * @return index of the bin holding x (xend in the last bin), or -1 if x is out of range
	 */
	public int getBin(double x) {
		if (x < xstart || x > xend)
			return -1;
		int bin = (int) ((x - xstart) / binWidth);
		return Math.min(bin, nbins - 1);
	}
	
	public void fill(double x) {
		int bin = getBin(x);
		if (bin >= 0)
			counts[bin]++;
	}
	
	public int getBinCount(int bin) {
		return counts[bin];
	}
	
	public double getBinCenter(int bin) {
		return xstart + (bin + 0.5) * binWidth;
	}
	
	public void makeCDF() {
		long sum = 0;
		for (int i = 0; i < nbins; i++) {
			sum += counts[i];
			cdf[i] = sum;
		}
	}
	
	/**
	 * @param r	cumulative fraction of all counts, 0 to 1 (makeCDF() first)
	 * @return	center of the first bin where the CDF reaches r
	 */
	public double findBinCenterOfCDFByPercentageRatio(double r) {
		double total = cdf[nbins - 1];
		for (int i = 0; i < nbins; i++) {
			if (cdf[i] >= r * total)
				return getBinCenter(i);
		}
		return getBinCenter(nbins - 1);
	}
	
	public int getMaxBinCount() {
		int max = 0;
		for (int i = 0; i < nbins; i++)
			max = Math.max(max, counts[i]);
		return max;
	}
	
	public double getBinCenterOfMaxCount() {
		int max = getMaxBinCount();
		for (int i = 0; i < nbins; i++) {
			if (counts[i] == max)
				return getBinCenter(i);
		}
		return getBinCenter(0);
	}
	
	/**
	 * variable-width Gaussian: norm*exp(-0.5*((x-c)/(s1+s2*(x-c)))^2), where
	 * s1=2*sigmaP*sigmaM/(sigmaP+sigmaM) and s2=(sigmaP-sigmaM)/(sigmaP+sigmaM);
	 * zero beyond the edge where s1+s2*(x-c) is no longer positive.
	 */
	private static double variableGauss(double x, double norm, double central, double sigmaP, double sigmaM) {
		double s1 = 2 * sigmaP * sigmaM / (sigmaP + sigmaM);
		double s2 = (sigmaP - sigmaM) / (sigmaP + sigmaM);
		double width = s1 + s2 * (x - central);
		if (width <= 0)
			return 0;
		return norm * Math.exp(-0.5 * Math.pow((x - central) / width, 2));
	}
	
	/**
	 * least-squares fit of a variable-width Gaussian to the bin counts in [xmin, xmax]
	 * 
	 * @return	{norm, central, sigmaPlus, sigmaMinus}, or null if it cannot be fit
	 */
	public double[] fitVariableGauss(double norm, double central, double sigmaPlus, double sigmaMinus, double xmin, double xmax) {
		int first = getBin(Math.max(xmin, xstart)), last = getBin(Math.min(xmax, xend));
		if (norm <= 0 || sigmaPlus <= 0 || sigmaMinus <= 0 || first < 0 || last - first < 4)
			return null;
		
		MultivariateFunction chi2 = p -> {
			if (p[2] <= 0 || p[3] <= 0)
				return Double.POSITIVE_INFINITY;
			double sum = 0;
			for (int i = first; i <= last; i++)
				sum += Math.pow(counts[i] - variableGauss(getBinCenter(i), p[0], p[1], p[2], p[3]), 2);
			return sum;
		};
		
		try {
			SimplexOptimizer optimizer = new SimplexOptimizer(1e-10, 1e-12);
			PointValuePair best = optimizer.optimize(new MaxEval(20000), new ObjectiveFunction(chi2), GoalType.MINIMIZE,
					new InitialGuess(new double[] {norm, central, sigmaPlus, sigmaMinus}),
					new NelderMeadSimplex(new double[] {0.1 * norm, 0.1 * (sigmaPlus + sigmaMinus), 0.1 * sigmaPlus, 0.1 * sigmaMinus}));
			return best.getPoint();
		} catch (RuntimeException e) {
			return null;
		}
	}
}
