/*
 * Advances every slab in a furnace by one time step of a slab heating model and reports the
 * enthalpy the steel gained, in total and per distance region. calculate first looks at the slabs
 * overlapping the furnace's heat zone and may reset ScriptF entries held by Constants. It then
 * walks the list in order: for each slab it builds BoundaryData, seeds node temperatures on first
 * use, runs BoundaryCalc and CrankNickelson, optionally estimates discharge time with
 * HeatTimeCalc, and writes the results back to the SlabData. List order matters, because the first
 * slab fixes the goal temperature and each critical check looks at the slab before it.
 */
package com.lorletro.hsm.furnaceopt.heatmodel;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.config.SteelPropertyData;
import com.lorletro.hsm.furnaceopt.config.SteelPropertyLookup;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;

import java.io.Serializable;
import java.util.ArrayList;

/*
 A general purpose object oriented finite difference method for slab heating.
 */
public class HeatXsf implements Serializable {

    private static final double refractoryDistance1 = 236.0;
    /**
     * Split points for furnaces 0 to 2 (index 3 uses regionBoundaries_4); they are compared with
     * each slab's rear-edge distance into the furnace, not its centre.
     */
    private final double[] regionBoundaries_1 =
            {980.0, 1290.0};
    private final double[] regionBoundaries_4 =
            {690.0, 1050.0};

    public HeatXsf() {
    }

    /* CALCULATE
     * Performs heating models on all slabs in list.
     */
    public EnthalpyData calculate(ArrayList<SlabData> slabList,
            int furnaceIndex,
            double[] zoneTemps,
            double[] profileTC,
            double[] dualZone,
            double wasteGasTemp,
            double[] zoloTemps,
            int R5_AimExtractBias,
            int deltaSeconds,
            boolean estimateDischargeTime,
            boolean log,
            boolean setDegPerMinute) throws Exception {

        // Only indexes 0 to 3 are accepted; index 3 takes different thermocouple positions and
        // region boundaries from the other three.
        if (furnaceIndex < 0 || furnaceIndex > 3) {
            throw new Exception("Invalid furnace index " + furnaceIndex);
        }

        double totalEnthalpyChange = 0.0;
        // A 30 second step gives 30 / 3600 = 0.00833 hours, and heating time below then advances
        // by 0.5 minutes.
        double deltaTimeHr = deltaSeconds / 3600.0;
        final Constants constants = Constants.getInstance();
        final BoundaryCalc boundaryCalc = new BoundaryCalc();

        int numSlabs = slabList.size();
        int numSlabsInHeatZone = 0;
        double areaSteel = 0.0;
        double bottomSteelTemps = 0.0;
        double topSteelTemps = 0.0;

        if (!slabList.isEmpty()) {
            // Cleared here because the per-slab loop clears the flag only for slabs after the
            // first.
            slabList.get(0).setCritical(false);

            double topHeatTC;
            double bottomHeatTC;
            // zoneTemps is indexed from zero, so furnace 3 reads elements 4 and 5 and the others
            // read 8 for the top and 7 for the bottom.
            if (furnaceIndex == 3) {
                topHeatTC = zoneTemps[4]; //TC5
                bottomHeatTC = zoneTemps[5]; //TC6
            } else {
                topHeatTC = zoneTemps[8]; //TC9
                bottomHeatTC = zoneTemps[7]; //TC8
            }

            for (int i = 0; i < numSlabs; i++) {
                SlabData slab = slabList.get(i);

                // Calculate the size of the slab that is in the heat zone
                double rearEdge = slab.getDistanceIntoFurnace(); // in
                double frontEdge = slab.getDistanceIntoFurnace() + slab.getWidth(); // in
                double width = slab.getWidth();
                // A slab counts when its rear or front edge lies strictly between the zone's start
                // and end; an edge exactly on a limit does not count.
                if ((rearEdge > constants.getHeatStart(furnaceIndex) && rearEdge < constants.getHeatEnd(furnaceIndex))
                        || (frontEdge < constants.getHeatEnd(furnaceIndex) && frontEdge > constants.getHeatStart(furnaceIndex))) {
                    // Consider front edge cut off
                    if (frontEdge > constants.getHeatStart(furnaceIndex) && rearEdge < constants.getHeatStart(furnaceIndex)) {
                        // With a zone starting at 800 and a slab whose rear is at 750 with width
                        // 100, the front is at 850, so only 850 - 800 = 50 lies inside.
                        width = frontEdge - constants.getHeatStart(furnaceIndex);
                    } // Consider back edge cut off
                    else if (rearEdge < constants.getHeatEnd(furnaceIndex) && frontEdge > constants.getHeatEnd(furnaceIndex)) {
                        width = constants.getHeatEnd(furnaceIndex) - rearEdge;
                    }

                    numSlabsInHeatZone++;
                    areaSteel += width * slab.getLength();
                    bottomSteelTemps += slab.getCalcBottomTemp();
                    topSteelTemps += slab.getCalcTopTemp();

                }
            }

            if (numSlabsInHeatZone == 0) {
                // Writes entries 4 and 5 of the top and bottom ScriptF arrays returned by the
                // Constants instance back to their base values.
                constants.getTopScriptF()[4] = constants.getTopScriptFBase();
                constants.getTopScriptF()[5] = constants.getTopScriptFBase();
                constants.getBottomScriptF()[4] = constants.getBottomScriptFBase();
                constants.getBottomScriptF()[5] = constants.getBottomScriptFBase();
            } else {
                // The count is nonzero on this branch, so these are plain averages of the counted
                // slabs' surface temperatures.
                double tempSteelBot = bottomSteelTemps / numSlabsInHeatZone;
                double tempSteelTop = topSteelTemps / numSlabsInHeatZone;

                // When both averages are at or below their thermocouples, the ScriptF entries keep
                // the values they already had.
                if (tempSteelTop > topHeatTC || tempSteelBot > bottomHeatTC) {
                    constants.getTopScriptF()[4] = constants.getTopScriptFBase();
                    constants.getTopScriptF()[5] = constants.getTopScriptFBase();
                    constants.getBottomScriptF()[4] = constants.getBottomScriptFBase();
                    constants.getBottomScriptF()[5] = constants.getBottomScriptFBase();

                }
            }
        }
        // ScriptF is reset to base if the heat zone is empty or the steel there is hotter than the thermocouples

        double goalAveTemp = 0.0;

        double[] regionBoundaries;
        if (furnaceIndex < 3) {
            regionBoundaries = regionBoundaries_1;
        } else {
            regionBoundaries = regionBoundaries_4;
        }
        double[] regionEnthalpies = new double[regionBoundaries.length + 1];

        EnthalpyData enthalpyData = new EnthalpyData(regionBoundaries.length + 1);

        for (int i = 0; i < numSlabs; i++) {
            SlabData slab = slabList.get(i);
            // Captured before this step so that the enthalpy change and the degrees per minute can
            // be measured against them.
            double slabStartEnthalpy = slab.getTotalEnthalpy();
            double slabStartTemp = slab.getCalcAvgTemp();
            // Advance the heating time
            slab.setHeatingTimeMins(slab.getHeatingTimeMins() + deltaTimeHr * 60.0);
            // Centre of the slab: a rear edge at 400 plus half of a 60 width gives 430;
            // CrankNickelson receives it rounded.
            double dist = slab.getDistanceIntoFurnace() + slab.getWidth() / 2.0;
            if (dist < 0.0 || slab.getThickness() < 0.1) {
                throw new Exception("Invalid slab distance or thickness parameters");
            }

            // Chemistry for the steel property lookup
            double pctC = slab.getPercentC();
            double pctSi = slab.getPercentSi();
            double pctMn = slab.getPercentMn();

            // Set the boundary data for the slab
            BoundaryData boundaryData = new BoundaryData(slab);

            double[] nodeT = boundaryData.getNodeTemperatures();
            // A slab seen for the first time has every node set to its charge temperature and its
            // charge enthalpy recorded before any heating is applied.
            if (!slab.isInitialized()) {
                for (int j = 0; j < nodeT.length; j++) {
                    nodeT[j] = slab.getChargeTemp();
                }
                // This runs after the advance above, so a newly charged slab starts its first step
                // at zero minutes.
                slab.setHeatingTimeMins(0.0);
                SteelPropertyData propData = SteelPropertyLookup.Lookup(nodeT,
                        pctC, pctMn, pctSi, Constants.getInstance().getDefaultSpecificHeat());
                slab.setChargeEnthalpy(propData.averageEnthalpy * slab.getWeight());
                slab.setInitialized(true);
            }

            for (int j = 0; j < nodeT.length; j++) {
                // Out-of-range node temperatures are clamped to -20 or 2475, logged and flagged on
                // the slab, and the model goes on with the clamped values.
                if (nodeT[j] < -20.0 || nodeT[j] > 2475.0) {
                    if (nodeT[j] < -20.0) {
                        nodeT[j] = -20.0;
                    } else {
                        nodeT[j] = 2475.0;
                    }
                    GriffinLogger.error("Invalid node tempearture " + nodeT[j] + " for Coil#: " + slab.getCoilNumber());
                    slab.setInvalidTemperature(true);
                }

            }

            // Compute the boundary conditions
            boundaryCalc.calculate(boundaryData, furnaceIndex, dist,
                    slab.getFurnaceSide(), slab.getLength(), slab.getWidth(),
                    constants.getDefaultThermoCoupleValues(furnaceIndex),
                    profileTC, zoneTemps, constants.getPreheatToFlueDrop(),
                    constants.getSoakTempDrop(), wasteGasTemp, dualZone, zoloTemps, log);

            // Perform the Crank Nickelson Calculation
            slab.setPropertyCurve(CrankNickelson.Compute(slab, boundaryData, (int) Math.round(dist), deltaTimeHr));

            // Goal temperature is the first slab's aim extract temperature plus the bias
            if (i == 0) {
                // Set only from the first slab, then used as the goal for every slab's discharge
                // estimate in this call.
                goalAveTemp = slab.getAimExtractT() + R5_AimExtractBias;
            }

            if (estimateDischargeTime) {
                double finish_Heating = HeatTimeCalc.calculate(slab, boundaryData, goalAveTemp);

                // Store the finish heating time
                slab.setDischargeTime(finish_Heating);
            }

            // Trapezoidal average over the nodes
            double sum = 0.5 * nodeT[0] + nodeT[1] + nodeT[2] + nodeT[3] + 0.5 * nodeT[4];
            // Trapezoidal rule over nodes 0 to 4: nodes of 100, 200, 300, 400 and 500 give (50 +
            // 200 + 300 + 400 + 250) / 4 = 300.
            double avgSlabTemp = sum / 4.0;

            if (i > 0) {
                double prevAvg = slabList.get(i - 1).getCalcAvgTemp();
                double criticalSlabTemp = Constants.getInstance().getCriticalSlabTemp();

                // The previous slab's average was already updated in this call. With a threshold
                // of 2000, a previous average of 2050 and this slab at 1980, the previous slab is
                // flagged as critical.
                if (avgSlabTemp < criticalSlabTemp && prevAvg > criticalSlabTemp) {
                    slabList.get(i - 1).setCritical(true);
                }
                // The current slab is cleared here and can still be flagged when the next slab is
                // compared against it.
                slab.setCritical(false);
            }

            slab.setMeasuredTopTemp(boundaryData.getTopFurnaceTemp());
            slab.setMeasuredBottomTemp(boundaryData.getBottomFurnaceTemp());
            slab.setCalculatedTemperatures(nodeT);
            slab.setCalcAvgTemp(avgSlabTemp);

            if (setDegPerMinute) {
                // Change in average per minute: a rise of 10 over a 30 second step (1/120 hour)
                // gives 10 / 60 * 120 = 20.
                slab.setDegPerMinute((slab.getCalcAvgTemp() - slabStartTemp) * (1.0 / 60.0) / deltaTimeHr);
            }

            // Assign enthalpy value to the slab
            SteelPropertyData propData = SteelPropertyLookup.Lookup(nodeT, pctC,
                    pctMn, pctSi, Constants.getInstance().getDefaultSpecificHeat());
            // Bookkeeping for later comparison
            slab.setTotalEnthalpy(propData.averageEnthalpy * slab.getWeight());
            totalEnthalpyChange += slab.getTotalEnthalpy() - slabStartEnthalpy;

            boolean slabCounted = false;
            // Bookkeeping to keep track of enthalpy change in different regions
            for (int j = 0; j < regionBoundaries.length; j++) {
                // A slab is added only to the first region whose boundary is beyond it. At
                // distance 500 with {980, 1290}, region 0 receives it. The last region only takes
                // slabs past every boundary.
                if (slab.getDistanceIntoFurnace() < regionBoundaries[j]) {
                    slabCounted = true;
                    regionEnthalpies[j] += slab.getTotalEnthalpy() - slabStartEnthalpy;
                    break;
                }
            }
            if (!slabCounted) {
                regionEnthalpies[regionEnthalpies.length - 1] +=
                        slab.getTotalEnthalpy() - slabStartEnthalpy;
            }

            if (slab.getTotalEnthalpy() < 100.0) {
                GriffinLogger.error("Slab enthalpy too low.");
            }
            slab.updateHistory();
        }
        enthalpyData.setTotalEnthalpyChange(totalEnthalpyChange);
        enthalpyData.setRegionEnthalpyChange(regionEnthalpies);

        return enthalpyData;

    }

    /**
     * Slab enthalpy change, in total and per furnace region.
     */
    public class EnthalpyData {

        private double totalEnthalpyChange;
        /**
         * One Data per region, sized at construction; the entries stay null until
         * setRegionEnthalpyChange fills them.
         */
        private final Data[] regionEnthalpyChange;

        public EnthalpyData(int regions) {
            this.regionEnthalpyChange = new Data[regions];
        }

        public double getTotalEnthalpyChange() {
            return totalEnthalpyChange;
        }

        public void setTotalEnthalpyChange(double totalEnthalpyChange) {
            this.totalEnthalpyChange = totalEnthalpyChange;
        }

        public Data[] getRegionEnthalpyChange() {
            return regionEnthalpyChange;
        }

        /**
         * Wraps each value in a new Data. An input longer than the region count throws
         * ArrayIndexOutOfBoundsException, and a shorter one leaves the trailing entries unchanged.
         */
        public void setRegionEnthalpyChange(double[] regionEnthalpyChange) {
            for (int i = 0; i < regionEnthalpyChange.length; i++) {
                this.regionEnthalpyChange[i] = new Data(regionEnthalpyChange[i]);
            }
        }
    }
}
