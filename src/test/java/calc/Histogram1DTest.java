/*
 * Checks Histogram1D binning, its maximum and cumulative lookups, and a fit of an asymmetric
 * Gaussian to generated counts. It also checks AnyDistribution sampling and the arguments it
 * rejects. Each test builds its own objects.
 */
package calc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class Histogram1DTest {

	@Test
	public void binsAndCumulativeCounts() {
		// Ten bins of width 1: 0 and 0.5 land in bin 0, the three values near 3.5 in bin 3, and
		// 9.5 and 10 in bin 9; 10.5 and -1 are not counted, which leaves 7 entries.
		Histogram1D h = new Histogram1D(10, 0, 10);
		for (double x : new double[] {0, 0.5, 3.2, 3.7, 3.9, 9.5, 10, 10.5, -1})
			h.fill(x);
		h.makeCDF();

		assertEquals(2, h.getBinCount(0));
		assertEquals(2, h.getBinCount(9), "xend is in the last bin, values outside are dropped");
		assertEquals(3, h.getMaxBinCount());
		assertEquals(3.5, h.getBinCenterOfMaxCount());
		// The cumulative fraction is 2/7 from bin 0 to bin 2 and 5/7 at bin 3. So 2/7 is reached
		// at bin 0 (centre 0.5), and 3/7 is first reached at bin 3 (centre 3.5).
		assertEquals(0.5, h.findBinCenterOfCDFByPercentageRatio(2 / 7.0));
		assertEquals(3.5, h.findBinCenterOfCDFByPercentageRatio(3 / 7.0));
		assertEquals(9.5, h.findBinCenterOfCDFByPercentageRatio(1));
	}

	@Test
	public void fitRecoversAVariableWidthGaussian() {
		double norm = 1000, central = 50, sigmaP = 8, sigmaM = 4;
		// With widths 8 and 4, s1 = 64/12 and s2 = 1/3, so the width s1 + s2·(x − 50) is 8 at x =
		// 58 and 4 at x = 46.
		double s1 = 2 * sigmaP * sigmaM / (sigmaP + sigmaM), s2 = (sigmaP - sigmaM) / (sigmaP + sigmaM);
		Histogram1D h = new Histogram1D(100, 0, 100);
		for (int i = 0; i < 100; i++) {
			double x = i + 0.5;
			long n = Math.round(norm * Math.exp(-0.5 * Math.pow((x - central) / (s1 + s2 * (x - central)), 2)));
			for (int k = 0; k < n; k++)
				h.fill(x);
		}

		double[] pars = h.fitVariableGauss(800, 45, 6, 6, 0, 100);
		assertArrayEquals(new double[] {norm, central, sigmaP, sigmaM}, pars, 0.5);
		assertNull(h.fitVariableGauss(800, 45, 0, 6, 0, 100), "no fit without a width");
	}

	@Test
	public void anyDistributionSamplesItsPdfAndRefusesWhatIsNoDistribution() {
		AnyDistribution triangle = new AnyDistribution(x -> x, 0, 1);	// mean 2/3
		double sum = 0;
		for (double x : triangle.quickSample(20000))
			sum += x;
		assertEquals(2 / 3.0, sum / 20000, 0.01);

		// Construction must fail for a pdf that is zero everywhere, for an interval of zero width,
		// and for a pdf that is negative on [-1, 0).
		assertThrows(IllegalArgumentException.class, () -> new AnyDistribution(x -> 0, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> new AnyDistribution(x -> 1, 1, 1));
		assertThrows(IllegalArgumentException.class, () -> new AnyDistribution(x -> x, -1, 1));
	}
}
