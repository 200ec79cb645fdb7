/*
 * Estimates how many minutes a slab must stay under fixed furnace conditions to reach a target
 * average temperature. calculate advances a private copy of the node profile in one-minute
 * Crank-Nicolson steps. Each step rebuilds the steel properties, the surface coefficients and the
 * tridiagonal system from the current temperatures, then solves it with ThomasAlgorithm. The loop
 * stops once the average and surface checks pass, or after 24 simulated hours.
 */
package com.lorletro.hsm.furnaceopt.heatmodel;

import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.config.SteelPropertyData;
import com.lorletro.hsm.furnaceopt.config.SteelPropertyLookup;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.util.Arrays;

public class HeatTimeCalc {
	private static final double steelDensity = 492.0;  // lbs/cu ft
	
	public static double calculate(SlabData slab, BoundaryData boundaryData, double goalAveTemp) throws Exception {
		double []nodeT = boundaryData.getNodeTemperatures();
		// Node spacing in feet: a 9-inch slab with five nodes gives 9/12/4 = 0.1875 ft.
		double delX = slab.getThickness()/12.0/(nodeT.length - 1);
		double delT = 0.016667; //1 minute in hours
		
		// With five nodes this rejects slabs thinner than 0.48 inch, and it keeps a zero thickness
		// from dividing by zero in R.
		if(delX < 0.01){
			throw new Exception("Invalid slab thickness");
		}

		// Stepping a copy leaves boundaryData's node array unchanged for the caller.
		double []tmpNodeT = Arrays.copyOf(nodeT, nodeT.length);
		double aveTemp;
	 	double deltaTemp;
	 	
	 	double totalTime = 0;	//total time in hours
	 	while(true){
		 	// Trapezoid-rule average over four equal intervals that reads indices 0 to 4, so at
		 	// least five nodes are required. For example, nodes 100, 200, 300, 400 and 500 give
		 	// (50+200+300+400+250)/4 = 300.
		 	aveTemp = (0.5 * tmpNodeT[0] + tmpNodeT[1] + tmpNodeT[2] + tmpNodeT[3] + 0.5 * tmpNodeT[4]) / 4.0;
		 	deltaTemp = tmpNodeT[0] - tmpNodeT[2];
		 	
		 	// stop once the average is above the goal and either the difference between
		 	// nodes 0 and 2 is small enough or both of them are above the goal
		 	if(aveTemp > goalAveTemp && ((deltaTemp < Constants.getInstance().getMaxSlabTempDiff())
		 			|| (tmpNodeT[0] > goalAveTemp && tmpNodeT[2] > goalAveTemp))){
		 		break;
		 	}
		 	
		 	// A profile that already meets the goal returns 0, and each step taken adds one
		 	// minute.
		 	totalTime += delT;
		 	
		 	// The cap ends the loop after 1440 increments (24.00048 hours), so an unreachable goal
		 	// returns about 1440 minutes instead of looping forever.
		 	if(totalTime > 24){
		 		break;
		 	}
		 	
			// Properties are looked up again on every step because they depend on the current node
			// temperatures.
			SteelPropertyData steelData = SteelPropertyLookup.Lookup(
					tmpNodeT,
					slab.getPercentC(),
					slab.getPercentMn(), 
					slab.getPercentSi(),
					Constants.getInstance().getDefaultSpecificHeat());
			
			for(int i = 0; i < tmpNodeT.length; i++){
				if(steelData.specificHeat[i] < 0.01){
					GriffinLogger.error("Invalid specific heat for propert data");
					steelData.specificHeat[i] = Constants.getInstance().getDefaultSpecificHeat();
				}
				if(steelData.thermalDiffusivity[i] < 0.01){
					GriffinLogger.error("Invalid specific heat for propert data");
					steelData.thermalDiffusivity[i] = Constants.getInstance().getDefaultThermalDiffusivity();
				}
			}

			double []R = new double[tmpNodeT.length];
			

			for(int i = 0; i < tmpNodeT.length; i++){
				R[i] = steelData.thermalDiffusivity[i] * delT / (delX * delX);
			}
			
			double conTop = steelData.thermalDiffusivity[0] * steelDensity * steelData.specificHeat[0];
			double conBottom = steelData.thermalDiffusivity[tmpNodeT.length -1] * steelDensity * steelData.specificHeat[tmpNodeT.length -1];
			
			if(conTop < 0.01){
				GriffinLogger.error("Bad value for top conductivity");
				conTop = 24;
			}
			
			if(conBottom < 0.01){
				GriffinLogger.error("Bad value for bottom conductivity");
				conBottom = 24;
			}
			
			double topHRad = 1.0;
			double bottomHRad = 1.0;
			
			// Linearised radiation coefficient: 0.1713 times the difference of the fourth powers
			// of (T+460)/100, divided by the temperature difference. When the surface and furnace
			// temperatures match, the guard keeps the default 1.0 instead of dividing by zero.
			if((tmpNodeT[0] - boundaryData.topFurnaceTemp) != 0){
				topHRad = 
						0.1713 * 
						( Math.pow(((tmpNodeT[0] + 460) / 100), 4) - 
								Math.pow(((boundaryData.topFurnaceTemp + 460) / 100), 4)
								)
								/  (tmpNodeT[0] - boundaryData.topFurnaceTemp);
			}
			
			if((tmpNodeT[tmpNodeT.length -1] - boundaryData.bottomFurnaceTemp) != 0){
			   bottomHRad = 
						0.1712999939918518 * 
						( Math.pow(((tmpNodeT[tmpNodeT.length -1] + 460) / 100), 4) - 
								Math.pow(((boundaryData.bottomFurnaceTemp + 460) / 100), 4)
								)
								/  (tmpNodeT[tmpNodeT.length -1] - boundaryData.bottomFurnaceTemp);
			}

			topHRad *= boundaryData.getTopScriptF();
			bottomHRad *= boundaryData.getBottomScriptF();
			
			double totalHTCoeffTop = topHRad + boundaryData.getTopHeatConvCoeff();
			double totalHTCoeffBottom = bottomHRad + boundaryData.getBottomHeatConvCoeff();
			
			double betaTop = 1 + (totalHTCoeffTop * delX / conTop);
			double betaBottom = 1 + (totalHTCoeffBottom * delX / conBottom);
		
			double topF = 4 * R[0] * delX * totalHTCoeffTop * boundaryData.getTopFurnaceTemp() / conTop;
			double bottomF = 4 * R[tmpNodeT.length - 1] * delX * totalHTCoeffBottom * boundaryData.getBottomFurnaceTemp() / conBottom;
			
			double [][]ee = new double[tmpNodeT.length][tmpNodeT.length];
			double []aa = new double[tmpNodeT.length];
			double []bb = new double[tmpNodeT.length];
			double []cc = new double[tmpNodeT.length];
			double []dd = new double[tmpNodeT.length];
			
			// The left-hand coefficients are the implicit half of the scheme: the diagonal is 2+2R
			// against the explicit 2-2R in ee, and the off-diagonals are -R against +R. In both,
			// the edge rows' neighbour coefficient is doubled to 2R.
			aa[0] = -2 * R[0];
			bb[tmpNodeT.length - 1] = -2 * R[tmpNodeT.length - 1];
			bb[tmpNodeT.length - 2] = -1 * R[tmpNodeT.length - 2];
			
			dd[0] = 2 + 2 * R[0] * betaTop;
			dd[tmpNodeT.length - 1] = 2 + 2 * R[tmpNodeT.length - 1] * betaBottom;
			
			for(int i = 1; i < tmpNodeT.length - 1; i++){
				aa[i] = -1 * R[i];
				bb[i - 1] = -1 * R[i-1];
				dd[i] = 2 * (1 + R[i]);
			}
			
			ee[0][0] = 2 - 2 * R[0] * betaTop;
			ee[0][1] = 2 * R[0];
			
			ee[tmpNodeT.length - 1][tmpNodeT.length - 1] = 2 - 2 * R[tmpNodeT.length - 1] * betaBottom;
			ee[tmpNodeT.length - 1][tmpNodeT.length-2] = 2 * R[tmpNodeT.length - 1];
			
			for(int i = 1; i < tmpNodeT.length - 1; i++){
				ee[i][i] = 2 * (1 - R[i]);
				ee[i][i+1] = R[i];
				ee[i][i-1] = R[i];
			}
			
			double [][]d = new double[tmpNodeT.length][1];
			d[0][0] = tmpNodeT[0];
			d[tmpNodeT.length - 1][0] = tmpNodeT[tmpNodeT.length - 1];
			for(int i = 1; i < tmpNodeT.length - 1; i++){
				d[i][0] = tmpNodeT[i];
			}

			double [][]c = new double[tmpNodeT.length][1];
			// The right-hand side is ee times the current profile, plus the F terms at the two
			// surfaces.
			CrankNickelson.matrixMultiply(c,d,ee, tmpNodeT.length);
			cc[0] = c[0][0] + topF;
			cc[tmpNodeT.length -1] = c[tmpNodeT.length - 1][0] + bottomF;;
			
			for(int i = 1; i < tmpNodeT.length - 1; i++){
				cc[i] = c[i][0];
			}
			
			//The solved temperatures are returned in cc
			ThomasAlgorithm.solve(tmpNodeT.length,aa,bb,cc,dd);
			// ThomasAlgorithm leaves the new temperatures in cc, and they become the profile
			// tested at the top of the next pass.
			System.arraycopy(cc, 0, tmpNodeT, 0, tmpNodeT.length);
	 	}
	 	
	 	// Hours to minutes: 90 steps give 1.50003 hours, which is returned as about 90.002
	 	// minutes.
	 	totalTime *= 60.0;
	 	
	 	//Return the time in minutes
		return(totalTime);
	 	
	}
}
