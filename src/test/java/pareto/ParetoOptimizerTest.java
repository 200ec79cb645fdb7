/*
 * Checks that an optimizer whose size is raised to 10 after construction still finds the minimum
 * of |x - 1| to within 0.5.
 */
package pareto;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class ParetoOptimizerTest {

	@Test
	void aSwarmEnlargedAfterConstructionOptimizes() throws Exception {
		ParetoOptimizer opt = new ParetoOptimizer(2, new double[][] { { -5 }, { 5 } });
		opt.setSize(10);
		opt.setFitCallLimit(200);
		opt.setOmega(-0.3085);
		opt.setPhiG(2.0273);
		opt.setFitFunc(x -> () -> Math.abs(x[0] - 1));
		assertEquals(1, opt.optimize()[0], 0.5);
	}
}
