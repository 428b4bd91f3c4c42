/*
 * Exercises MCErrorPropagation: add parameters with addParam, set one or more functions, run
 * doWork, then read the results. The cases are a product of Gaussian inputs, two functions at
 * once, "custom" bounded asymmetric sampling, and its fallback to the central value.
 */
package calc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.jupiter.api.Test;

public class MCErrorPropagationTest {

	@Test
	public void propagatesGaussianUncertaintiesOfAProduct() {
		MCErrorPropagation mc = new MCErrorPropagation(100000);	// the peak of 20000 samples strays beyond 1 in one run of 70
		mc.addParam("a", 10, 0.5);
		mc.addParam("b", 3, 0.15);
		mc.setFunction(x -> x[0] * x[1]);
		assertTrue(mc.doWork());

		MCErrorPropagation.Param r = mc.getResult();
		double sigma = 30 * Math.sqrt(2) * 0.05;	// relative uncertainties add in quadrature
		// r.v must equal the function at the central values, 10·3 = 30, exactly. The expected
		// sigma is 30·√2·0.05 ≈ 2.12, and each asymmetric half must lie within 10 % of it.
		assertEquals(30, r.v, 1e-9);
		assertEquals(sigma, r.dvu, 0.1 * sigma);
		assertEquals(sigma, r.dvl, 0.1 * sigma);
		assertEquals(30, r.median, 0.2);
		assertEquals(30, r.mean, 0.2);
		assertEquals(30, r.mode, 1.0);
	}

	@Test
	public void eachFunctionKeepsItsPeakAndTheFirstGivesTheDefaults() {
		MCErrorPropagation mc = new MCErrorPropagation(20000);
		mc.addParam("a", 10, 0.5);
		mc.addParam("b", 3, 0.15);
		mc.setFunctions(new Vector<MCErrorPropagation.FunctionMD>(Arrays.asList(x -> x[0] * x[1], x -> x[0] + x[1])));
		assertTrue(mc.doWork());

		// The sum 10 + 3 = 13 has its own peak. getPeakValue, getAverage, min and max without an
		// index all follow the first function, the product.
		assertEquals(30, mc.getPeakValue(0), 2.0);
		assertEquals(13, mc.getPeakValue(1), 1.0);
		assertEquals(30, mc.getPeakValue(), 2.0);
		assertEquals(30, mc.getAverage(), 0.2);
		assertTrue(mc.min() < 27 && mc.max() > 33);
		double[] pars = mc.parsOfMin();
		// parsOfMin gives the sampled inputs behind the minimum, so their product must reproduce
		// it.
		assertEquals(mc.min(), pars[0] * pars[1], 1e-9);
	}

	@Test
	public void customSamplingFollowsTheAsymmetricDistributionWithinItsBounds() {
		MCErrorPropagation mc = new MCErrorPropagation(20000);
		mc.addParam("a", 10, 2, 1, 5, 20);
		mc.setFunction(x -> x[0]);
		assertTrue(mc.doWork("custom"));

		double[] samples = mc.samplesOfVars()[0];
		int above = 0;
		for (double s : samples) {
			assertTrue(s >= 5 && s <= 20);
			if (s > 10)
				above++;
		}
		assertTrue(above > 0.6 * samples.length, "the larger upper uncertainty puts most samples above the value");
		assertTrue(mc.getResult().dvu > mc.getResult().dvl);

		MCErrorPropagation wide = new MCErrorPropagation(20000);
		// Written in the width form of the Histogram1D fit test, uncertainties 2 and 1 give 4/3 +
		// (x − 10)/3, which is zero at x = 6. That is why the check uses s > 6 and not the given
		// -1e6.
		wide.addParam("a", 10, 2, 1, -1.e6, 20);	// no lower bound: the width's pole at 6 is the cut
		wide.setFunction(x -> x[0]);
		assertTrue(wide.doWork("custom"));
		for (double s : wide.samplesOfVars()[0])
			assertTrue(s > 6 && s <= 20);
	}

	@Test
	public void customSamplingFallsBackToTheValueWhenNoDistributionCanBeMade() {
		MCErrorPropagation mc = new MCErrorPropagation(100);
		mc.addParam("a", 10, 0.1, 0.1, 50, 60);	// no probability between min and max
		for (double s : mc.makeSamplesOfVars()[0])
			assertEquals(10, s);
	}
}
