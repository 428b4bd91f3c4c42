/*
 * A dense double-valued matrix with arithmetic, transpose, cofactor-based inversion, a
 * packed-storage inverse for symmetric input, and determinants computed either by cofactor
 * expansion or by reduction to triangular form. Row and column operations exist as static methods
 * that mutate a given matrix in place and as instance wrappers that copy first and leave the
 * receiver unchanged. The determinant path shares the per-instance sign counter: row and column
 * operations flip it, and the diagonal product of the reduced matrix is multiplied by it at the
 * end.
 */
package matrix;

import java.math.BigDecimal;

public class Matrix {
	private int nrows;
	private int ncols;
	/**
	 * getValues hands out this array itself, so writes through it, or an array passed to
	 * setValues, act on the matrix directly; setNrows and setNcols change only the counts, not the
	 * array.
	 */
	private double[][] data;
	
	/**
	 * Copies element by element, so later edits to dat do not reach this matrix; the column count
	 * comes from the first row, and an empty array gives a 0x0 matrix.
	 */
	public Matrix(double[][] dat) {
		this.nrows = dat.length;
		this.ncols = nrows == 0 ? 0 : dat[0].length;
		this.data = new double[nrows][ncols];
		for(int i = 0; i < nrows; i++) {
			for(int j = 0; j < ncols; j++) {
				data[i][j] = dat[i][j];
			}
		}
	}

	public Matrix(int nrow, int ncol) {
		this.nrows = nrow;
		this.ncols = ncol;
		data = new double[nrow][ncol];
	}

	public int getNrows() {
		return nrows;
	}
	public void setNrows(int nrows) {
		this.nrows = nrows;
	}
	public int getNcols() {
		return ncols;
	}
	public void setNcols(int ncols) {
		this.ncols = ncols;
	}
	public double[][] getValues() {
		return data;
	}
	public void setValues(double[][] values) {
		this.data = values;
	}
	public void setValueAt(int row, int col, double value) {
		this.data[row][col] = value;
	}
	
	public double getValueAt(int row, int col) {
		return data[row][col];
	}
	
	public double at(int row, int col) {
		return data[row][col];
	}
	
	public double[] getRowValues(int row) { // row: 0, ..., nrows-1
		return data[row];
	}
	
	public double[] getColumnValues(int col) { // col: 0, ..., ncols-1
		double[] out = new double[nrows];
		for(int i = 0; i < nrows; i++) {
			out[i] = data[i][col];
		}
		return out;
	}
	
	public boolean isSquare() {
		if(nrows == ncols) return true;
		else return false;
	}
	
	/**
	 * Non-square matrices report -1, so determinant_old's size()==0 test lets them through to its
	 * squareness check.
	 */
	public int size() {
		if(isSquare()) return nrows;
		else return -1;
	}
	
	public Matrix multiplyByConstant(double constant) {
		Matrix mat = new Matrix(nrows, ncols);
		for(int i = 0; i < nrows; i++) {
			for(int j = 0; j < ncols; j++) {
				mat.setValueAt(i, j, data[i][j] * constant);	
			}
		}
		return mat;
	}
	
	/**
	 * Shifts every column one place right and fills column 0 with 1.0, e.g. [[2,3],[4,5]] becomes
	 * [[1,2,3],[1,4,5]].
	 */
	public Matrix insertColumnWithValue1() {
		Matrix X_ = new Matrix(getNrows(), getNcols()+1);
		for(int i = 0; i < X_.getNrows(); i++) {
			for(int j = 0; j < X_.getNcols(); j++) {
				if(j == 0) X_.setValueAt(i, j, 1.0);
				else X_.setValueAt(i, j, getValueAt(i, j-1));
			}
		}
		return X_;
	}
	
    public static Matrix transpose(Matrix matrix1) {
        Matrix transposedMatrix = new Matrix(matrix1.getNcols(), matrix1.getNrows());
        for(int i = 0; i < matrix1.getNrows(); i++)
            for (int j = 0; j < matrix1.getNcols(); j++)
                transposedMatrix.setValueAt(j, i, matrix1.getValueAt(i, j));
        return transposedMatrix;
    }
    
    public Matrix transpose() {
    	return transpose(this);
    }
    
  /**
   * Builds the adjugate (transposed cofactor matrix) and scales it by 1/det; a zero determinant is
   * reported through NoSquareException rather than dividing by zero.
   */
  public static Matrix inverse(Matrix matrix1) throws NoSquareException {
      double det = determinant(matrix1);
      if (det == 0)
        throw new NoSquareException("Matirx is singular");
      return transpose(cofactor(matrix1)).multiplyByConstant(1 / det);
    }
  
  public Matrix inverse() throws NoSquareException {
	  return inverse(this);
  }
   
  /**
   * Works only on the argument w, not on this matrix; its lower triangle is packed into waa and
   * swept in place n times, and an all-zero n x n array is returned as soon as a pivot is zero.
   */
  public double[][] inverseSymmetric(double[][] w) throws NoSquareException {
	  int n = w.length;
	  double[][] out = new double[n][n];
	  double[] x = new double[n];
	  
	  // Packed length of a lower triangle including the diagonal, e.g. n=3 gives (9+3)/2 = 6
	  // slots.
	  int nv = (((n*n) + n)/2);
	  double[] waa = new double[nv];
	  
	  for(int i = 0; i <  n; i++) {
		  for(int j = 0; j < n; j++) {
			  if (i >= j) { 
				  // w[i][j] is mapped to waa[index]
				  int index = strloc(i,j);
				  waa[index] = w[i][j];
			  }
		  }
	  }
	  for(int i = 0; i <  n; i++) {
		  x[i] = 0;
	  }
	  
	  double s = 0;
	  double t = 0;
	  int m = 0;
	  int q = 0;
	  // Each pass pivots on packed element (0,0) and rotates the storage so that the pivot's row
	  // ends up as the last row.
	  for(int i = n-1; i >= 0; i--) {
		  s = waa[0];
		  if (s == 0)	//  is singular
		    {
		      // if s = 0, then you can't divide by it.
		      return out;
		    }
		  m = 0;
	      // m starts at the index of (0,0); for row j, q becomes the index of (j,0) and m the
	      // index of (j,j), e.g. j=2 gives q=3, m=5.
	      for(int j = 1; j < n; j++) {
	    	// holders for locations
	          q = m + 1;
	          m = m + j + 1;
	          // recursion part: c_ij= d_1j*d_i1/d_11-d_ij
	          t = waa[q];
	          x[j] = -t/s;
	          if (j > i) {
	        	x[j] = -x[j];
	          }
	          // Moves entries (j,1..j) back to the slots of (j-1,0..j-1), since k-j-1 at k=q+1
	          // equals j(j-1)/2, adjusting each by t times the matching multiplier.
	          for(int k = q+1; k < m+1; k++) {
	        	  waa[k-j-1] = waa[k] + t*x[k-q];
	          }
	      }
	      // push the position of d_ii to the next row
	      q--;	
	      // m now indexes (n-1,n-1), and q+1 indexes (n-1,0), so the reciprocal pivot and
	      // multipliers x[1..n-1] form the new last row.
	      waa[m] = 1/s;
	      for(int j = 1; j < n; j++) {
	    	  waa[q+j] = x[j];
	      }
	  }
	  
	  // need to populate the array so it's rectangular
	  for(int i = 0; i < n; i++) {
		  for(int j = 0; j < n; j++) {
			  int index = strloc(i,j);
			  out[i][j] = waa[index];
		  }
	  }
	  
	  return out;
   }
	
	/**
	 * Maps (row,col) to its packed lower-triangle slot, swapping first when row<col so both halves
	 * share storage, e.g. (1,2) becomes (2,1) and gives 3+1 = 4.
	 */
	private int strloc(int row, int col) {
		int i = row;
		int j = col;
		if(row < col) { // ensures that the lower left elements are selected
			i = col;
			j = row;
		}
		return (i*(i+1)/2 + j); // index into packed lower-triangular storage
	}
	
    /**
     * Recursive Laplace expansion along row 0 with closed forms for 1x1 and 2x2, so cost grows
     * factorially with size.
     */
    public static double determinant_old(Matrix matrix1) throws NoSquareException {
        if (matrix1.size() == 0) {
            return 0;
        }
        if (!matrix1.isSquare()) {
            throw new NoSquareException("matrix need to be square.");
        }
        if (matrix1.size() == 1) {
            return matrix1.getValueAt(0, 0);
        }
        if (matrix1.size() == 2) {
            return matrix1.getValueAt(0, 0) * matrix1.getValueAt(1, 1) - matrix1.getValueAt(0, 1) * matrix1.getValueAt(1, 0);
        }
        double sum = 0;
        for (int i = 0; i < matrix1.getNcols(); i++) {
            Matrix subMatrix = createSubMatrix(matrix1, 0, i);
            double det = determinant_old(subMatrix);
            // changeSign(i) gives the alternating +,-,+ factor of each first-row term.
            sum += changeSign(i) * matrix1.getValueAt(0, i) * det;
        }
        return sum;
    }
    public double determinant_old() throws NoSquareException {
        return determinant_old(this);
    }
    
    public static double determinant(Matrix matrix1) throws NoSquareException {
    	return matrix1.determinant().doubleValue();
    }
    
    private static int changeSign(int i) {
        if (i % 2 == 0)
            return 1;
        else
            return -1;
    }

    public static Matrix createSubMatrix(Matrix matrix1, int excluding_row, int excluding_col) {
        Matrix mat = new Matrix(matrix1.getNrows() - 1, matrix1.getNcols() - 1);
        int r = -1;
        for (int i = 0; i < matrix1.getNrows(); i++) {
            if (i == excluding_row)
                continue;
            r++;
            int c = -1;
            for (int j = 0; j < matrix1.getNcols(); j++) {
                if (j == excluding_col)
                    continue;
                mat.setValueAt(r, ++c, matrix1.getValueAt(i, j));
            }
        }
        return mat;
    }
    public Matrix createSubMatrix(int excluding_row, int excluding_col) {
    	return createSubMatrix(this, excluding_row, excluding_col);
    }

    /**
     * Entry (i,j) is (-1)^(i+j), built as changeSign(i)*changeSign(j), times the determinant of
     * the minor without row i and column j.
     */
    public static Matrix cofactor(Matrix matrix1) throws NoSquareException {
        Matrix mat = new Matrix(matrix1.getNrows(), matrix1.getNcols());
        for (int i = 0; i < matrix1.getNrows(); i++)
            for (int j = 0; j < matrix1.getNcols(); j++)
                mat.setValueAt(i, j, changeSign(i) * changeSign(j) * determinant(createSubMatrix(matrix1, i, j)));
        return mat;
    }
    public Matrix cofactor() throws NoSquareException {
    	return cofactor(this);
    }

    public static Matrix add(Matrix matrix1, Matrix matrix2) throws IllegalDimensionException {
        if (matrix1.getNcols() != matrix2.getNcols() || matrix1.getNrows() != matrix2.getNrows())
            throw new IllegalDimensionException("Two matrices should be the same dimension.");
        Matrix sumMatrix = new Matrix(matrix1.getNrows(), matrix1.getNcols());
        for (int i = 0; i < matrix1.getNrows(); i++)
            for (int j = 0; j < matrix1.getNcols(); j++)
                sumMatrix.setValueAt(i, j, matrix1.getValueAt(i, j) + matrix2.getValueAt(i, j));
        return sumMatrix;
    }
    public Matrix add(Matrix matrix2) throws IllegalDimensionException {
    	return add(this, matrix2);
    }

    public static Matrix subtract(Matrix matrix1, Matrix matrix2) throws IllegalDimensionException {
        // Negates a copy of matrix2 and reuses add, so the dimension check is add's.
        return add(matrix1, matrix2.multiplyByConstant(-1));
    }
    
    public Matrix subtract(Matrix matrix2) throws IllegalDimensionException {
    	return subtract(this, matrix2);
    }
   
    /**
     * Wraps the vector as an n x 1 column matrix, so the result has nrows rows and one column.
     */
    public static Matrix multiply(Matrix matrix1, double[] colValues) throws IllegalDimensionException {
    	if(matrix1.ncols != colValues.length)
    		throw new IllegalDimensionException("vector size should match ncol of the matrix in multiply.");
    	double[][] values = new double[colValues.length][1];
    	for(int i = 0; i < colValues.length; i++) {
    		values[i][0] = colValues[i];
    	}
    	Matrix matrix2 = new Matrix(values);
    	return multiply(matrix1, matrix2);
    }
    
    public Matrix multiply(double[] colValues) throws IllegalDimensionException {
    	return multiply(this, colValues);
    }
    
    /**
     * The inner sum runs over matrix1's columns and reads matrix2 at row k, so matrix2 needs at
     * least that many rows.
     */
    public static Matrix multiply(Matrix matrix1, Matrix matrix2) {
        Matrix multipliedMatrix = new Matrix(matrix1.getNrows(), matrix2.getNcols());
        for (int i = 0; i < multipliedMatrix.getNrows(); i++)
            for (int j = 0; j < multipliedMatrix.getNcols(); j++) {
                double sum = 0;
                for (int k = 0; k < matrix1.getNcols(); k++) {
                    sum += matrix1.getValueAt(i, k) * matrix2.getValueAt(k, j);
                }
                multipliedMatrix.setValueAt(i, j, sum);
            }
        return multipliedMatrix;
    }
    
    public Matrix multiply(Matrix matrix2) {
    	return multiply(this, matrix2);
    }
    
    /**
     * Tracks the determinant's sign through elementary operations: a row or column swap and a
     * scaling by a negative number each flip it.
     */
    private int sign = 1;
    public int getSign() {
    	return sign;
    }
    
    /**
     * Triangular input (upper or lower) uses its own diagonal and sign; otherwise a reduced copy's
     * diagonal times that copy's sign is used, and 1x1 matrices also take the reduction path
     * because the triangular checks need two rows.
     */
    public BigDecimal determinant() {
    	BigDecimal deter;
    	if(!isUpperTriangular() && !isLowerTriangular()) { // this is the case where we want to do gaussian elimination
	    	Matrix mat =  makeTriangular();
	    	deter = mat.multiplyDiameter().multiply(BigDecimal.valueOf(mat.sign));
    	} else {
    		deter = multiplyDiameter().multiply(BigDecimal.valueOf(sign));
    	}
    	return deter;
    }
    
    /**
     * The copy starts with sign 1, so any sign accumulated on this matrix does not carry into the
     * reduced result.
     */
    public Matrix makeTriangular() {
    	Matrix mat = new Matrix(getValues());
    	double[][] data = mat.getValues();
    	// proceed in ascending order. only annihilate entries below the diameter
    	for(int j = 0; j < data.length ; j++) {
    		// Orders rows j and below by descending magnitude in column j, so each entry above a
    		// nonzero entry in that column is nonzero.
    		sortCol(mat, j); // make sure that mat.data[j][j] is the max
    		data = mat.data;	// update the data matrix
    		// Works bottom-up so row i-1 is still untouched when it serves as the pivot for row i.
    		for(int i = data.length-1; i > j; i--) {
    			if(data[i][j] != 0) { // annihilate entry
    				double x = data[i][j];
    				double y = data[i-1][j];
    				// Net effect is row_i = row_i - (x/y)*row_{i-1}, e.g. x=2, y=4 scales row i by
    				// -2, adds row i-1, then scales by -1/2; both factors share a sign, so sign
    				// flips twice or not at all.
    				multiplyRow(mat, i, -y/x);
    				addRow(mat, i, i-1); // modify row i
    				multiplyRow(mat, i, -x/y); // do this after modifying the row
    			}
    		}
    	}
    	return mat;
    }
    
    /**
     * Checks that every entry left of the diagonal is zero; matrices with fewer than two rows
     * report false.
     */
    public boolean isUpperTriangular() { // entries below diameter are zero
    	if(data.length < 2) return false;
    	for(int i = 0; i < data.length; i++) {
    		for(int j = 0; j < i; j++) {
    			if(data[i][j] != 0) {
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Checks that every entry right of the diagonal is zero, scanning column by column.
     */
    public boolean isLowerTriangular() {
    	if(data.length < 2) return false;
    	for(int j = 0; j < data.length; j++) {
    		for(int i = 0; j > i; i++) {
    			if(data[i][j] != 0) {
    				return false;
    			}
    		}
    	}
    	return true;
    }
    
    /**
     * Product of data[i][i] for all rows, kept in BigDecimal; the loop reads column indices up to
     * the row count, so a square matrix is assumed.
     */
    public BigDecimal multiplyDiameter() {
    	BigDecimal result = BigDecimal.ONE;
    	for(int i = 0; i < data.length; i++) {
    		for(int j = 0; j < data.length; j++) {
    			if(i == j) {
    				result = result.multiply(BigDecimal.valueOf(data[i][j]));
    			}
    		}	
    	}
    	return result;
    }
    
    /**
     * Scans row-major for the first nonzero entry that shares the target's row (its column is
     * added into colPos) or its column (its row is added into rowPos), then stops; other nonzero
     * entries are skipped.
     */
    public static void makeNonZero(Matrix mat, int rowPos, int colPos) {
    	double[][] data = mat.getValues();
    	int len = data.length;
    	if(rowPos >= len || colPos >= len) return;
    	for(int i = 0; i < len; i++) {
    		for(int j = 0; j < len; j++) {
    			if(data[i][j] != 0) { // data[i][j] is a non-zero entry
    				if(i == rowPos) { // this entry is in the same row as the target entry
    					addCol(mat, colPos, j);
    					return;
    				} else if(j == colPos){
    					addRow(mat, rowPos, i);
    					return;
    				}
    			}
    		}
    	}
    }
    
    /**
     * Works on a copy that inherits this matrix's sign, so the receiver stays unchanged.
     */
    public Matrix makeNonZero(int rowPos, int colPos) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	makeNonZero(mat, rowPos, colPos);
    	return mat;
    }
    
    public static void addRow(Matrix mat,int row1, int row2) { // a_row1 = a_row1 + a_row2
    	double[][] data = mat.getValues();
    	int len = data.length;
    	if(row1 >= len || row2 >= len) return;
    	for(int j = 0; j < data[0].length; j++) {
    		data[row1][j] += data[row2][j]; 
    	}
    }
    public Matrix addRow(int row1, int row2) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	addRow(mat, row1, row2);
    	return mat;
    }
    
    public static void addCol(Matrix mat,int col1, int col2) { // a_col1 = a_col1 + a_col2
    	double[][] data = mat.getValues();
    	int len = data[0].length;
    	if(col1 >=len || col2 >= len) return;
    	for(int i = 0; i < data.length; i++) {
    		data[i][col1] += data[i][col2]; 
    	}
    }
    public Matrix addCol(int col1, int col2) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	addCol(mat, col1, col2);
    	return mat;
    }
    
    /**
     * Flips sign for a negative factor; a zero factor leaves it unchanged.
     */
    public static void multiplyRow(Matrix mat, int row, double num) {
    	double[][] data = mat.getValues();
    	int len = data.length;
    	if(row >= len) return;
    	
    	if(num < 0) mat.sign *= -1;
    	for(int j = 0; j < data[0].length; j++) {
    		data[row][j] *= num;
    	}
    }
    public Matrix multiplyRow(int row, double num) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	multiplyRow(mat, row, num);
    	return mat;
    }
    
    public static void multiplyCol (Matrix mat, int col, double num) {
    	double[][] data = mat.getValues();
    	int len = data[0].length;
    	if(col >= len) return;
    	
    	if(num < 0) mat.sign *= -1;
    	for(int i = 0; i < data.length; i++) {
    		data[i][col] *= num;
    	}
    }
    public Matrix multiplyCol(int col, double num) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	multiplyCol(mat, col, num);
    	return mat;
    }
    
    /**
     * Two nested passes from the bottom that swap whenever row i's entry is smaller in magnitude
     * than row k's, which leaves rows col and below in descending magnitude, largest at row col;
     * each swap flips sign.
     */
    public static void sortCol(Matrix mat, int col) {
    	// First time (col = 0) - get the max at the top.
    	double[][] data = mat.getValues();
    	int len = data[0].length;
    	if(col >= len) return;
    	for(int i = data.length-1; i >= col; i--) {
    		for(int k = data.length-1; k >= col; k--) {
    			double tmp1 = data[i][col];
    			double tmp2 = data[k][col];
    			if(Math.abs(tmp1) < Math.abs(tmp2)) {
    				switchRow(mat, i, k);
    			} 
    		}
    	}
    }
    
    public Matrix sortCol(int col) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	sortCol(mat, col);
    	return mat;
    }
    
    /**
     * Swapping a row with itself leaves both data and sign as they are.
     */
    public static void switchRow(Matrix mat, int row1, int row2) {
    	double[][] data = mat.getValues();
    	int len = data.length;
    	if(row1 >= len || row2 >= len) return;
    	if(row1 != row2) mat.sign *= -1;
    	double[] tempRow = new double[data[0].length];
    	for(int j = 0; j < data[0].length; j++) {
    		tempRow[j] = data[row1][j];
    		data[row1][j] = data[row2][j];
    		data[row2][j] = tempRow[j];
    	}
    }
    public Matrix switchRow(int row1, int row2) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	switchRow(mat, row1, row2);
    	return mat;
    }
    
    public static void switchCol(Matrix mat, int col1, int col2) {
    	double[][] data = mat.getValues();
    	int len = data[0].length;
    	if(col1 >= len || col2 >= len) return;
    	if(col1 != col2) mat.sign *= -1;
    	double[][] tempCol = new double[data.length][1];
    	for(int i = 0; i < data.length; i++) {
    		tempCol[i][0] = data[i][col1];
    		data[i][col1] = data[i][col2];
    		data[i][col2] = tempCol[i][0];
    	}
    }
    public Matrix switchCol(int col1, int col2) {
    	Matrix mat = new Matrix(getValues());
    	mat.sign = sign;
    	switchCol(mat, col1, col2);
    	return mat;
    }

}
