package pareto;

/**
 * Static class that can evaluate a polynomial function with n terms and n arguments
 * 
 * Inputs are a 2-d integer matrix of exponents, a vector of coefficients, and vector of values.
 * The return value is the polynomial evaluated at the values given.  
 * Exponents are integers; coefficients and values are real numbers.
 *
 */
public class PolyValN { 

	
	/**
	 * Each row of terms holds one exponent per value; row {2,1} with coefficient 3 at values {2,5}
	 * adds 3*4*5 = 60.
	 */
	public static double evaluate(int[][] terms, double[] coefs, double[] values) throws Exception {
		int numTerms = terms.length;
		int numVals = values.length;
		if (!((coefs.length == numTerms)&&(terms[0].length == numVals))) {throw new Exception("bad inputs to PolyValN");}
		double returnVal = 0;
		double thisVal;
		for(int i = 0; i < numTerms; i++) {
			thisVal = 1;
			for (int j = 0; j < numVals; j++) { thisVal *= Math.pow(values[j],terms[i][j]);	}
			returnVal += thisVal*coefs[i];
		}
		return returnVal;
	}
	
}
