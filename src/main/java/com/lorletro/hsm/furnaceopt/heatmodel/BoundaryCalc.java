/*
 * Estimates the top and bottom furnace temperatures a slab sees at a given travel distance and
 * stores them in a BoundaryData, together with averaged script factors and a fixed convection
 * coefficient. The one public method first checks the zone, profile and dual-zone readings and
 * replaces bad ones inside the caller's own arrays, so callers see the replaced values afterwards.
 * When the slab is wholly past the refractory distance, it fills copies of per-furnace position
 * tables with readings and fills the remaining gaps by blending zolo readings with neighbour
 * interpolation. It then merges the A and B side profiles and interpolates linearly at the slab
 * position. A slab still crossing the refractory gets a straight ambient-to-charge blend, and a
 * slab not yet in gets ambient. The class holds no instance state, and the static tables are only
 * read through copies.
 */
package com.lorletro.hsm.furnaceopt.heatmodel;

import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.furnaceopt.config.Constants;

import java.io.Serializable;

/**
 * Implements Serializable but declares no instance fields, so an instance carries nothing from one
 * call of calculate to the next.
 */
public class BoundaryCalc implements Serializable {
	
	/**
	 * Position of the last refractory and the first entry of every thermocouple table. A slab
	 * counts as loaded once its front edge passes it, and as fully inside once its back edge
	 * reaches it.
	 */
	private static final double refractoryDistance = 236;
	private static final double furnaceWidth = 426;
	
	/* Top and Bottom Thermocouple position vs. Temperature data.
	 *  The data starts with the last refractory.
	 */
	private static final double[][] topThermocoupleA_1    = {{236, 350, 411, 447.5, 663.5, 753, 905, 1056, 1121, 1327, 1439, 1472, 1564, 1565, 1800}, {  0,   0,   0,     0,     0,   0,   0,    0,    0,    0,    0,   0,    0,    0,    0}};
	/**
	 * Each table is {positions, temperatures}: row 0 holds ascending distances and row 1 holds
	 * zeros that calculate overwrites on a copy. Suffixes _1 to _4 are chosen by furnaceIndex 0 to
	 * 3. The A and B tables of a pair have the same length so they can be averaged point by point.
	 */
	private static final double[][] topThermocoupleB_1    = {{236, 350, 411, 447.5, 663.5, 753, 905, 1056, 1121, 1327, 1439, 1472, 1564, 1565, 1800}, {  0,   0,   0,     0,     0,   0,   0,    0,    0,    0,    0,   0,    0,    0,    0}};
	/**
	 * Bottom A and B positions differ at indices 5 and 7 (1016 against 944, 1184 against 1256), so
	 * the averaged bottom profile has positions that neither side has.
	 */
	private static final double[][] bottomThermocoupleA_1 = {{236, 350, 411, 447.5, 728,     1016, 1059, 1184, 1348, 1472, 1564, 1565, 1800},             {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] bottomThermocoupleB_1 = {{236, 350, 411, 447.5, 728,     944,  1059, 1256, 1348, 1472, 1564, 1565, 1800},             {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] topThermocoupleA_2    = {{236, 329, 350, 447.5, 663.5, 753, 905, 1056, 1121, 1327, 1439, 1472, 1564, 1565, 1800}, {  0,   0,   0,     0,     0,   0,   0,    0,    0,    0,    0,   0,    0,    0,    0}};
	private static final double[][] topThermocoupleB_2    = {{236, 329, 350, 447.5, 663.5, 753, 905, 1056, 1121, 1327, 1439, 1472, 1564, 1565, 1800}, {  0,   0,   0,     0,     0,   0,   0,    0,    0,    0,    0,   0,    0,    0,    0}};
	private static final double[][] bottomThermocoupleA_2 = {{236, 329, 350, 447.5, 728,     1016, 1059, 1184, 1348, 1472, 1564, 1565, 1800},             {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] bottomThermocoupleB_2 = {{236, 329, 350, 447.5, 728,     944,  1059, 1256, 1348, 1472, 1564, 1565, 1800},             {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] topThermocoupleA_3    = {{236, 350, 414, 447.5, 663.5, 754, 905, 1057, 1121, 1343, 1439, 1472, 1564, 1565, 1800}, {  0,   0,   0,     0,     0,   0,   0,    0,    0,    0,    0,   0,    0,    0,    0}};
	private static final double[][] topThermocoupleB_3    = {{236, 350, 414, 447.5, 663.5, 754, 905, 1057, 1121, 1343, 1439, 1472, 1564, 1565, 1800}, {  0,   0,   0,     0,     0,   0,   0,    0,    0,    0,    0,   0,    0,    0,    0}};
	private static final double[][] bottomThermocoupleA_3 = {{236, 350, 414, 447.5, 727,     1016, 1045, 1184, 1327, 1472, 1564, 1565, 1800},             {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] bottomThermocoupleB_3 = {{236, 350, 414, 447.5, 727,     944,  1045, 1256, 1327, 1472, 1564, 1565, 1800},             {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	/**
	 * The furnace 4 tables are shorter, 13 top points and 10 bottom points, and the assignment,
	 * gap and deletion lists for furnaceIndex 3 are sized to them.
	 */
	private static final double[][] topThermocoupleA_4    = {{236, 399, 420, 476,   709,     899,   1100, 1176, 1457, 1539, 1564, 1565, 1800},            {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] topThermocoupleB_4    = {{236, 399, 420, 476,   709,     899,   1100, 1176, 1457, 1539, 1564, 1565, 1800},            {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0,    0,   0,    0}};
	private static final double[][] bottomThermocoupleA_4 = {{236, 450, 630, 960,   1070,    1404,  1544, 1564, 1565, 1800},                              {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0}};
	private static final double[][] bottomThermocoupleB_4 = {{236, 450, 630, 960,   1070,    1404,  1544, 1564, 1565, 1800},                              {  0,   0,   0,     0,     0,     0,    0,    0,    0,    0}};
	
	/**
	 * Slab length above which the side-independent centre profile is used; at or below it, the
	 * profile leans toward the slab's own side.
	 */
	private static final double LONG_SLAB = 250;

	/**
	 * Writes the boundary temperatures for one slab into data, and modifies zoneTemps, profileTC
	 * and dualZone in place. For the fully loaded case the indexing below needs furnaceIndex 0 to
	 * 3 and dualZone with at least 2 entries. It also needs zoneTemps with at least 9 entries (12
	 * for furnace index 3) and profileTC with at least 6 (5 for index 3).
	 */
	public void calculate(BoundaryData data,
			int furnaceIndex, double slabDistance, int furnaceSide, double slabLength, double slabWidth,
			double[] defaultTC, double[] profileTC, double[] zoneTemps,
			double preheatToFlueDrop, double[] soakTempDrop, double wasteGasTemp, double[] dualZone, double[] zoloVals, boolean log) throws Exception {
		
		// Readings outside 1 to 2500 count as faulty; 1750 is the substitute used until a valid
		// reading has been seen.
		double minRealFurnaceTemp = 1;
		double maxRealFurnaceTemp = 2500;
		double defaultFurnaceTemp = 1750;
		
		// Profile readings may run from -20 to 2500 but may not be exactly 0, and 60 is the
		// default for profileTC[2].
		double minRealScriptFactor = -20;
		double maxRealScriptFactor = 2500;
		double defaultScriptFactor = 60;
		// Runs before the profile check, so a zero or negative entry 2 becomes 60 rather than the
		// last valid zone temperature. Entry 2 is the ambient temperature used throughout.
		if (profileTC[2] <= 0) profileTC[2] = defaultScriptFactor;
		
		// Carries the most recent valid reading across all three checks below, in the order
		// zoneTemps, profileTC, dualZone. So a bad first profile entry takes the last good zone
		// temperature.
		double returnedTemp = defaultFurnaceTemp;
		int zoloN = zoloVals.length/2;
		
		// Zolo readings are used only if every first-half entry lies in 50 to 2500 and every
		// partner entry zoloN places later is at least 20. A single failure turns all of them off.
		// With an odd length, the last entry is not checked.
		boolean useZolo = true;
		for (int i = 0; i < Math.floor((zoloVals.length/2)); i++) {
			if (zoloVals[i] < 50 || zoloVals[i] > 2500) {
				useZolo = false;
			}
			if (zoloVals[i+zoloN] < 20) {
				useZolo = false;
			}
		}
		
		// out-of-range readings are replaced by the last valid reading
		for (int i = 0; i < zoneTemps.length; i++) {
			// Example: zoneTemps {3000, 1800, 0} becomes {1750, 1800, 1800}; the first entry takes
			// the default because no valid reading came before it.
			if (zoneTemps[i] < minRealFurnaceTemp || zoneTemps[i] > maxRealFurnaceTemp) {
				GriffinLogger.warn("bad temperature: Zone" + (i+1) + "Temp = " + zoneTemps[i]);
				zoneTemps[i] = returnedTemp;
			} else {
				returnedTemp = zoneTemps[i];
			}
		}
		
		for (int i = 0; i < profileTC.length; i++) {
			// Exactly 0.0 is treated as missing, in addition to out-of-range values.
			if (profileTC[i] < minRealScriptFactor || profileTC[i] > maxRealScriptFactor || profileTC[i] == 0.0) {
				GriffinLogger.warn("bad temperature: Profile" + (i+1) + "TC = " + profileTC[i]);
				profileTC[i] = returnedTemp;
			} else {
				returnedTemp = profileTC[i];
			}
		}
		
		for (int i = 0; i < dualZone.length; i++) {
			if (dualZone[i] < minRealFurnaceTemp || dualZone[i] > maxRealFurnaceTemp) {
				GriffinLogger.warn("bad temperature: DualZone" + (i+3) + "Temp = " + dualZone[i]);
				dualZone[i] = returnedTemp;
			} else {
				returnedTemp = dualZone[i];
			}
		}
		// wasteGasTemp is a local parameter, so unlike the arrays its replacement stays inside
		// this call. The fallback averages profile entries 4, 1 and 3 after they have been checked
		// above, and the upper limit here is 2400 rather than 2500.
		if (wasteGasTemp < minRealFurnaceTemp || wasteGasTemp > 2400) {
			GriffinLogger.warn("bad temperature: WasteGasTemp = " + wasteGasTemp);
			wasteGasTemp = (profileTC[4] + profileTC[1] + profileTC[3])/3;
		}
		
		// Read after the checks, so a non-positive input has already become 60.
		double ambientTemp = profileTC[2];

		// top and btm become the lower index of the bracketing segment, and topPct and btmPct the
		// weight of that lower point. They stay 0 outside the fully loaded branch, so the topPct
		// check below stays quiet there.
		int top = 0, btm = 0;
		double topPct = 0.0, btmPct = 0.0;
		double topTemp = 0.0, btmTemp = 0.0;

		double topScrF;
		double btmScrF;
		
		// The slab spans slabDistance ± slabWidth/2. Example: distance 200 and width 100 give back
		// 150 and front 250, so the slab is loaded but still partly outside, with fraction
		// (250-236)/100 = 0.14.
		double traversingDistanceBackOfSlab = slabDistance - slabWidth/2;
		double traversingDistanceFrontOfSlab = slabDistance + slabWidth/2;
		
		// A zero width makes front equal to back, so the partial case, the only one that divides
		// by slabWidth, cannot be reached.
		boolean slabLoaded = (traversingDistanceFrontOfSlab > refractoryDistance);
		boolean slabPartiallyInFurnace = (traversingDistanceBackOfSlab < refractoryDistance);
		double slabFractionInFurnaceAmount = 0.0;
		
		if (slabLoaded) {
			if (!slabPartiallyInFurnace)	{
				slabFractionInFurnaceAmount = 1;
			} else {
				slabFractionInFurnaceAmount = traversingDistanceFrontOfSlab-refractoryDistance;
				slabFractionInFurnaceAmount = slabFractionInFurnaceAmount/slabWidth;
			}
		}

		if (slabLoaded) {
			if (!slabPartiallyInFurnace) {
				// copy the thermocouple layout of the selected furnace
				double[][] topThermocoupleA = new double[2][0];
				double[][] topThermocoupleB = new double[2][0];
				double[][] bottomThermocoupleA = new double[2][0];
				double[][] bottomThermocoupleB = new double[2][0];
				// Working on copies keeps the static templates unchanged while the code below
				// writes into and trims these arrays. An index outside 0 to 3 leaves 2-by-0
				// arrays, and the later pctAT lookup only has entries for 0 to 3.
				switch (furnaceIndex) {
					case 0: {
						topThermocoupleA = arrayCopy(topThermocoupleA_1);
						topThermocoupleB = arrayCopy(topThermocoupleB_1);
						bottomThermocoupleA = arrayCopy(bottomThermocoupleA_1);
						bottomThermocoupleB = arrayCopy(bottomThermocoupleB_1);
					} break;
					case 1: {
						topThermocoupleA = arrayCopy(topThermocoupleA_2);
						topThermocoupleB = arrayCopy(topThermocoupleB_2);
						bottomThermocoupleA = arrayCopy(bottomThermocoupleA_2);
						bottomThermocoupleB = arrayCopy(bottomThermocoupleB_2);
					} break;
					case 2: {
						topThermocoupleA = arrayCopy(topThermocoupleA_3);
						topThermocoupleB = arrayCopy(topThermocoupleB_3);
						bottomThermocoupleA = arrayCopy(bottomThermocoupleA_3);
						bottomThermocoupleB = arrayCopy(bottomThermocoupleB_3);
					} break;
					case 3: {
						topThermocoupleA = arrayCopy(topThermocoupleA_4);
						topThermocoupleB = arrayCopy(topThermocoupleB_4);
						bottomThermocoupleA = arrayCopy(bottomThermocoupleA_4);
						bottomThermocoupleB = arrayCopy(bottomThermocoupleB_4);
					} break;
					default:
						break;
				}
				
				// Points next to the extract end mix 98.5% of a furnace temperature with 1.5%
				// ambient. lastTopTempTopToBotRatio weights a top zone 75% against the matching
				// lower zone.
				double extractDoorTempAmbientRatio = .985;
				double lastTopTempTopToBotRatio = 0.75;
				// thermocouple indices that are filled from zolo readings, per furnace
				int[]pctAT_100 = {2,5,7,9};
				int[]pctAT_75 = {1,5,7,9};
				int[]pctAT_50 = {2,5,7,9};
				int[]pctAT_25 = {2,4,6};
				// Each list holds exactly the indices that the furnace's assignments below leave
				// unset. No two are adjacent, so every gap has two filled neighbours. Entry i of a
				// list pairs with entry i of the zolo index and weight lists.
				int[][]pctAT = {pctAT_100,pctAT_75,pctAT_50,pctAT_25};
				int[]pctAB_100 = {2,4,6,8};
				int[]pctAB_75 = {1,4,6,8};
				int[]pctAB_50 = {2,4,6,8};
				int[]pctAB_25 = {2,4};
				int[][]pctAB = {pctAB_100,pctAB_75,pctAB_50,pctAB_25};
				
				// Row 0 gives the zoloVals index for each top gap and row 1 for each bottom gap;
				// furnaces 0 to 2 share zoloInds1.
				int[]zolo_100 = {0,2,4,6};
				int[]zolo_75_50 = {0,1,3,5};
				int[][]zoloInds1 = {zolo_100, zolo_75_50};
				int[][]zoloInds4 = {{0,2,4},{1,3}};
				// Weight of the zolo reading in each gap, with the rest going to neighbour
				// interpolation. With {1,1,0,0}, the first two gaps take the zolo value outright
				// and the last two are plain interpolation. These arrays are built per call, so
				// zeroing them below affects only this call.
				double[][]zoloFactor1 = {{1.0,1.0,0,0},{1.0,1.0,0,0}};
				double[][]zoloFactor4 = {{1.0,1.0,0},{1.0,0}};
				// Points removed after gap filling: row 0 from both top tables, row 1 from both
				// bottom tables. Only furnace index 3 removes anything: top index 1 and bottom
				// index 6.
				int[][]delInds1 = {{}, {}};
				int[][]delInds4 = {{1}, {6}};

				// With exponent 1, the Math.pow calls leave the segment weights unchanged.
				double pctAdjPower = 1;
				
				double zoloTempLimitOffset = 150;
				switch (furnaceIndex) {

							// Heating furnace one 	
						case 0: {
							// Indices 2, 5, 7 and 9 are left for the gap loop. Example for indices
							// 11 and 12: zoneTemps[2]=1300, zoneTemps[3]=1200 and ambient 60 give
							// 1275, then 1275*0.985+60*0.015 = 1256.775.
							topThermocoupleA[1][0] = profileTC[4];
							topThermocoupleA[1][1] = wasteGasTemp;
							
							topThermocoupleA[1][3] = (profileTC[3]);
							topThermocoupleA[1][4] = (profileTC[0]);
							topThermocoupleA[1][6] = (dualZone[1]);
							topThermocoupleA[1][8] = (dualZone[0]);
							topThermocoupleA[1][10] = (zoneTemps[2]);
							topThermocoupleA[1][11] = zoneTemps[2]*lastTopTempTopToBotRatio  + zoneTemps[3]*(1-lastTopTempTopToBotRatio);
							topThermocoupleA[1][12] = topThermocoupleA[1][11]*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleA[1][13] = ambientTemp;
							topThermocoupleA[1][14] = ambientTemp;
							
							topThermocoupleB[1][0] = profileTC[4];
							topThermocoupleB[1][1] = wasteGasTemp;
							
							topThermocoupleB[1][3] = (profileTC[1]);
							topThermocoupleB[1][4] = (profileTC[0]);
							topThermocoupleB[1][6] = (zoneTemps[8]);
							topThermocoupleB[1][8] = (zoneTemps[6]);
							topThermocoupleB[1][10] = (zoneTemps[0]);
							topThermocoupleB[1][11] = zoneTemps[0]*lastTopTempTopToBotRatio  + zoneTemps[1]*(1-lastTopTempTopToBotRatio);
							topThermocoupleB[1][12] = topThermocoupleB[1][11]*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleB[1][13] = ambientTemp;
							topThermocoupleB[1][14] = ambientTemp;
							
							// Bottom indices 2, 4, 6 and 8 stay unset for the gap loop, and the
							// last two positions sit at ambient.
							bottomThermocoupleA[1][0] = profileTC[4];
							bottomThermocoupleA[1][1] = wasteGasTemp;
					
							bottomThermocoupleA[1][3] = (profileTC[3]);
							bottomThermocoupleA[1][5] = (profileTC[5]);
							bottomThermocoupleA[1][7] = (zoneTemps[5]); 
							bottomThermocoupleA[1][9] = (zoneTemps[3]);
							bottomThermocoupleA[1][10] = (zoneTemps[3])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleA[1][11] = ambientTemp; 
							bottomThermocoupleA[1][12] = ambientTemp;
							
							bottomThermocoupleB[1][0] = profileTC[4];
							bottomThermocoupleB[1][1] = wasteGasTemp;
							
							bottomThermocoupleB[1][3] = (profileTC[1]);
							bottomThermocoupleB[1][5] = (zoneTemps[7]);
							bottomThermocoupleB[1][7] = (zoneTemps[4]); 
							bottomThermocoupleB[1][9] = (zoneTemps[1]);
							bottomThermocoupleB[1][10] = (zoneTemps[0])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleB[1][11] = ambientTemp; 
							bottomThermocoupleB[1][12] = ambientTemp;
						} break;
						case 1: {
							// Heating furnace two
							topThermocoupleA[1][0] = profileTC[4];
							// Furnace 2's tables have 329 at index 1 and 350 at index 2. So waste
							// gas moves to index 2 and index 1 becomes the first gap, matching
							// pctAT_75 and pctAB_75.
							topThermocoupleA[1][2] = wasteGasTemp;
					
							topThermocoupleA[1][3] = (profileTC[3]);
							topThermocoupleA[1][4] = (profileTC[0]);
							topThermocoupleA[1][6] = (dualZone[1]);
							topThermocoupleA[1][8] = (dualZone[0]);
							topThermocoupleA[1][10] = (zoneTemps[2]);
							topThermocoupleA[1][11] = zoneTemps[2]*lastTopTempTopToBotRatio  + zoneTemps[3]*(1-lastTopTempTopToBotRatio);
							topThermocoupleA[1][12] = topThermocoupleA[1][11]*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleA[1][13] = ambientTemp;
							topThermocoupleA[1][14] = ambientTemp;
							
							topThermocoupleB[1][0] = profileTC[4];
							topThermocoupleB[1][2] = wasteGasTemp;
							
							topThermocoupleB[1][3] = (profileTC[1]);
							topThermocoupleB[1][4] = (profileTC[0]);
							topThermocoupleB[1][6] = (zoneTemps[8]);
							topThermocoupleB[1][8] = (zoneTemps[6]);
							topThermocoupleB[1][10] = (zoneTemps[0]);
							topThermocoupleB[1][11] = zoneTemps[0]*lastTopTempTopToBotRatio  + zoneTemps[1]*(1-lastTopTempTopToBotRatio);
							topThermocoupleB[1][12] = topThermocoupleB[1][11]*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleB[1][13] = ambientTemp;
							topThermocoupleB[1][14] = ambientTemp;
							
							bottomThermocoupleA[1][0] = profileTC[4];
							bottomThermocoupleA[1][2] = wasteGasTemp;
					
							bottomThermocoupleA[1][3] = (profileTC[3]);
							bottomThermocoupleA[1][5] = (profileTC[5]);
							bottomThermocoupleA[1][7] = (zoneTemps[5]); 
							bottomThermocoupleA[1][9] = (zoneTemps[3]);
							bottomThermocoupleA[1][10] = (zoneTemps[3])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleA[1][11] = ambientTemp; 
							bottomThermocoupleA[1][12] = ambientTemp;
							
							bottomThermocoupleB[1][0] = profileTC[4];
							bottomThermocoupleB[1][2] = wasteGasTemp;
							
							bottomThermocoupleB[1][3] = (profileTC[1]);
							bottomThermocoupleB[1][5] = (zoneTemps[7]);
							bottomThermocoupleB[1][7] = (zoneTemps[4]); 
							bottomThermocoupleB[1][9] = (zoneTemps[1]);
							bottomThermocoupleB[1][10] = (zoneTemps[0])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleB[1][11] = ambientTemp; 
							bottomThermocoupleB[1][12] = ambientTemp;
						} break;
						case 2: {
							// Heating furnace three
							topThermocoupleA[1][0] = profileTC[4];
							topThermocoupleA[1][1] = wasteGasTemp;
							
							topThermocoupleA[1][3] = (profileTC[3]);
							topThermocoupleA[1][4] = (profileTC[0]);
							topThermocoupleA[1][6] = (dualZone[1]);
							topThermocoupleA[1][8] = (dualZone[0]);
							topThermocoupleA[1][10] = (zoneTemps[2]);
							topThermocoupleA[1][11] = zoneTemps[2]*lastTopTempTopToBotRatio  + zoneTemps[3]*(1-lastTopTempTopToBotRatio);
							topThermocoupleA[1][12] = topThermocoupleA[1][11]*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleA[1][13] = ambientTemp;
							topThermocoupleA[1][14] = ambientTemp;
							
							topThermocoupleB[1][0] = profileTC[4];
							topThermocoupleB[1][1] = wasteGasTemp;
							
							topThermocoupleB[1][3] = (profileTC[1]);
							topThermocoupleB[1][4] = (profileTC[0]);
							topThermocoupleB[1][6] = (zoneTemps[8]);
							topThermocoupleB[1][8] = (zoneTemps[6]);
							topThermocoupleB[1][10] = (zoneTemps[0]);
							topThermocoupleB[1][11] = zoneTemps[0]*lastTopTempTopToBotRatio  + zoneTemps[1]*(1-lastTopTempTopToBotRatio);
							topThermocoupleB[1][12] = topThermocoupleB[1][11]*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleB[1][13] = ambientTemp;
							topThermocoupleB[1][14] = ambientTemp;
							
							bottomThermocoupleA[1][0] = profileTC[4];
							bottomThermocoupleA[1][1] = wasteGasTemp;
					
							bottomThermocoupleA[1][3] = (profileTC[3]);
							bottomThermocoupleA[1][5] = (profileTC[5]);
							bottomThermocoupleA[1][7] = (zoneTemps[5]); 
							bottomThermocoupleA[1][9] = (zoneTemps[3]);
							bottomThermocoupleA[1][10] = (zoneTemps[3])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleA[1][11] = ambientTemp; 
							bottomThermocoupleA[1][12] = ambientTemp;
							
							bottomThermocoupleB[1][0] = profileTC[4];
							bottomThermocoupleB[1][1] = wasteGasTemp;
							
							bottomThermocoupleB[1][3] = (profileTC[1]);
							bottomThermocoupleB[1][5] = (zoneTemps[7]);
							bottomThermocoupleB[1][7] = (zoneTemps[4]); 
							bottomThermocoupleB[1][9] = (zoneTemps[1]);
							bottomThermocoupleB[1][10] = (zoneTemps[0])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleB[1][11] = ambientTemp; 
							bottomThermocoupleB[1][12] = ambientTemp;
						} break;
						case 3: {
							// Heating furnace four
							topThermocoupleA[1][0] = profileTC[4];
							topThermocoupleA[1][1] = wasteGasTemp;
					
							// Top gaps here are 2, 4 and 6. Index 1 feeds the interpolation of gap
							// 2 and is then removed through delInds4.
							topThermocoupleA[1][3] = (zoneTemps[10]);
							topThermocoupleA[1][5] = (zoneTemps[6]);
							topThermocoupleA[1][7] = (dualZone[0]);
							topThermocoupleA[1][8] = (zoneTemps[2]);
							topThermocoupleA[1][9] = (profileTC[3]);
							topThermocoupleA[1][10] = (profileTC[3])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleA[1][11] = (ambientTemp);
							topThermocoupleA[1][12] = (ambientTemp);
							
							topThermocoupleB[1][0] = profileTC[4];
							topThermocoupleB[1][1] = wasteGasTemp;
							
							topThermocoupleB[1][3] = (zoneTemps[8]);
							topThermocoupleB[1][5] = (zoneTemps[4]);
							topThermocoupleB[1][7] = (dualZone[1]);
							topThermocoupleB[1][8] = (zoneTemps[0]);
							// Applies to side B the drop that side A shows between indices 8 and 9
							// (zoneTemps[2] to profileTC[3]), starting from B's own index 8 value.
							topThermocoupleB[1][9] = (zoneTemps[0] - (zoneTemps[2] - profileTC[3]));
							topThermocoupleB[1][10] = (profileTC[1])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							topThermocoupleB[1][11] = (ambientTemp);
							
							topThermocoupleB[1][12] = (ambientTemp);
					
							bottomThermocoupleA[1][0] = profileTC[4];
							// Bottom index 1 takes zone readings 11 (A) and 9 (B) in place of
							// waste gas, so zoneTemps needs at least 12 entries for this furnace.
							bottomThermocoupleA[1][1] = zoneTemps[11];
					
							bottomThermocoupleA[1][3] = (zoneTemps[7]);
							bottomThermocoupleA[1][5] = (zoneTemps[3]);
							// Mirrors the top B step: side A's index 5 minus the drop side B shows
							// from zoneTemps[1] to profileTC[1]. Index 6 is then removed from both
							// bottom tables.
							bottomThermocoupleA[1][6] = (zoneTemps[3] - (zoneTemps[1] - profileTC[1]));
							bottomThermocoupleA[1][7] = (zoneTemps[3])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleA[1][8] = (ambientTemp);
							bottomThermocoupleA[1][9] = (ambientTemp);							
	
							bottomThermocoupleB[1][0] = profileTC[4];
							bottomThermocoupleB[1][1] = zoneTemps[9];
							bottomThermocoupleB[1][3] = (zoneTemps[5]);
							bottomThermocoupleB[1][5] = (zoneTemps[1]);
							bottomThermocoupleB[1][6] = (profileTC[1]);
							bottomThermocoupleB[1][7] = (zoneTemps[1])*extractDoorTempAmbientRatio +ambientTemp*(1-extractDoorTempAmbientRatio);
							bottomThermocoupleB[1][8] = (ambientTemp);
							bottomThermocoupleB[1][9] = (ambientTemp);
						} break;
						default:
							break;
					}
					
					int[][] zoloInds;
					double[][] zoloFactor;
					int[] deleteIndsA;
					int[] deleteIndsB;
					
					// furnaceIndex 3 takes the three-gap top and two-gap bottom settings; indices
					// 0 to 2 share the four-gap ones.
					if (furnaceIndex<3){
						zoloInds = zoloInds1;
						zoloFactor = zoloFactor1;
					} else {
						zoloInds = zoloInds4;
						zoloFactor = zoloFactor4;
					}
					// With every weight at 0, each gap becomes pure interpolation between its
					// neighbours.
					if (!useZolo) {
						for (int i = 0; i < zoloFactor[0].length; i++) {
							zoloFactor[0][i] = 0;
						}
						for (int i = 0; i < zoloFactor[1].length; i++) {
							zoloFactor[1][i] = 0;
						}
					}
					// blend each zolo reading with the value interpolated from the neighbouring thermocouples
					for (int i = 0; i < pctAT[furnaceIndex].length; i++) {
						int currInd = pctAT[furnaceIndex][i];
						double zoloDist = topThermocoupleA[0][currInd];
						double dist1 = topThermocoupleA[0][currInd-1];
						double dist2 = topThermocoupleA[0][currInd+1];
						double temp1 = topThermocoupleA[1][currInd-1];
						double temp2 = topThermocoupleA[1][currInd+1];
						// Linear interpolation at the gap position. Example for furnace index 0,
						// gap 2: neighbours at 350 and 447.5 holding 1000 and 1200 give 1000 +
						// 200*(411-350)/97.5 ≈ 1125.1. A zolo weight of 1 replaces this with the
						// zolo reading, and a weight of 0 keeps it.
						double tcTemp = temp1 + (temp2-temp1)*(zoloDist-dist1)/(dist2-dist1);
						// Read even when its weight is 0, so zoloVals needs at least 7 entries for
						// furnaces 0 to 2 and at least 5 for index 3.
						double zoloTemp = zoloVals[zoloInds[0][i]];
						topThermocoupleA[1][pctAT[furnaceIndex][i]] = (zoloTemp*zoloFactor[0][i] + tcTemp*(1-zoloFactor[0][i]));
						
						
						zoloDist = topThermocoupleB[0][currInd];
						dist1 = topThermocoupleB[0][currInd-1];
						dist2 = topThermocoupleB[0][currInd+1];
						temp1 = topThermocoupleB[1][currInd-1];
						temp2 = topThermocoupleB[1][currInd+1];
						tcTemp = temp1 + (temp2-temp1)*(zoloDist-dist1)/(dist2-dist1);
						zoloTemp = zoloVals[zoloInds[0][i]];
						topThermocoupleB[1][pctAT[furnaceIndex][i]] = (zoloTemp*zoloFactor[0][i] + tcTemp*(1-zoloFactor[0][i]));

					}
					
					// Same blend for the bottom tables, using row 1 of the zolo index and weight
					// lists.
					for (int i = 0; i < pctAB[furnaceIndex].length; i++) {
						int currInd = pctAB[furnaceIndex][i];
						double zoloDist = bottomThermocoupleA[0][currInd];
						double dist1 = bottomThermocoupleA[0][currInd-1];
						double dist2 = bottomThermocoupleA[0][currInd+1];
						double temp1 = bottomThermocoupleA[1][currInd-1];
						double temp2 = bottomThermocoupleA[1][currInd+1];
						double tcTemp = temp1 + (temp2-temp1)*(zoloDist-dist1)/(dist2-dist1);
						double zoloTemp = zoloVals[zoloInds[1][i]];
						bottomThermocoupleA[1][pctAB[furnaceIndex][i]] = (zoloTemp*zoloFactor[1][i] + tcTemp*(1-zoloFactor[1][i]));
						
						
						zoloDist = bottomThermocoupleB[0][currInd];
						dist1 = bottomThermocoupleB[0][currInd-1];
						dist2 = bottomThermocoupleB[0][currInd+1];
						temp1 = bottomThermocoupleB[1][currInd-1];
						temp2 = bottomThermocoupleB[1][currInd+1];
						tcTemp = temp1 + (temp2-temp1)*(zoloDist-dist1)/(dist2-dist1);
						zoloTemp = zoloVals[zoloInds[1][i]];
						bottomThermocoupleB[1][pctAB[furnaceIndex][i]] = (zoloTemp*zoloFactor[1][i] + tcTemp*(1-zoloFactor[1][i]));
					}

					if (furnaceIndex < 3) {
						deleteIndsA = delInds1[0];
						deleteIndsB = delInds1[1];
					} else {
						deleteIndsA = delInds4[0];
						deleteIndsB = delInds4[1];
					}
					
					// Subtracting i shifts each listed index by the number of elements already
					// removed, so the lists give positions in the unshrunk tables and must be
					// ascending. Removal comes after gap filling because a removed point can be a
					// gap's neighbour, as top index 1 is for furnace index 3.
					for (int i = 0; i < deleteIndsA.length; i++){
						topThermocoupleA[0] = removeElement(topThermocoupleA[0], deleteIndsA[i] - i);
						topThermocoupleA[1] = removeElement(topThermocoupleA[1], deleteIndsA[i] - i);
						topThermocoupleB[0] = removeElement(topThermocoupleB[0], deleteIndsA[i] - i);
						topThermocoupleB[1] = removeElement(topThermocoupleB[1], deleteIndsA[i] - i);
					}
					
					for (int i = 0; i < deleteIndsB.length; i++){
						bottomThermocoupleA[0] = removeElement(bottomThermocoupleA[0], deleteIndsB[i] - i);
						bottomThermocoupleA[1] = removeElement(bottomThermocoupleA[1], deleteIndsB[i] - i);
						bottomThermocoupleB[0] = removeElement(bottomThermocoupleB[0], deleteIndsB[i] - i);
						bottomThermocoupleB[1] = removeElement(bottomThermocoupleB[1], deleteIndsB[i] - i);
					}
					
					//create center data sets for both top and bottom
					double[][] topCalcSetCenter = new double[2][topThermocoupleA[1].length];
					double[][] btmCalcSetCenter = new double[2][bottomThermocoupleA[1].length];
					
					// Averages positions as well as temperatures, because bottom A and B positions
					// can differ: furnace index 0 has 1016 and 944 at index 5, giving 980. The
					// loop relies on each A table having the same length as its B table.
					for (int i = 0; i < topThermocoupleA[0].length; i++) {
						topCalcSetCenter[0][i] = (topThermocoupleA[0][i] + topThermocoupleB[0][i])/2;
						topCalcSetCenter[1][i] = (topThermocoupleA[1][i] + topThermocoupleB[1][i])/2;
					}
					
					for (int i = 0; i < bottomThermocoupleA[0].length; i++) {
						btmCalcSetCenter[0][i] = (bottomThermocoupleA[0][i] + bottomThermocoupleB[0][i])/2;
						btmCalcSetCenter[1][i] = (bottomThermocoupleA[1][i] + bottomThermocoupleB[1][i])/2;
					}
					
					double[][] topCalcSet;
					double[][] btmCalcSet;
					// Slabs longer than LONG_SLAB use the centre profile. Shorter ones use the
					// midpoint of their own side and the centre, which weights their side 3/4 and
					// the other side 1/4. Any side other than FURNACE_SIDE_A is treated as B.
					if (slabLength > LONG_SLAB) {
						topCalcSet = topCalcSetCenter;
						btmCalcSet = btmCalcSetCenter;
					} else {
						if (furnaceSide == Constants.FURNACE_SIDE_A) {
							topCalcSet = new double[2][topThermocoupleA[0].length];
							btmCalcSet = new double[2][bottomThermocoupleA[0].length];
							
							for (int i = 0; i < topThermocoupleA[0].length; i++) {
								topCalcSet[0][i] = (topThermocoupleA[0][i] + topCalcSetCenter[0][i])/2;
								topCalcSet[1][i] = (topThermocoupleA[1][i] + topCalcSetCenter[1][i])/2;
							}
							
							for (int i = 0; i < bottomThermocoupleA[0].length; i++) {
								btmCalcSet[0][i] = (bottomThermocoupleA[0][i] + btmCalcSetCenter[0][i])/2;
								btmCalcSet[1][i] = (bottomThermocoupleA[1][i] + btmCalcSetCenter[1][i])/2;
							}
						} else {
							topCalcSet = new double[2][topThermocoupleB[0].length];
							btmCalcSet = new double[2][bottomThermocoupleB[0].length];
							for (int i = 0; i < topThermocoupleB[0].length; i++) {
								topCalcSet[0][i] = (topThermocoupleB[0][i] + topCalcSetCenter[0][i])/2;
								topCalcSet[1][i] = (topThermocoupleB[1][i] + topCalcSetCenter[1][i])/2;
							}
							for (int i = 0; i < bottomThermocoupleB[0].length; i++) {
								btmCalcSet[0][i] = (bottomThermocoupleB[0][i] + btmCalcSetCenter[0][i])/2;
								btmCalcSet[1][i] = (bottomThermocoupleB[1][i] + btmCalcSetCenter[1][i])/2;
							}
	
						}
					}
					
					// Finds the last point at or below slabDistance, which relies on ascending
					// positions. slabDistance must stay below the last position, 1800 in every
					// table, or top+1 runs past the end.
					for (int i = 0; i < topCalcSet[0].length; i++) {
						if (slabDistance >= topCalcSet[0][i]){
							top = i;
						}
					}
					// topPct is the weight of the lower point. Example: points at 663.5 and 753
					// with slabDistance 700 give 1-36.5/89.5 ≈ 0.592, so topTemp ≈ 0.592*T[top] +
					// 0.408*T[top+1].
					topPct = 1-(slabDistance - topCalcSet[0][top])/(topCalcSet[0][top+1]-topCalcSet[0][top]);
					topPct = Math.pow(topPct,pctAdjPower);
					for (int i = 0; i < btmCalcSet[0].length; i++) {
						if (slabDistance >= btmCalcSet[0][i]){
							btm = i;
						}
					}
					btmPct = 1-(slabDistance - btmCalcSet[0][btm])/(btmCalcSet[0][btm+1]-btmCalcSet[0][btm]);
					btmPct = Math.pow(btmPct,pctAdjPower);
					
					topTemp = topCalcSet[1][top]*topPct + topCalcSet[1][top + 1]*(1-topPct);
					btmTemp = btmCalcSet[1][btm]*btmPct + btmCalcSet[1][btm + 1]*(1-btmPct);

				// Logs the bracket found and, for each index, the side A, side B and centre
				// temperatures. The loop runs over the side tables' length, which equals the
				// chosen profile's.
				if (log) {
					GriffinLogger.debug("slabDistance = " + slabDistance + "\n" +
										"topInd = " + top + ", top1Dist = " + topCalcSet[0][top] + ", top2Dist = " + topCalcSet[0][(top+1)] + ", topPct = " + topPct);
					for (int i = 0; i < topCalcSet[0].length; i++) {
						GriffinLogger.debug("top " + i + ": " + topThermocoupleA[1][i] + ", "+ topThermocoupleB[1][i] + ", " + topCalcSetCenter[1][i] + "");
					}

					GriffinLogger.debug("btmInd = " + btm + ", btm1Dist = " + btmCalcSet[0][btm] + ", btm2Dist = " + btmCalcSet[0][(btm+1)] + ", btmPct = " + btmPct);
					for (int i = 0; i < btmCalcSet[0].length; i++) {
						GriffinLogger.debug("btm " + i + ": " + bottomThermocoupleA[1][i] + ", "+ bottomThermocoupleB[1][i] + ", " + btmCalcSetCenter[1][i] + "");
					}

					GriffinLogger.debug("topTemp = " + topTemp + ", btmTemp = " + btmTemp);
				}
			}
			else {
					// slab still crossing the refractory: blend ambient toward the charge-end temperature
					topTemp = profileTC[2] + slabFractionInFurnaceAmount*(profileTC[4] - profileTC[2]);
					// Example: fraction 0.14, ambient 60 and profileTC[4] 900 give 60 + 0.14*840 =
					// 177.6 for both top and bottom.
					btmTemp = topTemp;
			}

		}
		else {
				// A slab whose front has not passed refractoryDistance sees ambient on both faces.
				topTemp = profileTC[2];
				btmTemp = profileTC[2];
		}
		
		// Only logs; the computed temperatures are still stored.
		if(topPct>1)
		{	GriffinLogger.error("Boundary Calc: TopPct > 1");
		}

		data.setTopFurnaceTemp(topTemp);
		data.setBottomFurnaceTemp(btmTemp);
		// The script factors do not depend on the slab. Each is the mean of the first two entries
		// of the configured top or bottom array, read from the Constants singleton on every call.
		topScrF = (Constants.getInstance().getTopScriptF()[0] + Constants.getInstance().getTopScriptF()[1])/2;
		btmScrF = (Constants.getInstance().getBottomScriptF()[0] + Constants.getInstance().getBottomScriptF()[1])/2;
		data.setTopScriptF(topScrF);
		data.setBottomScriptF(btmScrF);
		// Both convection coefficients are set to the fixed value 2 whatever the inputs.
		data.setTopHeatConvCoeff(2);
		data.setBottomHeatConvCoeff(2);
		
	}
	
	/**
	 * Returns a new array one shorter with the element at index dropped, copying the parts before
	 * and after it. index must lie in 0 to length-1, and the input array is left untouched.
	 */
	private double[] removeElement(double[] array, int index) {
		double[] newArray = new double[array.length-1];
		System.arraycopy(array, 0, newArray, 0, index);
    System.arraycopy(array, index+1, newArray, index, array.length - index - 1);
    return newArray;
	}
	
	private double[][] arrayCopy(double[][] array) {
		// Copies element by element with every row sized from row 0, so every row is expected to
		// be as long as the first; the thermocouple tables meet this.
		double[][] newArray = new double[array.length][array[0].length];
		for (int i = 0; i < array.length; i++ ) {
			for (int j = 0; j < array[0].length; j++) {
				newArray[i][j] = array[i][j];
			}
		}
		return newArray;
	}
	/**
	 * Returns the smallest element by a linear scan; an empty array fails at array[0].
	 */
	private double arrayMin(double[] array) {
		double min = array[0];
		for (int i = 1; i < array.length; i++) {
			if (array[i] < min) {
				min = array[i];
			}
		}
		return min;
	}
	/**
	 * Returns the largest element by a linear scan; an empty array fails at array[0].
	 */
	private double arrayMax(double[] array) {
		double max = array[0];
		for (int i = 1; i < array.length; i++) {
			if (array[i] > max) {
				max = array[i];
			}
		}
		return max;
	}
}
