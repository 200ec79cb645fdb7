/*
 * Tracks the slabs inside one furnace as an ordered list and mirrors every slab property into
 * design variables and a map snapshot. Charging, walking, heat-model runs, extraction and R5
 * feedback each change the list, then call updateVariables, which rebuilds all per-slab arrays and
 * sends the snapshot over a socket and, when enabled, to a JSON file. Three stored arrays
 * (expected temperature, adjusted aim extract temperature, readiness) must stay index-aligned with
 * the list, so charging and extraction resize them in step. Runtime state is serialized to a side
 * file after each model run and read back at startup only when it is under four hours old.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.DesignVariable;
import com.griffinopensystems.design.GAppBean;
import com.griffinopensystems.design.NumberArrayVariable;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.runtime.data.IAppRuntimeData;
import com.griffinopensystems.design.runtime.ui.ILinkListener;
import com.griffinopensystems.design.runtime.ui.IRuntimeView;
import com.griffinopensystems.design.runtime.ui.RuntimeViewPanel;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.griffinopensystems.utils.GriffinLogger;
import com.griffinopensystems.utils.text.TextUtils;
import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.config.Recipe;
import com.lorletro.hsm.furnaceopt.config.Recipes;
import com.lorletro.hsm.furnaceopt.config.SlabChargingLocation;
import com.lorletro.hsm.furnaceopt.heatmodel.HeatXsf;
import com.lorletro.hsm.furnaceopt.heatmodel.R5Bias;
import com.lorletro.hsm.furnaceopt.input.data.ProductionRateData;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceMapData;
import com.lorletro.hsm.griffincomponents.furnace.gui.FurnaceUIPanel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * The entry points that change slabs or published values are synchronized on the instance, so
 * charges, walks, extractions, R5 feedback, slab edits and model runs on one furnace run one at a
 * time and never see each other's half-built arrays.
 */
public class Furnace extends AbstractGAppBean implements IRuntimeView {
    private static final long serialVersionUID = 1L;
    
    /**
     * Each string is the key passed to getDesignVariable and the name other components read.
     * readResolve tests whether a variable is present by this name, so renaming one makes it count
     * as missing and a fresh variable is appended, while the one saved under the old name stays.
     */
    public static final String NUM_SLABS_VAR = "NumberOfSlabs";
    public static final String SLAB_LINE_VAR = "SlabLine";
    public static final String TOTAL_ENTHALPY_CHANGE_VAR = "TotalEnthalpyChange";
    public static final String REGION_ENTHALPY_CHANGE_VAR = "RegionEnthalpyChange";
    public static final String SLAB_READINESS_VAR = "SlabReadiness";
    public static final String TOP_TEMP_VAR = "SlabTopTemp";
    public static final String TOP_CENTER_TEMP_VAR = "SlabTopCenterTemp";
    public static final String CENTER_TEMP_VAR = "SlabCenterTemp";
    public static final String BOTTOM_CENTER_TEMP_VAR = "SlabBottomCenterTemp";
    public static final String BOTTOM_TEMP_VAR = "SlabBottomTemp";
    public static final String HEATING_TIME_MINS_VAR = "HeatingTimeMins";
    public static final String DISCHARGE_TIME_MINS_VAR = "DischargeTimeMins";
    public static final String COIL_NUMBERS_VAR = "CoilNumbers";
    public static final String DIST_INTO_FURNACE_VAR = "DistanceIntoFurnace";
    public static final String START_DIST_INTO_FURNACE_VAR = "StartDistanceIntoFurnace";
    public static final String CHARGE_TEMP_VAR = "ChargeTemp";
    public static final String CHARGE_ENTHALPY_VAR = "ChargeEnthalpy";
    public static final String AIMR5_EXTRACT_BIAS_VAR = "AimR5ExtractBias";
    /**
     * Not a stored variable: resolveNumberVariable takes names starting with this prefix and
     * carrying two array subscripts, resolves each subscript through the design and builds a
     * reference from the slab index and node index variables.
     */
    public static final String SLAB_NODE_TEMPERATURES = "SlabNodeTemps";
    public static final String SLAB_ENTHALPY = "SlabEnthalpy";
    public static final String SLAB_LENGTH = "SlabLength";
    public static final String SLAB_WIDTH = "SlabWidth";
    public static final String SLAB_THICKNESS = "SlabThickness";
    public static final String SLAB_WEIGHT = "SlabWeight";
    public static final String PERCENT_C_VAR = "PercentC";
    public static final String PERCENT_SI_VAR = "PercentSi";
    public static final String PERCENT_MN_VAR = "PercentMn";
    public static final String PERCENT_CO_VAR = "PercentCo";
    public static final String FURNACE_SIDE_VAR = "FurnaceSide";
    public static final String AIM_EXTRACT_TEMP_VAR = "AimExtractTemp";
    public static final String ADJ_AIM_EXTRACT_TEMP_VAR = "AdjAimExtractTemp";
    public static final String RECIPE_AIM_EXTRACT_TEMP_VAR = "RecipeAimExtractTemp";
    
    public static final String EXPECTED_TEMP_VAR = "ExpectedTemp";
    public static final String AIM_R5_TEMP_VAR = "AimR5Temp";
    public static final String RECIPE_NUM_VAR= "RecipeNumber";
    public static final String CALC_AVG_TEMP_VAR = "AverageTemp";
    public static final String MEASURED_TOP_TEMP_VAR = "MeasuredTopTemp";
    public static final String MEASURED_BOTTOM_TEMP_VAR = "MeasuredBottomTemp";
    public static final String PRED_PROD_RATE_VAR = "PredProductionRate";
    public static final String MAX_PROD_RATE_VAR = "MaxProductionRate";
    public static final String PRED_PROD_MINS_VAR = "PredProductionMins";
    public static final String MIN_PROD_MINS_VAR = "MinProductionMins";
    public static final String NEXT_EXT_TIME_VAR = "NextExtractTime";
    public static final String TOTAL_ENTHALPY_VAR = "TotalEnthalpy";
    public static final String DEG_PER_MINUTE_VAR = "DegreesPerMinute";
    public static final String LAST_EXT_COIL_NUM_VAR = "LastExtCoilNumber";
    public static final String LAST_EXT_AIM_R5_VAR = "LastExtAimR5Temp";
    public static final String LAST_EXT_R5_HEAD_VAR = "LastExtR5HeadTemp";
    public static final String LAST_EXT_R5_BODY_VAR = "LastExtR5BodyTemp";
    public static final String LAST_EXT_R5_TAIL_VAR = "LastExtR5TailTemp";
    public static final String TEMP_LOSS_MODEL_BIAS_VAR = "TempLossModelBias";
    public static final String PACING_VAR = "MinSecondsBeforeExtract";
    public static final String NET_EFFICIENCY_VAR = "NetEfficiency";
    public static final String RUNNING_EFFICIENCY_VAR = "RunningEfficiency";
    public static final String DISTANCE_FROM_SIDE_A_VAR = "SideADistance";
    public static final String DISTANCE_FROM_SIDE_B_VAR = "SideBDistance";
    public static final String HOLD_START_TIME_VAR = "HoldStartTime";
    /**
     * Limit checked in updateHeatModel, where any slab whose distance into the furnace exceeds it
     * is dropped before the model runs. For example, a slab at 1561 is removed, while one at
     * exactly 1560 stays.
     */
    public static final int MAX_SLAB_FURNACE_DISTANCE = 1560;
    public static final String MIN_RESIDENCE_TIME_VAR = "MinResidenceTime";
    public static final String TRIPLE_PASS_VAR = "TriplePass";
    public static final String LIMITING_COIL_VAR = "LimitingCoilNumber";
    
    /**
     * Snapshot sent to the map socket and the JSON file. updateVariables refills it on every
     * change, and r5Feedback and updateProductionRate set extra fields on it. It is transient, so
     * readResolve creates a new one after deserialization.
     */
    private transient FurnaceMapData furnaceMapData = new FurnaceMapData();

    /**
     * Creates every published variable with 0 or an empty array as its starting value and
     * registers them all in one array. Designs saved before some of these existed get the missing
     * ones appended by readResolve.
     */
    public Furnace() throws Exception {
        // variable monitors
        NumberVariable numSlabs = new NumberVariable(this,NUM_SLABS_VAR, "Number of slabs in the furnace", 0);
        NumberVariable slabLine = new NumberVariable(this,SLAB_LINE_VAR, "Draw gridline at first slab", 0);
        NumberVariable totalEnthalpyChange = new NumberVariable(this,TOTAL_ENTHALPY_CHANGE_VAR, "Total enthalpy change after last heat model update", 0);
        NumberArrayVariable regionEnthalpyChange = new NumberArrayVariable(this,REGION_ENTHALPY_CHANGE_VAR, "Enthalpy change in each region", new double[0]);
        NumberArrayVariable slabReadiness = new NumberArrayVariable(this,SLAB_READINESS_VAR, "Slab readiness", new double[0]);
        
        NumberArrayVariable slabTopTemp = new NumberArrayVariable(this,TOP_TEMP_VAR, "Slab's top surface temperature", new double[0]);
        NumberArrayVariable slabTopCenterTemp = new NumberArrayVariable(this,TOP_CENTER_TEMP_VAR, "Slab's top center temperature", new double[0]);
        NumberArrayVariable slabCenterTemp = new NumberArrayVariable(this,CENTER_TEMP_VAR, "Slab's center temperature", new double[0]);
        NumberArrayVariable slabBottomCenterTemp = new NumberArrayVariable(this,BOTTOM_CENTER_TEMP_VAR, "Slab's bottom center temperature", new double[0]);
        NumberArrayVariable slabBottomTemp = new NumberArrayVariable(this,BOTTOM_TEMP_VAR, "Slab's bottom temperature", new double[0]);
        
        NumberArrayVariable heatingTime = new NumberArrayVariable(this,HEATING_TIME_MINS_VAR, "Heating time in minutes", new double[0]);
        NumberArrayVariable dischargeTime = new NumberArrayVariable(this,DISCHARGE_TIME_MINS_VAR, "Discharge time in minutes", new double[0]);
        NumberArrayVariable coilNumbers = new NumberArrayVariable(this,COIL_NUMBERS_VAR, "Coil Numbers", new double[0]);
        NumberArrayVariable distIntoFce = new NumberArrayVariable(this,DIST_INTO_FURNACE_VAR, "Distance into furnace", new double[0]);
        NumberArrayVariable startDistIntoFce = new NumberArrayVariable(this,START_DIST_INTO_FURNACE_VAR, "Initial distance into furnace", new double[0]);
        NumberArrayVariable chargeTemp = new NumberArrayVariable(this,CHARGE_TEMP_VAR, "Slab temperature at charge", new double[0]);
        NumberArrayVariable chargeEnthalpy = new NumberArrayVariable(this,CHARGE_ENTHALPY_VAR, "Slab enthalpy at charge", new double[0]);
       
        NumberVariable aimR5ExtractBias = new NumberVariable(this,AIMR5_EXTRACT_BIAS_VAR,"Aim R5 Extract Bias",0);
        NumberArrayVariable slabEnthalpy = new NumberArrayVariable(this,SLAB_ENTHALPY,"Slab Enthalpy",new double[0]);
        NumberArrayVariable slabLength = new NumberArrayVariable(this,SLAB_LENGTH,"Slab Length",new double[0]);
        NumberArrayVariable slabWidth = new NumberArrayVariable(this,SLAB_WIDTH,"Slab Width",new double[0]);
        NumberArrayVariable slabThickness = new NumberArrayVariable(this,SLAB_THICKNESS,"Slab Thickness",new double[0]);
        NumberArrayVariable slabWeight = new NumberArrayVariable(this,SLAB_WEIGHT,"Slab Weight",new double[0]);
        NumberArrayVariable furSide = new NumberArrayVariable(this,FURNACE_SIDE_VAR,"Furnace Side",new double[0]);
        NumberArrayVariable percentC = new NumberArrayVariable(this,PERCENT_C_VAR,"Percent C",new double[0]);
        NumberArrayVariable percentSi = new NumberArrayVariable(this,PERCENT_SI_VAR,"Percent Si",new double[0]);
        NumberArrayVariable percentMn = new NumberArrayVariable(this,PERCENT_MN_VAR,"Percent Mn",new double[0]);
        NumberArrayVariable percentCo = new NumberArrayVariable(this,PERCENT_CO_VAR,"Percent Co",new double[0]);
        NumberArrayVariable aimExtTemp = new NumberArrayVariable(this,AIM_EXTRACT_TEMP_VAR,"Aim Extract Temp",new double[0]);
        NumberArrayVariable adjAimExtTemp = new NumberArrayVariable(this,ADJ_AIM_EXTRACT_TEMP_VAR,"Adusted Aim Extract Temp",new double[0]);
        NumberArrayVariable recipeAimExtTemp = new NumberArrayVariable(this,RECIPE_AIM_EXTRACT_TEMP_VAR,"Recipe Aim Extract Temp",new double[0]);
        NumberArrayVariable expectedTemp = new NumberArrayVariable(this,EXPECTED_TEMP_VAR,"Expected Slab Temp",new double[0]);
        NumberArrayVariable aimR5Temp = new NumberArrayVariable(this,AIM_R5_TEMP_VAR,"Aim R5 Temp",new double[0]);
        NumberArrayVariable degPerMinute = new NumberArrayVariable(this,DEG_PER_MINUTE_VAR,"Degrees per minute",new double[0]);
        NumberArrayVariable recipeNum = new NumberArrayVariable(this, RECIPE_NUM_VAR,"Recipe Number",new double[0]);
        NumberArrayVariable measuredTop = new NumberArrayVariable(this, MEASURED_TOP_TEMP_VAR,"Measured Top Temp",new double[0]);
        NumberArrayVariable measuredBottom = new NumberArrayVariable(this, MEASURED_BOTTOM_TEMP_VAR,"Measured Bottom Temp",new double[0]);
        NumberArrayVariable calcAvgTemp = new NumberArrayVariable(this, CALC_AVG_TEMP_VAR,"Calculated Average Temp",new double[0]);
        NumberVariable predProdRate = new NumberVariable(this,PRED_PROD_RATE_VAR,"Predicted Production Rate",0);
        NumberVariable maxProdRate = new NumberVariable(this,MAX_PROD_RATE_VAR,"Max Production Rate",0);
        NumberVariable predProdMin = new NumberVariable(this, PRED_PROD_MINS_VAR,"Predicted Production Minutes",0);
        NumberVariable minProdMins = new NumberVariable(this, MIN_PROD_MINS_VAR,"Min Production Minutes",0);
        NumberVariable nextExtractTime = new NumberVariable(this,NEXT_EXT_TIME_VAR,"Next Extract Time",0);
        NumberVariable totalEnthalpy = new NumberVariable(this,TOTAL_ENTHALPY_VAR,"Total Enthalpy",0);
        NumberVariable lastExtCoil = new NumberVariable(this,LAST_EXT_COIL_NUM_VAR,"Last Extracted Coil Number",0);
        NumberVariable lastExtAimR5 = new NumberVariable(this,LAST_EXT_AIM_R5_VAR,"Last Extracted Aim R5 Temp",0);
        NumberVariable lastExtR5Head = new NumberVariable(this,LAST_EXT_R5_HEAD_VAR,"Last Extracted R5 Head Temp",0);
        NumberVariable lastExtR5Body = new NumberVariable(this,LAST_EXT_R5_BODY_VAR,"Last Extracted R5 Body Temp",0);
        NumberVariable lastExtR5Tail = new NumberVariable(this,LAST_EXT_R5_TAIL_VAR,"Last Extracted R5 Tail Temp",0);
        NumberVariable tempLossModelBias = new NumberVariable(this,TEMP_LOSS_MODEL_BIAS_VAR,"Temp Loss Model Bias",0);
        NumberVariable pacing = new NumberVariable(this,PACING_VAR,"Min Seconds Before Extract",0);
        NumberVariable netEfficiency = new NumberVariable(this,NET_EFFICIENCY_VAR,"net furnace efficiency",0);
        NumberVariable runningEfficiency = new NumberVariable(this,RUNNING_EFFICIENCY_VAR,"running furnace efficiency",0);
        NumberArrayVariable sideADistance = new NumberArrayVariable(this,DISTANCE_FROM_SIDE_A_VAR,"Distance from Furnace Side A (in)",new double[0]);
        NumberArrayVariable sideBDistance = new NumberArrayVariable(this,DISTANCE_FROM_SIDE_B_VAR,"Distance from Furnace Side B (in)",new double[0]);
        NumberVariable holdStartTimeVar = new NumberVariable(this,HOLD_START_TIME_VAR,"Hold status start time",0);
        NumberArrayVariable triplePassVar = new NumberArrayVariable(this, TRIPLE_PASS_VAR, "Triple Pass Slab", new double[0]);
        NumberArrayVariable minResidenceTimeVar = new NumberArrayVariable(this, MIN_RESIDENCE_TIME_VAR, "Minimum residence time (minutes)", new double[0]);
        NumberVariable limitingCoilVar = new NumberVariable(this, LIMITING_COIL_VAR, "Limiting Coil Number", 0);
        
        // Positions 1 to 5 of this array are read by index in updateVariables. Reordering the
        // front of the list changes which variables that loop writes.
        this.setDesignVariables(new DesignVariable[] { 
            numSlabs, slabTopTemp, slabTopCenterTemp, slabCenterTemp, slabBottomCenterTemp, slabBottomTemp, coilNumbers, heatingTime, 
                dischargeTime, distIntoFce, startDistIntoFce, chargeTemp, chargeEnthalpy, sideADistance, sideBDistance, aimR5ExtractBias, slabEnthalpy, 
                slabLength, slabWidth, slabThickness, slabWeight, furSide, percentC, percentSi, percentMn, percentCo, aimExtTemp, adjAimExtTemp,
                recipeAimExtTemp, expectedTemp, aimR5Temp, recipeNum, measuredTop, measuredBottom, calcAvgTemp, predProdRate, maxProdRate, predProdMin,
                minProdMins, nextExtractTime, totalEnthalpy, lastExtCoil, lastExtAimR5, lastExtR5Head, lastExtR5Body, lastExtR5Tail, holdStartTimeVar, totalEnthalpyChange,
                regionEnthalpyChange, triplePassVar, minResidenceTimeVar, limitingCoilVar, tempLossModelBias, pacing, netEfficiency, runningEfficiency, slabReadiness, degPerMinute, slabLine
        });
    }
    
    /**
     * Alternates 0, 1, 0, 1 on each extractSlab call, including calls that find no slab, and is
     * published as SLAB_LINE_VAR and in the snapshot.
     */
    private int slabLine = 0;
    public int getSlabLine() { return this.slabLine; }


    /**
     * ID Number for this furnace 
     */
    private String furnaceNumberVal;
    public String getFurnaceNumberVal() { return furnaceNumberVal; }
    /**
     * Resolves the references on first use. Any failure, including an unset reference, yields 0,
     * and that 0 is the number the map socket is then created with.
     */
    public int getFurnaceNumberInt() {
        try {
            if (furnaceNumberVar == null) resolveVariables();
            return furnaceNumberVar.getNumberValue().getIntValue();
        } catch (Exception ex) {
            return 0;
        }
    }
    public void setFurnaceNumberVal(String furnaceNumberVal) {
        this.furnaceNumberVal = furnaceNumberVal;
    }

    /**
     * Flag to save slab history
     */
    private boolean saveSlabHistTemp = false;
    /**
     * When false, saveSlabHist returns at once, so no history file is written and no old files are
     * purged.
     */
    public boolean isSaveSlabHistTemp() { return saveSlabHistTemp; }
    public void setSaveSlabHistTemp(boolean val) { saveSlabHistTemp = val; }

    private boolean saveTempSlabHist = false;
    public boolean isSaveTempSlabHist() { return saveTempSlabHist; }
    public void setSaveTempSlabHist(boolean val) { saveTempSlabHist = val; }
    
    /**
     * Folder to save slab history files
     */
    private String saveHistFolder = "";
    /**
     * Must name an existing directory. Otherwise saveSlabHist skips both the purge and the save
     * without reporting anything.
     */
    public String getSaveHistFolder() { return saveHistFolder; }
    public void setSaveHistFolder(String val) { saveHistFolder=val; }
    
    /**
     * Age (in days) of old history data to delete
     */
    private int purgeOlderDataAgeInDays = 60;
    /**
     * Age limit applied by purgeOldHistData. After deserialization any value below 1 is raised to
     * 1, so a purge then removes only files more than a day old.
     */
    public int getPurgeOlderDataAgeInDays() { return purgeOlderDataAgeInDays; }
    public void setPurgeOlderDataAgeInDays(int val) { purgeOlderDataAgeInDays=val; }
    
    /**
     * Variable providing the mill hold condition
     */
    private String millHoldCondition = "";
    /**
     * This and the other String settings (furnaceNumberVal, pacing, netEfficiency,
     * runningEfficiency, tempLossModelBias) are variable references that resolveVariables hands to
     * the design. isConfigured requires all six to be valid number variables.
     */
    public String getMillHoldCondition() { return millHoldCondition; }
    public void setMillHoldCondition(String val) { millHoldCondition=val; }
    
    /**
     * Configured min seconds before extraction
     */
    private String pacing = "";
    public String getPacing() { return pacing; }
    public void setPacing(String val) { pacing=val; }
    
    /**
     * Configured net furnace efficiency
     */
    private String netEfficiency = "";
    public String getNetEfficiency() { return netEfficiency; }
    public void setNetEfficiency(String val) { netEfficiency=val; }
    
    /**
     * Configured running furnace efficiency
     */
    private String runningEfficiency = "";
    public String getRunningEfficiency() { return runningEfficiency; }
    public void setRunningEfficiency(String val) { runningEfficiency=val; }
    
    /**
     * Configured temp loss model bias value
     */
    private String tempLossModelBias = "";
    public String getTempLossModelBias() { return tempLossModelBias; }
    public void setTempLossModelBias(String tempLossModelBias) { this.tempLossModelBias = tempLossModelBias; }
    
    /**
     * Path of the JSON snapshot. sendFurnaceMapData writes to it only when saveJsonState is true
     * and the path is non-null and non-empty.
     */
    private String jsonStateFile;

    public String getJsonStateFile() { return jsonStateFile; }
    public void setJsonStateFile(String jsonStateFile) { this.jsonStateFile = jsonStateFile; }

    private boolean saveJsonState;

    public boolean isSaveJsonState() { return saveJsonState; }
    public void setSaveJsonState(boolean saveJsonState) { this.saveJsonState = saveJsonState; }

    /**
     * Writes the slab list to a SQL table after each change through exportData. readResolve
     * replaces a null instance with a new one.
     */
    private SqlOut sqlOut = new SqlOut();
    public SqlOut getSqlOut() { return sqlOut; }
    public void setSqlOut(SqlOut out) { this.sqlOut = out; }
    
    
    /**
     * Profile data per coil, keyed by the coil number as a decimal string; for example, coil 12345
     * is stored under 12345. r5Feedback removes a coil's entry when its feedback arrives.
     */
    private transient Map<String, Data[][]> slabProfiles = new HashMap<>();
    
    /**
     * These runtime objects are transient, so the bean's own serialization skips them.
     * saveRuntimeData writes them to a separate file after each model run, and loadRuntimeData
     * restores them.
     */
    transient HeatXsf heatTransferModel;
    /**
     * Slabs in list order. After updateVariables, index i here matches index i in every per-slab
     * design variable and snapshot array.
     */
    public transient ArrayList<SlabData> slabs;
    /**
     * Slabs already taken out by a normal extraction, kept so r5Feedback can match measured R5
     * temperatures to them. extractSlab caps the list at ten.
     */
    transient ArrayList<SlabData> extractedSlabs = new ArrayList<>();
    transient R5Bias r5Bias;
    transient ProductionRateData productionData;
    
    /**
     * Returns null for a coil that has no stored profile.
     */
    public Data[][] getSlabProfile(String coilNumber) {
        return slabProfiles.get(coilNumber);
    }
    
    /**
     * A later call for the same coil replaces the earlier profile, since the map holds one entry
     * per key.
     */
    public void setSlabProfile(String coilNumber, Data[][] slabProfile) {
        slabProfiles.put(coilNumber, slabProfile);
    }
    
    /**
     * Deserialization runs neither this class's constructor nor its field initializers, so every
     * transient field comes back null. This method rebuilds the lists, map and snapshot, and
     * replaces null settings. It then appends any design variables missing from designs saved
     * before those variables existed.
     */
    private Object readResolve() {
        slabs = new ArrayList<>();
        extractedSlabs = new ArrayList<>();

        // A purge age below one day is raised to one: 0 or -5 both become 1.
        if (purgeOlderDataAgeInDays < 1) purgeOlderDataAgeInDays = 1;
        if (sqlOut == null) sqlOut = new SqlOut();
        if (pacing == null) pacing = "";
        if (tempLossModelBias == null) tempLossModelBias = "";
        
        // Each block below follows the same pattern: copy the current array, append the missing
        // variables and set it back. Additions therefore always go at the end, and existing
        // indexes, including positions 1 to 5 read by updateVariables, keep their variables.
        if (getDesignVariable(SLAB_LINE_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,SLAB_LINE_VAR, "Draw gridline at first slab", 0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }

        if (getDesignVariable(SLAB_ENTHALPY) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this, SLAB_ENTHALPY,"Slab Enthalpy",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
        if (getDesignVariable(SLAB_LENGTH) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,SLAB_LENGTH,"Slab Length",new double[0]));
            vars.add(new NumberArrayVariable(this,SLAB_WIDTH,"Slab Width",new double[0]));
            vars.add(new NumberArrayVariable(this,SLAB_THICKNESS,"Slab Thickness",new double[0]));
            vars.add(new NumberArrayVariable(this,SLAB_WEIGHT,"Slab Weight",new double[0]));
            vars.add(new NumberArrayVariable(this,FURNACE_SIDE_VAR,"Furnace Side",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
        if (getDesignVariable(AIM_EXTRACT_TEMP_VAR) == null ||
                getDesignVariable(PERCENT_CO_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,PERCENT_C_VAR,"Percent C",new double[0]));
            vars.add(new NumberArrayVariable(this,PERCENT_SI_VAR,"Percent Si",new double[0]));
            vars.add(new NumberArrayVariable(this,PERCENT_MN_VAR,"Percent Mn",new double[0]));
            vars.add(new NumberArrayVariable(this,PERCENT_CO_VAR,"Percent Co",new double[0]));
            vars.add(new NumberArrayVariable(this,AIM_EXTRACT_TEMP_VAR,"Aim Extract Temp",new double[0]));
            vars.add(new NumberArrayVariable(this,AIM_R5_TEMP_VAR,"Aim R5 Temp",new double[0]));
            vars.add(new NumberArrayVariable(this,RECIPE_NUM_VAR,"Recipe Number",new double[0]));
            vars.add(new NumberArrayVariable(this,MEASURED_TOP_TEMP_VAR,"Measured Top Temperature",new double[0]));
            vars.add(new NumberArrayVariable(this,MEASURED_BOTTOM_TEMP_VAR,"Measured Bottom Temperature",new double[0]));
            vars.add(new NumberArrayVariable(this,CALC_AVG_TEMP_VAR, "Calculated Average Temperature", new double[0])); 
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
        if (getDesignVariable(PRED_PROD_RATE_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,PRED_PROD_RATE_VAR,"Predicted Production Rate",0));
            vars.add(new NumberVariable(this,MAX_PROD_RATE_VAR,"Max Production Rate",0));
            vars.add(new NumberVariable(this,PRED_PROD_MINS_VAR,"Predicted Production Minutes",0));
            vars.add(new NumberVariable(this,MIN_PROD_MINS_VAR,"Min Production Minutes",0));
            vars.add(new NumberVariable(this,NEXT_EXT_TIME_VAR,"Next Extract Time",0));
            vars.add(new NumberVariable(this,TOTAL_ENTHALPY_VAR,"Total Enthalpy",0));           
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
        if (getDesignVariable(LAST_EXT_COIL_NUM_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,LAST_EXT_COIL_NUM_VAR,"Last Extracted Coil Number",0));
            vars.add(new NumberVariable(this,LAST_EXT_AIM_R5_VAR,"Last Extracted Aim R5 Temp",0));
            vars.add(new NumberVariable(this,LAST_EXT_R5_HEAD_VAR,"Last Extracted R5 Head Temp",0));
            vars.add(new NumberVariable(this,LAST_EXT_R5_BODY_VAR,"Last Extracted R5 Body Temp",0));
            vars.add(new NumberVariable(this,LAST_EXT_R5_TAIL_VAR,"Last Extracted R5 Tail Temp",0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
        if (getDesignVariable(DISTANCE_FROM_SIDE_A_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,DISTANCE_FROM_SIDE_A_VAR,"Distance from furnace Side A (in)",new double[0]));
            vars.add(new NumberArrayVariable(this,DISTANCE_FROM_SIDE_B_VAR,"Distance from furnace Side B (in)",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
        if (getDesignVariable(HOLD_START_TIME_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,HOLD_START_TIME_VAR,"Hold status start time(epoch time in milliseconds)",0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
       if (getDesignVariable(TOTAL_ENTHALPY_CHANGE_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,TOTAL_ENTHALPY_CHANGE_VAR,"Total enthalpy change after last heat model update", 0));
            vars.add(new NumberArrayVariable(this,REGION_ENTHALPY_CHANGE_VAR, "Enthalpy change in each region", new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
       if (getDesignVariable(PACING_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,PACING_VAR,"Min seconds before extract", 0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,ADJ_AIM_EXTRACT_TEMP_VAR,"Optimized Aim Extract Temp",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(SLAB_READINESS_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,SLAB_READINESS_VAR, "Slab Readiness", new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
       }
       
       if (getDesignVariable(EXPECTED_TEMP_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,EXPECTED_TEMP_VAR,"Expected Temp",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(TRIPLE_PASS_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,TRIPLE_PASS_VAR,"Triple Pass Slab",new double[0]));
            vars.add(new NumberArrayVariable(this,MIN_RESIDENCE_TIME_VAR,"Minimum residence time (minutes)",new double[0]));
            vars.add(new NumberVariable(this,LIMITING_COIL_VAR,"Limiting Coil Number",0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }  
       
       if (getDesignVariable(CHARGE_ENTHALPY_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,CHARGE_ENTHALPY_VAR, "Charge enthalpy", new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(START_DIST_INTO_FURNACE_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,START_DIST_INTO_FURNACE_VAR,"Initial distance into furnace", new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(CHARGE_TEMP_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,CHARGE_TEMP_VAR, "Slab temperature at charge", new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,ADJ_AIM_EXTRACT_TEMP_VAR,"Adjusted aim extract temperature",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(RECIPE_AIM_EXTRACT_TEMP_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,RECIPE_AIM_EXTRACT_TEMP_VAR,"Recipe aim extract temperature",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(DEG_PER_MINUTE_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberArrayVariable(this,DEG_PER_MINUTE_VAR,"Temp change degrees/min",new double[0]));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(TEMP_LOSS_MODEL_BIAS_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,TEMP_LOSS_MODEL_BIAS_VAR,"Temp loss model bias",0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(NET_EFFICIENCY_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,NET_EFFICIENCY_VAR,"net furnace efficiency", 0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
       
       if (getDesignVariable(RUNNING_EFFICIENCY_VAR) == null) {
            ArrayList<DesignVariable> vars = new ArrayList<>();
            vars.addAll(Arrays.asList(getDesignVariables()));
            vars.add(new NumberVariable(this,RUNNING_EFFICIENCY_VAR,"running furnace efficiency", 0));
            setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
        }
        
        // The snapshot and profile map are transient, so fresh ones are made here. The heat model,
        // R5 bias and production data stay null until loadRuntimeData or their first use creates
        // them.
        furnaceMapData = new FurnaceMapData();
        slabProfiles = new HashMap<>();

        // Returning this makes the patched, deserialized instance the result of reading the bean.
        return this;
    }

    /**
     * Runtime state is restored, and published as copyTransientProperties does, only when a
     * readable .ser file exists. Read or class errors leave the empty lists set up in readResolve.
     */
    @Override
    public void applicationStarting() throws Exception {
        super.applicationStarting();
        
        try {
            // loadRuntimeData may return without reading anything when the file is more than four
            // hours old. updateVariables still runs and publishes the slab list as it stands,
            // which is empty after readResolve.
            if (getPersistFile().canRead()) {
                loadRuntimeData();
                updateVariables(null);
            }
        } catch (IOException | ClassNotFoundException ex) {
            
        }
    }
    
    /**
     * Writes six objects in a fixed order, and loadRuntimeData reads them back in the same order.
     * Adding or reordering an object here needs the same change there. Opening the output stream
     * replaces any earlier file.
     */
    private void saveRuntimeData() throws FileNotFoundException, IOException {
        File saveFile = getPersistFile();
        // try-with-resources closes the stream whether the writes succeed or throw, and any
        // IOException goes to the caller.
        try (ObjectOutputStream objStream = new ObjectOutputStream(new FileOutputStream(saveFile))) {
            objStream.writeObject(this.slabProfiles);
            objStream.writeObject(this.slabs);
            objStream.writeObject(this.extractedSlabs);
            objStream.writeObject(this.heatTransferModel);
            objStream.writeObject(this.r5Bias);
            objStream.writeObject(this.productionData);
        }
    }
    
    private void loadRuntimeData() throws IOException, ClassNotFoundException {
        File loadFile = getPersistFile();
        
        // 4 * 60 * 60 * 1000 is 14,400,000 ms, or four hours. A file last written five hours ago
        // is skipped and the slab list stays as it was.
        if ((System.currentTimeMillis() - loadFile.lastModified()) > (4 * 60 * 60 * 1000)) {
            GriffinLogger.warn("runtime data expired, not loading");
            return;
        }
        
        // The objects are assigned one by one as they are read. A short or corrupt file throws out
        // of this method, and the fields read before the failure keep the values loaded so far.
        try (ObjectInputStream objStream = new ObjectInputStream(new FileInputStream(loadFile))) {
            // older runtime data starts with the slab list instead of the profiles map
            
            boolean useOld = false;
            GriffinLogger.warn("loading runtime data");
            // The cast below checks only that the object is a Map, because generic types are
            // erased. In an older file the first object is the slab list, which fails that check
            // with ClassCastException and is taken as the slab list instead, leaving slabProfiles
            // unchanged.
            Object firstObject = objStream.readObject();
            try {
                this.slabProfiles = (Map<String, Data[][]>) firstObject;
            } catch (Exception ex) {
                useOld = true;
                this.slabs = (ArrayList<SlabData>)firstObject;
            }
            // Only the newer layout has the slab list as its second object. From the extracted
            // slabs onward, both layouts have the same sequence.
            if (!useOld) {
                this.slabs = (ArrayList<SlabData>)objStream.readObject();
            }
            this.extractedSlabs = (ArrayList<SlabData>)objStream.readObject();
            this.heatTransferModel = (HeatXsf)objStream.readObject();
            this.r5Bias = (R5Bias)objStream.readObject();
            this.productionData = (ProductionRateData)objStream.readObject();
            GriffinLogger.warn("runtime data loaded successfully");
        }
    }
    
    /**
     * For example, a bean named Furnace1 uses Furnace1.ser in the design's runtime folder.
     */
    private File getPersistFile() {
        return new File(getDesign().getRuntimeFolder(), getName() + ".ser");
    }
    
    /**
     * Advances the heat model by deltaSeconds for the current slabs, publishes the total and
     * per-region enthalpy change, republishes all slab values, writes SQL and finally saves
     * runtime data. slabs must already exist, which readResolve or a first chargeSlab ensures.
     */
    public synchronized void updateHeatModel(double[] zoneTemps, double[] profileTC, double[] dualZoneTemps, 
            double wasteGasTemp, double[] zoloTemps, int deltaSeconds, Logger logger) throws Exception {
       // Only four references are tested, but resolveVariables sets all six, so the two efficiency
       // references are filled whenever any of these four is missing.
       if ((millHoldConditionVar == null) 
    		   || (furnaceNumberVar == null)
    		   || (pacingVar == null)
    		   || (tempLossModelBiasVar == null)) resolveVariables();
        
        // Furnace numbers are 1-based here. The model and R5Bias take furnNum-1, so furnace 1 is
        // index 0.
        int furnNum = furnaceNumberVar.getNumberValue().getIntValue();
        
        // Created lazily, since these are transient and stay absent until loadRuntimeData restores
        // them or this first run makes them.
        if (heatTransferModel == null) heatTransferModel = new HeatXsf();
        if (r5Bias == null) r5Bias = new R5Bias(furnNum-1);

        // remove any slabs beyond max furnace length
        ArrayList<SlabData> deleteList = new ArrayList<>();
        // The matching slabs are collected first and removed afterwards, so the list is never
        // changed while the stream is walking it.
        slabs.stream().filter(slab -> slab.getDistanceIntoFurnace() > MAX_SLAB_FURNACE_DISTANCE).forEach(slab -> {
            deleteList.add(slab);
        });
        deleteList.stream().forEach(slab -> slabs.remove(slab));
        
        // The aim extract bias is cast to int, which truncates toward zero: 7.8 becomes 7 and -7.8
        // becomes -7.
        HeatXsf.EnthalpyData enthalpyData = heatTransferModel.calculate(slabs, furnNum-1, 
                zoneTemps, profileTC, dualZoneTemps, wasteGasTemp, zoloTemps, 
                (int)r5Bias.getAimExtractBias(), deltaSeconds, false, false, true);
        
        ((NumberVariable)getDesignVariable(TOTAL_ENTHALPY_CHANGE_VAR)).setDoubleValue(enthalpyData.getTotalEnthalpyChange());
        ((NumberArrayVariable)getDesignVariable(REGION_ENTHALPY_CHANGE_VAR)).setData(enthalpyData.getRegionEnthalpyChange());
        
        // Publishing comes before saving, so a failed save still leaves the variables updated.
        // Save errors are logged only when a logger is given.
        updateVariables(logger);
        exportData(logger);
        
        // if heat model succesfully run then also save runtime data
        try {
            this.saveRuntimeData();
        } catch (IOException ex) {
            if (logger != null) logger.error("Error saving runtime data", ex);
        }
    }
    
    /**
     * Adds a slab for a coil not yet in the list. For a known coil number it only updates the
     * adjusted aim extract temperature and the minimum residence time. A new slab starts with
     * every calculated temperature equal to its charge temperature, and its side distances and
     * recipe are derived from its size.
     */
    public synchronized void chargeSlab(long coilNum, double coilPos, double slabTemp,  
            char furnaceSide, double length, double width, double thickness, double weight, int aimR5Temp, 
            double percentC, double percentSi, double percentMn, double percentCo, double aimExtractT, boolean triplePass, 
            int minimumResidenceTimeMins, int chargeLocationIndex, Logger logger) throws IOException, Exception {
    	// The references are resolved here because the furnace number is stored on the new slab.
    	if ((millHoldConditionVar == null) 
    		 || (furnaceNumberVar == null)
    		 || (pacingVar == null)
             || (tempLossModelBiasVar == null)) resolveVariables();
    	
        int furnNum = furnaceNumberVar.getNumberValue().getIntValue();
        
        // Needed on a freshly constructed bean, where slabs has no initializer.
        if (slabs == null) slabs = new ArrayList<>();
        
        boolean haveSlab = false;
        // A duplicate coil number returns after republishing, without writing SQL or touching the
        // three stored arrays, so their lengths stay matched to the list.
        for (int i = 0; i < slabs.size() ; i++) {
            if (slabs.get(i).getCoilNumber() == coilNum) {
                slabs.get(i).setAdjAimExtractT(aimExtractT);
                slabs.get(i).setMinimumResidenceTimeMins(minimumResidenceTimeMins);
                updateVariables(logger);
                return;
            }
        }
        
        // The expected temperature and all five calculated node temperatures start at the charge
        // temperature, and the start distance starts at the charge position.
        SlabData slab = new SlabData();
        slab.setCoilNumber(coilNum);
        slab.setDistanceIntoFurnace(coilPos);
        slab.setChargeTemp(slabTemp);
        slab.setExpectedTemp(slabTemp);
        slab.setCalcTopTemp(slabTemp);
        slab.setCalcMidTopTemp(slabTemp);
        slab.setCalcMidTemp(slabTemp);
        slab.setCalcMidBottomTemp(slabTemp);
        slab.setCalcBottomTemp(slabTemp);
        slab.setCalcAvgTemp(slabTemp);
        slab.setStartDistanceIntoFurnace(coilPos);
        slab.setLength(length);
        slab.setWidth(width);
        slab.setThickness(thickness);
        slab.setWeight(weight);
        slab.setAimR5Temp(aimR5Temp);
        slab.setAimExtractT(aimExtractT);
        slab.setAdjAimExtractT(aimExtractT);
        slab.setPercentC(percentC);
        slab.setPercentSi(percentSi);
        slab.setPercentMn(percentMn);
        slab.setPercentCo(percentCo);
        slab.setFurnaceNumber(furnNum);
        slab.setTriplePass(triplePass);
        slab.setMinimumResidenceTimeMins(minimumResidenceTimeMins);
        slab.setDegPerMinute(0);
        
        // The charging side picks a side constant. SlabChargingLocation turns it, together with
        // the length and thickness, into the slab's offset from that side.
        double distanceFromSide = SlabChargingLocation.getDistanceFromSide(furnaceSide == 'A' ? Constants.FURNACE_SIDE_A : Constants.FURNACE_SIDE_B, length, thickness);

        // The opposite side gets what remains of the furnace width. With a width of 1000, an
        // offset of 100 and a length of 300, it gets 600. The side is stored as 0 for A, and any
        // other character counts as B and is stored as 1.
        if (furnaceSide == 'A'){
            slab.setFurnaceSide(0);
            slab.setSideADistance(distanceFromSide);
            slab.setSideBDistance(Constants.getInstance().getFurnaceWidth() - distanceFromSide - length);
        }
        else {
        	slab.setFurnaceSide(1);
        	slab.setSideBDistance(distanceFromSide);
        	slab.setSideADistance(Constants.getInstance().getFurnaceWidth() - distanceFromSide - length);
        }
        
        
        // The recipe is chosen from the aim R5 temperature and the thickness. Its aim extract
        // temperature is kept apart from the caller's aimExtractT, which becomes both the aim and
        // the adjusted aim.
        Recipe recipe = Recipes.getInstance().findRecipe(aimR5Temp, thickness);
        double recipeTemp = recipe.getAimExtractTemp();
        slab.setRecipeAimExtractT(recipeTemp);
        slab.setRecipe(recipe.getNumber());  
        slab.setInitialized(false);

        // Charge time in epoch milliseconds. extractSlab stamps the matching exit time.
        slab.setTimeIn(System.currentTimeMillis());
        
        // Insertion happens only for indexes 1 through size-1, measured before the add. An index
        // of 0, -1 or anything at or past the end appends. For example, with 5 slabs and index 3,
        // the new slab goes before slab 3, takes slab 2's start distance and sits at slab 2's
        // distance plus slab 2's width.
        if (chargeLocationIndex>=1 && chargeLocationIndex<= slabs.size()-1){
            SlabData prevSlab = slabs.get(chargeLocationIndex -1);
            slab.setStartDistanceIntoFurnace(prevSlab.getStartDistanceIntFurnace());
            double dist = prevSlab.getDistanceIntoFurnace() + prevSlab.getWidth();
            slab.setDistanceIntoFurnace(dist);
            
            slabs.add(chargeLocationIndex, slab);
        }        
        else slabs.add(slab);

        
        // These three arrays are grown to the new slab count so that updateVariables finds
        // matching lengths and keeps their stored values. The existing entries are kept in order,
        // and the new slab's value goes in at the slab's own index.
        int slabIdx = slabs.indexOf(slab);
        // Trace with 3 stored entries and the new slab at index 1 of 4: entry 0 is copied to 0,
        // entries 1 and 2 shift to 2 and 3, and index 1 gets the charge temperature. Each stored
        // array must hold at least one entry per earlier slab, or arraycopy throws.
        Data[] expectedTemps = ((NumberArrayVariable)getDesignVariable(EXPECTED_TEMP_VAR)).getData();
        Data[] newExpectedTemps = new Data[slabs.size()];
        System.arraycopy(expectedTemps, 0, newExpectedTemps, 0, slabIdx);
        System.arraycopy(expectedTemps, slabIdx, newExpectedTemps, slabIdx+1, slabs.size()-1-slabIdx);
        newExpectedTemps[slabIdx] = new Data(slabTemp);
        ((NumberArrayVariable)getDesignVariable(EXPECTED_TEMP_VAR)).setData(newExpectedTemps);
        
        Data[] adjAimExtractTemps = ((NumberArrayVariable)getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR)).getData();
        Data[] newAdjAimExtractTemps = new Data[slabs.size()];
        System.arraycopy(adjAimExtractTemps, 0, newAdjAimExtractTemps, 0, slabIdx);
        System.arraycopy(adjAimExtractTemps, slabIdx, newAdjAimExtractTemps, slabIdx+1, slabs.size()-1-slabIdx);
        newAdjAimExtractTemps[slabIdx] = new Data(aimExtractT);
        ((NumberArrayVariable)getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR)).setData(newAdjAimExtractTemps);
        
        Data[] slabReadiness = ((NumberArrayVariable)getDesignVariable(SLAB_READINESS_VAR)).getData();
        Data[] newSlabReadiness = new Data[slabs.size()];
        System.arraycopy(slabReadiness, 0, newSlabReadiness, 0, slabIdx);
        System.arraycopy(slabReadiness, slabIdx, newSlabReadiness, slabIdx+1, slabs.size()-1-slabIdx);
        // A new slab's readiness always starts at 0, and its adjusted aim is the caller's
        // aimExtractT set just above.
        newSlabReadiness[slabIdx] = new Data(0.0);
        ((NumberArrayVariable)getDesignVariable(SLAB_READINESS_VAR)).setData(newSlabReadiness);
        
        // Because the lengths now match, updateVariables pushes the stored expected temperature
        // and readiness into each slab instead of keeping the slab's own values.
        updateVariables(logger);
        exportData(logger);
    }

    /**
     * Takes out the slab at a list position as a manual removal, so it is not kept for R5
     * feedback. A bad index or any other failure is caught and nothing is reported.
     */
    public synchronized void removeSlab(Integer index) {
    	try { 
    		extractSlab(slabs.get(index).getCoilNumber(), true, null); } 
    	catch (Exception ex) { }
    }

    /**
     * Takes out the first slab with the given coil number, stamps its exit time and returns it, or
     * returns null when no slab matches. Normal extractions are kept for R5 feedback, while manual
     * ones are dropped.
     */
    public synchronized SlabData extractSlab(long coilNum, boolean manualRemoval, Logger logger) throws Exception {
    	// Flips 0 to 1 or 1 to 0 before anything else, so the gridline value toggles even when the
    	// list is empty or the coil is not found.
    	slabLine = Math.abs(slabLine-1);
    	furnaceMapData.setSlabLine(slabLine);
    	if ((millHoldConditionVar == null) 
       		 || (furnaceNumberVar == null)
       		 || (pacingVar == null)
                || (tempLossModelBiasVar == null)) resolveVariables();
    	
        if (slabs == null) slabs = new ArrayList<>();
        
        // An empty list returns before updateVariables, so nothing is republished and the toggled
        // slabLine reaches the variables only at the next update.
        if (slabs.isEmpty() ) return null;
        
        // The loop removes from the list it is iterating and returns straight after. Continuing
        // the loop after the removal would raise ConcurrentModificationException.
        for (SlabData slab : slabs) {
            if (slab.getCoilNumber() == coilNum) {
                slab.setTimeOut(System.currentTimeMillis());
                
                // The index is taken before removal, because it is where this slab's entries sit
                // in the three stored arrays.
                int slabIdx = slabs.indexOf(slab);
                slabs.remove(slab);
                if (!manualRemoval) {
                    extractedSlabs.add(slab);
                    // The list holds at most ten slabs. The eleventh normal extraction pushes out
                    // the oldest, and its history is saved at that point, since R5 feedback can no
                    // longer find it.
                    if (extractedSlabs.size() > 10) {
                        SlabData removedSlab = extractedSlabs.remove(0);
                        
                        try {
                            this.saveSlabHist(removedSlab);
                        } catch (IOException ex) {
                            GriffinLogger.error("Error saving slab history coil " + removedSlab.getCoilNumber(), ex);
                        }
                    }
                }
                
                // The extracted slab's entry is dropped from each array, keeping the arrays
                // aligned with slabs.
                Data[] expectedTemps = ((NumberArrayVariable)getDesignVariable(EXPECTED_TEMP_VAR)).getData();
                // Trace for 4 slabs extracting index 1: the list now holds 3, entry 0 is copied,
                // then old entries 2 and 3 move to 1 and 2 (a length of 3-1).
                Data[] newExpectedTemps = new Data[slabs.size()];
                System.arraycopy(expectedTemps, 0, newExpectedTemps, 0, slabIdx);
                System.arraycopy(expectedTemps, slabIdx+1, newExpectedTemps, slabIdx, slabs.size()-slabIdx);
                ((NumberArrayVariable)getDesignVariable(EXPECTED_TEMP_VAR)).setData(newExpectedTemps);
                
                Data[] adjAimExtractTemps = ((NumberArrayVariable)getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR)).getData();
                Data[] newAdjAimExtractTemps = new Data[slabs.size()];
                System.arraycopy(adjAimExtractTemps, 0, newAdjAimExtractTemps, 0, slabIdx);
                System.arraycopy(adjAimExtractTemps, slabIdx+1, newAdjAimExtractTemps, slabIdx, slabs.size()-slabIdx);
                ((NumberArrayVariable)getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR)).setData(newAdjAimExtractTemps);
                
                Data[] slabReadiness = ((NumberArrayVariable)getDesignVariable(SLAB_READINESS_VAR)).getData();
                Data[] newSlabReadiness = new Data[slabs.size()];
                System.arraycopy(slabReadiness, 0, newSlabReadiness, 0, slabIdx);
                System.arraycopy(slabReadiness, slabIdx+1, newSlabReadiness, slabIdx, slabs.size()-slabIdx);
                ((NumberArrayVariable)getDesignVariable(SLAB_READINESS_VAR)).setData(newSlabReadiness);
                
                // Republishing happens before the slab is returned, so the variables already
                // exclude it when the caller sees the result.
                updateVariables(logger);
                exportData(logger);
                
                return slab;
            }
        }
        
        return null;
    }
    
    /**
     * Moves every slab the same distance further in, with no bound applied here. For example, a
     * walk of 20 takes a slab at 1550 to 1570, and that slab is dropped only at the next
     * updateHeatModel. slabs must be non-null.
     */
    public synchronized void walkFurnace(double walkDist, Logger logger) throws Exception {
        for (SlabData slab : slabs) {
            slab.setDistanceIntoFurnace(slab.getDistanceIntoFurnace()+walkDist);
        }
        
        updateVariables(logger);
        exportData(logger);
    }
    
    /**
     * SQL errors are logged when a logger is given and never propagate, so charges, extractions
     * and model runs carry on when the table write fails.
     */
    private void exportData(Logger logger) {
        try {
            sqlOut.outputToTable(slabs);
        } catch (SQLException ex) {
            if (logger != null) logger.error("Error saving to SQL", ex);
        }
    }
    
    /**
     * Records measured R5 temperatures for an extracted coil, updates the R5 extract bias from
     * them, saves its history and publishes the last-extracted values. Those values are published
     * even when the coil is not among the extracted slabs, in which case the aim R5 temperature
     * is 0.
     */
    public synchronized void r5Feedback(long coilNumber, double extractToR5Time, double headTemp, 
            double bodyTemp, double tailTemp, double avgTemp, Logger logger) throws Exception {
    	// The references are resolved here for the furnace number that R5Bias needs when it is
    	// first created.
    	if ((millHoldConditionVar == null) 
   		 || (furnaceNumberVar == null)
   		 || (pacingVar == null)
            || (tempLossModelBiasVar == null)) resolveVariables();
    	
        // As in updateHeatModel, the bias object takes a zero-based furnace index, so furnace 2
        // becomes 1.
        if (r5Bias == null) r5Bias = new R5Bias(furnaceNumberVar.getNumberValue().getIntValue() - 1);
        
        // With no matching coil this stays 0, and the bias, its variable and the slab history are
        // left untouched.
        double aimR5Temp = 0.0;
        for (SlabData slab : extractedSlabs) {
            if (slab.getCoilNumber() == coilNumber) {
                // Values are rounded to int with Math.round, with halves going up: 1234.5 becomes
                // 1235 and 1234.4 becomes 1234. The current slab list is passed along as well.
                r5Bias.UpdateBias((int)Math.round(extractToR5Time), (int)Math.round(slab.getAimExtractT()), (int)Math.round(slab.getCalcAvgTemp()),
                        slab.getAimR5Temp(), (int)Math.round(headTemp), (int)Math.round(bodyTemp), (int)Math.round(tailTemp),
                        (int)Math.round(slab.getLength()), (int)Math.round(slab.getWidth()), slabs);
                NumberVariable biasVar = (NumberVariable)getDesignVariable(AIMR5_EXTRACT_BIAS_VAR);
                biasVar.setDoubleValue(r5Bias.getAimExtractBias());
                slab.setExtractToR5Time((int)Math.round(extractToR5Time));
                slab.setMeasuredR5HeadTemp((int)Math.round(headTemp));
                slab.setMeasuredR5BodyTemp((int)Math.round(bodyTemp));
                slab.setMeasuredR5TailTemp((int)Math.round(tailTemp));
                slab.setMeasuredR5AvgTemp((int)Math.round(avgTemp));
                aimR5Temp = slab.getAimR5Temp();
                
                try {
                    this.saveSlabHist(slab);
                } catch (IOException ex) {
                    GriffinLogger.error("Error saving slab history", ex);
                }

                // The removal from the iterated list is followed at once by break, which avoids
                // ConcurrentModificationException. A second feedback for the same coil then finds
                // no match.
                extractedSlabs.remove(slab);
                
                break;
            }
        }
        
        // Runs whether or not the coil matched, so the coil's profile is dropped even for a coil
        // no longer held.
        slabProfiles.remove(Long.toString(coilNumber));
  
        // Unlike the other entry points, this line calls the logger without a null check, so a
        // logger must be given.
        logger.info("coil " + coilNumber + " extracted, profiles saved: " + slabProfiles.size());
        ((NumberVariable)getDesignVariable(LAST_EXT_COIL_NUM_VAR)).setDoubleValue(coilNumber);
        ((NumberVariable)getDesignVariable(LAST_EXT_AIM_R5_VAR)).setDoubleValue(aimR5Temp);
        ((NumberVariable)getDesignVariable(LAST_EXT_R5_HEAD_VAR)).setDoubleValue(headTemp);
        ((NumberVariable)getDesignVariable(LAST_EXT_R5_BODY_VAR)).setDoubleValue(bodyTemp);
        ((NumberVariable)getDesignVariable(LAST_EXT_R5_TAIL_VAR)).setDoubleValue(tailTemp);
        
        
        // The snapshot fields for the extracted coil are set here and sent at once, rather than
        // waiting for the next updateVariables.
        furnaceMapData.setExtractedCoilNumber(coilNumber);
        furnaceMapData.setExtractedAimR5T(aimR5Temp);
        furnaceMapData.setExtractedR5BodyT(bodyTemp);
        furnaceMapData.setExtractedR5HeadT(headTemp);
        furnaceMapData.setExtractedR5TailT(tailTemp);
        
        // Send errors are logged and not thrown, so the published last-extracted variables stay
        // set even when the socket fails.
        try {
            sendFurnaceMapData(logger);
        } catch (Exception ex) {
            GriffinLogger.error(ex);
        }
    }
    
    /**
     * Publishes the production rate values and the limiting coil, and keeps the rates as the
     * production data saved with the runtime state.
     */
    public synchronized void updateProductionRate(double predRate, double maxRate, double predMins, double minMins,
            double nextExtractTime, long limitingCoil) {
        // The rates are truncated to int, so 12.9 becomes 12, and the next extract time is cast to
        // long, while the published variables below keep the full doubles. The new production data
        // is written with the next saveRuntimeData.
        productionData = new ProductionRateData((int)predRate, (int)maxRate, (int)predMins, (int)minMins, (long)nextExtractTime);
        ((NumberVariable)getDesignVariable(PRED_PROD_RATE_VAR)).setDoubleValue(predRate);
        ((NumberVariable)getDesignVariable(MAX_PROD_RATE_VAR)).setDoubleValue(maxRate);
        ((NumberVariable)getDesignVariable(PRED_PROD_MINS_VAR)).setDoubleValue(predMins);
        ((NumberVariable)getDesignVariable(MIN_PROD_MINS_VAR)).setDoubleValue(minMins);
        ((NumberVariable)getDesignVariable(NEXT_EXT_TIME_VAR)).setDoubleValue(nextExtractTime);
        ((NumberVariable)getDesignVariable(LIMITING_COIL_VAR)).setDoubleValue(limitingCoil);
        // Nothing is sent from this method, so the limiting coil reaches the socket with the next
        // updateVariables or r5Feedback.
        furnaceMapData.setLimitingCoilNumber(limitingCoil);
    }
    
    /**
     * Empties only the slab list. Extracted slabs and stored profiles stay. updateVariables then
     * publishes empty arrays, which also leaves the three stored arrays at length 0, matching the
     * list.
     */
    public synchronized void clearAllSlabsInFurnace() throws Exception {
        System.err.println(name + " clearing " + slabs.size() + " slabs");
        if ((millHoldConditionVar == null) 
      		 || (furnaceNumberVar == null)
      		 || (pacingVar == null)
               || (tempLossModelBiasVar == null)) resolveVariables();
       slabs.clear();
       updateVariables(null);
    }

    /**
     * Takes the runtime state of another Furnace by reference, so both beans then share the same
     * lists, model, profile map and map socket, and this bean starts no second map server.
     */
    @Override
    public void copyTransientProperties(GAppBean bean) throws Exception {
        super.copyTransientProperties(bean); 
        
        Furnace copyFurnace = (Furnace)bean;
        this.heatTransferModel = copyFurnace.heatTransferModel;
        this.slabs = copyFurnace.slabs;
        this.extractedSlabs = copyFurnace.extractedSlabs;
        this.r5Bias = copyFurnace.r5Bias;
        this.slabProfiles = copyFurnace.slabProfiles;
        this.furnaceMapServerSocket = copyFurnace.furnaceMapServerSocket;
        
        // Slab-derived variables are rebuilt from the shared list first. The eleven listed values
        // are not derived from slabs, so they are copied across directly afterwards.
        updateVariables(null);                  
        String[] copyVariables = new String[] { LAST_EXT_COIL_NUM_VAR, LAST_EXT_AIM_R5_VAR, LAST_EXT_R5_HEAD_VAR, LAST_EXT_R5_BODY_VAR, LAST_EXT_R5_TAIL_VAR,
            PRED_PROD_RATE_VAR, MAX_PROD_RATE_VAR, PRED_PROD_MINS_VAR, MIN_PROD_MINS_VAR, NEXT_EXT_TIME_VAR, HOLD_START_TIME_VAR };        
        for (String var : copyVariables) {
            ((NumberVariable)getDesignVariable(var)).setDoubleValue(
                    ((NumberVariable)copyFurnace.getDesignVariable(var)).getDoubleValue());
        }
    }

    /**
     * True only when all six references are valid number variables in the design.
     */
    public boolean isConfigured() {
        return (this.getDesign().isValidNumberVariable(furnaceNumberVal) && 
                this.getDesign().isValidNumberVariable(millHoldCondition) &&
                this.getDesign().isValidNumberVariable(pacing) && 
                this.getDesign().isValidNumberVariable(tempLossModelBias) && 
                this.getDesign().isValidNumberVariable(runningEfficiency) && 
                this.getDesign().isValidNumberVariable(netEfficiency));
    }
    
    /**
     * Resolved forms of the six reference strings, filled together by resolveVariables. They are
     * transient, so after deserialization they are resolved again on first use.
     */
    private transient IResolvedNumberVariable millHoldConditionVar = null;
    private transient IResolvedNumberVariable furnaceNumberVar;
    private transient IResolvedNumberVariable pacingVar;
    private transient IResolvedNumberVariable netEfficiencyVar;
    private transient IResolvedNumberVariable runningEfficiencyVar;
    private transient IResolvedNumberVariable tempLossModelBiasVar;
    
    /**
     * Rebuilds every per-slab design variable and the snapshot from the slab list, then sends the
     * snapshot. Errors in the hold check or the send are logged here rather than thrown, while a
     * failed reference resolution or a null list propagates to the caller.
     */
    private void updateVariables(Logger logger) throws Exception {        
        if ((millHoldConditionVar == null) 
    		 || (furnaceNumberVar == null)
    		 || (pacingVar == null)
                 || (tempLossModelBiasVar == null)) resolveVariables();
        
        DesignVariable[] variables = getDesignVariables();
        furnaceMapData.setFurnaceNumber(furnaceNumberVar.getNumberValue().getIntValue());

        // Node temperatures are laid out as [slab][node] with five nodes per slab, so 3 slabs give
        // a 3 by 5 matrix. Node i goes to the variable at position i+1, in order top, top center,
        // center, bottom center, bottom.
        double [][] nodeTemps = new double[slabs.size()][5];
        
        for (int i = 0; i < 5; i++) {
            NumberArrayVariable arrVar = (NumberArrayVariable) variables[i+1];
            Data[] newVal = new Data[slabs.size()];
            for (int j = 0 ; j < slabs.size(); j++) {
                // Each slab's getCalculatedTemperatures must return at least five values, since
                // indexes 0 to 4 are read.
                newVal[j] = new Data(slabs.get(j).getCalculatedTemperatures()[i]);
                nodeTemps[j][i] = slabs.get(j).getCalculatedTemperatures()[i];
            }
            arrVar.setData(newVal);
        }
        
        furnaceMapData.setNodeTemperatures(nodeTemps);
        
        Data[] coilNumVal = new Data[slabs.size()];
        Data[] heatVal = new Data[slabs.size()];
        Data[] dischargeVal = new Data[slabs.size()];
        Data[] distVal = new Data[slabs.size()];
        Data[] startDistVal = new Data[slabs.size()];
        Data[] chargeTempVal = new Data[slabs.size()];
        Data[] chargeEnthalpyVal = new Data[slabs.size()];
        Data[] ethVal = new Data[slabs.size()];
        Data[] lenVal = new Data[slabs.size()];
        Data[] widVal = new Data[slabs.size()];
        Data[] thickVal = new Data[slabs.size()];
        Data[] weightVal = new Data[slabs.size()];
        Data[] furSideVal = new Data[slabs.size()];
        Data[] percentCVal = new Data[slabs.size()];
        Data[] percentSiVal = new Data[slabs.size()];
        Data[] percentMnVal = new Data[slabs.size()];
        Data[] percentCoVal = new Data[slabs.size()];
        Data[] aimExtVal = new Data[slabs.size()];
        Data[] adjAimExtVal = new Data[slabs.size()];
        Data[] recipeAimExtVal = new Data[slabs.size()];
        Data[] expectedTempVal = new Data[slabs.size()];
        Data[] slabReadinessVal = new Data[slabs.size()];
        Data[] aimR5Val = new Data[slabs.size()];
        Data[] recipeVal = new Data[slabs.size()];
        Data[] measTopVal = new Data[slabs.size()];
        Data[] measBotVal = new Data[slabs.size()];
        Data[] calcAvgVal = new Data[slabs.size()];
        Data[] sideADistVal = new Data[slabs.size()];
        Data[] sideBDistVal = new Data[slabs.size()];
        Data[] triplePassVal = new Data[slabs.size()];
        Data[] minResidenceTimeVal = new Data[slabs.size()];
        Data[] degPerMinuteVal = new Data[slabs.size()];
        
        // Stored values of the three arrays that charge and extract keep aligned. They are read
        // here, before the set calls below replace them.
        Data[] oldExpectedTemp = ((NumberArrayVariable)getDesignVariable(EXPECTED_TEMP_VAR)).getData();
        Data[] oldAdjAimExtractTemp = ((NumberArrayVariable)getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR)).getData();
        Data[] oldSlabReadiness = ((NumberArrayVariable)getDesignVariable(SLAB_READINESS_VAR)).getData();
        
        double totalEnthalpy = 0;
        for (int i = 0; i < slabs.size(); i++) {
            SlabData slab = slabs.get(i);
            
            // A null entry counts as a mismatch. On a mismatch the zeros set here are only
            // placeholders, because the published entries are read back from the slab further
            // down, so the slab's own values win.
            if (oldExpectedTemp.length != slabs.size() || oldExpectedTemp[i] == null) {
                expectedTempVal[i] = new Data(0.0);
                adjAimExtVal[i] = new Data(0.0);
                slabReadinessVal[i] = new Data(0.0);
            } else {
                expectedTempVal[i] = oldExpectedTemp[i];
                adjAimExtVal[i] = oldAdjAimExtractTemp[i];
                slabReadinessVal[i] = oldSlabReadiness[i];
                // Pushing the stored expected temperature and readiness into the slab lets them
                // survive the read-back below. The stored adjusted aim is not pushed, so the
                // slab's own value replaces it.
                slab.setExpectedTemp(oldExpectedTemp[i].getDoubleValue());
                slab.setReadiness(oldSlabReadiness[i].getIntValue());
            }
            coilNumVal[i] = new Data(slab.getCoilNumber());
            heatVal[i] = new Data(slab.getHeatingTimeMins());
            dischargeVal[i] = new Data(slab.getDischargeTime());
            distVal[i] = new Data(slab.getDistanceIntoFurnace());
            startDistVal[i] = new Data(slab.getStartDistanceIntFurnace());
            chargeTempVal[i] = new Data(slab.getChargeTemp());
            chargeEnthalpyVal[i] = new Data(slab.getChargeEnthalpy());
            ethVal[i] = new Data(slab.getTotalEnthalpy());
            // Running sum published as TOTAL_ENTHALPY_VAR, which is 0 for an empty list.
            totalEnthalpy += slab.getTotalEnthalpy();
            lenVal[i] = new Data(slab.getLength());
            widVal[i] = new Data(slab.getWidth());
            thickVal[i] = new Data(slab.getThickness());
            weightVal[i] = new Data(slab.getWeight());
            furSideVal[i] = new Data(slab.getFurnaceSide());
            percentCVal[i] = new Data(slab.getPercentC());
            percentSiVal[i] = new Data(slab.getPercentSi());
            percentMnVal[i] = new Data(slab.getPercentMn());
            percentCoVal[i] = new Data(slab.getPercentCo());
            expectedTempVal[i] = new Data(slab.getExpectedTemp());
            slabReadinessVal[i] = new Data(slab.getReadiness());
            aimExtVal[i] = new Data(slab.getAimExtractT());
            adjAimExtVal[i] = new Data(slab.getAdjAimExtractT());
            recipeAimExtVal[i] = new Data(slab.getRecipeAimExtractT());
            aimR5Val[i] = new Data(slab.getAimR5Temp());
            recipeVal[i] = new Data(slab.getRecipe());
            measTopVal[i] = new Data(slab.getMeasuredTopTemp());
            measBotVal[i] = new Data(slab.getMeasuredBottomTemp());
            calcAvgVal[i] = new Data(slab.getCalcAvgTemp());
            // Booleans are stored as 1.0 or 0.0, and dataToBoolean turns them back for the
            // snapshot.
            triplePassVal[i] = new Data(slab.isTriplePass() ? 1.0 : 0.0);
            minResidenceTimeVal[i] = new Data(slab.getMinimumResidenceTimeMins());
            degPerMinuteVal[i] = new Data(slab.getDegPerMinute());
            sideADistVal[i] = new Data(slab.getSideADistance());
            sideBDistVal[i] = new Data(slab.getSideBDistance());
        }
       
        ((NumberArrayVariable)getDesignVariable(COIL_NUMBERS_VAR)).setData(coilNumVal);
        ((NumberVariable)getDesignVariable(SLAB_LINE_VAR)).setIntValue(slabLine);
        ((NumberArrayVariable)getDesignVariable(HEATING_TIME_MINS_VAR)).setData(heatVal);
        ((NumberArrayVariable)getDesignVariable(DISCHARGE_TIME_MINS_VAR)).setData(dischargeVal);
        ((NumberArrayVariable)getDesignVariable(DIST_INTO_FURNACE_VAR)).setData(distVal);
        ((NumberArrayVariable)getDesignVariable(START_DIST_INTO_FURNACE_VAR)).setData(startDistVal);
        ((NumberArrayVariable)getDesignVariable(CHARGE_TEMP_VAR)).setData(chargeTempVal);
        ((NumberArrayVariable)getDesignVariable(CHARGE_ENTHALPY_VAR)).setData(chargeEnthalpyVal);
        ((NumberArrayVariable)getDesignVariable(SLAB_LENGTH)).setData(lenVal);
        ((NumberArrayVariable)getDesignVariable(SLAB_WIDTH)).setData(widVal);
        ((NumberArrayVariable)getDesignVariable(SLAB_THICKNESS)).setData(thickVal);
        ((NumberArrayVariable)getDesignVariable(SLAB_WEIGHT)).setData(weightVal);
        ((NumberArrayVariable)getDesignVariable(PERCENT_C_VAR)).setData(percentCVal);
        ((NumberArrayVariable)getDesignVariable(PERCENT_SI_VAR)).setData(percentSiVal );
        ((NumberArrayVariable)getDesignVariable(PERCENT_MN_VAR)).setData(percentMnVal);
        ((NumberArrayVariable)getDesignVariable(PERCENT_CO_VAR)).setData(percentCoVal);
        ((NumberArrayVariable)getDesignVariable(FURNACE_SIDE_VAR)).setData(furSideVal);
        ((NumberArrayVariable)getDesignVariable(DISTANCE_FROM_SIDE_A_VAR)).setData(sideADistVal);
        ((NumberArrayVariable)getDesignVariable(DISTANCE_FROM_SIDE_B_VAR)).setData(sideBDistVal);
        ((NumberArrayVariable)getDesignVariable(SLAB_READINESS_VAR)).setData(slabReadinessVal);
        ((NumberArrayVariable)getDesignVariable(AIM_EXTRACT_TEMP_VAR)).setData(aimExtVal);
        ((NumberArrayVariable)getDesignVariable(ADJ_AIM_EXTRACT_TEMP_VAR)).setData(adjAimExtVal);
        ((NumberArrayVariable)getDesignVariable(RECIPE_AIM_EXTRACT_TEMP_VAR)).setData(recipeAimExtVal);
        ((NumberArrayVariable)getDesignVariable(EXPECTED_TEMP_VAR)).setData(expectedTempVal);
        ((NumberArrayVariable)getDesignVariable(AIM_R5_TEMP_VAR)).setData(aimR5Val);
        ((NumberArrayVariable)getDesignVariable(RECIPE_NUM_VAR)).setData(recipeVal);
        ((NumberArrayVariable)getDesignVariable(DEG_PER_MINUTE_VAR)).setData(degPerMinuteVal);
        ((NumberArrayVariable)getDesignVariable(MEASURED_TOP_TEMP_VAR)).setData(measTopVal);
        ((NumberArrayVariable)getDesignVariable(MEASURED_BOTTOM_TEMP_VAR)).setData(measBotVal);
        ((NumberArrayVariable)getDesignVariable(CALC_AVG_TEMP_VAR)).setData(calcAvgVal);
        ((NumberArrayVariable)getDesignVariable(SLAB_ENTHALPY)).setData(ethVal);
        ((NumberVariable)getDesignVariable(TOTAL_ENTHALPY_VAR)).setDoubleValue(totalEnthalpy);
        ((NumberArrayVariable)getDesignVariable(TRIPLE_PASS_VAR)).setData(triplePassVal);
        ((NumberArrayVariable)getDesignVariable(MIN_RESIDENCE_TIME_VAR)).setData(minResidenceTimeVal);
        ((NumberVariable)getDesignVariable(PACING_VAR)).setIntValue( pacingVar.getNumberValue().getIntValue());
        ((NumberVariable)getDesignVariable(NET_EFFICIENCY_VAR)).setDoubleValue(netEfficiencyVar.getNumberValue().getDoubleValue());
        ((NumberVariable)getDesignVariable(RUNNING_EFFICIENCY_VAR)).setDoubleValue(runningEfficiencyVar.getNumberValue().getDoubleValue());
        ((NumberVariable)getDesignVariable(TEMP_LOSS_MODEL_BIAS_VAR)).setDoubleValue(tempLossModelBiasVar.getNumberValue().getDoubleValue());
        ((NumberVariable)getDesignVariable(NUM_SLABS_VAR)).setDoubleValue(slabs.size());
        
        // The snapshot gets the same values as the design variables, converted to primitive
        // arrays. The settings come straight from the resolved references.
        furnaceMapData.setSlabLine(slabLine);
        furnaceMapData.setFurnaceNumber(furnaceNumberVar.getNumberValue().getIntValue());
        furnaceMapData.setPacing(pacingVar.getNumberValue().getIntValue());
        furnaceMapData.setRunningEfficiency(runningEfficiencyVar.getNumberValue().getDoubleValue());
        furnaceMapData.setNetEfficiency(netEfficiencyVar.getNumberValue().getDoubleValue());
        furnaceMapData.setTempLossModelBias(tempLossModelBiasVar.getNumberValue().getDoubleValue());
        // Readiness, recipe numbers and minimum residence times go to the snapshot as ints, coil
        // numbers as longs, sides as chars, triple pass as booleans and everything else as
        // doubles.
        furnaceMapData.setSlabReadiness(dataToInt(slabReadinessVal));
        furnaceMapData.setAimExtractTemp(dataToDouble(aimExtVal));
        furnaceMapData.setAdjAimExtractTemp(dataToDouble(adjAimExtVal));
        furnaceMapData.setRecipeAimExtractTemp(dataToDouble(recipeAimExtVal));
        furnaceMapData.setExpectedTemp(dataToDouble(expectedTempVal));
        furnaceMapData.setAimR5Temp(dataToDouble(aimR5Val));
        furnaceMapData.setAvgTemp(dataToDouble(calcAvgVal));
        furnaceMapData.setCoilNumbers(dataToLong(coilNumVal));
        furnaceMapData.setDischargeTimes(dataToDouble(dischargeVal));
        furnaceMapData.setDistIntoFurnace(dataToDouble(distVal));
        furnaceMapData.setStartDistIntoFurnace(dataToDouble(startDistVal));
        furnaceMapData.setChargeTemp(dataToDouble(chargeTempVal));
        furnaceMapData.setEnthalpy(dataToDouble(ethVal));
        // Side numbers 0 and 1 become the characters with codes 0 and 1, not letters.
        furnaceMapData.setFurnaceSide(dataToChar(furSideVal));
        furnaceMapData.setHeatingTimes(dataToDouble(heatVal));
        furnaceMapData.setLength(dataToDouble(lenVal));
        furnaceMapData.setMeasuredBottomTemp(dataToDouble(measBotVal));
        furnaceMapData.setMeasuredTopTemp(dataToDouble(measTopVal));
        furnaceMapData.setPercentC(dataToDouble(percentCVal));
        furnaceMapData.setPercentMn(dataToDouble(percentMnVal));
        furnaceMapData.setPercentSi(dataToDouble(percentSiVal));
        furnaceMapData.setPercentCo(dataToDouble(percentCoVal));
        furnaceMapData.setRecipeNum(dataToInt(recipeVal));
        furnaceMapData.setThickness(dataToDouble(thickVal));
        furnaceMapData.setWeight(dataToDouble(weightVal));
        furnaceMapData.setWidth(dataToDouble(widVal));
        furnaceMapData.setTriplePass(dataToBoolean(triplePassVal));
        furnaceMapData.setMinResidenceTime(dataToInt(minResidenceTimeVal));
        furnaceMapData.setDegPerMinute(dataToDouble(degPerMinuteVal));
        
        try {
            // A missing reference marks the hold state as -99999 in the snapshot and leaves
            // HOLD_START_TIME_VAR untouched.
            if (millHoldConditionVar != null) {
                NumberVariable holdStartTimeVar = (NumberVariable)getDesignVariable(HOLD_START_TIME_VAR);
                
                // A bad value is handled like a missing reference: the snapshot gets -99999 and
                // the stored start time is kept, not reset.
                if (!millHoldConditionVar.getNumberValue().isBad()) {
                    boolean onHold = millHoldConditionVar.getNumberValue().getIntValue() != 0;
                    if (onHold) {
                        // Any non-zero condition counts as a hold. The start time is stamped only
                        // on the first update of a hold, while the stored value is still 0, so
                        // later updates keep the original start.
                        if (holdStartTimeVar.getDoubleValue() == 0) {
                            holdStartTimeVar.setDoubleValue(System.currentTimeMillis());
                            furnaceMapData.setHoldStartTime(System.currentTimeMillis());
                        }
                    }
                    else {
                    	((NumberVariable)getDesignVariable(HOLD_START_TIME_VAR)).setDoubleValue(0);
                        // Leaving hold resets the start to 0 in both places, ready to be stamped
                        // again when the next hold begins.
                        furnaceMapData.setHoldStartTime(0);
                    }
                    furnaceMapData.setHoldCondition(onHold ? 1.0 : 0.0);
                }
                else {
                    furnaceMapData.setHoldCondition(-99999);
                }
            }
            else {
                furnaceMapData.setHoldCondition(-99999);
            }
            // The send sits inside the same try, so a send failure is logged together with hold
            // errors and not thrown to the charge, walk or extract that called this method.
            sendFurnaceMapData(logger);
        } catch (Exception ex) {
            GriffinLogger.error(ex);
        }
    }
    
    /**
     * Each converter walks the Data array in order and expects no null entries. An empty input
     * gives an empty array.
     */
    private double[] dataToDouble(Data[] val) {
        double[] retval = new double[val.length];
        for (int i = 0; i < val.length; i++) {
            retval[i] = val[i].getDoubleValue(); 
        }
        return retval;
    }
    
    private long[] dataToLong(Data[] val) {
        long[] retval = new long[val.length];
        for (int i = 0; i < val.length; i++) {
            retval[i] = val[i].getLongValue(); 
        }
        return retval;
    }
    
    /**
     * For example, side 1 becomes the char with code 1.
     */
    private char[] dataToChar(Data[] val) {
        char[] retval = new char[val.length];
        for (int i = 0; i < val.length; i++) retval[i] = (char)val[i].getIntValue();
        return retval;
    }
    
    private int[] dataToInt(Data[] val) {
        int[] retval = new int[val.length];
        for (int i = 0; i < val.length; i++) retval[i] = val[i].getIntValue();
        return retval;
    }
    
    /**
     * Any non-zero value is true, so 1.0 from the triple-pass array gives true and 0.0 gives
     * false.
     */
    private boolean[] dataToBoolean(Data[] val) {
        boolean[] retval = new boolean[val.length];
        for (int i = 0; i < val.length; i++) retval[i] = val[i].getIntValue() != 0;
        return retval;
    }

    @Override
    public RuntimeViewPanel getRuntimeViewPanel(IAppRuntimeData data, ILinkListener linkListener) {
        // A new provider and panel are built on every call, each reading from this bean and the
        // given runtime data.
        LocalFurnaceMapDataProvider mapData = new LocalFurnaceMapDataProvider(this, data);
        return new FurnaceUIPanel(mapData);
    }
    
    /**
     * Standalone run loop. After the first pass, and until extraction starts, each charge of coil 1
     * only updates the existing slab, since chargeSlab treats a known coil number as an update.
     */
    public static void main(String[] args) throws Exception {
        // The six settings are filled in before the bean joins a design, because chargeSlab
        // resolves them through that design on its first call.
        Furnace furnace = new Furnace();
        furnace.setFurnaceNumberVal("1");
        furnace.setMillHoldCondition("0");
        furnace.setPacing("0");
        furnace.setTempLossModelBias("0");
        furnace.setNetEfficiency("0.5");
        furnace.setRunningEfficiency("0.5");
        // Adding the bean under the name Furnace1 gives getDesign() a design to resolve references
        // against and a runtime folder for the persist file.
        new Design(new File("Furnace.design")).add("Furnace1", furnace);
        
        // Array sizes passed to the model are 12 zone temperatures, 6 profileTC values, 4
        // dual-zone temperatures and, further down, 10 zolo values.
        double[] zoneTemps = new double[]{1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000};
        double[] profileTCs = new double[]{1000, 1000, 1000, 1000, 1000, 1000};
        double[] dualZoneTemps = new double[]{1000, 1000, 1000, 1000};
        double wasteGasTemp = 500;
        
        try {
            // 100 passes one minute apart, about 100 minutes in all. Each pass charges coil 1 with
            // index -1, which appends, and from i = 11 on each pass also removes the first slab.
            for (int i = 0; i < 100; i++) {
                furnace.chargeSlab(1L, 0.0, 50.0, 'A', 300.0, 50.0, 6.0, 1000, 2000, 0.23, 0.12, 1.51, 0.0, 2200.0, false, 0, -1, null);
                furnace.updateHeatModel(zoneTemps, profileTCs, dualZoneTemps, wasteGasTemp, new double[]{0,0,0,0,0,0,0,0,0,0}, 60, null);
                Thread.sleep(60000);
                if (i > 10) {
                    // The removal is manual, so the slab skips the extracted list and no R5 bias
                    // update or history follows for it.
                    furnace.extractSlab(furnace.getSlab(0).getCoilNumber(), true, null);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
        }
    }

    @Override
    public boolean isRuntimeViewEnabled() {
        return true;
    }
    
    /**
     * Names with the node-temperature prefix need exactly two subscripts, each resolved through
     * the design as its own number variable. Any other count throws an exception naming the bean
     * and the variable, and names without the prefix go to the standard lookup.
     */
    @Override
    public IResolvedNumberVariable resolveNumberVariable(final String variable) throws Exception {
        if (variable.startsWith(SLAB_NODE_TEMPERATURES)) {
            String[] subscripts = TextUtils.GetArraySubscripts(variable);
            if (subscripts.length == 2) {
                IResolvedNumberVariable slabIdxVar = this.getDesign().resolveNumberVariable(subscripts[0]);
                IResolvedNumberVariable nodeIdxVar = this.getDesign().resolveNumberVariable(subscripts[1]);
                return new ResolvedNodeTempVariable(this, variable, slabIdxVar, nodeIdxVar);
            }
            else {
                throw new Exception("Invalid variable " + this.name + "." + variable);
            }        
        }
        
        return super.resolveNumberVariable(variable);
    }

    /**
     * For prefixed names, validity is decided by trying to resolve them, so a subscript that fails
     * to resolve makes the whole name invalid.
     */
    @Override
    public boolean isValidNumberVariable(String variable) {
        if (variable.startsWith(SLAB_NODE_TEMPERATURES)) {
            try {
                this.resolveNumberVariable(variable);
                return true;
            } catch (Exception ex) {
                return false;
            }
        }
        
        return super.isValidNumberVariable(variable);
    }

    /**
     * For prefixed names, a new resolved object is built on every read rather than cached.
     */
    @Override
    public Data getNumberVariableValue(String variable) throws Exception {
        if (variable.startsWith(SLAB_NODE_TEMPERATURES)) {
            return this.resolveNumberVariable(variable).getNumberValue();
        }
        
        return super.getNumberVariableValue(variable);
    }
    
    public SlabData getSlab(int index) { return slabs.get(index); }
    /**
     * Returns the live list rather than a copy, so a caller that adds or removes slabs bypasses
     * the array alignment kept by charge and extract.
     */
    public ArrayList<SlabData> getSlabs() { return slabs; }

    /**
     * Old files are purged before each save, so the folder is pruned only while history is being
     * written. Errors from saveToFolder are logged as warnings and not thrown.
     */
    private void saveSlabHist(SlabData slab) throws IOException {
        if (!saveSlabHistTemp) return;
                
        File histDirectory = new File(saveHistFolder);
        if (!histDirectory.isDirectory()) return;
        
        purgeOldHistData(histDirectory);
        
        try {
            slab.saveToFolder(histDirectory);
        } catch (Exception ex) {
            GriffinLogger.warn("Could not save coil " + slab.getCoilNumber() + " history (furnace)");
        }
    }
    
    /**
     * Each reference is resolved through the design the bean belongs to, and all six are redone
     * together on every call.
     */
    private void resolveVariables() throws Exception {
        furnaceNumberVar = getDesign().resolveNumberVariable(furnaceNumberVal);
        millHoldConditionVar = getDesign().resolveNumberVariable(millHoldCondition);
        pacingVar = getDesign().resolveNumberVariable(pacing);
        tempLossModelBiasVar = getDesign().resolveNumberVariable(tempLossModelBias);
        netEfficiencyVar = getDesign().resolveNumberVariable(netEfficiency);
        runningEfficiencyVar = getDesign().resolveNumberVariable(runningEfficiency);
    }
    
    /**
     * Only names starting with coil and ending in .csv, ignoring case, are candidates, so
     * Coil123.CSV matches but slab123.csv does not.
     */
    private void purgeOldHistData(File dir) {
        
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                if (filename.toLowerCase().startsWith("coil") && filename.toLowerCase().endsWith(".csv")) {
                    return true;
                }
                
                return false;
            }
            
        });
        
        // The long literals keep the product in long: 60 days is 5,184,000,000 ms, which would
        // overflow int.
        long purgeOlderThan = purgeOlderDataAgeInDays * 24L * 60L * 60L * 1000L;
        for (File file : files) {
            // A file is deleted when it was last modified longer ago than the limit, so with the
            // default of 60 days a file changed 61 days ago is removed.
            if (System.currentTimeMillis() - file.lastModified() > purgeOlderThan) {
                file.delete();
            }
        }
    }
    /**
     * Map server created by the first send and shared with any bean that copies this one's
     * transient properties.
     */
    transient FurnaceMapServerSocket furnaceMapServerSocket = null;
    /**
     * Writes the snapshot to JSON when enabled, then sends it over the socket. JSON errors are
     * logged and do not stop the send.
     */
    private void sendFurnaceMapData(Logger logger) throws Exception {
        if (saveJsonState && jsonStateFile != null && !jsonStateFile.isEmpty()) {
            if (furnaceMapData != null) {
                try {
                    furnaceMapData.exportToJson(new File(jsonStateFile));
                } catch (Exception ex) {
                    if (logger != null) {
                        logger.error("Error exporting Furnace data to JSON", ex);
                    }
                    else {
                        GriffinLogger.error("Error exporting Furnace data to JSON", ex);
                    }
                }
            }
        }
        
        // The socket is created and started on first use with the furnace number, which is 0 if
        // the references cannot be resolved.
        if (furnaceMapServerSocket == null){
            furnaceMapServerSocket = new FurnaceMapServerSocket(getFurnaceNumberInt());
            furnaceMapServerSocket.start();
        }
        furnaceMapServerSocket.send(furnaceMapData);
    }
    
    /**
     * Sets one property of the slab at a list position from text. Unknown property names are
     * ignored, and parse errors or a bad index propagate to the caller. Nothing is republished
     * here, so the change reaches the variables at the next updateVariables.
     */
    public synchronized void updateSlab(Integer slabIdx, String property, String val){
    	GriffinLogger.info("setting slab " + slabIdx + " " + property + " to " + val);
    	switch (property){
	    	case "coilNumber":
	    		// chargeSlab, extractSlab and r5Feedback all find slabs by coil number, so a
	    		// changed number affects which later calls match this slab.
	    		slabs.get(slabIdx).setCoilNumber( Long.parseLong(val));
	    		break;
	    	case "length":
	    		slabs.get(slabIdx).setLength( Double.parseDouble(val));
	    		break;
	    	case "width":
	    		slabs.get(slabIdx).setWidth( Double.parseDouble(val));
	    		break;
	    	case "thickness":
	    		slabs.get(slabIdx).setThickness( Double.parseDouble(val));
	    		break;
	    	case "weight":
	    		slabs.get(slabIdx).setWeight( Double.parseDouble(val));
	    		break;
	    	case "triplePass":
	    		// Any text beginning with Y or y means true, such as yes or Y, while N or no mean
	    		// false.
	    		slabs.get(slabIdx).setTriplePass( val.matches("(Y|y)(.*)"));
	    		break;
	    	case "percentC":
	    		slabs.get(slabIdx).setPercentC( Double.parseDouble(val));
	    		break;
	    	case "percentSi":
	    		slabs.get(slabIdx).setPercentSi( Double.parseDouble(val));
	    		break;
	    	case "percentMn":
	    		slabs.get(slabIdx).setPercentMn( Double.parseDouble(val));
	    		break;
	    	case "percentCo":
	    		slabs.get(slabIdx).setPercentCo( Double.parseDouble(val));
	    		break;
	    	case "distance":
	    		slabs.get(slabIdx).setDistanceIntoFurnace( Double.parseDouble(val));
	    		break;
	    	case "side":
	    		// Only exactly A or B changes the side. Anything else, including a lowercase a,
	    		// keeps the current value.
	    		int side = slabs.get(slabIdx).getFurnaceSide();
	    		if (val.equals("A"))
	    			side = 0;
	    		else if (val.equals("B"))
	    			side = 1;
	    		slabs.get(slabIdx).setFurnaceSide( side);
	    		break;
	    	case "recipeNumber":
	    		// Only the number changes. The recipe aim extract temperature set at charge is
	    		// left as it was.
	    		slabs.get(slabIdx).setRecipe(Integer.parseInt(val));
	    		break;
	    	case "aimR5":
	    		slabs.get(slabIdx).setAimR5Temp(Integer.parseInt(val));
	    		break;
    	}
    }
}
