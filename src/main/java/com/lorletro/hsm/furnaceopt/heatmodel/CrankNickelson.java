package com.lorletro.hsm.furnaceopt.heatmodel;

import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.config.SteelPropertyData;
import com.lorletro.hsm.furnaceopt.config.SteelPropertyLookup;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

public class CrankNickelson {
	
    /**
     * Advances the node temperatures one Crank-Nicolson step of timeDeltaHr hours and writes them
     * back into boundData in place. Needs at least two nodes, because row numNodes-2 is always
     * filled. Returns the curve from the property lookup.
     */
    public static int Compute(
			SlabData slab,
			BoundaryData boundData,
			int pusherDistance,
			double timeDeltaHr)
			{
				int numNodes = boundData.getNodeTemperatures().length;
				double nodeDist;
				double []R;
				double RHO = 492.0;
		        
				// Thickness in inches becomes feet split into numNodes-1 equal gaps. For example,
				// 12 in with 5 nodes gives 1 ft / 4 = 0.25 ft.
				nodeDist = slab.getThickness() / 12 / (numNodes - 1);
				
				SteelPropertyData propData = SteelPropertyLookup.Lookup(
						boundData.getNodeTemperatures(), 
						slab.getPercentC(), 
						slab.getPercentMn(), 
						slab.getPercentSi(), 
						Constants.getInstance().getDefaultSpecificHeat());

				// Property values below 0.01 count as missing and get the configured defaults, so
				// R and the conductivities never come out zero.
				for(int i = 0; i < propData.specificHeat.length; i++){
					if(propData.specificHeat[i] < 0.01){
						propData.specificHeat[i] = Constants.getInstance().getDefaultSpecificHeat();
					}
					if(propData.thermalDiffusivity[i] < 0.01){
						propData.thermalDiffusivity[i] = Constants.getInstance().getDefaultThermalDiffusivity();
					}
					
				}

				// R is the mesh ratio alpha*dt/dx^2 per node. For example, 0.02 * 0.0167 / 0.0625
				// is about 0.0053.
				R = new double[numNodes];
				for(int i = 0; i < numNodes; i++)
					R[i] = propData.thermalDiffusivity[i]*timeDeltaHr/(nodeDist*nodeDist);

				// Conductivity k = diffusivity * density * specific heat, with density 492
				// lb/ft^3. Only the two surface nodes need it.
				double conTop = propData.thermalDiffusivity[0] * RHO * propData.specificHeat[0];
				double conBottom = propData.thermalDiffusivity[numNodes -1] * RHO * propData.specificHeat[numNodes -1];


//******************************************************************************
				//Calculate the heat transfer coefficient and F term at the surface
//******************************************************************************
				// (T + 460)/100 converts the Fahrenheit temperature to Rankine (scaled);
				// the S.F.-B constant used here is .1713 BTU/hr ft^2 Rankine^4
				// ...note this constant is only applicable to black bodies
				// ...need to use a multiplier, i.e.  Sigma = .1713 x 10^-8 * Fg
				// ...where Fg is a geometric factor (<1.0)

				//  First determine if furnace temp and node temp are the same.  If they are then
				//  their difference within the equation is zero and the division by zero will
				//  result in a NAN.  When this is the case, subtract 3 F from the node temperature.
				//  Arbitrarily chose this temperature drop.

				if (boundData.getNodeTemperatures()[0] == boundData.getTopFurnaceTemp())
					boundData.getNodeTemperatures()[0] -= 3.0;
				// The 3 F drop is written into boundData, so it also becomes this step's starting
				// temperature for that node.
				if (boundData.getNodeTemperatures()[numNodes-1] == boundData.getBottomFurnaceTemp())
					boundData.getNodeTemperatures()[numNodes-1] -= 3.0;

				// Radiation is linearised as sigma*(Ts^4 - Tf^4)/(Ts - Tf) and then scaled by
				// script F. For example, a 1540 F node under a 2040 F furnace gives 0.1713*(160000
				// - 390625)/(-500), about 79.0 before scaling.
				double topHRad = boundData.getTopScriptF() * (
						0.1713 * (Math.pow(((boundData.getNodeTemperatures()[0]+460.0) / 100.0), 4.0)-
							Math.pow(((boundData.getTopFurnaceTemp()+460.0) / 100.0), 4.0))/
							(boundData.getNodeTemperatures()[0]-boundData.getTopFurnaceTemp()));	
				
				double bottomHRad = boundData.getBottomScriptF() * (
						0.1713 * (Math.pow(((boundData.getNodeTemperatures()[numNodes-1]+460.0) / 100.0), 4.0)-
							Math.pow(((boundData.getBottomFurnaceTemp()+460.0) / 100.0), 4.0))/
							(boundData.getNodeTemperatures()[numNodes-1]-boundData.getBottomFurnaceTemp()));

				//If the slab is close to the doors in the furnace then blend in the door
			    //heat transfer values weighted by how far the doors are open.
				if (pusherDistance > 1337){
					// Linear blend with weight doorPercentUp. At 0.5 the result is the average of
					// the door value and the computed value. This applies only beyond the pusher
					// distance tested above.
					topHRad = boundData.getDoorPercentUp()* boundData.getDoorTopHeatRad() + 
						(1-boundData.getDoorPercentUp()) * topHRad;
					bottomHRad = boundData.getDoorPercentUp() * boundData.getDoorBottomHeatRad() + 
						(1-boundData.getDoorPercentUp()) * bottomHRad;
				}			
				double totalHTCoeffTop = topHRad + boundData.getTopHeatConvCoeff();
				double totalHTCoeffBottom = bottomHRad + boundData.getBottomHeatConvCoeff();
			
				// beta = 1 + h*dx/k folds the combined surface coefficient into the end rows of
				// both matrices.
				double betaTop = 1 + (totalHTCoeffTop * nodeDist / conTop);
				double betaBottom = 1 + (totalHTCoeffBottom * nodeDist / conBottom);

			   //***************************************************************
				//Calculate the F term for the first and last nodes which depends
				//on the furnace temperature
				//***************************************************************			
					double f1 = 4 * R[0] * nodeDist * totalHTCoeffTop * boundData.getTopFurnaceTemp() / conTop;
					// The furnace-temperature source terms are added only to the first and last
					// right-hand-side rows.
					double f2 = 4 * R[numNodes-1] * nodeDist * totalHTCoeffBottom * boundData.getBottomFurnaceTemp() / conBottom;
				//***************************************************************
				// numNodes x numNodes matrix E plus the tridiagonal coefficient vectors
				//***************************************************************
			
					double [][]ee = new double[numNodes][numNodes];
					// aa, bb and dd hold the implicit-side tridiagonal coefficients passed to
					// ThomasAlgorithm.
					double []aa = new double[numNodes];
					double []bb = new double[numNodes];
					double []cc = new double[numNodes];
					double []dd = new double[numNodes];
						
				//***************************************************************
				//Construct the tridiagonal coefficients and the E matrix
				//***************************************************************
				 
					aa[0] = -2.0 * R[0];
					bb[numNodes-1] = -2.0 * R[numNodes-1];
					bb[numNodes-2] = -1.0 * R[numNodes-2];
					dd[0] = 2.0 + 2.0 * R[0] * betaTop;
					dd[numNodes-1] = 2.0 + 2.0 * R[numNodes-1] * betaBottom;
					for(int i=1; i <numNodes-1; i++){
						aa[i] = -1.0 * R[i];
						bb[i-1] = -1.0 * R[i-1];
						dd[i] = 2.0 * (1.0+R[i]);
					}

					// In the explicit-side matrix E, the end rows couple to their one neighbour
					// with 2R, matching the -2R entries on the implicit side.
					ee[0][0] = 2-2*R[0]* betaTop;
					ee[0][1] =  2*R[0];
					ee[numNodes-1][numNodes-1] = 2-2*R[numNodes-1] * betaBottom;
					ee[numNodes-1][numNodes-2] = 2*R[numNodes-1];

					for(int i=1; i<numNodes-1;i++){
						ee[i][i] = 2* (1 - R[i]);
						ee[i][i+1] = R[i];
						ee[i][i-1] = R[i];
					}

				//***************************************************************
				//Construct the column vector d
				//***************************************************************
					double [][]d = new double[numNodes][1];
					for(int i=0; i < numNodes; i++){
						d[i][0] = boundData.getNodeTemperatures()[i];
					}

				//***************************************************************
				//Multiply matrices E by d
				//***************************************************************

					double [][]c = new double[numNodes][1];
					// c = E*d is the explicit half of the step, using the temperatures at the
					// start of the step.
					matrixMultiply(c,d,ee, numNodes);
					cc[0] = c[0][0] + f1;
					cc[numNodes-1] = c[numNodes-1][0] + f2;
					for(int i=1; i<numNodes-1; i++){
						cc[i] = c[i][0];						
					}


				//***************************************************************
				//Solve for t using the Thomas algorithm for tridiagonal matrices
				//***************************************************************

					//The solved temperatures are returned in cc
					ThomasAlgorithm.solve(numNodes, aa,bb,cc,dd);

				//Copy the nodes to the node array
				System.arraycopy(cc, 0, boundData.getNodeTemperatures(), 0, numNodes);
				return propData.curve;

			}


   /**
    * C and D are numNodes x 1 column vectors, and E is numNodes x numNodes. C must not be the same
    * array as D: every row of C reads all of D while earlier rows have already been overwritten.
    */
   public static void matrixMultiply(double[][]C,
						 double[][]D,
						 double[][]E,
						 int numNodes) {
					//*****************************************************************************
					//Accepts 2-D matrix D[][] multiplies it by 2-D matrix E[][] and returns the value
					//to 2-D matrix C[][] i.e., C=E*D
					//*****************************************************************************

					for(int i=0; i <numNodes; i++){
						// Each row is reset here because it accumulates the sum below.
						C[i][0] = 0;
						for(int j=0; j <numNodes; j++){
							C[i][0] = C[i][0]+E[i][j]*D[j][0];
						}
					}
					return;
				}
	
}
