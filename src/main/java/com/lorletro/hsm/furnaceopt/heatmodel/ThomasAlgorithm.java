package com.lorletro.hsm.furnaceopt.heatmodel;

public class ThomasAlgorithm{
	 
    /**
     * Thomas algorithm to solve a tridiagonal set of equations in place.
     * aa holds the upper diagonal, bb the lower diagonal, dd the main diagonal
     * and cc the right-hand side; on return cc holds the solution and dd is modified.
	 */
    public static void solve(int numNodes, double[] aa, double[] bb, double[] cc, double[] dd) {
        // Forward elimination. bb[0] and aa[numNodes-1] are never read, and there is no pivoting,
        // so a zero dd value yields infinity or NaN.
        for (int i = 1; i < numNodes; i++) {
            double r = bb[i] / dd[i - 1];
            dd[i] = dd[i] - r * aa[i - 1];
            cc[i] = cc[i] - r * cc[i - 1];
        }
        cc[numNodes - 1] = cc[numNodes - 1] / dd[numNodes - 1];
        // Back substitution from the last node down to index 0.
        for (int i = 1; i < numNodes; i++) {
        	int j = numNodes - i - 1;
        	cc[j] = (cc[j] - aa[j] * cc[j + 1]) / dd[j];
        }
        
    }

}
