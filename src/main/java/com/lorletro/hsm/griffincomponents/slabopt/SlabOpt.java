/*
 * Runs a slab reheating optimization as a trigger-driven design component and publishes its
 * results as design variables. Input values come from variable reference strings that
 * resolveVariables turns into cached resolved variables, and which ones are needed depends on two
 * modes. In pacing mode the slab is copied from a named furnace model component; otherwise it is
 * assembled from separate per-slab variables. In single-pass mode the zone temperatures, profile
 * thermocouples, dual zone temperatures and waste gas temperature are supplied to the optimizer.
 * When a trigger arrives, triggerIn validates the inputs, builds the slab, calls
 * TempOptimizer.optimize, writes every output variable, then fires Success, or fires Failure if
 * anything threw.
 */
package com.lorletro.hsm.griffincomponents.slabopt;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.DesignVariable;
import com.griffinopensystems.design.NumberArrayVariable;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.utils.VariableUtilities;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Configuration is held in string properties naming other design variables, plus the isPacing and
 * isSinglePass flags; transient fields hold the resolved forms and are rebuilt whenever
 * variablesResolved is false.
 */
public class SlabOpt extends AbstractGAppBean {
  private static final long serialVersionUID = 1l;

  // design variable name constants
  private static final String PROFILE_SIZE_VAR = "ProfileSize";
  /**
   * These names are the keys for getDesignVariable in triggerIn and readResolve, so a renamed
   * constant points lookups at a different variable and leaves the old one unset.
   */
  private static final String DIST_VAR = "SlabDistance";
  private static final String ENTHALPY_VS_DIST_VAR = "SlabEnthalpy";
  private static final String TEMP_VS_DIST_VAR = "SlabTemperature";
  private static final String TOP_TEMP_VAR = "FurnaceTopTemp";
  private static final String BOTTOM_TEMP_VAR = "FurnaceBottomTemp";
  private static final String TIME_VS_DIST_VAR = "TimeVsDist";
  private static final String ZONE_TEMPS_VAR = "ZoneTemps";
  private static final String OTHER_TEMPS_VAR = "OtherTemps";
  private static final String SLAB_TEMP_VAR = "SlabFinalTemperature";
  /**
   * Along with node temps, profile size and the furnace top and bottom temps, readResolve adds
   * this variable by name when a deserialized instance lacks it.
   */
  private static final String SLAB_ENTHALPY_VAR = "SlabFinalEnthalpy";
  private static final String SLAB_NODE_TEMPS_VAR = "SlabNodeTemps";
  private static final String SLAB_TEMP_ERROR_VAR = "SlabTemperatureError";
  private static final String SLAB_TOP_BOT_DIFF_VAR = "SlabTempTopBotDiff";
  private static final String SLAB_TOP_BOT_DIFF_PENALTY_VAR = "SlabTempTopBotDiffPenalty";
  private static final String ZONE_TEMP_PENALTY_VAR = "ZoneTempPenalty";
  private static final String SLAB_GRADIENT_VAR = "SlabGradient";
  private static final String TEMP_USE_VAR = "TempUseMetric";
  private static final String FITNESS_VAR = "Fitness";

  /**
   * Instantiate new SlabOpt component
   *
   * @throws Exception thrown on error
   */
  public SlabOpt() throws Exception {
    // The third argument matches the name of the triggerIn method below, so the two must be
    // renamed together.
    TriggerInput inPort = new TriggerInput("Optimize Slab Heating", this, "triggerIn");
    TriggerOutput goodPort = new TriggerOutput("Success");
    TriggerOutput badPort = new TriggerOutput("Failure");

    setTriggerInputs(new TriggerInput[] {inPort});
    // triggerIn fires outputs by position, so Success must stay at index 0 and Failure at index 1.
    setTriggerOutputs(new TriggerOutput[] {goodPort, badPort});

    //
    // Create design variables
    //

    NumberVariable profileSizeVar = new NumberVariable(this, PROFILE_SIZE_VAR, "profile size", 0);

    // Array outputs start empty and scalar outputs start at 0; triggerIn overwrites them with each
    // run's results.
    NumberArrayVariable slabDistanceVar = new NumberArrayVariable(this, DIST_VAR, "slab distance", new double[0]);
    NumberArrayVariable enthalpyVsDistVar = new NumberArrayVariable(this, ENTHALPY_VS_DIST_VAR, "slab enthalpy (vs distance)",
                                                                  new double[0]);
    NumberArrayVariable topTempVsDistVar = new NumberArrayVariable(this, TOP_TEMP_VAR, "top temp (vs distance)",
                                                                   new double[0]);
    NumberArrayVariable bottomTempVsDistVar = new NumberArrayVariable(this, BOTTOM_TEMP_VAR, "bottom temp (vs distance)",
                                                                      new double[0]);
    NumberArrayVariable tempVsDistVar = new NumberArrayVariable(this, TEMP_VS_DIST_VAR, "slab temperature (vs distance)",
                                                                new double[0]);
    NumberArrayVariable timeVsDistVar = new NumberArrayVariable(this, TIME_VS_DIST_VAR, "slab heating time (vs distance)",
                                                                new double[0]);
    NumberArrayVariable zoneTempsVar = new NumberArrayVariable(this, ZONE_TEMPS_VAR, "zone temps", new double[0]);
    NumberArrayVariable otherTempsVar = new NumberArrayVariable(this, OTHER_TEMPS_VAR, "other temps", new double[0]);
    NumberVariable slabTempVar = new NumberVariable(this, SLAB_TEMP_VAR, "final slab temperature", 0);
    NumberVariable slabEnthalpyVar = new NumberVariable(this, SLAB_ENTHALPY_VAR, "final slab enthalpy", 0);
    NumberArrayVariable slabNodeTempsVar = new NumberArrayVariable(this, SLAB_NODE_TEMPS_VAR, 
            "slab node temperatures", new double[0]);
    NumberVariable slabTempErrorVar = new NumberVariable(this, SLAB_TEMP_ERROR_VAR, "slab temperature error", 0);
    NumberVariable slabTopBotDiffVar = new NumberVariable(this, SLAB_TOP_BOT_DIFF_VAR, "slab top to bottom temp difference", 0);
    NumberVariable slabTopBotDiffPenaltyVar = new NumberVariable(this, SLAB_TOP_BOT_DIFF_PENALTY_VAR, 
            "slab top to bottom temp difference penalty", 0);
    NumberVariable zoneTempPenaltyVar = new NumberVariable(this, ZONE_TEMP_PENALTY_VAR, "zone temperature penalty for slab", 0);
    NumberVariable slabGradientVar = new NumberVariable(this, SLAB_GRADIENT_VAR, "temperature gradient (center to edges) penalty for slab", 0);
    NumberVariable tempUseVar = new NumberVariable(this, TEMP_USE_VAR, "weighted furnace temp use for slab", 0);
    NumberVariable slabFitnessVar = new NumberVariable(this, FITNESS_VAR, "slab final fitness", 0);

    // make array of all design variables
    setDesignVariables(new DesignVariable[] {profileSizeVar, slabDistanceVar, enthalpyVsDistVar, tempVsDistVar, timeVsDistVar,
                                             zoneTempsVar, topTempVsDistVar, bottomTempVsDistVar, otherTempsVar,
                                             slabTempVar, slabEnthalpyVar, slabNodeTempsVar, slabTempErrorVar, slabTopBotDiffVar,
                                             slabTopBotDiffPenaltyVar, zoneTempPenaltyVar, slabGradientVar, tempUseVar, slabFitnessVar});
  }

  /**
   * Reads the inputs through the resolved fields, builds a SlabData, runs one optimization and
   * writes every output variable, then signals the result on one of the two trigger outputs. On
   * any failure the exception is logged rather than thrown and Failure fires.
   */
  public void triggerIn(TriggerContext context) throws Exception {
    // All work sits inside the try so that any error routes to the Failure port. Success fires
    // after it, so an error in a component wired after Success does not also fire Failure.
    boolean optimized = false;
    try {
      //
      // resolve all variables if not already done
      //

      if (!variablesResolved) {
        // Variables are resolved once and cached in transient fields. Which fields get resolved
        // depends on isPacing and isSinglePass at that call; setting either mode clears the flag,
        // as does deserialization, so the next trigger re-resolves.
        resolveVariables();
      }

      //
      // get data from variables
      //

      // verify all values are good
      if ((residenceVar.getNumberValue().isBad() ||
           aimExtractTVar.getNumberValue().isBad()) ||
          (!isPacing &&
           (furnaceNumVar.getNumberValue().isBad() ||
            slabPosVar.getNumberValue().isBad() ||
            lenVar.getNumberValue().isBad() ||
            widthVar.getNumberValue().isBad() ||
            thickVar.getNumberValue().isBad() ||
            weightVar.getNumberValue().isBad() ||
            percentCVar.getNumberValue().isBad() ||
            percentSiVar.getNumberValue().isBad() ||
            percentMnVar.getNumberValue().isBad() ||
            coilNumberVar.getNumberValue().isBad())) ||
          (isPacing && slabIndexVar.getNumberValue().isBad()) ||
          (isSinglePass && !(!isArrayBad(zoneTempsVar) &&
                            !isArrayBad(profileTCVar) &&
                            !wasteGasTempVar.getNumberValue().isBad()))) {
        // The message appends the isBad flags in a fixed order with no separators. For example,
        // with a bad residence time, a good aim temperature and neither mode set, it reads
        // "truefalse", then ten flags for furnace number through coil number, then "false" for the
        // slab index and "false" for the single-pass group.
        throw new Exception("Bad value encountered for slab parameter " + getName() + "\n" +
                            residenceVar.getNumberValue().isBad() +
                            aimExtractTVar.getNumberValue().isBad() +
                            (!isPacing ? "" + furnaceNumVar.getNumberValue().isBad() +
                                          slabPosVar.getNumberValue().isBad() +
                                          lenVar.getNumberValue().isBad() +
                                          widthVar.getNumberValue().isBad() +
                                          thickVar.getNumberValue().isBad() +
                                          weightVar.getNumberValue().isBad() +
                                          percentCVar.getNumberValue().isBad() +
                                          percentSiVar.getNumberValue().isBad() +
                                          percentMnVar.getNumberValue().isBad() +
                                          coilNumberVar.getNumberValue().isBad() : "false") +
                            ((isPacing) ? slabIndexVar.getNumberValue().isBad() : false) +
                            ((isSinglePass) ? ("" + isArrayBad(zoneTempsVar) +
                                              isArrayBad(profileTCVar) +
                                              wasteGasTempVar.getNumberValue().isBad()) : false));

      }            

      // create new optimizer
      TempOptimizer tempOpt = new TempOptimizer();

      // create new SlabData to populate, and furnace index
      int furnaceIndex;
      // Filled field by field when not pacing; replaced by a copy of the furnace model's slab when
      // pacing.
      SlabData slab = new SlabData();
      
      // furnace to use
      Furnace furnace;
      // Assigned only in the pacing branch; the non-pacing branch never reads it.
      SlabData originalSlab;
      
      // populate SlabData from design variables; if pacing, copy values from correct layer in design model
      // otherwise, copy values directly
      if (isPacing) {
          // furnaceModel is a component name, not a variable path; isConfigured performs the same
          // lookup and reports unconfigured when it finds nothing.
          DesignComponent dsgcom = getDesign().getComponentFromName(furnaceModel);
          if (dsgcom == null) {
            throw new Exception("Furnace model "+furnaceModel+" is missing in SlabOpt.");
          }
          furnace = (Furnace) dsgcom.getGAppBean();
          // The furnace number is 1-based and the optimizer index is 0-based, so furnace 1 maps to
          // index 0.
          furnaceIndex = furnace.getFurnaceNumberInt() - 1;
          // The resolved slab index picks which slab of the furnace model is used; its value has
          // already passed the isBad check above.
          originalSlab = furnace.getSlab(slabIndexVar.getNumberValue().getIntValue());
          
          // From here on the optimizer and the enthalpy and node temperature outputs all read this
          // copy rather than originalSlab.
          slab = new SlabData(originalSlab);
          slab.getCalculatedTemperatures();  // force calculation of temps on the copy
      } else {
          // Same 1-based to 0-based shift: a furnace number of 4 gives index 3, which sizes the
          // zone array at twelve below.
          furnaceIndex = furnaceNumVar.getNumberValue().getIntValue() - 1;
          
          // set values directly
          slab.setCoilNumber(coilNumberVar.getNumberValue().getLongValue());
          slab.setDistanceIntoFurnace(slabPosVar.getNumberValue().getDoubleValue());
          slab.setLength(lenVar.getNumberValue().getDoubleValue());
          slab.setWidth(widthVar.getNumberValue().getDoubleValue());
          slab.setThickness(thickVar.getNumberValue().getDoubleValue());
          slab.setWeight(weightVar.getNumberValue().getDoubleValue());
          slab.setPercentC(percentCVar.getNumberValue().getDoubleValue());
          slab.setPercentSi(percentSiVar.getNumberValue().getDoubleValue());
          slab.setPercentMn(percentMnVar.getNumberValue().getDoubleValue());
          // This charge temperature is passed back to the optimizer through slab.getChargeTemp();
          // in pacing mode that value comes from the copied slab instead.
          slab.setChargeTemp(slabInitialTempVar.getNumberValue().getDoubleValue());
      }

      // zone temps: given in single-pass mode; otherwise the optimizer fills the zones it
      // searches, nine, or twelve for furnace index 3
      double[] zoneTempVals = new double[furnaceIndex < 3 ? 9 : 12];
      // In single-pass mode the sized array is discarded and the optimizer gets the supplied zone
      // temperatures at whatever length they have; otherwise it keeps the zeroed array sized from
      // furnaceIndex, e.g. index 2 gives nine entries and index 3 gives twelve.
      if (isSinglePass) {
         zoneTempVals = getDoubleArray(zoneTempsVar.getNumberArray());
      } else {
         // set aim R5 temp on slab
         slab.setAimR5Temp(aimExtractTVar.getNumberValue().getIntValue());
      }

      //
      // run optimizer (call main optimize routine)
      //
      TempOptimizer.SlabFitness slabFitness = tempOpt.optimize(slab, furnaceIndex, 
          residenceVar.getNumberValue().getDoubleValue(),
          aimExtractTVar.getNumberValue().getDoubleValue(),
          slab.getChargeTemp(), isSinglePass, isPacing, 
          zoneTempVals, 
          isSinglePass ? getDoubleArray(profileTCVar.getNumberArray()) : new double[0], 
          isSinglePass ? getDoubleArray(dualZoneTempsVar.getNumberArray()) : new double[0], 
          isSinglePass ? wasteGasTempVar.getNumberValue().getDoubleValue() : 0);

      //
      // set design variable values with results
      //

      // number of nodes
      ((NumberVariable) getDesignVariable(PROFILE_SIZE_VAR)).setIntValue(slabFitness.getDistance().length);

      // arrays of output variables
      ((NumberArrayVariable) getDesignVariable(DIST_VAR)).setData(slabFitness.getDistance());
      ((NumberArrayVariable) getDesignVariable(ENTHALPY_VS_DIST_VAR)).setData(slabFitness.getEnthalpyVsDist());
      ((NumberArrayVariable) getDesignVariable(TOP_TEMP_VAR)).setData(slabFitness.getTopTempVsDist());
      ((NumberArrayVariable) getDesignVariable(BOTTOM_TEMP_VAR)).setData(slabFitness.getBottomTempVsDist());
      ((NumberArrayVariable) getDesignVariable(TEMP_VS_DIST_VAR)).setData(slabFitness.getTempVsDist());
      ((NumberArrayVariable) getDesignVariable(TIME_VS_DIST_VAR)).setData(slabFitness.getTimeVsDist());
      ((NumberArrayVariable) getDesignVariable(ZONE_TEMPS_VAR)).setData(slabFitness.getZoneTemps());
      ((NumberArrayVariable) getDesignVariable(OTHER_TEMPS_VAR)).setData(slabFitness.getOtherTemps());

      // results of scalar variables
      ((NumberVariable) getDesignVariable(SLAB_TEMP_VAR)).setDoubleValue(slabFitness.getSlabTemp());
      ((NumberVariable) getDesignVariable(SLAB_ENTHALPY_VAR)).setDoubleValue(slab.getTotalEnthalpy());
      ((NumberArrayVariable) getDesignVariable(SLAB_NODE_TEMPS_VAR)).setData(new Data[]{
          new Data(slab.getCalcTopTemp()),
          new Data(slab.getCalcMidTopTemp()),
          new Data(slab.getCalcMidTemp()),
          new Data(slab.getCalcMidBottomTemp()),
          new Data(slab.getCalcBottomTemp())
      });
      ((NumberVariable) getDesignVariable(SLAB_TEMP_ERROR_VAR)).setDoubleValue(slabFitness.getSlabTempError());
      ((NumberVariable) getDesignVariable(SLAB_TOP_BOT_DIFF_VAR)).setDoubleValue(slab.getCalcTopTemp()-slab.getCalcBottomTemp());
      ((NumberVariable) getDesignVariable(SLAB_TOP_BOT_DIFF_PENALTY_VAR)).setDoubleValue(slabFitness.getSlabTopBotPenalty());
      ((NumberVariable) getDesignVariable(SLAB_GRADIENT_VAR)).setDoubleValue(slabFitness.getSlabGradient());
      ((NumberVariable) getDesignVariable(ZONE_TEMP_PENALTY_VAR)).setDoubleValue(slabFitness.getZoneTempPenalty());
      ((NumberVariable) getDesignVariable(TEMP_USE_VAR)).setDoubleValue(slabFitness.getTempUse());
      ((NumberVariable) getDesignVariable(FITNESS_VAR)).setDoubleValue(slabFitness.getFitness());

      // Reached only after every output variable has been written; an exception at any earlier
      // step leaves this false, so Success cannot fire.
      optimized = true;

    } catch (Exception ex) {
      // The exception is not rethrown, so the caller sees triggerIn return normally after Failure
      // fires.
      context.getLogger().error("Error calling slabopt", ex);

      // fire failure trigger
      getTriggerOutputs()[1].processTrigger(this, context);
    }
    // This sits outside the try, so an exception raised while Success fires passes out of
    // triggerIn to its caller.
    if (optimized) {
      // fire success trigger
      getTriggerOutputs()[0].processTrigger(this, context);
    }
  }

  /**
   * Each of the nineteen reference strings below is rewritten through VariableUtilities when it
   * mentions the renamed component. The contains test is a plain substring check, so the actual
   * rewriting is left to updateVariableComponentName. readResolve sets zoneTemps, profileTC,
   * dualZoneTemps and wasteGasTemp to empty when zoneTemps is null, so these contains calls do not
   * meet null for those four.
   */
  @Override
  public void designComponentNameChanged(String oldName, String newName) {
    // upate component references in variable string names
    if (slabPosition.contains(oldName)) {
      slabPosition = VariableUtilities.updateVariableComponentName(slabPosition, oldName, newName);
    }
    if (slabResidenceTime.contains(oldName)) {
      slabResidenceTime = VariableUtilities.updateVariableComponentName(slabResidenceTime, oldName, newName);
    }
    if (slabLength.contains(oldName)) {
      slabLength = VariableUtilities.updateVariableComponentName(slabLength, oldName, newName);
    }
    if (slabWidth.contains(oldName)) {
      slabWidth = VariableUtilities.updateVariableComponentName(slabWidth, oldName, newName);
    }
    if (slabThickness.contains(oldName)) {
      slabThickness = VariableUtilities.updateVariableComponentName(slabThickness, oldName, newName);
    }
    if (slabWeight.contains(oldName)) {
      slabWeight = VariableUtilities.updateVariableComponentName(slabWeight, oldName, newName);
    }
    if (percentC.contains(oldName)) {
      percentC = VariableUtilities.updateVariableComponentName(percentC, oldName, newName);
    }
    if (percentSi.contains(oldName)) {
      percentSi = VariableUtilities.updateVariableComponentName(percentSi, oldName, newName);
    }
    if (percentMn.contains(oldName)) {
      percentMn = VariableUtilities.updateVariableComponentName(percentMn, oldName, newName);
    }
    if (aimExtractT.contains(oldName)) {
      aimExtractT = VariableUtilities.updateVariableComponentName(aimExtractT, oldName, newName);
    }
    if (chargeTemp.contains(oldName)) {
      chargeTemp = VariableUtilities.updateVariableComponentName(chargeTemp, oldName, newName);
    }
    if (coilNumber.contains(oldName)) {
      coilNumber = VariableUtilities.updateVariableComponentName(coilNumber, oldName, newName);
    }
    if (slabIndex.contains(oldName)) {
      slabIndex = VariableUtilities.updateVariableComponentName(slabIndex, oldName, newName);
    }
    // furnaceModel is rewritten in the same way even though it holds a component name that
    // getComponentFromName looks up directly.
    if (furnaceModel.contains(oldName)) {
      furnaceModel = VariableUtilities.updateVariableComponentName(furnaceModel, oldName, newName);
    }
    if (zoneTemps.contains(oldName)) {
      zoneTemps = VariableUtilities.updateVariableComponentName(zoneTemps, oldName, newName);
    }
    if (furnaceNumber.contains(oldName)) {
      furnaceNumber = VariableUtilities.updateVariableComponentName(furnaceNumber, oldName, newName);
    }
    if (profileTC.contains(oldName)) {
      profileTC = VariableUtilities.updateVariableComponentName(profileTC, oldName, newName);
    }
    if (dualZoneTemps.contains(oldName)) {
      dualZoneTemps = VariableUtilities.updateVariableComponentName(dualZoneTemps, oldName, newName);
    }
    if (wasteGasTemp.contains(oldName)) {
      wasteGasTemp = VariableUtilities.updateVariableComponentName(wasteGasTemp, oldName, newName);
    }
  }

  //
  // define property string variables, and getter/setter methods that can be edited by user
  //

  // slab position
  private String slabPosition = "";
  /**
   * Unlike the two mode setters, these property setters leave variablesResolved unchanged; the
   * resolved fields are rebuilt only when that flag is false.
   */
  public String getSlabPosition() {
    return slabPosition;
  }
  public void setSlabPosition(String slabPosition) {
    this.slabPosition = slabPosition;
  }

  // furnace number
  private String furnaceNumber = "";
  /**
   * Resolved and validated only when not pacing; the value is 1-based and triggerIn subtracts one.
   */
  public String getFurnaceNumber() {
    return furnaceNumber;
  }
  public void setFurnaceNumber(String furnaceNumber) {
    this.furnaceNumber = furnaceNumber;
  }

  // slab charge temp
  private String chargeTemp = "";
  /**
   * Read only when not pacing; in pacing mode the charge temperature comes from the furnace
   * model's slab.
   */
  public String getChargeTemp() {
    return chargeTemp;
  }
  public void setChargeTemp(String chargeTemp) {
    this.chargeTemp = chargeTemp;
  }

  // slab heating time
  private String slabResidenceTime = "";
  /**
   * Residence time is resolved, checked and passed to the optimizer in every mode.
   */
  public String getSlabResidenceTime() {
    return slabResidenceTime;
  }
  public void setSlabResidenceTime(String slabResidenceTime) {
    this.slabResidenceTime = slabResidenceTime;
  }

  // slab length
  private String slabLength = "";
  public String getSlabLength() {
    return slabLength;
  }
  public void setSlabLength(String slabLength) {
    this.slabLength = slabLength;
  }

  // slab width
  private String slabWidth = "";
  public String getSlabWidth() {
    return slabWidth;
  }
  public void setSlabWidth(String slabWidth) {
    this.slabWidth = slabWidth;
  }

  // slab thickness
  private String slabThickness = "";
  public String getSlabThickness() {
    return slabThickness;
  }
  public void setSlabThickness(String slabThickness) {
    this.slabThickness = slabThickness;
  }

  // slab weight
  private String slabWeight = "";
  public String getSlabWeight() {
    return slabWeight;
  }
  public void setSlabWeight(String slabWeight) {
    this.slabWeight = slabWeight;
  }

  // percent carbon
  private String percentC = "";
  public String getPercentC() {
    return percentC;
  }
  public void setPercentC(String percentC) {
    this.percentC = percentC;
  }

  // percent silicon
  private String percentSi = "";
  public String getPercentSi() {
    return percentSi;
  }
  public void setPercentSi(String percentSi) {
    this.percentSi = percentSi;
  }

  // percent manganese
  private String percentMn = "";
  public String getPercentMn() {
    return percentMn;
  }
  public void setPercentMn(String percentMn) {
    this.percentMn = percentMn;
  }

  // slab target extraction temp
  private String aimExtractT = "";
  /**
   * Resolved in every mode; when not single-pass, triggerIn also sets it on the slab as an integer
   * aim temperature.
   */
  public String getAimExtractT() {
    return aimExtractT;
  }
  public void setAimExtractT(String aimExtractT) {
    this.aimExtractT = aimExtractT;
  }

  // slab index
  private String slabIndex = "";
  /**
   * Resolved and validated only in pacing mode, where it selects the slab within the furnace
   * model.
   */
  public String getSlabIndex() {
    return slabIndex;
  }
  public void setSlabIndex(String slabIndex) {
    this.slabIndex = slabIndex;
  }

  // coil number
  private String coilNumber = "";
  public String getCoilNumber() {
    return coilNumber;
  }
  public void setCoilNumber(String coilNumber) {
    this.coilNumber = coilNumber;
  }

  // vector of zone temps
  private String zoneTemps = "";
  /**
   * This and the next three references are resolved and used only in single-pass mode.
   */
  public String getZoneTemps() {
    return zoneTemps;
  }
  public void setZoneTemps(String zoneTemps) {
    this.zoneTemps = zoneTemps;
  }

  // single pass profile zones TC input
  private String profileTC = "";
  public String getProfileTC() {
    return profileTC;
  }
  public void setProfileTC(String profileTC) {
    this.profileTC = profileTC;
  }

  // dual pass temp. zones
  private String dualZoneTemps = "";
  public String getDualZoneTemps() {
    return dualZoneTemps;
  }
  public void setDualZoneTemps(String dualZoneTemps) {
    this.dualZoneTemps = dualZoneTemps;
  }

  // waste gas temp
  private String wasteGasTemp = "";
  public String getWasteGasTemp() {
    return wasteGasTemp;
  }
  public void setWasteGasTemp(String wasteGasTemp) {
    this.wasteGasTemp = wasteGasTemp;
  }

  // furnace model path
  public String furnaceModel = "";
  /**
   * Public field; isConfigured treats an empty value as unconfigured when pacing.
   */
  public String getFurnaceModel() {
    return furnaceModel;
  }
  public void setFurnaceModel(String furnaceModel) {
    this.furnaceModel = furnaceModel;
  }

  // is heating component pacing?
  public boolean isPacing = false;
  /**
   * isPacing is also a public field, and assigning it directly skips the flag reset that
   * setIsPacing performs.
   */
  public boolean getIsPacing() {
    return isPacing;
  }
  public void setIsPacing(boolean isPacing) {
    this.isPacing = isPacing;
    // Switching modes changes which fields resolveVariables fills. Without this reset, turning
    // pacing on after a non-pacing run would leave slabIndexVar unresolved and the bad-value check
    // in triggerIn would dereference it.
    variablesResolved = false;
  } 

  // is heating component in single pass furnace?
  public boolean isSinglePass = true;
 
  //
  // define internal transient methods/properties
  //

  // resolved variables
  transient IResolvedNumberVariable slabPosVar;
  /**
   * These hold the resolved forms of the reference strings. Being transient, they are null after
   * deserialization until resolveVariables runs.
   */
  transient IResolvedNumberVariable slabInitialTempVar;
  transient IResolvedNumberVariable lenVar;
  transient IResolvedNumberVariable widthVar;
  transient IResolvedNumberVariable thickVar;
  transient IResolvedNumberVariable aimExtractTVar;
  transient IResolvedNumberVariable weightVar;
  transient IResolvedNumberVariable residenceVar;
  transient IResolvedNumberVariable furnaceNumVar;
  transient IResolvedNumberVariable percentCVar;
  transient IResolvedNumberVariable percentSiVar;
  transient IResolvedNumberVariable percentMnVar;
  transient IResolvedNumberVariable coilNumberVar;
  transient IResolvedNumberVariable slabIndexVar;
  /**
   * These array variables, like wasteGasTempVar, are filled only when isSinglePass was true at the
   * last resolution.
   */
  transient IResolvedNumberArrayVariable zoneTempsVar;
  transient IResolvedNumberArrayVariable profileTCVar;
  transient IResolvedNumberArrayVariable dualZoneTempsVar;
  transient IResolvedNumberVariable wasteGasTempVar;
  /**
   * False after construction, after deserialization and after a mode is set; set only at the end
   * of resolveVariables.
   */
  transient boolean variablesResolved;

  // getter/setter for is single pass property
  public boolean getIsSinglePass() {
    return isSinglePass;
  }
  public void setIsSinglePass(boolean isSinglePass) {
    this.isSinglePass = isSinglePass;
    // Cleared for the same reason as in setIsPacing: single-pass mode needs the four extra
    // resolved fields.
    variablesResolved = false;
  }
  
  /**
   * Resolve variables needed for this component
   */
  private void resolveVariables() throws Exception {
    // get global variables
    residenceVar = getDesign().resolveNumberVariable(slabResidenceTime);   
    // Residence time and aim temperature are resolved in every mode, matching the checks that
    // triggerIn always makes.
    aimExtractTVar = getDesign().resolveNumberVariable(aimExtractT);  
    // Exactly one of the two groups is resolved; fields in the other group keep whatever they held
    // from an earlier resolution.
    if (isPacing) {
      slabIndexVar = getDesign().resolveNumberVariable(slabIndex);
    } else {
      furnaceNumVar = getDesign().resolveNumberVariable(furnaceNumber);
      slabPosVar = getDesign().resolveNumberVariable(slabPosition);
      lenVar = getDesign().resolveNumberVariable(slabLength);
      widthVar = getDesign().resolveNumberVariable(slabWidth);
      thickVar = getDesign().resolveNumberVariable(slabThickness);
      weightVar = getDesign().resolveNumberVariable(slabWeight);
      percentCVar = getDesign().resolveNumberVariable(percentC);
      percentSiVar = getDesign().resolveNumberVariable(percentSi);
      percentMnVar = getDesign().resolveNumberVariable(percentMn);
      slabInitialTempVar = getDesign().resolveNumberVariable(chargeTemp);
      coilNumberVar = getDesign().resolveNumberVariable(coilNumber);
    }
    // Resolved in addition to whichever group was chosen above, since single-pass mode is
    // independent of pacing.
    if (isSinglePass) {
      zoneTempsVar = getDesign().resolveNumberArrayVariable(zoneTemps);
      profileTCVar = getDesign().resolveNumberArrayVariable(profileTC);
      dualZoneTempsVar = getDesign().resolveNumberArrayVariable(dualZoneTemps);
      wasteGasTempVar = getDesign().resolveNumberVariable(wasteGasTemp);
    }
    
    // set resolved flag
    variablesResolved = true;
  }

  /**
   * Test if properties have valid design variable strings assigned
   *
   * @return true if configured
   */
  public boolean isConfigured() {
    // same or different furnaces from the fce-mdl?
    if (isPacing && furnaceModel.equals("")) {
        // Pacing requires a furnace model name, so an empty one fails before any component lookup.
        return(false);
    } 
    // After the furnace model check, the final expression always requires residence time and aim
    // temperature. It also requires the eleven per-slab references unless pacing, the four
    // single-pass references when single-pass, and the slab index when pacing.
    if (isPacing) {
        // now see if we can grab from fce-mdl
        DesignComponent fce = getDesign().getComponentFromName(furnaceModel);
        if (fce == null) {
            return(false);
        }
    }
    
    // OK
    return(getDesign().isValidNumberVariable(slabResidenceTime) &&
           getDesign().isValidNumberVariable(aimExtractT) &&
           (isPacing || 
            (getDesign().isValidNumberVariable(slabPosition) &&
             getDesign().isValidNumberVariable(furnaceNumber) &&
             getDesign().isValidNumberVariable(chargeTemp) &&
             getDesign().isValidNumberVariable(slabLength) &&
             getDesign().isValidNumberVariable(slabWidth) &&
             getDesign().isValidNumberVariable(slabThickness) &&
             getDesign().isValidNumberVariable(slabWeight) &&
             getDesign().isValidNumberVariable(percentC) &&
             getDesign().isValidNumberVariable(percentSi) &&
             getDesign().isValidNumberVariable(percentMn) &&
             getDesign().isValidNumberVariable(coilNumber))) &&
           (!isSinglePass || (getDesign().isValidNumberArrayVariable(zoneTemps) &&
                              getDesign().isValidNumberArrayVariable(profileTC) &&
                              getDesign().isValidNumberArrayVariable(dualZoneTemps) &&
                              getDesign().isValidNumberVariable(wasteGasTemp))) &&
           (!isPacing || getDesign().isValidNumberVariable(slabIndex)));
  }

  /**
   * Test if array of data has any bad values
   *
   * @param arrVar array of data to test
   * @return true if contains bad or else false
   */
  private boolean isArrayBad(IResolvedNumberArrayVariable arrVar) throws Exception {
    // An empty array has no bad values, so it returns false.
    Data[] arrVal = arrVar.getNumberArray();
    for (Data val : arrVal) {
      if (val.isBad()) {
        return true; // return immediately if bad value first
      }
    }
    return false; // didn't find a bad value
  }
  
  /**
   * Resolve problems in from earlier version
   */
  private Object readResolve() {
    // add new final slab enthalpy variable if missing
    if (getDesignVariable(SLAB_ENTHALPY_VAR) == null) {
      // Each block appends a missing variable at the end, so a restored instance can list its
      // variables in a different order than a newly built one; lookups by name are unaffected.
      ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
      vars.addAll(Arrays.asList(getDesignVariables()));
      vars.add(new NumberVariable(this, SLAB_ENTHALPY_VAR, "slab final enthalpy", 0));
      setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
    }       
    // add new final node temps variable if missing
    if (getDesignVariable(SLAB_NODE_TEMPS_VAR) == null) {
      ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
      vars.addAll(Arrays.asList(getDesignVariables()));
      vars.add(new NumberArrayVariable(this, SLAB_NODE_TEMPS_VAR, "slab final node temps", new double[0]));
      setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
    }     
    // add new profile variable if missing
    if (getDesignVariable(PROFILE_SIZE_VAR) == null) {
      ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
      vars.addAll(Arrays.asList(getDesignVariables()));
      vars.add(new NumberVariable(this, PROFILE_SIZE_VAR, "profile size", 0));
      setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
    }
    // add new top temps variable if missing
    if (getDesignVariable(TOP_TEMP_VAR) == null) {
      ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
      vars.addAll(Arrays.asList(getDesignVariables()));
      vars.add(new NumberArrayVariable(this, TOP_TEMP_VAR, "furnace top temp (vs distance)", new double[0]));
      setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
    }
    // add new bottom temps variable if missing
    if (getDesignVariable(BOTTOM_TEMP_VAR) == null) {
      ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
      vars.addAll(Arrays.asList(getDesignVariables()));
      vars.add(new NumberArrayVariable(this, BOTTOM_TEMP_VAR, "furnace bottom temp (vs distance)", new double[0]));
      setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
    }
    // check if tc list is missing (from previous version)
    if (zoneTemps == null) {
      // A null zoneTemps marks serialized state that lacks these four properties; setting them to
      // empty keeps contains and the equality checks from meeting null.
      zoneTemps = "";
      profileTC = "";
      dualZoneTemps = "";
      wasteGasTemp = "";
    }

    // Returning this keeps the deserialized instance itself, now carrying the added variables.
    return this;
  }

  /**
   * Get array of double values from array of Data objects
   *
   * @param dataIn array of input data to convert
   * @return converted array of double values
   */
  private double[] getDoubleArray(Data[] dataIn) {
    // The result has the same length as the input, so an empty array gives an empty array; each
    // entry is read with getDoubleValue without a bad-value check here.
    double[] doubleVals = new double[dataIn.length];
    for (int i = 0; i < dataIn.length; ++i) {
      doubleVals[i] = dataIn[i].getDoubleValue();
    }
    return doubleVals;
  }
}
