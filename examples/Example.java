/*
 * Runs each library job once on fixed inputs and prints what it returns: matrix operations on one
 * 3x3 matrix, spin-parity parsing, sorting and coupling, and three runs of Monte Carlo propagation
 * of a product.
 */
import java.util.Arrays;
import java.util.Vector;

import calc.MCErrorPropagation;
import galravik.JPI;
import matrix.Matrix;

/**
 * Shows each library job once: java -cp target/nds-level-table-1.0.jar examples/Example.java
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// matrix: determinant, inverse, and the inverse of a symmetric matrix
		Matrix m = new Matrix(new double[][] {{4, 1, 2}, {1, 3, 0}, {2, 0, 5}});
		System.out.println("determinant = " + m.determinant());
		System.out.println("inverse = " + Arrays.deepToString(m.inverse().getValues()));
		// inverseSymmetric takes the raw array rather than the Matrix, so the values of m are
		// passed back in.
		System.out.println("inverseSymmetric = " + Arrays.deepToString(m.inverseSymmetric(m.getValues())));

		// spin-parity rules
		JPI jp = new JPI("(3/2)+");
		System.out.println("JPI (3/2)+: spin=" + jp.spinValue() + " parity=" + jp.parity() + " firm spin=" + jp.isFirmSpin());
		Vector<String> jsv = new Vector<String>(Arrays.asList("7/2-", "3/2+", "(5/2)+", "3/2"));
		// The same vector is printed after sortJSV and again after simplifyJSV, so the second line
		// shows both calls applied in turn.
		JPI.sortJSV(jsv);
		System.out.println("sortJSV = " + jsv);
		JPI.simplifyJSV(jsv);
		System.out.println("simplifyJSV = " + jsv);
		Vector<String> coupled = new Vector<String>();
		for (JPI j : JPI.JPICoupling("3/2+", "2-"))
			coupled.add(j.js());
		System.out.println("JPICoupling(3/2+, 2-) = " + coupled);
		System.out.println("combineJSV = " + JPI.combineJSV(new Vector<String>(Arrays.asList("(1/2)+", "(3/2)+"))));
		System.out.println("lowerJPI(5/2+, 3/2+) = " + JPI.lowerJPI(new JPI("5/2+"), new JPI("3/2+")).js()
				+ ", upperJPI = " + JPI.upperJPI(new JPI("5/2+"), new JPI("3/2+")).js());

		// Monte Carlo propagation of asymmetric uncertainties: y = a*b
		MCErrorPropagation mc = new MCErrorPropagation();
		mc.addParam("a", 10, 2, 1, 5, 20);
		mc.addParam("b", 3, 0.3, 0.6, 1, 5);
		mc.setFunction(x -> x[0] * x[1]);
		// The empty option calls doWork() with no argument and is labelled VG1 in the output; the
		// other two are passed to doWork(option).
		for (String option : new String[] {"", "VG2", "custom"}) {
			if (option.isEmpty())
				mc.doWork();
			else
				mc.doWork(option);
			// getResult is read after each run, so each printed row holds the values of that run.
			MCErrorPropagation.Param r = mc.getResult();
			System.out.printf("a*b (%s): v=%.3f +%.3f -%.3f median=%.3f mode=%.3f mean=%.3f%n",
					option.isEmpty() ? "VG1" : option, r.v, r.dvu, r.dvl, r.median, r.mode, r.mean);
		}
	}
}
