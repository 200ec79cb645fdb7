/*
 * Wires a furnace walk into a design. On each trigger it looks up the furnace component named in
 * furnaceModel and resolves the walkDistance number variable the first time it is needed. It
 * rejects a bad distance, then calls walkFurnace on that furnace with the distance as a double.
 * Output 0 (Success) fires after the call returns. Any exception along the way is logged and fires
 * output 1 (Failure) instead. isConfigured reports whether both stored names currently point at an
 * existing component and a valid number variable.
 */
package com.lorletro.hsm.griffincomponents.furnacewalk;

import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

public class FurnaceWalk extends AbstractGAppBean 
{
	public FurnaceWalk()
	{
		super();

		TriggerInput in=new TriggerInput("Furnace Walk",this,"triggerIn");
		TriggerOutput good=new TriggerOutput("Success");
		TriggerOutput bad=new TriggerOutput("Failure");

		setTriggerInputs(new TriggerInput[] {in});
		// Order matters: triggerIn fires index 0 for Success and index 1 for Failure.
		setTriggerOutputs(new TriggerOutput[] {good,bad});
	}

	private static final long serialVersionUID = 1L;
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
	private String walkDistance="";
	/**
	 * @return the walkDistance
	 */
	public String getWalkDistance() {
		return walkDistance;
	}
	/**
	 * @param walkDistance the walkDistance to set
	 */
	public void setWalkDistance(String walkDistance) {
		this.walkDistance = walkDistance;
	}
	transient IResolvedNumberVariable walkDistanceVar;

	/**
	 * Transient, so it is false again after deserialization and the walk distance name is resolved
	 * on the next trigger.
	 */
	transient boolean variablesResolved;

	private void resolveVariables() throws Exception
	{
		walkDistanceVar=getDesign().resolveNumberVariable(walkDistance);
		variablesResolved = true;
	}

	public void triggerIn(TriggerContext context) throws Exception {
		try {
			DesignComponent dsgcom=getDesign().getComponentFromName(furnaceModel);
			if (dsgcom==null) {
				throw new Exception("Furnace model "+furnaceModel+" is missing in design.");
			}
			// If the named component's bean is not a Furnace this cast throws, and the catch below
			// turns that into a logged error and a Failure trigger.
			Furnace fce=(Furnace)dsgcom.getGAppBean();
			if (!variablesResolved) {
				resolveVariables();
			}
			if (walkDistanceVar.getNumberValue().isBad()) {
				throw new Exception("Bad value encountered for walk distance");
			}
			fce.walkFurnace(walkDistanceVar.getNumberValue().getDoubleValue(),context.getLogger());
			getTriggerOutputs()[0].processTrigger(this,context);
		}
		catch (Exception ex) {
			context.getLogger().error("Error calling walkFurnace method on furnace model",ex);
			getTriggerOutputs()[1].processTrigger(this,context);
		}

	}
	public boolean isConfigured() {
		if (furnaceModel.equals("")) {
			return false;
		}
		// Only checks that a component with this name exists; its bean type is checked when the
		// customizer commits.
		DesignComponent fce=getDesign().getComponentFromName(furnaceModel);
		if (fce==null) {
			return false;
		}
		else if (!getDesign().isValidNumberVariable(walkDistance)) {
			return false;
		}
			
		return true;
	}
}
