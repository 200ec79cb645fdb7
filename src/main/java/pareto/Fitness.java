package pareto;

/**
 * 
 *a Fitness has a value to be minimized.  It is the return value of a FitnessFunction evaluation.
 *
 */
public interface Fitness {

	/**
	 * Lower values are better; the optimizer keeps the smallest one seen.
	 */
	public double getFitness();
	
}
