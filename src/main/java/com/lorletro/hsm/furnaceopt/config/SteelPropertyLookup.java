/*
 * Chooses one of the 22 aligned curve pairs from Constants using carbon, manganese and silicon
 * percentages. It then interpolates linearly along those curves to get an average enthalpy over
 * the slab, and for each node a specific heat and a thermal diffusivity.
 */
package com.lorletro.hsm.furnaceopt.config;

import com.griffinopensystems.utils.GriffinLogger;

import java.util.ArrayList;

/**
 * The lookup method takes in a slab's steel chemistry and its node
 * temperatures. The chemistry is used to select the enthalpy and conductivity
 * curves. These curves hold values for specific temperatures; each given
 * temperature is interpolated between the two neighbouring curve points.
 *
 */
public class SteelPropertyLookup {

	/**
	 * This method overwrites node temperatures below 1 with 99 in the caller's array.
	 */
	public static SteelPropertyData Lookup(double[] nodeTemperatures, double pctCarbon, double pctManganese,
			double pctSilicon, double defaultSpecificHeat) {
		
		int numNodes = nodeTemperatures.length;
		SteelPropertyData retval = new SteelPropertyData(numNodes);
		
		// get the curve based on composition
		
		if (pctCarbon <= 0.07)
			retval.curve = 0;
		else if (pctCarbon > 0.07 && pctCarbon <= 0.155)
			retval.curve = 1;
		else if (pctCarbon > 0.155 && pctCarbon <= 0.3215) {
			// In this carbon band and the next two, low-alloy steel keeps the plain-carbon curve,
			// and higher silicon or manganese selects a separate curve.
			if (pctSilicon < 0.20 && pctManganese < 0.64)
				retval.curve = 2;
			else
				retval.curve = 8;
		} else if (pctCarbon > 0.3215 && pctCarbon <= 0.424) {
			if (pctSilicon < 0.20 && pctManganese < 0.64)
				retval.curve = 3;
			else
				retval.curve = 11;
		} else if (pctCarbon > 0.424 && pctCarbon <= 0.6175) {
			if (pctSilicon < 0.20 && pctManganese < 0.69)
				retval.curve = 4;
			else
				retval.curve = 15;
		} else if (pctCarbon > 0.6175 && pctCarbon <= 0.82)
			retval.curve = 5;
		else if (pctCarbon > 0.82 && pctCarbon <= 1.03)
			retval.curve = 6;
		else if (pctCarbon > 1.03) {
			// A NaN carbon value fails every comparison above and falls through to curve 21.
			if (pctSilicon < 0.20 && pctManganese < 6.0)
				retval.curve = 7;
			else
				retval.curve = 16;
		} else
			retval.curve = 21;

		// End nodes get half weight, as in the trapezoid rule. For example, {100, 200, 300} sums
		// to 50 + 200 + 150 = 400, and dividing by 2 gives an average of 200.
		double sum = 0;
		for(int i=0; i<numNodes; i++) {
			if(i==0 || i==numNodes-1)
				sum += 0.5*nodeTemperatures[i];
			else
				sum += nodeTemperatures[i];
		}

		// The divisor is numNodes - 1, so at least two nodes are needed. An average below 1 is
		// replaced by 99 before the curve lookup.
		double tempAvg = sum / (numNodes-1);
		double rho = 492;
		if (tempAvg < 1)
			tempAvg = 99;

		ArrayList<CurveData> enthalpyCurves = Constants.getInstance().getEnthalpyCurves();
		ArrayList<CurveData> conductivityCurves = Constants.getInstance().getConductivityCurves();

		// The returned index is used as the upper point of the bracketing pair, and index minus 1
		// as the lower point.
		int ethAvgHighIdx = enthalpyCurves.get(retval.curve).lookup(tempAvg);
		int ethAvgLowIdx = ethAvgHighIdx - 1;
		
		double entDeltaT = enthalpyCurves.get(retval.curve).get(ethAvgHighIdx).x
				- enthalpyCurves.get(retval.curve).get(ethAvgLowIdx).x;
		double entDiff = enthalpyCurves.get(retval.curve).get(ethAvgHighIdx).y
				- enthalpyCurves.get(retval.curve).get(ethAvgLowIdx).y;
		// pctH is the fractional position between the two points. For example, with points (1000,
		// 200) and (1100, 220) and an average of 1050, pctH is 0.5 and the enthalpy is 210.
		double pctH = (tempAvg - enthalpyCurves.get(retval.curve).get(ethAvgLowIdx).x) / entDeltaT;
		retval.averageEnthalpy = enthalpyCurves.get(retval.curve).get(ethAvgLowIdx).y + pctH * (entDiff);

		for (int i = 0; i < numNodes; i++) {
			if (nodeTemperatures[i] < 1)
				nodeTemperatures[i] = 99;
			
			int ethHighIdx = enthalpyCurves.get(retval.curve).lookup(nodeTemperatures[i]);
			int ethLowIdx = ethHighIdx - 1;
			
			// Conductivity is bracketed separately because its curve may not share x values with
			// the enthalpy curve.
			int condHighIdx = conductivityCurves.get(retval.curve).lookup(nodeTemperatures[i]);
			int condLowIdx = condHighIdx - 1;


			double condDeltaT = conductivityCurves.get(retval.curve).get(condHighIdx).x
					- conductivityCurves.get(retval.curve).get(condLowIdx).x;
			double condDiff = conductivityCurves.get(retval.curve).get(condHighIdx).y
					- conductivityCurves.get(retval.curve).get(condLowIdx).y;
			
			// Degenerate conductivity interval: fall back to the default
			// specific heat and thermal diffusivity
			if(condDeltaT <= 0) {
				GriffinLogger.error("Thermal conductivity delta is zero.");
				retval.specificHeat[i] = defaultSpecificHeat;
				retval.thermalDiffusivity[i] = Constants.getInstance().getDefaultThermalDiffusivity();
				continue;
			}
			double pctCond = (nodeTemperatures[i] - conductivityCurves.get(retval.curve).get(condLowIdx).x) / condDeltaT;
			double cond = conductivityCurves.get(retval.curve).get(condLowIdx).y + pctCond * condDiff;
			
			entDeltaT = enthalpyCurves.get(retval.curve).get(ethHighIdx).x - enthalpyCurves.get(retval.curve).get(ethLowIdx).x;
			entDiff = enthalpyCurves.get(retval.curve).get(ethHighIdx).y - enthalpyCurves.get(retval.curve).get(ethLowIdx).y;

			if(entDeltaT <= 0) {
				retval.specificHeat[i] = defaultSpecificHeat;
			} else {
				// Specific heat is the slope of the enthalpy curve over the bracket. For example,
				// 200 at 1000 and 220 at 1100 gives 20 / 100 = 0.2. A non-positive slope falls
				// back to the default.
				retval.specificHeat[i] = entDiff / entDeltaT;
				if(retval.specificHeat[i]<=0) {
					retval.specificHeat[i] = defaultSpecificHeat;
				}
			}
			// Diffusivity is conductivity divided by the fixed density 492 times the specific heat
			// chosen above, so any fallback specific heat carries into this value.
			retval.thermalDiffusivity[i] = cond / (rho * retval.specificHeat[i]);
			
		}
		
		return retval;
	}
}
