/*
 * Propagates the uncertainties of input parameters through one or more multi-dimensional functions
 * by Monte Carlo sampling. Parameters go into paramList and functions into fV. doWork first
 * evaluates every function at the central parameter values, then draws NP valid parameter vectors
 * with the VG1, VG2 or custom sampler. For each function it records the average, the extremes and
 * the vectors that produced them. findParamOfCDF turns each function's samples into a histogram,
 * whose CDF gives the lower bound, median and upper bound. makeHistogram also writes the shared
 * fields mode, nbins and binWidth, which findParamOfCDF and doWork read straight afterwards, and
 * setReturnValuesAt copies one function's entries into the single-value fields.
 */
package calc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;

public class MCErrorPropagation {
	/**
	 * Bounds that makeHistogram clamps the bin count to when the central value is nonzero.
	 */
	private final int NBINSMAX = 10000;
	private final int NBINSMIN = 500;
	private ArrayList<Param> paramList;
	/**
	 * Number of valid samples doWork collects; setNumOfSamples ignores values below 1.
	 */
	private int NP = 10000;
	private double avg = 0;
	private double mode = -1e6;
	/**
	 * Per-function averages and histogram peaks, indexed like fV.
	 */
	private double[] avgs;
	private double[] modes;
	/**
	 * Start values for the extremes; doWork's per-function mins and maxs start from the same
	 * numbers and any sample beyond them replaces them.
	 */
	private double min = 1e6;
	private double max = -1e6;
	private int nbins = 10000;
	private double binWidth = 0.1;
	/**
	 * Current result, function and histogram; setReturnValuesAt copies them from resultsV, fV and
	 * histsV at one index.
	 */
	private Param result = null;
	private FunctionMD f = null;
	Histogram1D hist = null;
	private Vector<Param> resultsV = new Vector<Param>();
	private Vector<FunctionMD> fV = new Vector<FunctionMD>();
	Vector<Histogram1D> histsV = new Vector<Histogram1D>();
	
	/**
	 * Parameter vectors that produced the smallest and largest function value, per function in the
	 * plural arrays.
	 */
	private double[] parsOfMin, parsOfMax;
	private double[][] parsOfMins, parsOfMaxs;
	private double[] mins, maxs;
	
	/**
	 * Per-parameter pools of presampled values, built only for the custom sampling option.
	 */
	double[][] samplesOfVars = null;
	
	/**
	 * Constructor
	 */
	public MCErrorPropagation() {
		NP = 10000;
		paramList = new ArrayList<Param>();
		// Empty arrays let the getters return non-null values before any run.
		parsOfMin = new double[0]; parsOfMax = new double[0];
		mins = new double[0]; maxs = new double[0];
		avgs = new double[0]; modes = new double[0];
	}
	
	public MCErrorPropagation(int NP) {
		this();
		setNumOfSamples(NP);
	}
	
	public MCErrorPropagation(ArrayList<Param> paramList, FunctionMD f, int NP) {
		// this() must run first so paramList exists before addAll.
		this();
		this.paramList.addAll(paramList);
		setFunction(f);
		setNumOfSamples(NP);
	}
	
	public MCErrorPropagation(ArrayList<Param> paramList, FunctionMD f) {
		this();
		this.paramList.addAll(paramList);
		setFunction(f);
	}
	
	/**
	 * Input parameter or result: v is the central value, dvu/dvl the upper/lower errors, and
	 * min/max the bounds outside which draws are rejected; vl, vu, median, mode and mean are
	 * filled only for results.
	 */
	public static final class Param {
		public double v=0, dvu=0, dvl=0, min=-1.e6, max=1.e6, median=0, mode=0, mean=0;
		public double vu=0;
		public double vl=0;
		public String name = "";
		public boolean isLimit=false;
		
		public Param() {};
		
		public Param(String id, double pv, double dpvu, double dpvl, double pmin, double pmax, boolean pIsLimit) {
			name = id; v=pv; dvu=dpvu; dvl=dpvl; min=pmin; max=pmax; isLimit=pIsLimit;
		}
		
		public Param(String id, double pv, double dpvu, double dpvl, double pmin, double pmax) {
			this(id, pv, dpvu, dpvl, pmin, pmax, false);
		}
		
		/**
		 * Leaves min/max at ±1e6 and isLimit false.
		 */
		public Param(String id, double pv, double dpvu, double dpvl) {
			name = id; v=pv; dvu=dpvu; dvl=dpvl;
		}
		
		public Param(double pv, double dpvu, double dpvl) {
			this("", pv, dpvu, dpvl);
		}
		
		public Param(double pv, double dpvu, double dpvl, double pmin, double pmax) {
			this("", pv, dpvu, dpvl, pmin, pmax);
		}
	}
	
	/**
	 * Returns everything except NP to its constructor values.
	 */
	public void reset() {
		paramList.clear();
		parsOfMin = new double[0]; parsOfMax = new double[0];
		parsOfMins = new double[0][0]; parsOfMaxs = new double[0][0];
		mins = new double[0]; maxs = new double[0];
		f = null;
		fV.clear();
		avg = 0; mode = -1.e6; min = 1.e6; max = -1.e6;
		hist = null;
		histsV.clear();
		nbins = 10000; binWidth = 0.1;
		result = null;
		resultsV.clear();
		modes = new double[0];
		avgs = new double[0];
	}
	
	public void addParam(String name, double v, double dv) {	
		Param param = new Param(name, v, dv, dv);
		paramList.add(param);
	}
	
	public void addParam(String name, double v, double dvu, double dvl) {	
		Param param = new Param(name, v, dvu, dvl);
		paramList.add(param);
	}
	
	public void addParam(String name, double v, double dvu, double dvl, double min, double max) {
		addParam(name, v, dvu, dvl, min, max, false);
	}

	public void addParam(String name, double v, double dvu, double dvl, double min, double max, boolean isLimit) {
		// A limit's bounds become its error interval, e.g. v=5, dvu=2, dvl=1 gives min 4 and max
		// 7, the same interval sample_uniform draws from.
		if (isLimit) {
			min = v - dvl;
			max = v + dvu;
		}
		Param param = new Param(name, v, dvu, dvl, min, max, isLimit);
		paramList.add(param);
	}
	
	public void addParam(Param par) {
		paramList.add(par);
	}
	
	public void setParamList(ArrayList<Param> list) {
		paramList.clear();
		paramList.addAll(list);
	}
	
	public void setFunction(FunctionMD func) {
		f = func;
		fV.clear();
		fV.add(func);
	}
	
	/**
	 * An empty or null vector leaves fV empty and f unchanged, since the exception is ignored.
	 */
	public void setFunctions(Vector<FunctionMD> funcV) {
		try {
			fV.clear();
			fV.addAll(funcV);
			f = fV.get(0);
		} catch (Exception e) {
			
		}
	}
	
	public void setNumOfSamples(int N) {
		if (N > 0)
			NP = N;
	}
	
	public int getNumOfSamples() { return NP; }
	
	public int getNBins() { return nbins; }

	public double getBinWidth() { return binWidth; }
	
	public Histogram1D getHistogram() { return hist; }
	
	/**
	 * An out-of-range index gives null instead of throwing.
	 */
	public Histogram1D getHistogramAt(int i) {
		try {
			return histsV.get(i);
		} catch (Exception e) {
			return null;
		}
	}
	
	public FunctionMD getFunction() { return f; }
	
	public double getAverage() { return avg; }
	
	public double getPeakValue() { return mode; }
	
	/**
	 * result is null until doWork has run.
	 */
	public double getCentralValue() { return result.v; }

	public Param getResult() {
		return result;
	}

	public double[] parsOfMin() { return parsOfMin; }

	public double[] parsOfMax() { return parsOfMax; }

	public double[] mins() { return mins; }

	public double[] maxs() { return maxs; }

	public double min() { return min; }

	public double max() { return max; }

	public Vector<Histogram1D> getHistogramsV() { return histsV; }

	public Vector<FunctionMD> getFunctionsV() { return fV; }

	public double getAverage(int i) { return avgs[i]; }

	public double getPeakValue(int i) { return modes[i]; }
	
	public double getCentralValue(int i) { return resultsV.get(i).v; }
	
	public Vector<Param> getResultsV() {
		return resultsV;
	}
	
	public double[][] parsOfMins() { return parsOfMins; }

	public double[][] parsOfMaxs() { return parsOfMaxs; }
	
	/**
	 * Needs a completed sampling run so every per-function array has an entry at index; a negative
	 * index changes nothing.
	 */
	public void setReturnValuesAt(int index) {
		if (index < 0)
			return;
		hist = histsV.get(index);
		f = fV.get(index);
		avg = avgs[index];
		mode = modes[index];
		result = resultsV.get(index);
		parsOfMin = parsOfMins[index];
		parsOfMax = parsOfMaxs[index];
		min = mins[index];
		max = maxs[index];
	}
	
	public ArrayList<Param> getParamList() {
		return paramList;
	}

	public double[][] samplesOfVars() {
		return samplesOfVars;
	}
	
	/**
	 * Width grows with the Gaussian draw e0 so one-sigma draws land exactly on the asymmetric
	 * errors: for deu=2, del=1, a=4/3 and b=1/3, so e0=1 gives 2 and e0=-1 gives 1; equal errors
	 * give b=0 and a constant width.
	 */
	private static double sigmaVG1(double e0, double deu, double del) {
		double a = 2 * deu * del / (deu + del);
		double b = (deu - del) / (deu + del);
		return a / (1 - b * e0);
	}

	/**
	 * Same endpoints as sigmaVG1 with a different shape: for deu=2, del=1, a=2 and b=1, so e0=1
	 * gives (1+3)/2=2 and e0=-1 gives (-1+3)/2=1.
	 */
	private static double sigmaVG2(double e0, double deu, double del) {
	
		double a = deu*del;
		double b = deu-del;
		double be2 = Math.pow(b*e0,2);
		return (b*e0+Math.sqrt(be2+4*a))/2;
	}
	
	/** sample using the sampling rule depending on par.dvl and par.dvu
	 * 
	 * @param par			parameter
	 * @param sampleOption	sampling method: "VG1" (or empty), "VG2", or anything else for custom sampling
	 * @return				sampled value from the parameter's distribution scheme.
	 */
	public double sample(Param par, String sampleOption) {
		// Normalising lets " vg2 " match.
		sampleOption = sampleOption.toUpperCase().trim();

		// Symmetric positive errors use a plain Gaussian whatever the option.
		if (par.dvl == par.dvu && par.dvl > 0)
			return sample_Gauss(par);
		
		if ((sampleOption.isEmpty()) | sampleOption.equals("VG1"))
			return sample_VG1(par);
		else if (sampleOption.equals("VG2"))
			return sample_VG2(par);
			
		else return customSample(par);
	}
	
	/** sample using simple Gaussian distribution, based on par.dvu 
	 * 
	 * @param par parameter 
	 * @return	sampled value
	 */
	public double sample_Gauss(Param par) {
		CustomRandom r = new CustomRandom();
		double v0=0, v=0;
		
		v0 = r.nextGaussian();
		v = v0 * par.dvu + par.v;
		return v;
	}
	
	/** sample using simple uniform distribution
	 * If the interval spans over many order of magnitude, resample again more uniformly to smooth out
	 * the distribution.
	 * 
	 * @param par parameter 
	 * @return	sampled value
	 */
	public double sample_uniform(Param par) {
		CustomRandom r = new CustomRandom();
		// Uniform over [v-dvl, v+dvu], the first draw kept when the range spans fewer than four
		// decades.
		double min = par.v - par.dvl, max = par.v + par.dvu;
		double diff = max - min;
		
		double d = r.nextDouble();
		double v = min + d*diff;
		double offset = 0;
		
		// Shifts the interval so its lower end is positive, needed for the log below; min=0 with
		// max=100 becomes [0.01, 100.01].
		if (min <= 0) {
			if (min == 0)
				offset = diff / 10000;
			else offset = (-min + diff / 10000);
			min += offset;
			max += offset;
		}
		
		// Counts decades; for the example above log10(10001)≈4 gives n=5, so the value is redrawn.
		int n = (int)Math.log10(max / min) + 1;
		if (n < 4)
			return v;
		
		// The first draw d picks one decade band, so small magnitudes get about as many draws as
		// large ones.
		int n1 = (int)(n*d);
		double min1 = min * Math.pow(10, n1 - 1);
		double max1 = min * Math.pow(10, n1);
		if (min1 < min)
			min1 = min;
		if (max1 > max)
			max1 = max;
		
		d = r.nextDouble();
		v = min1 + d * (max1 - min1);
		// Keeps the redrawn value inside the shifted positive range before the shift is undone.
		if (v <= 0)
			v = min1;
		v = v - offset;
		return v;
	}
	
	/** sample using VG1 method
	 * If the parameter is a limit value, then sample using simple uniform distribution
	 * 
	 * @param par parameter 
	 * @return	sampled value
	 */
	public double sample_VG1(Param par) {
		if (par.isLimit) {
			return sample_uniform(par);
		}
		
		CustomRandom r = new CustomRandom();
		double v0=0, v=0;
		
		v0 = r.nextGaussian();
		// The same draw v0 sets the width, so positive draws scale with dvu and negative ones with
		// dvl.
		v = v0 * sigmaVG1(v0, par.dvu, par.dvl) + par.v;

		return v;
	}
	
	/** sample using VG2 method
	 * If the parameter is a limit value, then sample using simple uniform distribution
	 * 
	 * @param par parameter 
	 * @return	sampled value
	 */
	public double sample_VG2(Param par) {
		if (par.isLimit) {
			return sample_uniform(par);
		}

		CustomRandom r = new CustomRandom();
		double v0=0, v=0;
		
		v0 = r.nextGaussian();
		v = v0 * sigmaVG2(v0, par.dvu, par.dvl) + par.v;
		return v;
	}
	
	/**
	 * prepare values of parameters using VG1 method
	 * @return	prepared values of parameters 
	 */
	public double[] sampleAllPars_VG1() {
		// Each parameter is drawn independently; zero-error parameters stay at v, and others are
		// redrawn while outside [min, max], for at most 1000 tries, after which the last draw is
		// used.
		double[] parVals = new double[paramList.size()];
		int npar = paramList.size();
		double v = 0;
		int ntries = 0;
		for (int i = 0; i < npar; i++) {
			ntries = 0;
			Param par = paramList.get(i);
			if (par.dvu == 0 && par.dvl == 0) {
				v = par.v;
			} else {
				do {				
					v = sample_VG1(par);
					ntries++;
				} while ((v > par.max || v < par.min) && (ntries < 1000)) ;
			}

			parVals[i] = v;
		}	
		return parVals;
	}
	
	/**
	 * prepare values of parameters using VG2 method
	 * @return	prepared values of parameters 
	 */
	public double[] sampleAllPars_VG2() {
		// Same as sampleAllPars_VG1 but with the VG2 width.
		double[] parVals = new double[paramList.size()];
		int npar = paramList.size();
		double v = 0;
		int ntries = 0;
		for (int i = 0; i < npar; i++) {
			ntries = 0;
			Param par = paramList.get(i);
			if (par.dvu == 0 && par.dvl == 0) {
				v = par.v;
			} else {
				do {				
					v = sample_VG2(par);
					ntries++;
				} while ((v > par.max || v < par.min) && (ntries < 1000)) ;
			}
			parVals[i] = v;
		}	
		return parVals;
	}
	
	public double customSample(Param par) {
		if (par.isLimit)
			return sample_uniform(par);
		// Draws one value from the distribution built by customDistribution.
		return customDistribution(par).next();
	}
	
	/** the variable-width Gaussian of the parameter between its min and max, cut before the pole of its width */
	private AnyDistribution customDistribution(Param par) {
		double s1 = par.dvl, s2 = par.dvu, x0 = par.v;
		double min = par.min, max = par.max;
		
		// The width 2·s1·s2/(s1+s2)+(s2-s1)/(s1+s2)·(x-x0) reaches zero at x0+2·s1·s2/(s1-s2); the
		// cut sits halfway there, e.g. s1=2, s2=1, x0=0 puts the pole at 4 and the upper cut at 2.
		if (s1 > s2)	// use max rather than min
			max = Math.min(s1*s2/(s1-s2)+x0, max);
		else if (s1 < s2)
			min = Math.max(s1*s2/(s1-s2)+x0, min);
		
		// At x0+dvu and x0-dvl the width equals dvu and dvl, so the density falls to exp(-1/2) of
		// its peak exactly at the error bounds.
		AnyDistribution.Function f = x -> { return Math.exp
				(-(Math.pow((x-x0)/(2*s1*s2/(s1+s2) + (s2-s1)/(s1+s2)*(x-x0)), 2))/2); };
		return new AnyDistribution(f, min, max);
	}
	
	/**
	 * Builds a pool of NP draws for one parameter: fixed at x0 with no error, uniform over the
	 * error interval for a limit, else from customDistribution.
	 */
	private double[] customSamples(Param par, int NP) {
		double s1 = par.dvl, s2 = par.dvu, x0 = par.v;
		
		double[] samples = new double[NP];
		
		if (s1 == 0 && s2 == 0)
			Arrays.fill(samples, x0);
		else {
			try {
				if (par.isLimit) {
					CustomRandom r = new CustomRandom();
					samples = r.doubles(NP, par.v - par.dvl, par.v + par.dvu).toArray();
				}
				else
					samples = customDistribution(par).quickSample(NP);
			} catch (IllegalArgumentException e) {
				Arrays.fill(samples, x0);
			}
		}
		
		return samples;
	
	}
	
	/**
	 * One row of NP pooled values per parameter, in paramList order.
	 */
	public double[][] makeSamplesOfVars() {
		double[][] samplesOfVars = new double[paramList.size()][NP];
		
		int npar = paramList.size();
		for (int i = 0; i < npar; i++)
			samplesOfVars[i] = customSamples(paramList.get(i), NP);
		return samplesOfVars;		
	}
	
	private double[] sampleAllPars(double[][] samplesOfVars) {
		int npar = paramList.size();
		double[] parVals = new double[npar];
		
		CustomRandom r = new CustomRandom();
		int randomIndex = 0;
		for (int i = 0; i < npar; i++) {
			// nextDouble is below 1, so the index stays in [0, length); each parameter gets its
			// own index, keeping the parameters independent.
			randomIndex = (int)(r.nextDouble()*samplesOfVars[i].length);
			parVals[i] = samplesOfVars[i][randomIndex];
		}
		return parVals;
	}

	/** Collect sampled parameter values and estimate results of all functions.
	 * 
	 * @param sampleOption sampling method: "VG1" (or empty), "VG2", or anything else for custom sampling
	 * @return true if at least one valid sample was made; false if all errors are zero or no sample is valid
	 */

	public boolean doWork() {
		return doWork("");
	}
	
	public boolean doWork(String sampleOption) {
		double[] parVals = null;
		int npar = 0;
		// Stays true only if every parameter has both errors zero; then each function's central
		// value is stored with zero errors and false returned without sampling.
		boolean zeroError = true;
		resultsV.clear();
		histsV.clear();
		boolean success = true;
		double[] centrals;
		
		try {
			npar = paramList.size();
			
			parVals = new double[npar];
			
			avgs = new double[fV.size()];	// averages of y
			modes = new double[fV.size()];	// modes of y
			centrals = new double[fV.size()];
			parsOfMins = new double[fV.size()][npar];
			parsOfMaxs = new double[fV.size()][npar];
			mins = new double[fV.size()];
			maxs = new double[fV.size()];
			Arrays.fill(mins, 1.e6);
			Arrays.fill(maxs, -1.e6);
			
			for (int i = 0; i < npar; i++) {
				Param par = paramList.get(i);
				parVals[i] = par.v;
				
				if (par.dvl != 0 || par.dvu != 0)
					zeroError = false;
			}
			
			// calculate values of y
			for (int i = 0; i < fV.size(); i++) {
				// Central values at the nominal parameters become result.v and the reference for
				// the errors.
				centrals[i] = fV.get(i).v(parVals);	// central values of y
				if (zeroError) {
					result = new Param();
					result.v = centrals[i];
					result.dvu = 0;
					result.dvl = 0;
					result.min = centrals[i];
					result.max = centrals[i];
					resultsV.add(result);
				}
			}
			
			if (zeroError) {
				return false;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		int n = 0;
		SampleMaker sampleMaker = null;
		
		sampleOption = sampleOption.toUpperCase().trim();

		// VG1 and VG2 draw fresh values per sample; the custom option presamples pools once and
		// picks from them.
		if ((sampleOption.isEmpty()) | sampleOption.equals("VG1"))
			sampleMaker = () -> { return sampleAllPars_VG1(); };
		else if (sampleOption.equals("VG2"))
			sampleMaker = () -> { return sampleAllPars_VG2(); };
		else {
			samplesOfVars = makeSamplesOfVars();
			sampleMaker = () -> { return sampleAllPars(samplesOfVars); };
		}
		
		// prepare samples
		double[][] ys = new double[fV.size()][NP];
		avg = 0; Arrays.fill(avgs, 0);
		int ntries = 0;
		// A sample is rejected when any function throws or gives NaN or infinity; ntries counts
		// rejections in a row and resets after each accepted sample, so more than NP in a row ends
		// the loop with n below NP.
		while(n < NP) {
			parVals = sampleMaker.get();
			
			double[] tempY = new double[fV.size()];
			try {
				boolean isBad = false;
				for (int i = 0; i < fV.size(); i++) {
					tempY[i] = fV.get(i).v(parVals);
					if (Double.isNaN(tempY[i]) || Double.isInfinite(tempY[i])) {
						isBad = true; break;
					}
				}
				if (isBad) {
					ntries++;
					if (ntries > NP) break;
					continue;
				}
			} catch (Exception e) {
				ntries++;
				if (ntries > NP) break;
				continue;					
			}

			for (int i = 0; i < fV.size(); i++) {
				ys[i][n] = tempY[i];
				
				avgs[i] += ys[i][n];
				if (ys[i][n] > maxs[i]) {
					maxs[i] = ys[i][n];
					// A copy of the parameter vector is kept for each new extreme.
					parsOfMaxs[i] = parVals.clone();
				}
				if (ys[i][n] < mins[i]) {
					mins[i] = ys[i][n];
					parsOfMins[i] = parVals.clone();
				}
			}
			
			ntries = 0;
			n++;
		}
		
		if (n == 0)
			success = false;
		
		// find Param results for each y
		for (int i = 0; i < fV.size(); i++) {
			avgs[i] /= n;	// of the n valid samples
			// Only the n filled entries are used.
			result = findParamOfCDF(Arrays.copyOf(ys[i], n), centrals[i], mins[i], maxs[i]);
			modes[i] = mode;	// peak of the histogram made last
			histsV.add(hist);
			resultsV.add(result);
		}
		
		// set default values
		setReturnValuesAt(0);
		
		return success;
	}
	
	public Param findParamOfCDF(double[] ys, double central, double min, double max) {	
		Param result = null;
		
		double vl=0, vu=0, dvu=0, dvl=0, tempMax = max;
		double median = 0, mode = 0, mean = 0;
		// CDF fractions one standard deviation below and above a normal mean, so vl and vu bracket
		// the central 68.27%.
		double r1 = 0.1586553f, r2 = 0.8413447f, rm = 0.5;
		boolean done = false;
		int nbin, ntries = 0;
		
		// Builds the histogram on [min, tempMax], then moves tempMax to the 99.95% CDF point; if
		// that lies below 80% of the bins the histogram is rebuilt on the narrower range, four
		// times at most, so up to five histograms are built.
		while (!done) {
			hist = makeHistogram(ys, central, min, tempMax);
			//if it's almost all at max, recalculate to improve smoothness
			tempMax = hist.findBinCenterOfCDFByPercentageRatio(0.9995f);

			nbin = hist.getBin(tempMax);
			if (nbin < 0.8 * nbins && ntries <= 3) {
				ntries++;
				continue;
			}
			vl = hist.findBinCenterOfCDFByPercentageRatio(r1);
			vu = hist.findBinCenterOfCDFByPercentageRatio(r2);
			median = hist.findBinCenterOfCDFByPercentageRatio(rm);
			// Errors are measured from the central value, not the median, and clamped at zero if
			// it lies outside [vl, vu].
			dvu = vu - central; dvl = central - vl;			
 			if (dvu < 0)
				dvu = 0;
			if (dvl < 0)
				dvl = 0;
			done = true;
		}
	
		double sum = 0;
		for (int i = 0; i < ys.length; i++) {
			sum += ys[i];
		}
		mean = sum/ys.length;
		
		// The mode starts at the fullest bin; the fit starts from 0.9 of each error.
		mode = hist.getBinCenterOfMaxCount();
		double norm = hist.getMaxBinCount();
		double sigmaP0 = dvu*0.9, sigmaM0 = dvl*0.9;
		double[] pars = hist.fitVariableGauss(norm, central, sigmaP0, sigmaM0, min, max);
	
		// The fitted centre replaces the mode only if the fit is positive and its height and
		// centre are within 5% of the peak count and the central value.
		if (pars != null && pars[1] > 0 && pars[0] > 0) {
			if (Math.abs(pars[0] - norm) < 0.05*norm && Math.abs(pars[1] - central) < 0.05*central)
				mode = pars[1];
		}
		
		result = new Param();
		result.v = central;
		result.dvu = dvu; result.dvl = dvl;
		// min and max are the bounds passed in, not the narrowed tempMax.
		result.min = min; result.max = max;
		result.vl = vl; result.vu = vu;
		result.median = median;
		result.mean = mean;
		result.mode = mode;
		return result;
	}
	
	/**
	 * Fits the last built histogram; the returned curve has width sigmaP at central+sigmaP and
	 * sigmaM at central-sigmaM, falling there to norm·exp(-1/2).
	 */
	public Function1D getVariableGaussFit(double normIn, double centralIn, double sigmaPIn, double sigmaMIn, double xmin, double xmax) {
		double[] pars = hist.fitVariableGauss(normIn, centralIn, sigmaPIn, sigmaMIn, xmin, xmax);
		double norm = pars[0], central = pars[1], sigmaP = pars[2], sigmaM = pars[3];

		double s1 = 2*sigmaP*sigmaM/(sigmaP+sigmaM);
		double s2 = (sigmaP-sigmaM)/(sigmaP+sigmaM);
		
		Function1D func = x -> {
			return norm*Math.exp(-0.5*Math.pow((x-central)/(s1 + s2*(x-central)), 2));
		};
		
		return func;
	}
	
	public Histogram1D makeHistogram(double[] ys, double central, double min, double max) {
		double xstart = min, xend = max;
		
		// Targets bins of |central|/1000 clamped to 500–10000 bins: central=2 on [0,10] gives 5000
		// bins; on [0,100] gives 10000. A zero central keeps the previous nbins.
		binWidth=Math.abs(central)/1000;
		
		if (binWidth > 0) {
			nbins = (int) ((max-min)/binWidth);
			if (nbins > NBINSMAX) {
				nbins = NBINSMAX;
			}
			else if (nbins < NBINSMIN) {
				nbins = NBINSMIN;
			}
		}

		// Recomputed so the bins tile [min, max] exactly.
		binWidth=(max-min)/nbins;

		Histogram1D h1 = new Histogram1D(nbins, xstart, xend);
		
		for (int i = 0; i < ys.length; i++) {		
			h1.fill(ys[i]);
		}
		
		int xcount, maxCount = 0;
		double xOfMaxCount = -1;
		
		// Strictly greater keeps the first of equally full bins; the mode stays -1 if all bins are
		// empty.
		for (int i = 0; i < nbins; i++) {
			xcount = h1.getBinCount(i);
			if (xcount > 0) {
				if (xcount > maxCount) {
					maxCount = xcount;
					xOfMaxCount = h1.getBinCenter(i);
				}
			}
		}

		mode = xOfMaxCount;
		
		// Called after all fills, so the CDF covers every sample.
		h1.makeCDF();
		
		return h1;
	}
	
	/**
	 * Random subclass; the samplers use only its inherited draws, while init and nextXValue sample
	 * a tabulated density.
	 */
	public class CustomRandom extends Random {
		private static final long serialVersionUID = 1L;

		private int NP = 1000000;
		private double[] xs;
		
		public CustomRandom() {};
		
		public CustomRandom (int NP, double min, double max, Function1D pdf) {
			this();
			init(NP, min, max, pdf);
		}
		
		public void init(double min, double max, Function1D pdf) {
			init(NP, min, max, pdf);
		}
		
		/**
		 * Evaluates pdf at 1001 evenly spaced points and copies each x[i] floor(y[i]/ysum·NP)
		 * times, e.g. a point holding 1% of ysum gets 10000 of 1000000 slots, so uniform picks
		 * follow the density.
		 */
		public void init(int NP, double min, double max, Function1D pdf) {
			int NX = 1000;
			double[] x = new double[NX+1], y = new double[NX+1];
			double interval = (max-min)/(NX);
			double ysum = 0;
			
			this.NP = NP;
			xs = new double[NP+1];
			
			for (int k = 0; k <= NX; k++) {
				x[k] = min + k*interval;
				y[k] = pdf.v(x[k]);
				ysum += y[k];
			}
			
			int count = 0;
			for (int i = 0; i <= NX; i++) {
				int nxi = (int)(y[i]/ysum*NP);
				for (int j = 0; j < nxi; j++) {
					xs[count] = x[i];
					count++;
				}
			}
			
			// Truncating each count leaves the tail unused, so xs is trimmed to the filled part.
			if (count <= NP) {
				double[] newXS = new double[count];
				for (int i = 0; i < count; i++)
					newXS[i] = xs[i];
				xs = newXS;
			}
		}
		
		public double nextXValue() {
			int n = xs.length, index = -1;
			while (index < 0 || index >= n) {
				index = (int)(n*nextDouble());
			}
			return xs[index];
		}
	
	}
	
	
	public interface Function1D {
		public double v(double x);
	}
	
	public interface Function2D {
		public double v(double x, double y);
	}
	
	/**
	 * values are ordered as paramList; a thrown exception makes doWork reject that sample.
	 */
	public interface FunctionMD {
		public double v(double[] values) throws InvalidFunctionResultException;
	}

	private interface SampleMaker {
		public double[] get();
	}
	
}
