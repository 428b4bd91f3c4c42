/*
 * Tests Matrix determinant, inverse and symmetric inverse on one 3×3 case, and the exceptions for
 * a singular matrix and for adding mismatched sizes.
 */
package matrix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

public class MatrixTest {

	@Test
	public void determinantAndInversesOfASymmetricMatrix() throws Exception {
		Matrix m = new Matrix(new double[][] {{4, 1, 2}, {1, 3, 0}, {2, 0, 5}});
		// Expanding along the first row: 4·15 − 1·5 + 2·(−6) = 43.
		assertEquals(43, m.determinant().doubleValue(), 1e-9);

		double[][] product = m.multiply(m.inverse()).getValues();
		double[][] symmetric = m.inverseSymmetric(m.getValues());
		for (int i = 0; i < 3; i++) {
			double[] unit = new double[3];
			unit[i] = 1;
			assertArrayEquals(unit, product[i], 1e-9);
			assertArrayEquals(m.inverse().getRowValues(i), symmetric[i], 1e-9);
		}
	}

	@Test
	public void singularAndMismatchedMatricesThrow() {
		// Its determinant is 1·4 − 2·2 = 0.
		Matrix singular = new Matrix(new double[][] {{1, 2}, {2, 4}});
		assertThrows(NoSquareException.class, singular::inverse);
		assertThrows(IllegalDimensionException.class, () -> singular.add(new Matrix(3, 2)));
	}
}
