package pareto;

/**
 * FitnessFunction can evaluate a point x in real space and return a Fitness to be minimized.  
 * 
 */
public interface FitnessFunction {
	/**
	 * Receives a particle's own position array, which the optimizer later changes in place.
	 */
	public Fitness evaluate(double[] x) throws Exception;

}
