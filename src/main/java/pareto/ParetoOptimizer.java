package pareto;

/**
 * ParetoOptimizer is a particle swarm optimizer over real numbers (double precision) that minimizes the scalar fitness 
 * returned by a FitnessFunction within the given search bounds. 
 * It stops after a fixed number of fitness evaluations.
 * 
 * Particles are initialized randomly using a uniform distribution bounded by the search bounds, with velocities bounded by the range of values.
 */
public class ParetoOptimizer {
	private double[][] limits;
	private double[][] x;
	private double[][] v;
	private double[] velRange;
	private double[] fitVec;
	private double[] allFits;
	private int bestInd; //index of the single best individual
	private double bestFit;
	private double[] bestMem; //best member's position vector
	private int size;
	private int numDim;
	private int fitCallLimit;
	private double omega;
	private double phiG;
	private FitnessFunction fitFunc;
	
	/**
	 * limits[0] holds lower bounds and limits[1] upper bounds, one entry per dimension; numDim
	 * comes from limits[0].
	 */
	public ParetoOptimizer(int size, double[][] limits) {
		this.size = size;
		this.limits = limits;
		numDim = limits[0].length;
		
		x = new double[size][numDim]; //array to hold positions of individuals
		v = new double[size][numDim]; //array to hold velocities
		
		bestMem = new double[numDim]; 
		fitVec = new double[size]; //holds fitness values for each particle in swarm
	}
	
	/**
	 * Requires setFitCallLimit, setOmega, setPhiG and setFitFunc first; a zero omega, phiG or call
	 * limit counts as unset. Runs size + fitCallLimit evaluations in all.
	 */
	public double[] optimize() throws Exception {
		if (!isInitialized()) { throw new Exception("not all parameters set");}
		initializePositions();
		initializeVelocities();
		initializeFitnesses();
		//exit condition: number of fitness evaluations has expired
		int thisMem;
		int iterCount = 0;
		while (iterCount < fitCallLimit) {
			//update trajectory of a randomly chosen particle
			iterCount++;
			// One particle moves per evaluation; with size 5, size*random truncates to an index
			// from 0 to 4, each equally likely.
			thisMem = (int) (size*Math.random());
			double rG = Math.random();
			for (int i = 0; i < numDim; i++) { 
				// Only the pull toward the swarm's best position drives the particle; there is no
				// per-particle best term.
				v[thisMem][i] =  (omega*v[thisMem][i] + phiG*rG*(bestMem[i]-x[thisMem][i]));
				// Velocity is clamped to the full bound width, then position to the bounds, so
				// every evaluated point stays inside limits.
				if (v[thisMem][i] < -velRange[i]) {v[thisMem][i] = -velRange[i];}
				if (v[thisMem][i] > velRange[i]) {v[thisMem][i] = velRange[i];}
				x[thisMem][i] = x[thisMem][i] + v[thisMem][i];
				if (x[thisMem][i] < limits[0][i]) {x[thisMem][i] = limits[0][i];}
				if (x[thisMem][i] > limits[1][i]) {x[thisMem][i] = limits[1][i];}
			}
			//evaluate new position and record new best fitness/position if updated
			Fitness newFitness = fitFunc.evaluate(x[thisMem]);
			if (newFitness.getFitness() < bestFit) {
				bestInd = thisMem;
				bestFit = newFitness.getFitness();
				System.arraycopy(x[thisMem], 0, bestMem, 0, x[thisMem].length);
			}
			// allFits[0] is the best after initialization and allFits[k] the best after k updates,
			// hence fitCallLimit + 1 entries.
			allFits[iterCount] = bestFit;
		}
		for (int i = 0; i <= fitCallLimit; i++) {System.out.println(allFits[i]);}
		return bestMem;
	}
	
	private void initializePositions() {
		double[] range = new double[numDim];
		for (int i = 0; i < numDim; i++) {range[i] = limits[1][i] - limits[0][i];}
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < numDim; j++) { 
				x[i][j] = limits[0][j] + Math.random()*range[j];
			}
		}
	}
	
	private void initializeVelocities() {
		velRange = new double[numDim];
		// Width of each dimension; bounds -2..3 give starting velocities in [-5, 5].
		for (int i = 0; i < numDim; i++) { velRange[i] = Math.abs(limits[1][i] - limits[0][i]); }
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < numDim; j++) { 
				v[i][j] = -velRange[j] + 2*Math.random()*velRange[j];
			}
		}
	}

	private void initializeFitnesses() throws Exception {
		// Starting at infinity makes the first evaluated fitness the initial best.
		bestFit = Double.POSITIVE_INFINITY;
		for (int i = 0; i < size; i++) {
			fitVec[i] = fitFunc.evaluate(x[i]).getFitness();
			if (fitVec[i] < bestFit) {
				bestInd = i;
				bestFit = fitVec[i];
				System.arraycopy(x[i], 0, bestMem, 0, x[i].length);
				allFits[0] = bestFit;
			}
		}
	}
	
	private boolean isInitialized() {
		if ((fitCallLimit == 0)||(omega == 0.0)||(phiG == 0.0)|| (fitFunc == null)) {return false;}
		else {return true;}
	}

	public double[] getBestMem() {
		return bestMem;
	}

	public double[][] getBounds() {
		return limits;
	}

	public void setBounds(double[][] bounds) {
		this.limits = bounds;
	}

	public double[][] getX() {
		return x;
	}

	public void setX(double[][] x) {
		this.x = x;
	}

	public double[][] getV() {
		return v;
	}

	public void setV(double[][] v) {
		this.v = v;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
		x = new double[size][numDim];
		v = new double[size][numDim];
		fitVec = new double[size];
	}

	public int getFitCallLimit() {
		return fitCallLimit;
	}

	public void setFitCallLimit(int callLimit) {
		this.fitCallLimit = callLimit;
		// Sized for the initial best plus one entry per update, so this must be called before
		// optimize.
		allFits = new double[callLimit + 1];
	}

	public double getOmega() {
		return omega;
	}

	public void setOmega(double omega) {
		this.omega = omega;
	}

	public double getPhiG() {
		return phiG;
	}

	public void setPhiG(double phiG) {
		this.phiG = phiG;
	}

	public void setFitFunc(FitnessFunction fitFunc) {
		this.fitFunc = fitFunc;
	}


	
}
