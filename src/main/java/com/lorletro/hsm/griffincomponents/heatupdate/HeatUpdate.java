/*
 * Feeds current furnace readings into a furnace heat model. On each trigger it finds the Furnace
 * component named in furnaceModel and resolves six stored variable names the first time: four
 * number arrays (zoneTemps, profileTCs, dualZoneTemps, zoloTemps) and two numbers (wasteGasTemp,
 * deltaSeconds). If any number or any array element is bad it stops, logs the error and fires
 * Failure. Otherwise it copies the arrays into double[] and passes them to updateHeatModel with
 * deltaSeconds as an int, then fires Success. isConfigured checks the furnace name and all six
 * variable names.
 */
package com.lorletro.hsm.griffincomponents.heatupdate;

import com.griffinopensystems.common.Data;
import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberArrayVariable;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

public class HeatUpdate extends AbstractGAppBean 
{
	public HeatUpdate()
	{
		super();

		TriggerInput in=new TriggerInput("Update Furnace Heat Model",this,"triggerIn");
		TriggerOutput good=new TriggerOutput("Success");
		TriggerOutput bad=new TriggerOutput("Failure");

		setTriggerInputs(new TriggerInput[] {in});
		setTriggerOutputs(new TriggerOutput[] {good,bad});
	}
	// fills in fields missing from instances serialized by older versions
	private Object readResolve() {
		// An empty or missing delta becomes "30" and a missing zoloTemps becomes empty; every
		// other field is kept as read.
		if (deltaSeconds==null || deltaSeconds.equals("")) {
			deltaSeconds="30";
		}
		if (zoloTemps==null) {
			zoloTemps="";
		}
		
		return this;
	}

	private static final long serialVersionUID = 1L;
	private String zoloTemps="";

	/**
	 * @return the zoloTemps
	 */
	public String getZoloTemps() {
		return zoloTemps;
	}
	/**
	 * @param zoloTemps the zoloTemps to set
	 */
	public void setZoloTemps(String zoloTemps) {
		this.zoloTemps = zoloTemps;
	}
	private String furnaceModel="";
	/**
	 * @return the furnaceModel
	 */
	public String getFurnaceModel() {
		return furnaceModel;
	}
	/**
	 * @param furnaceModel the furnaceModel to set
	 */
	public void setFurnaceModel(String furnaceModel) {
		this.furnaceModel = furnaceModel;
	}
	private String zoneTemps="";
	/**
	 * @return the zoneTemps
	 */
	public String getZoneTemps() {
		return zoneTemps;
	}
	/**
	 * @param zoneTemps the zoneTemps to set
	 */
	public void setZoneTemps(String zoneTemps) {
		this.zoneTemps = zoneTemps;
	}
	private String profileTCs="";

	/**
	 * @return the profileTC thermocouples
	 */
	public String getProfileTCs() {
		return profileTCs;
	}
	/**
	 * @param profileTCs the profileTC thermocouples to set
	 */
	public void setProfileTCs(String profileTCs) {
		this.profileTCs = profileTCs;
	}
	private String dualZoneTemps="";

	/**
	 * @return the dualZoneTemps
	 */
	public String getDualZoneTemps() {
		return dualZoneTemps;
	}
	/**
	 * @param dualZoneTemps the dualZoneTemps to set
	 */
	public void setDualZoneTemps(String dualZoneTemps) {
		this.dualZoneTemps = dualZoneTemps;
	}
	private String wasteGasTemp="";

	/**
	 * @return the wasteGasTemp
	 */
	public String getWasteGasTemp() {
		return wasteGasTemp;
	}
	/**
	 * @param wasteGasTemp the wasteGasTemp to set
	 */
	public void setWasteGasTemp(String wasteGasTemp) {
		this.wasteGasTemp = wasteGasTemp;
	}
	/**
	 * Holds "60" for a new instance; readResolve supplies "30" only when a deserialized instance
	 * has none.
	 */
	private String deltaSeconds="60";
	/**
	 * @return the deltaSeconds
	 */
	public String getDeltaSeconds() {
		return deltaSeconds;
	}
	/**
	 * @param deltaSeconds the deltaSeconds to set
	 */
	public void setDeltaSeconds(String deltaSeconds) {
		this.deltaSeconds = deltaSeconds;
	}
	/**
	 * These are the resolved handles for the six stored names. Being transient, they and
	 * variablesResolved are rebuilt on the first trigger after deserialization.
	 */
	transient IResolvedNumberArrayVariable zoneTempsVar;
	transient IResolvedNumberArrayVariable profileTCVar;
	transient IResolvedNumberArrayVariable dualZoneTempsVar; 
	transient IResolvedNumberVariable wasteGasTempVar;

	transient IResolvedNumberArrayVariable zoloTempsVar;
	transient IResolvedNumberVariable deltaSecondsVar;
	transient boolean variablesResolved;

	private void resolveVariables() throws Exception
	{
		// If any of these calls throws, variablesResolved stays false and the next trigger
		// resolves all six again.
		zoneTempsVar=getDesign().resolveNumberArrayVariable(zoneTemps);
		profileTCVar = getDesign().resolveNumberArrayVariable(profileTCs);
		dualZoneTempsVar=getDesign().resolveNumberArrayVariable(dualZoneTemps);
		wasteGasTempVar=getDesign().resolveNumberVariable(wasteGasTemp);
		zoloTempsVar=getDesign().resolveNumberArrayVariable(zoloTemps);
		deltaSecondsVar=getDesign().resolveNumberVariable(deltaSeconds);
		variablesResolved = true;
	}

	public void triggerIn(TriggerContext context) throws Exception {
		// Success fires after the try, so an error in a component wired after it does not also
		// fire Failure.
		boolean updated = false;
		try {
			DesignComponent dsgcom=getDesign().getComponentFromName(furnaceModel);
			if (dsgcom==null) {
				throw new Exception("Furnace model "+furnaceModel+" is missing in design.");
			}
			// If the named component's bean is not a Furnace this cast throws, and the catch below
			// routes that to Failure.
			Furnace fce=(Furnace)dsgcom.getGAppBean();
			if (!variablesResolved) {
				resolveVariables();
			}
			// All six are checked before any value is converted, so updateHeatModel is only
			// reached with good values.
			if (isArrayBad(zoneTempsVar) || isArrayBad(profileTCVar) || isArrayBad(dualZoneTempsVar) || wasteGasTempVar.getNumberValue().isBad() ||
				isArrayBad(zoloTempsVar) || deltaSecondsVar.getNumberValue().isBad()) {
				// Flags appear in this order: zoneTemps, profileTCs, dualZoneTemps, wasteGasTemp,
				// zoloTemps, deltaSeconds. For example, "falsefalsefalsetruefalsefalse" means only the
				// waste gas value was bad.
				throw new Exception("Bad value encountered for slab parameter "+Boolean.toString(isArrayBad(zoneTempsVar))+Boolean.toString(isArrayBad(profileTCVar))+Boolean.toString(isArrayBad(dualZoneTempsVar))+
						Boolean.toString(wasteGasTempVar.getNumberValue().isBad())+Boolean.toString(isArrayBad(zoloTempsVar))+
					    Boolean.toString(deltaSecondsVar.getNumberValue().isBad()));
			}
			
			// Each array is copied into a fresh double[] by getArrayValue, and deltaSeconds is
			// passed through getIntValue.
			fce.updateHeatModel(getArrayValue(zoneTempsVar),getArrayValue(profileTCVar),getArrayValue(dualZoneTempsVar),wasteGasTempVar.getNumberValue().getDoubleValue(),
					getArrayValue(zoloTempsVar),deltaSecondsVar.getNumberValue().getIntValue(),context.getLogger());
			// This is only reached when updateHeatModel returned without throwing.
			updated = true;
		}
		catch (Exception ex) {
			context.getLogger().error("Error in HeatUpdate on furnace model",ex);
			getTriggerOutputs()[1].processTrigger(this,context);
		}
		if (updated) {
			getTriggerOutputs()[0].processTrigger(this,context);
		}

	}

	/**
	 * Returns true at the first bad element, so [good, bad, good] stops at index 1; an empty array
	 * is never bad.
	 */
	private boolean isArrayBad(IResolvedNumberArrayVariable arrVar) throws Exception {
		Data[] arrVal=arrVar.getNumberArray();
		for (Data val : arrVal) {
			if (val.isBad()) {
				return true;
			}
		}
		return false;
	}

	private double[] getArrayValue(IResolvedNumberArrayVariable arrVar) throws Exception {
		// Sizes the result from the array length and copies it element by element, so an empty
		// variable yields an empty double[].
		double[] retval=new double[arrVar.getNumberArray().length];
		for (int i=0; i<retval.length; i++) {
			retval[i]=arrVar.getNumberArray()[i].getDoubleValue();
		}
		return retval;
	}

	/**
	 * The checks run in order and the first failure returns false. Only the component name's
	 * existence is checked here, not its bean type.
	 */
	public boolean isConfigured() {
		if (furnaceModel.equals("")) {
			return false;
		}
		DesignComponent fce=getDesign().getComponentFromName(furnaceModel);
		if (fce==null) {
			return false;
		}
		else if (!getDesign().isValidNumberArrayVariable(zoneTemps)) {
			return false;
		}
		else if (!getDesign().isValidNumberArrayVariable(profileTCs)) {
				return false;
		}
		else if (!getDesign().isValidNumberArrayVariable(dualZoneTemps)) {
			return false;
		}
		else if (!getDesign().isValidNumberVariable(wasteGasTemp)) {
			return false;
		}
		else if (!getDesign().isValidNumberVariable(deltaSeconds)) {
			return false;
		}
		else if (!getDesign().isValidNumberArrayVariable(zoloTemps)) {
			return false;
		}
			
		return true;
	}
}
