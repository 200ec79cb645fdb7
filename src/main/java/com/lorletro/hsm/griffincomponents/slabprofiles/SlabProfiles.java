/*
 * Stores and fetches per-coil slab and furnace profiles in a Furnace component that is looked up
 * by name in the design on every trigger. In assign mode, triggerIn reads seven number arrays
 * through resolved variable references and packs them into a seven-row Data table. It then stores
 * that table in the furnace under the coil number. In get mode it fetches the table instead.
 * Either way the rows are copied into this component's own output design variables and Success
 * fires. A missing profile or any error fires Failure. Resolved references are cached in transient
 * fields until a setter or a rename clears variablesResolved.
 */
package com.lorletro.hsm.griffincomponents.slabprofiles;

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
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import java.util.ArrayList;
import java.util.Arrays;

public class SlabProfiles extends AbstractGAppBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Names of this component's own output design variables; triggerIn looks the variables up
	 * again by these same strings when copying the profile out.
	 */
	private static final String DIST_VAR = "SlabDistance";
	private static final String TIME_VAR = "SlabTime";
	private static final String TEMP_VAR = "SlabTemperature";
	private static final String ENTHALPY_VAR = "SlabEnthalpy";
	private static final String TOP_TEMP_VAR = "FurnaceTopTemp";
	private static final String BOTTOM_TEMP_VAR = "FurnaceBottomTemp";
	private static final String ZONE_TEMPS_VAR = "ZoneTemps";
	private static final String PROFILE_LENGTH_VAR = "ProfileLength";
	
	/**
	 * Output order matters: index 0 is Success and index 1 is Failure, and triggerIn fires them by
	 * those indices. The input names triggerIn as the method to call. All outputs start as empty
	 * arrays, and ProfileLength starts at 0.
	 */
	public SlabProfiles() throws Exception {
		TriggerInput inPort = new TriggerInput("Set/get slab furnace profile", this, "triggerIn");
		TriggerOutput goodPort = new TriggerOutput("Success");
		TriggerOutput badPort = new TriggerOutput("Failure");

		setTriggerInputs(new TriggerInput[] { inPort });
		setTriggerOutputs(new TriggerOutput[] { goodPort, badPort });

		NumberArrayVariable slabDistanceVar = new NumberArrayVariable(this, DIST_VAR, "slab distance", new double[0]);
		NumberArrayVariable slabTimeVar = new NumberArrayVariable(this, TIME_VAR, "slab heating time", new double[0]);
		NumberArrayVariable slabEnthalpyVar = new NumberArrayVariable(this, ENTHALPY_VAR, "slab enthalpy", new double[0]);
		NumberArrayVariable slabTempVar = new NumberArrayVariable(this, TEMP_VAR, "slab temperature", new double[0]);

		NumberArrayVariable zoneTempVar = new NumberArrayVariable(this, ZONE_TEMPS_VAR, "zone temps", new double[0]);
		NumberArrayVariable topTempVar = new NumberArrayVariable(this, TOP_TEMP_VAR, "furnace top temps", new double[0]);
		NumberArrayVariable bottomTempVar = new NumberArrayVariable(this, BOTTOM_TEMP_VAR, "furnace bottom temps", new double[0]);

		// After each successful trigger this holds the length of the distance row only; the other
		// rows may differ in length.
		NumberVariable profileLengthVar = new NumberVariable(this, PROFILE_LENGTH_VAR, "number of positions in profile", 0);
				
		setDesignVariables(new DesignVariable[] { slabDistanceVar, slabTimeVar, slabEnthalpyVar, slabTempVar, profileLengthVar, zoneTempVar, topTempVar, bottomTempVar });
	}

	/**
	 * Runs one assign or get cycle and ends in exactly one of the two outputs on every normal
	 * path.
	 */
	public void triggerIn(TriggerContext context) throws Exception
	{
		// Success fires after the try, so an error in a component wired after it does not also
		// fire Failure.
		boolean copied = false;
		try {
			/*
			 * Assign: stores the slab and furnace arrays in the furnace model under the coil number.
			 * Get: reads the profile for the coil number from the furnace model.
			 * Either way the profile is copied into this component's design variables.
			 */

			DesignComponent dsgcom = this.getDesign().getComponentFromName(furnaceModel);
			// Checked on every trigger rather than cached, which is why setFurnaceModel does not
			// clear variablesResolved.
			if (dsgcom == null) {
				throw new Exception("Furnace model " + furnaceModel + " is missing in design.");
			}
			// If the named component is not a Furnace, the cast throws and the catch below turns
			// that into Failure.
			Furnace fce = (Furnace) dsgcom.getGAppBean();
	
			Data[][] slabProfile;
			// Resolution runs once and again after a setter or a rename. The resolved fields are
			// transient, so a deserialized instance resolves again on its first trigger.
			if (!variablesResolved) {
				resolveVariables();
			}
			 
			// The coil number is checked in both modes, but the arrays only in assign mode,
			// because resolveVariables resolves them only then. An empty array has no bad element
			// and passes.
			if (coilNumberVar.getNumberValue().isBad() ||
				isAssign && (isArrayBad(slabDistancesVar)|| 
					isArrayBad(slabTimesVar) ||
					isArrayBad(slabTempsVar) ||
					isArrayBad(slabEnthalpiesVar) ||
					isArrayBad(zoneTempsVar) ||
					isArrayBad(topTempsVar) ||
					isArrayBad(bottomTempsVar))
			) {
				throw new Exception("Bad value encountered for slab curves parameters");
			}
			if (isAssign) {
				// Row layout shared with the Furnace table: 0 distance, 1 time, 2 temperature, 3
				// enthalpy, 4 top temps, 5 bottom temps, 6 zone temps. Each value is copied into a
				// new Data, so rows keep their own lengths; for example, 3 distances and 5 zone
				// temps give rows of length 3 and 5.
				slabProfile = new Data[7][];
				slabProfile[0] = new Data[slabDistancesVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[0].length; i++) {
					slabProfile[0][i] = new Data(slabDistancesVar.getNumberArray()[i].getDoubleValue());
				}
				slabProfile[1] = new Data[slabTimesVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[1].length; i++) {
					slabProfile[1][i] = new Data(slabTimesVar.getNumberArray()[i].getDoubleValue());
				}
				slabProfile[2] = new Data[slabTempsVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[2].length; i++) {
					slabProfile[2][i] = new Data(slabTempsVar.getNumberArray()[i].getDoubleValue());
				}
				slabProfile[3] = new Data[slabEnthalpiesVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[3].length; i++) {
					slabProfile[3][i] = new Data(slabEnthalpiesVar.getNumberArray()[i].getDoubleValue());
				}
				slabProfile[4] = new Data[topTempsVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[4].length; i++) {
					slabProfile[4][i] = new Data(topTempsVar.getNumberArray()[i].getDoubleValue());
				}
				slabProfile[5] = new Data[bottomTempsVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[5].length; i++) {
					slabProfile[5][i] = new Data(bottomTempsVar.getNumberArray()[i].getDoubleValue());
				}
				slabProfile[6] = new Data[zoneTempsVar.getNumberArray().length];
				for (int i = 0; i < slabProfile[6].length; i++) {
					slabProfile[6][i] = new Data(zoneTempsVar.getNumberArray()[i].getDoubleValue());
				}
				
				// The key is the coil's integer value as a decimal string, for example coil 12
				// gives "12"; get mode builds the key the same way, so the two modes meet on the
				// same entry.
				fce.setSlabProfile(Integer.toString(coilNumberVar.getNumberValue().getIntValue()), slabProfile);
			}
			else {
				slabProfile = fce.getSlabProfile(Integer.toString(coilNumberVar.getNumberValue().getIntValue()));
			}
	
			// Only get mode can reach this with null, since assign mode always builds a table.
			// Returning here skips setting copied, so Success does not also fire.
			if (slabProfile == null) {
				context.getLogger().warn("slab profile " + coilNumberVar.getNumberValue().getIntValue() + " not found");
				this.getTriggerOutputs()[1].processTrigger(this, context);
				return;
			}
	
			((NumberArrayVariable)this.getDesignVariable(DIST_VAR)).setData(slabProfile[0]);
			((NumberArrayVariable)this.getDesignVariable(TIME_VAR)).setData(slabProfile[1]);
			((NumberArrayVariable)this.getDesignVariable(TEMP_VAR)).setData(slabProfile[2]);
			((NumberArrayVariable)this.getDesignVariable(ENTHALPY_VAR)).setData(slabProfile[3]);
			((NumberArrayVariable)this.getDesignVariable(TOP_TEMP_VAR)).setData(slabProfile[4]);
			((NumberArrayVariable)this.getDesignVariable(BOTTOM_TEMP_VAR)).setData(slabProfile[5]);
			
			((NumberArrayVariable)this.getDesignVariable(ZONE_TEMPS_VAR)).setData(slabProfile[6]);
			((NumberVariable)this.getDesignVariable(PROFILE_LENGTH_VAR)).setIntValue(slabProfile[0].length);

			// Set only after every output variable has been written, so a failure part-way through
			// never fires Success.
			copied = true;

		} catch (Exception ex) {
			// No exception from the work above escapes; every error is logged and turned into Failure.
			context.getLogger().error("Error calling SlabProfiles " + name, ex);
			// Failure is output index 1; a fault anywhere in the try, including a failed lookup,
			// cast or resolution, ends here.
			this.getTriggerOutputs()[1].processTrigger(this, context);
		}
		// Success is fired outside the try, so only a completed copy fires it.
		if (copied) {
			this.getTriggerOutputs()[0].processTrigger(this, context);
		}
	}
	
	/**
	 * Rewrites every stored reference that mentions the renamed component, then clears the cache
	 * so the next trigger resolves the new names. The check is a substring test, so references
	 * that merely contain the old name are also passed to VariableUtilities.
	 */
	public void designComponentNameChanged(String oldName, String newName) 
	{
		if (furnaceModel.contains(oldName)) {
			furnaceModel = VariableUtilities.updateVariableComponentName(this.furnaceModel, oldName, newName);
		}
		if (coilNumber.contains(oldName)) {
			coilNumber = VariableUtilities.updateVariableComponentName(this.coilNumber, oldName, newName);
		}
		if (slabDistances.contains(oldName)) {
			slabDistances = VariableUtilities.updateVariableComponentName(this.slabDistances, oldName, newName);
		}
		if (slabTimes.contains(oldName)) {
			slabTimes = VariableUtilities.updateVariableComponentName(this.slabTimes, oldName, newName);
		}
		if (slabTemps.contains(oldName)) {
			slabTemps = VariableUtilities.updateVariableComponentName(this.slabTemps, oldName, newName);
		}
		if (slabEnthalpies.contains(oldName)) {
			slabEnthalpies = VariableUtilities.updateVariableComponentName(this.slabEnthalpies, oldName, newName);
		}
		if (topTemps.contains(oldName)) {
			topTemps = VariableUtilities.updateVariableComponentName(this.topTemps, oldName, newName);
		}
		if (bottomTemps.contains(oldName)) {
			bottomTemps = VariableUtilities.updateVariableComponentName(this.bottomTemps, oldName, newName);
		}
		if (zoneTemps.contains(oldName)) {
			zoneTemps = VariableUtilities.updateVariableComponentName(this.zoneTemps, oldName, newName);
		}
		variablesResolved = false;
	}

	/**
	 * Mode flag; its setter clears the cache because the set of variables that resolveVariables
	 * resolves depends on it.
	 */
	private boolean isAssign = false;
	public void setIsAssign(boolean isAssign) { this.isAssign = isAssign; variablesResolved = false; }
	public boolean getIsAssign() { return this.isAssign; }

	/**
	 * Name of the Furnace component, not a variable reference; it is looked up on every trigger.
	 */
	private String furnaceModel = "";
	public String getFurnaceModel() { return this.furnaceModel; }
	public void setFurnaceModel(String furnaceModel) { this.furnaceModel = furnaceModel; }

	/**
	 * Variable reference to the coil number, which is resolved as a number variable.
	 */
	private String coilNumber = "";
	public String getCoilNumber() { return this.coilNumber; }
	public void setCoilNumber(String coilNumber) { this.coilNumber = coilNumber; variablesResolved = false; }

	/*
	 * SlabDistances
	 * SlabTimes
	 * SlabTemps
	 * SlabEnthalpies
	 * TopTemps
	 * BottomTemps
	 * ZoneTemps 
	 */
	private String slabDistances = "";
	public String getSlabDistances() { return this.slabDistances; }
	public void setSlabDistances(String slabDistances) { this.slabDistances = slabDistances; variablesResolved = false; }

	private String slabTimes = "";
	public String getSlabTimes() { return this.slabTimes; }
	public void setSlabTimes(String slabTimes) { this.slabTimes = slabTimes; variablesResolved = false; }

	private String slabTemps = "";
	public String getSlabTemps() { return this.slabTemps; }
	public void setSlabTemps(String slabTemps) { this.slabTemps = slabTemps; variablesResolved = false; }

	private String slabEnthalpies = "";
	public String getSlabEnthalpies() { return this.slabEnthalpies; }
	public void setSlabEnthalpies(String slabEnthalpies) { this.slabEnthalpies = slabEnthalpies; variablesResolved = false; }

	private String topTemps = "";
	public String getTopTemps() { return this.topTemps; }
	public void setTopTemps(String topTemps) { this.topTemps = topTemps; variablesResolved = false; }

	private String bottomTemps = "";
	public String getBottomTemps() { return this.bottomTemps; }
	public void setBottomTemps(String bottomTemps) { this.bottomTemps = bottomTemps; variablesResolved = false; }

	/**
	 * Reference for the zone temps input, stored as row 6 of the table.
	 */
	private String zoneTemps = "";
	/**
	 * Resolved handles, filled by resolveVariables. The array handles are set only in assign mode;
	 * in get mode they stay null or keep values from an earlier assign run, but get mode never
	 * reads them.
	 */
	transient IResolvedNumberVariable coilNumberVar;
	transient IResolvedNumberArrayVariable slabDistancesVar;
	transient IResolvedNumberArrayVariable slabTimesVar;
	transient IResolvedNumberArrayVariable slabTempsVar;
	transient IResolvedNumberArrayVariable slabEnthalpiesVar;
	transient IResolvedNumberArrayVariable topTempsVar;
	transient IResolvedNumberArrayVariable bottomTempsVar;
	transient IResolvedNumberArrayVariable zoneTempsVar;
	/**
	 * False by default, including after deserialization, so the first trigger always resolves.
	 */
	transient boolean variablesResolved;

	public String getZoneTemps() { return this.zoneTemps; }
	public void setZoneTemps(String zoneTemps) { this.zoneTemps = zoneTemps; variablesResolved = false; }
	
	/**
	 * Resolves the coil number always and the seven arrays only in assign mode.
	 */
	private void resolveVariables() throws Exception {
		coilNumberVar = this.getDesign().resolveNumberVariable(coilNumber);
		if (isAssign) {
			slabDistancesVar = this.getDesign().resolveNumberArrayVariable(slabDistances);
			slabTimesVar = this.getDesign().resolveNumberArrayVariable(slabTimes);
			slabTempsVar = this.getDesign().resolveNumberArrayVariable(slabTemps);
			slabEnthalpiesVar = this.getDesign().resolveNumberArrayVariable(slabEnthalpies);
			zoneTempsVar = this.getDesign().resolveNumberArrayVariable(zoneTemps);
			topTempsVar = this.getDesign().resolveNumberArrayVariable(topTemps);
			bottomTempsVar = this.getDesign().resolveNumberArrayVariable(bottomTemps);
		}
		// Reached only if every resolution succeeded; if one throws, the flag stays false and the
		// next trigger tries again.
		variablesResolved = true;
	}
	
	/**
	 * Mirrors triggerIn's requirements: the furnace component must exist and the coil reference
	 * must be valid, and the array references are checked only in assign mode. It does not check
	 * that the component is a Furnace.
	 */
	public boolean isConfigured()
	{
		DesignComponent fce = this.getDesign().getComponentFromName(furnaceModel);

		return fce != null && 
			   this.getDesign().isValidNumberVariable(coilNumber) &&
			   (!isAssign || (this.getDesign().isValidNumberArrayVariable(slabDistances) &&
			   this.getDesign().isValidNumberArrayVariable(slabTimes) &&
			   this.getDesign().isValidNumberArrayVariable(slabTemps) &&
			   this.getDesign().isValidNumberArrayVariable(slabEnthalpies) &&
			   this.getDesign().isValidNumberArrayVariable(zoneTemps) &&
			   this.getDesign().isValidNumberArrayVariable(topTemps) &&
			   this.getDesign().isValidNumberArrayVariable(bottomTemps)));
	}
	
	/**
	 * Serialization hook run after deserialization. It appends any of the three temperature output
	 * variables that the saved state lacks, each with an empty array, after the existing ones so
	 * their order is kept. The literal names match TOP_TEMP_VAR, BOTTOM_TEMP_VAR and
	 * ZONE_TEMPS_VAR, which triggerIn uses to find them.
	 */
	private Object readResolve()
	{
		if (this.getDesignVariable("FurnaceTopTemp") == null) {
			ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
			vars.addAll(Arrays.asList(this.getDesignVariables()));
			vars.add(new NumberArrayVariable(this, "FurnaceTopTemp", "furnace top temps (vs dist)", new double[0]));
			this.setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
		}
		if (this.getDesignVariable("FurnaceBottomTemp") == null) {
			ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
			vars.addAll(Arrays.asList(this.getDesignVariables()));
			vars.add(new NumberArrayVariable(this, "FurnaceBottomTemp", "furnace bottom temps (vs dist)", new double[0]));
			this.setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
		}
		if (this.getDesignVariable("ZoneTemps") == null) {
			ArrayList<DesignVariable> vars = new ArrayList<DesignVariable>();
			vars.addAll(Arrays.asList(this.getDesignVariables()));
			vars.add(new NumberArrayVariable(this, "ZoneTemps", "zone temps", new double[0]));
			this.setDesignVariables(vars.toArray(new DesignVariable[vars.size()]));
		}
		return this;
	}
	
	/**
	 * Returns true as soon as one element is bad; an empty array returns false.
	 */
	private boolean isArrayBad(IResolvedNumberArrayVariable arrVar) throws Exception {
		Data[] arrVal = arrVar.getNumberArray();
		for (Data val : arrVal) {
			if (val.isBad()) {
				return true;
			}
		}
		return false;
	}

}
