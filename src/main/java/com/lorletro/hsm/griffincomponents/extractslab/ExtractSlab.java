/*
 * Design component that, when triggered, reads a coil number from a configured number variable,
 * asks a named Furnace component to extract that slab, and copies the extracted slab's coil
 * number, aim discharge temperature and aim R5 temperature into three design variables of its own.
 * The furnace name and the coil-number variable name are string properties set by the customizer,
 * and isConfigured checks both against the design. The resolved coil-number variable is cached
 * between triggers. Each trigger ends by firing Success or, when the slab is not found or any step
 * throws, Failure.
 */
package com.lorletro.hsm.griffincomponents.extractslab;

import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.DesignVariable;
import com.griffinopensystems.design.NumberVariable;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.furnaceopt.input.data.SlabData;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

public class ExtractSlab extends AbstractGAppBean {
  private static final long serialVersionUID = 1L;
	
	/**
	 * These names are also the keys triggerIn passes to getDesignVariable, so the constructor and
	 * the lookups must use the same strings.
	 */
	private static final String EXT_COIL_NUM_VARIABLE = "ExtractedCoilNumber";	
	private static final String EXT_AIM_R5_VARIABLE = "ExtractedAimR5Temp";
	private static final String EXT_AIM_TEMP_VARIABLE = "ExtractedAimDischargeTemp";
	
	public ExtractSlab(){

		// The third argument matches the name of the triggerIn handler below.
		TriggerInput in_port = new TriggerInput("Extract Slab", this, "triggerIn");		
		TriggerOutput success_port = new TriggerOutput("Success");
		TriggerOutput failure_port = new TriggerOutput("Failure");
		setTriggerInputs(new TriggerInput[]{in_port});
		// Order matters: triggerIn fires index 0 as Success and index 1 as Failure.
		setTriggerOutputs(new TriggerOutput[]{success_port, failure_port});
		

		NumberVariable extracted_coil_number = new NumberVariable(this, EXT_COIL_NUM_VARIABLE, "Coil number of last extracted coil", 0);
		NumberVariable extracted_aim_r5_temp = new NumberVariable(this, EXT_AIM_R5_VARIABLE, "Aim R5 Temp for extracted coil", 0);
		NumberVariable extracted_aim_temp = new NumberVariable(this, EXT_AIM_TEMP_VARIABLE, "Aim Furnace Discharge Temp for extracted coil", 0);
		setDesignVariables(new DesignVariable[]{extracted_coil_number, extracted_aim_r5_temp, extracted_aim_temp});
		
	}
	
	private String furnaceModel = "";

	public String getFurnaceModel() {
		return furnaceModel;
	}
	
	public void setFurnaceModel(String furnaceModel) {
		this.furnaceModel = furnaceModel;
	}
	
	private String coilNumber = "";
	
	public String getCoilNumber() {
		return coilNumber;
	}
	
	public void setCoilNumber(String coilNumber) {
		this.coilNumber = coilNumber;
		// Drops the cached resolution so the next trigger resolves the new variable name.
		coilNumVar = null;
	}
	
	@Override
	public boolean isConfigured() {
		if(furnaceModel.equals("")) {
			return false;
		}
		DesignComponent fce = getDesign().getComponentFromName(furnaceModel);
		// Configured only when the named component exists and coilNumber names a valid number
		// variable.
		return (fce != null && getDesign().isValidNumberVariable(coilNumber));
	}

	/**
	 * Resolved on the first trigger and then reused; transient, so it is resolved again after the
	 * bean is deserialized or the coil number property is set.
	 */
	transient IResolvedNumberVariable coilNumVar = null;

	public void triggerIn(TriggerContext context) throws Exception {

		// Success fires after the try, so an error in a component wired after it does not also
		// fire Failure.
		boolean extracted = false;
		try {
			
			DesignComponent dsgcom = getDesign().getComponentFromName(furnaceModel);
			if(dsgcom == null) {
         throw new Exception("Furnace model " + furnaceModel + " is missing in design.");
			} else {
         Furnace fce = (Furnace)dsgcom.getGAppBean();
         
         if (coilNumVar == null) {
            coilNumVar = getDesign().resolveNumberVariable(coilNumber);
         }
         long extCoilNumber = coilNumVar.getNumberValue().getLongValue();
         
         SlabData extSlab = fce.extractSlab(extCoilNumber, false, context.getLogger());
         
         if (extSlab != null) {
         	// set data to design variables
         	((NumberVariable)getDesignVariable(EXT_COIL_NUM_VARIABLE)).setDoubleValue(extSlab.getCoilNumber());
         	((NumberVariable)getDesignVariable(EXT_AIM_TEMP_VARIABLE)).setDoubleValue(extSlab.getAimExtractT());
         	((NumberVariable)getDesignVariable(EXT_AIM_R5_VARIABLE)).setDoubleValue(extSlab.getAimR5Temp());
         	
         	context.getLogger().info("EXT_COIL_NUM_VARIABLE: " + extSlab.getCoilNumber());
         	extracted = true;
         } else {
            context.getLogger().info("slab " + extCoilNumber + " not found to extract");
         	// extracted stays false here, so only Failure fires.
         	this.getTriggerOutputs()[1].processTrigger(this, context);
         }
      }

		} catch (Exception ex) {
			// Reached when the component is missing, its bean is not a Furnace and the cast fails,
			// or resolving or extracting throws; extracted is still false, so Success is skipped.
			context.getLogger().error("Error calling extractSlab method on furnace model", ex);
			this.getTriggerOutputs()[1].processTrigger(this, context);
		}
		if (extracted) {
			this.getTriggerOutputs()[0].processTrigger(this, context);
		}
		
	}
}
