/*
 * A design component that runs a furnace simulation when its "Simulate Furnace" trigger fires.
 * String properties name a Furnace component and the design variables that feed the simulator. On
 * the first trigger, those names are resolved into cached handles. Each run then rejects bad
 * inputs, runs FurnaceSimulator, and writes per-slab results and two scalars into the variables
 * this component registers. It then fires output 0 (Success). Any exception along the way is
 * logged and fires output 1 (Failure) instead.
 */
package com.lorletro.hsm.griffincomponents.furnacesim;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.DesignVariable;
import com.griffinopensystems.design.NumberArrayVariable;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;
import com.lorletro.hsm.griffincomponents.furnace.FurnaceSimulator;

/**
 * This component provides an interface to the furnace simulation code.
 */
public class FurnaceSim extends AbstractGAppBean {

    private static final long serialVersionUID = 1L;

    /**
     * These names both register the variables in the constructor and look them up again in
     * triggerIn, so the two uses always stay in step.
     */
    private static final String DISCHARGE_SECS_VARIABLE = "SlabDischargeSeconds";
    private static final String AVG_TEMP_VARIABLE = "SlabAverageTemp";
    private static final String AIM_EXT_TEMP_VARIABLE = "SlabAimExtractTemp";
    private static final String TOP_TEMP_VARIABLE = "SlabTopTemp";
    private static final String MID_TOP_TEMP_VARIABLE = "SlabMidTopTemp";
    private static final String MID_TEMP_VARIABLE = "SlabMidTemp";
    private static final String MID_BOTTOM_TEMP_VARIABLE = "SlabMidBottomTemp";
    private static final String BOTTOM_TEMP_VARIABLE = "SlabBottomTemp";
    private static final String R5BIAS_VARIABLE = "R5Bias";
    private static final String NUM_SLABS_VARIABLE = "NumberOfSlabs";

    /**
     * One trigger in (Simulate Furnace) and two triggers out (Success, Failure)
     */
    public FurnaceSim() {
        // The first (and only) trigger input
        TriggerInput inPort = new TriggerInput("Simulate Furnace", this, "triggerIn");

        // The next two trigger output ports
        TriggerOutput goodPort = new TriggerOutput("Success");
        // Registration order matters: triggerIn fires index 0 for Success and index 1 for Failure.
        TriggerOutput badPort = new TriggerOutput("Failure");

        // Some number array variables
        NumberArrayVariable dischargeVar = new NumberArrayVariable(this, DISCHARGE_SECS_VARIABLE, "Discharge time in seconds",
                new double[0]);
        // Every output array starts empty, and both scalars start at 0, until a successful run
        // fills them.
        NumberArrayVariable avgTempVar = new NumberArrayVariable(this, AVG_TEMP_VARIABLE, "Slab Average Temperature", new double[0]);
        NumberArrayVariable aimExtVar = new NumberArrayVariable(this, AIM_EXT_TEMP_VARIABLE, "Slab Aim Extract Temperature",
                new double[0]);
        NumberArrayVariable topTempVar = new NumberArrayVariable(this, TOP_TEMP_VARIABLE, "Slab Top Temperature", new double[0]);
        NumberArrayVariable midTopTempVar = new NumberArrayVariable(this, MID_TOP_TEMP_VARIABLE, "Slab Mid Top Temperature",
                new double[0]);
        NumberArrayVariable midTempVar = new NumberArrayVariable(this, MID_TEMP_VARIABLE, "Slab Mid Temperature", new double[0]);
        NumberArrayVariable midBottomTempVar = new NumberArrayVariable(this, MID_BOTTOM_TEMP_VARIABLE,
                "Slab Mid Bottom Temperature", new double[0]);
        NumberArrayVariable bottomTempVar = new NumberArrayVariable(this, BOTTOM_TEMP_VARIABLE, "Slab Bottom Temperature",
                new double[0]);
        NumberVariable r5BiasVar = new NumberVariable(this, R5BIAS_VARIABLE, "R5 Bias Temperature", 0);
        NumberVariable numSlabsVar = new NumberVariable(this, NUM_SLABS_VARIABLE, "Number of Slabs", 0);

        // Put the design variables into the component
        setDesignVariables(new DesignVariable[] { dischargeVar, avgTempVar, aimExtVar, topTempVar, midTopTempVar, midTempVar,
                midBottomTempVar, bottomTempVar, r5BiasVar, numSlabsVar });

        // Add the trigger inputs/outputs to the component
        setTriggerInputs(new TriggerInput[] { inPort });
        setTriggerOutputs(new TriggerOutput[] { goodPort, badPort });
    }

    /**
     * Like the other String properties below, this holds a name that resolveVariables passes to
     * the design's resolve methods.
     */
    private String zoloTemps = "";

    public String getZoloTemps() {
        return zoloTemps;
    }

    public void setZoloTemps(String zoloTemps) {
        this.zoloTemps = zoloTemps;
    }

    /**
     * Name of a design component whose bean must be a Furnace. If it is empty, isConfigured
     * reports false.
     */
    private String furnaceModel = "";

    public String getFurnaceModel() {
        return furnaceModel;
    }

    public void setFurnaceModel(String furnaceModel) {
        this.furnaceModel = furnaceModel;
    }

    private String zoneTemps = "";

    public String getZoneTemps() {
        return zoneTemps;
    }

    public void setZoneTemps(String zoneTemps) {
        this.zoneTemps = zoneTemps;
    }

    private String profileThermoCouples = "";

    public String getProfileThermoCouples() {
        return profileThermoCouples;
    }

    public void setProfileThermoCouples(String profileThermoCouples) {
        this.profileThermoCouples = profileThermoCouples;
    }

    private String dualZoneTemps = "";

    public String getDualZoneTemps() {
        return dualZoneTemps;
    }

    public void setDualZoneTemps(String dualZoneTemps) {
        this.dualZoneTemps = dualZoneTemps;
    }

    private String wasteGasOutTemp = "";

    public String getWasteGasOutTemp() {
        return wasteGasOutTemp;
    }

    public void setWasteGasOutTemp(String wasteGasOutTemp) {
        this.wasteGasOutTemp = wasteGasOutTemp;
    }

    /**
     * The default is passed to resolveNumberVariable just like a configured name would be.
     */
    private String walkDistancePerMinute = "17.75";

    public String getWalkDistancePerMinute() {
        return walkDistancePerMinute;
    }

    public void setWalkDistancePerMinute(String value) {
        walkDistancePerMinute = value;
    }

    private String maxMinutesForSimulation = "300";

    /**
     * true selects FixedProductionRate mode; false, the default, selects VariableProductionRate.
     */
    private boolean fixedProductionRate;

    public String getMaxMinutesForSimulation() {
        return maxMinutesForSimulation;
    }

    public void setMaxMinutesForSimulation(String maxMinutesForSimulation) {
        this.maxMinutesForSimulation = maxMinutesForSimulation;
    }

    public boolean isFixedProductionRate() {
        return fixedProductionRate;
    }

    public void setFixedProductionRate(boolean fixedProductionRate) {
        this.fixedProductionRate = fixedProductionRate;
    }

    /**
     * Transient handles cached after the first resolution and reused by later triggers. They are
     * not serialized with the bean, so they start out null and unresolved.
     */
    transient IResolvedNumberArrayVariable zoneTempsVar;
    transient IResolvedNumberArrayVariable profileTCVar;
    transient IResolvedNumberArrayVariable dualZoneTempsVar;
    transient IResolvedNumberArrayVariable zoloTempsVar;
    transient IResolvedNumberVariable wasteGasTempVar;
    transient IResolvedNumberVariable walkRateVar;
    transient IResolvedNumberVariable maxMinutesVar;
    transient boolean variablesResolved;

    /**
     * The flag is set only after all seven resolutions succeed. If one throws, the flag stays
     * false and the next trigger tries again from scratch.
     */
    private void resolveVariables() throws Exception {
        zoneTempsVar = this.getDesign().resolveNumberArrayVariable(zoneTemps);
        profileTCVar = this.getDesign().resolveNumberArrayVariable(profileThermoCouples);
        dualZoneTempsVar = this.getDesign().resolveNumberArrayVariable(dualZoneTemps);
        zoloTempsVar = this.getDesign().resolveNumberArrayVariable(zoloTemps);
        wasteGasTempVar = this.getDesign().resolveNumberVariable(wasteGasOutTemp);
        walkRateVar = this.getDesign().resolveNumberVariable(walkDistancePerMinute);
        maxMinutesVar = this.getDesign().resolveNumberVariable(maxMinutesForSimulation);
        variablesResolved = true;
    }

    public void triggerIn(TriggerContext context) throws Exception {
        try {
            // An unknown name gives null, which is turned into an exception so the run ends on the
            // Failure output.
            DesignComponent dsgcom = getDesign().getComponentFromName(furnaceModel);

            if (dsgcom == null)
                throw new Exception("Furnace model " + furnaceModel + " is missing in design.");
            // A component whose bean is not a Furnace throws ClassCastException here, which the
            // catch also routes to Failure.
            Furnace fce = (Furnace) dsgcom.getGAppBean();

            if (!variablesResolved) {
                resolveVariables();
            }

            // Any bad element in the four input arrays, or any bad value among the three scalars,
            // stops the run before simulating.
            if (isArrayBad(zoneTempsVar) || isArrayBad(profileTCVar) || isArrayBad(dualZoneTempsVar) || isArrayBad(zoloTempsVar)
                    || wasteGasTempVar.getNumberValue().isBad() || walkRateVar.getNumberValue().isBad()
                    || maxMinutesVar.getNumberValue().isBad()) {
                throw new Exception("Bad value encountered for slab parameter");
            }

            FurnaceSimulator sim = new FurnaceSimulator(fce);
            // The argument order is mode, zone temps, profile thermocouples, dual zone temps,
            // waste gas temp, zolo temps, walk rate, then max minutes.
            sim.simulate(fixedProductionRate ? FurnaceSimulator.SimulationMode.FixedProductionRate
                    : FurnaceSimulator.SimulationMode.VariableProductionRate, getArrayValue(zoneTempsVar),
                    getArrayValue(profileTCVar), getArrayValue(dualZoneTempsVar), wasteGasTempVar.getNumberValue()
                            .getDoubleValue(), getArrayValue(zoloTempsVar), walkRateVar.getNumberValue().getDoubleValue(),
                    maxMinutesVar.getNumberValue().getDoubleValue());

            // Retrieve the simulation results
            double[] dischargeSecs = sim.getDischargeTimeSecs();
            double[] avgTemps = sim.getAverageTemps();
            double[] aimExtTemps = sim.getAimExtractTemps();
            double[] topTemps = sim.getTopTemps();
            double[] midTopTemps = sim.getMidTopTemps();
            double[] midTemps = sim.getMidTemps();
            double[] midBottomTemps = sim.getMidBottomTemps();
            double[] bottomTemps = sim.getBottomTemps();
            double r5bias = sim.getR5Bias();
            // The slab count comes from the discharge array. The other result arrays are indexed
            // by the same loop, so each must be at least this long, or the run fails.
            int numSlabs = dischargeSecs.length;

            // Build up the slab data arrays
            Data[] dischargeData = new Data[numSlabs];
            Data[] avgData = new Data[numSlabs];
            Data[] aimExtData = new Data[numSlabs];
            Data[] topTempData = new Data[numSlabs];
            Data[] midTopTempData = new Data[numSlabs];
            Data[] midTempData = new Data[numSlabs];
            Data[] midBottomTempData = new Data[numSlabs];
            Data[] bottomTempData = new Data[numSlabs];

            // Each double is wrapped in a Data so it can be stored in a NumberArrayVariable.
            for (int i = 0; i < numSlabs; i++) {
                dischargeData[i] = new Data(dischargeSecs[i]);
                avgData[i] = new Data(avgTemps[i]);
                aimExtData[i] = new Data(aimExtTemps[i]);
                topTempData[i] = new Data(topTemps[i]);
                midTopTempData[i] = new Data(midTopTemps[i]);
                midTempData[i] = new Data(midTemps[i]);
                midBottomTempData[i] = new Data(midBottomTemps[i]);
                bottomTempData[i] = new Data(bottomTemps[i]);
            }

            // Find the variables and set the slab information
            NumberArrayVariable dischargeVar = (NumberArrayVariable) getDesignVariable(DISCHARGE_SECS_VARIABLE);
            // The variables are updated one at a time, so an exception partway through leaves
            // earlier ones holding new results and later ones holding old ones.
            dischargeVar.setData(dischargeData);

            NumberArrayVariable avgVar = (NumberArrayVariable) getDesignVariable(AVG_TEMP_VARIABLE);
            avgVar.setData(avgData);

            NumberArrayVariable aimExtVar = (NumberArrayVariable) getDesignVariable(AIM_EXT_TEMP_VARIABLE);
            aimExtVar.setData(aimExtData);

            NumberArrayVariable topTempVar = (NumberArrayVariable) getDesignVariable(TOP_TEMP_VARIABLE);
            topTempVar.setData(topTempData);

            NumberArrayVariable midTopTempVar = (NumberArrayVariable) getDesignVariable(MID_TOP_TEMP_VARIABLE);
            midTopTempVar.setData(midTopTempData);

            NumberArrayVariable midTempVar = (NumberArrayVariable) getDesignVariable(MID_TEMP_VARIABLE);
            midTempVar.setData(midTempData);

            NumberArrayVariable midBottomTempVar = (NumberArrayVariable) getDesignVariable(MID_BOTTOM_TEMP_VARIABLE);
            midBottomTempVar.setData(midBottomTempData);

            NumberArrayVariable bottomTempVar = (NumberArrayVariable) getDesignVariable(BOTTOM_TEMP_VARIABLE);
            bottomTempVar.setData(bottomTempData);

            NumberVariable r5BiasVar = (NumberVariable) getDesignVariable(R5BIAS_VARIABLE);
            r5BiasVar.setDoubleValue(r5bias);

            NumberVariable numSlabsVar = (NumberVariable) getDesignVariable(NUM_SLABS_VARIABLE);
            // The count is stored as a double because NumberVariable is set through
            // setDoubleValue.
            numSlabsVar.setDoubleValue(numSlabs);

            // Trigger the good output
            getTriggerOutputs()[0].processTrigger(this, context);
        } catch (Exception ex) {
            // Every exception from lookup, resolution, validation, simulation or output is logged
            // here, and the Failure output fires instead of Success.
            GriffinLogger.error("Error running simulation on furnace model", ex);
            getTriggerOutputs()[1].processTrigger(this, context);
        }
    }

    /**
     * Returns true at the first bad element. An empty array counts as good.
     */
    private boolean isArrayBad(IResolvedNumberArrayVariable arrVar) throws Exception {
        Data[] arrVal = arrVar.getNumberArray();
        for (Data val : arrVal) {
            if (val.isBad())
                return true;
        }
        return false;
    }

    /**
     * Takes the length from one getNumberArray call, then calls it again for each element to read
     * its double value.
     */
    private double[] getArrayValue(IResolvedNumberArrayVariable arrVar) throws Exception {
        double[] retval = new double[arrVar.getNumberArray().length];
        for (int i = 0; i < retval.length; ++i)
            retval[i] = arrVar.getNumberArray()[i].getDoubleValue();
        return retval;
    }

    /**
     * Requires a non-empty model name that names an existing component. It also requires three
     * valid number-array variables and three valid number variables.
     */
    public boolean isConfigured() {
        if (furnaceModel.equals(""))
            return false;
        DesignComponent fce = getDesign().getComponentFromName(furnaceModel);
        return (fce != null && getDesign().isValidNumberArrayVariable(zoneTemps)
                && getDesign().isValidNumberArrayVariable(profileThermoCouples)
                && getDesign().isValidNumberArrayVariable(dualZoneTemps)
                && getDesign().isValidNumberVariable(wasteGasOutTemp)
                && getDesign().isValidNumberVariable(walkDistancePerMinute)
                && getDesign().isValidNumberVariable(maxMinutesForSimulation));
    }
}
