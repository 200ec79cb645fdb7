/*
 * Runs a forward simulation of the furnace's slabs under fixed zone temperatures. It steps one
 * minute at a time, extracts the top slab when it reaches the discharge distance, applies the heat
 * model and walks the slabs forward. simulate() fills per-slab result arrays, and the getters
 * return those arrays, so they are null until simulate() has run. The simulation changes new
 * SlabData objects built from the furnace's slabs, not the entries of furnace.slabs.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.heatmodel.HeatXsf;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.util.ArrayList;

public class FurnaceSimulator {

	public enum SimulationMode {
		FixedProductionRate,
		VariableProductionRate
	}

	Furnace 		furnace;
	/**
	 * All result arrays are indexed alike. Extracted slabs come first in extract order, followed
	 * by slabs still inside, which carry discharge time -1.
	 */
	double	 		dischargeTimeSecs[];
	double	 		averageTemps[];
	double	 		topTemps[];
	double	 		midTopTemps[];
	double	 		midTemps[];
	double	 		midBottomTemps[];
	double	 		bottomTemps[];
	double	 		aimExtractTemps[];
	double			r5Bias;


	public FurnaceSimulator(Furnace furnace) {
		this.furnace = furnace;
	}
	

	public void simulate(
			SimulationMode mode, 
			double zoneTemps[],
			double profileThermoCouples[],
			double dualZoneTemps[],
			double wasteGasOutTemp,
			double zoloTemps[],
			double walkInchesPerMinute,
			double maxMinutesForSimulation
			) throws Exception {
		ArrayList<SlabData> extractedSlabs = new ArrayList<SlabData>();
		ArrayList<SlabData> slabs = new ArrayList<SlabData>();
		
		for (SlabData slab : furnace.slabs) {
			slabs.add(new SlabData(slab));
		}
    	HeatXsf heatCalc = furnace.heatTransferModel;
    	r5Bias = furnace.r5Bias.getAimExtractBias();
    	
		double extractDistance = Constants.getInstance().getFurnaceExtractDistance();
		
		// Each step lasts one minute, which is why walkInchesPerMinute is added once per step.
		int deltaSecs = 60;
		
		int totalSecs = 0;
		// totalSecs is checked before each step. With a limit of 10 minutes, steps run at 0, 60,
		// ..., 600 seconds, which is 11 steps, unless every slab leaves first.
		while (slabs.size()>0 && totalSecs <= maxMinutesForSimulation*60) {

			SlabData topSlab = slabs.get(0);
			
			// First see if the top slab is ready for extract.
			boolean extract = false;
			// The slab is at the door when its leading edge reaches the extract distance. For
			// example, distance 950 plus width 60 is 1010, which reaches 1000. At most one slab is
			// extracted per step.
			if (topSlab.getDistanceIntoFurnace() + topSlab.getWidth() >= extractDistance) {
				if (mode==SimulationMode.FixedProductionRate) {
					extract = true;
				} else {
					extract = topSlab.isReadyForExtract(r5Bias);
				}
				if (extract) {
					// The discharge time is recorded before totalSecs advances, so a slab already
					// at the door is extracted at 0.
					topSlab.setDischargeTime(totalSecs);

					extractedSlabs.add(topSlab);
					slabs.remove(topSlab);
					// When the last slab leaves, the loop stops without a further heat step.
					if (slabs.isEmpty()) break;
					topSlab = slabs.get(0);
				}
			}
			totalSecs+=deltaSecs;

			heatCalc.calculate(
					slabs, 
					furnace.getFurnaceNumberInt()-1,
					zoneTemps,
					profileThermoCouples,
					dualZoneTemps,
					wasteGasOutTemp,
					zoloTemps,
					(int)r5Bias,
					deltaSecs,
					false,
					false,
					false
					);
			

			boolean doWalk = false;
			if (mode==SimulationMode.FixedProductionRate) {
				doWalk = true;
			} else {
				// The walk is done if the slab will not be at the discharge door.						
				doWalk = topSlab.getDistanceIntoFurnace() + topSlab.getWidth() < extractDistance;
			}

			if (doWalk) {
				// Walk all slabs forward.
				for (SlabData slab : slabs) {
					slab.setDistanceIntoFurnace(slab.getDistanceIntoFurnace() + walkInchesPerMinute);
				}
			}

		}
		
		// Slabs still inside when the time limit ends are appended after the extracted ones.
		for (SlabData slab : slabs) {
			slab.setDischargeTime(-1);
			extractedSlabs.add(slab);
		}
		

		dischargeTimeSecs	= new double[extractedSlabs.size()];
		averageTemps		= new double[extractedSlabs.size()];
		topTemps			= new double[extractedSlabs.size()];
		midTopTemps			= new double[extractedSlabs.size()];
		midTemps			= new double[extractedSlabs.size()];
		midBottomTemps		= new double[extractedSlabs.size()];
		bottomTemps			= new double[extractedSlabs.size()];
		aimExtractTemps		= new double[extractedSlabs.size()];
		for (int i=0; i<dischargeTimeSecs.length; i++) {
			dischargeTimeSecs[i] 	= extractedSlabs.get(i).getDischargeTime();
			averageTemps[i]    		= extractedSlabs.get(i).getCalcAvgTemp();
			topTemps[i]        		= extractedSlabs.get(i).getCalcTopTemp();
			midTopTemps[i]			= extractedSlabs.get(i).getCalcMidTopTemp();
			midTemps[i]				= extractedSlabs.get(i).getCalcMidTemp();
			midBottomTemps[i]		= extractedSlabs.get(i).getCalcMidBottomTemp();
			bottomTemps[i]     		= extractedSlabs.get(i).getCalcBottomTemp();
			aimExtractTemps[i] 		= extractedSlabs.get(i).getAimExtractT();
		}
	}

	public double[] getDischargeTimeSecs() {
		return dischargeTimeSecs;
	}

	public double[] getAverageTemps() {
		return averageTemps;
	}

	public double[] getTopTemps() {
		return topTemps;
	}

	public double[] getMidTopTemps() {
		return midTopTemps;
	}

	public double[] getMidTemps() {
		return midTemps;
	}

	public double[] getMidBottomTemps() {
		return midBottomTemps;
	}

	public double[] getBottomTemps() {
		return bottomTemps;
	}

	public double[] getAimExtractTemps() {
		return aimExtractTemps;
	}
	
	/**
	 * Returns the bias read at the start of the last simulate() call, or 0 before any call.
	 */
	public double getR5Bias() {
		return r5Bias;
	}	

}
