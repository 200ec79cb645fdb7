package com.lorletro.hsm.griffincomponents.chargeslab;

import com.griffinopensystems.design.AbstractGAppBean;
import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.TriggerContext;
import com.griffinopensystems.design.TriggerInput;
import com.griffinopensystems.design.TriggerOutput;
import com.griffinopensystems.design.variables.IResolvedNumberVariable;
import com.griffinopensystems.design.variables.ResolvedConstant;
import com.griffinopensystems.utils.GriffinLogger;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

/**
 * Tells furnace model to start calculating temperature for slab that is about to
 * enter the furnace
 */
public class ChargeSlab extends AbstractGAppBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 * 
	 * @throws Exception if there is an error while constructing this object
	 */
	public ChargeSlab() throws Exception {
		// The trigger input calls triggerIn by name. Output 0 must be Success and output 1
		// Failure, because triggerIn fires them by index.
		TriggerInput inPort = new TriggerInput("Charge Slab",
				this,
				"triggerIn");
		TriggerOutput goodPort = new TriggerOutput("Success");
		TriggerOutput badPort = new TriggerOutput("Failure");
		setTriggerInputs(new TriggerInput[] {inPort});
		setTriggerOutputs(new TriggerOutput[] { goodPort, badPort });
	}	  
	
	/**
	 * Check to make sure null fields are initialized to default values
	 * @return this object
	 */
	private Object readResolve() {
		// Initialize to defaults, if necessary
		if (percentCo == null) {
			// Defaults mirror the field initializers, with furnace side "A" and the others empty.
			// Fields not listed here keep whatever the stream held.
			percentCo = "";
		}
		if (furnaceSide == null) {
			furnaceSide = "A";
		}
		if (slabWeight == null) {
			slabWeight = "";
		}
		if (triplePass == null) {
			triplePass = "";
		}
		if (minResidenceTime == null) {
			minResidenceTime = "";
		}
		if (slabTemp == null) {
			slabTemp = "";
		}
		
		return this;
	}
	
	private String furnaceModel= "";

	/*
	 * Getters & Setters
	 */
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

	private String coilNumber = "";

	/**
	 * @return the coilNumber
	 */
	public String getCoilNumber() {
		return coilNumber;
	}


	/**
	 * @param coilNumber the coilNumber to set
	 */
	public void setCoilNumber(String coilNumber) {
		this.coilNumber = coilNumber;
	}


	private String slabPosition = "";

	/**
	 * @return the slabPosition
	 */
	public String getSlabPosition() {
		return slabPosition;
	}


	/**
	 * @param slabPosition the slabPosition to set
	 */
	public void setSlabPosition(String slabPosition) {
		this.slabPosition = slabPosition;
	}


	private String slabTemp = "";
	
	
	public String getSlabTemp() {
		return slabTemp;
	}	
	
	
	public void setSlabTemp(String val) {
		this.slabTemp = val;
	}
	
	private String furnaceSide = "A";

	/**
	 * @return the furnaceSide
	 */
	public String getFurnaceSide() {
		return furnaceSide;
	}


	/**
	 * @param furnaceSide the furnaceSide to set
	 */
	public void setFurnaceSide(String furnaceSide) {
		this.furnaceSide = furnaceSide;
	}


	private String slabLength = "";

	/**
	 * @return the slabLength
	 */
	public String getSlabLength() {
		return slabLength;
	}


	/**
	 * @param slabLength the slabLength to set
	 */
	public void setSlabLength(String slabLength) {
		this.slabLength = slabLength;
	}
	
	private String slabWidth = "";

	/**
	 * @return the slabWidth
	 */
	public String getSlabWidth() {
		return slabWidth;
	}


	/**
	 * @param slabWidth the slabWidth to set
	 */
	public void setSlabWidth(String slabWidth) {
		this.slabWidth = slabWidth;
	}
	
	private String slabThickness = "";

	/**
	 * @return the slabThickness
	 */
	public String getSlabThickness() {
		return slabThickness;
	}


	/**
	 * @param slabThickness the slabThickness to set
	 */
	public void setSlabThickness(String slabThickness) {
		this.slabThickness = slabThickness;
	}
	

	private String slabWeight = "";

	/**
	 * @return the slabWeight
	 */
	public String getSlabWeight() {
		return slabWeight;
	}


	/**
	 * @param slabWeight the slabWeight to set
	 */
	public void setSlabWeight(String slabWeight) {
		this.slabWeight = slabWeight;
	}

	private String aimR5Temp = "";

	/**
	 * @return the aimR5Temp
	 */
	public String getAimR5Temp() {
		return aimR5Temp;
	}


	/**
	 * @param aimR5Temp the aimR5Temp to set
	 */
	public void setAimR5Temp(String aimR5Temp) {
		this.aimR5Temp = aimR5Temp;
	}
	
	private String percentC = "";

	/**
	 * @return the percentC
	 */
	public String getPercentC() {
		return percentC;
	}


	/**
	 * @param percentC the percentC to set
	 */
	public void setPercentC(String percentC) {
		this.percentC = percentC;
	} 
	
	private String percentSi = "";

	/**
	 * @return the percentSi
	 */
	public String getPercentSi() {
		return percentSi;
	}


	/**
	 * @param percentSi the percentSi to set
	 */
	public void setPercentSi(String percentSi) {
		this.percentSi = percentSi;
	}

	private String percentMn = "";

	/**
	 * @return the percentMn
	 */
	public String getPercentMn() {
		return percentMn;
	}


	/**
	 * @param percentMn the percentMn to set
	 */
	public void setPercentMn(String percentMn) {
		this.percentMn = percentMn;
	}
	
	private String percentCo = "";

	/**
	 * @return the percentCo
	 */
	public String getPercentCo() {
		return percentCo;
	}


	/**
	 * @param percentCo the percentCo to set
	 */
	public void setPercentCo(String percentCo) {
		this.percentCo = percentCo;
	}
	
	private String optAimExtractT = "";

	/**
	 * @return the optAimExtractT
	 */
	public String getOptAimExtractT() {
		return optAimExtractT;
	}


	/**
	 * @param optAimExtractT the optAimExtractT to set
	 */
	public void setOptAimExtractT(String optAimExtractT) {
		this.optAimExtractT = optAimExtractT;
	}

	private String triplePass = "";

	/**
	 * @return the triplePass
	 */
	public String getTriplePass() {
		return triplePass;
	}


	/**
	 * @param triplePass the triplePass to set
	 */
	public void setTriplePass(String triplePass) {
		this.triplePass = triplePass;
	}

	private String minResidenceTime = "";

	/**
	 * @return the minResidenceTime
	 */
	public String getMinResidenceTime() {
		return minResidenceTime;
	}


	/**
	 * @param minResidenceTime the minResidenceTime to set
	 */
	public void setMinResidenceTime(String minResidenceTime) {
		this.minResidenceTime = minResidenceTime;
	}
	
	/**
	 * This has no initializer, so it is null unless set. Null or empty means unspecified, and
	 * isConfigured does not check it.
	 */
	private String chargeLocationIndex;
	public String getChargeLocationIndex() {
		return this.chargeLocationIndex;
	}
	public void setChargeLocationIndex(String index) {
		this.chargeLocationIndex = index;
	}	
	/*
	 * Internal variables
	 */
	transient IResolvedNumberVariable coilNumVar;
	transient IResolvedNumberVariable slabPositionVar;
	transient IResolvedNumberVariable slabTempVar;
	transient IResolvedNumberVariable furnaceSideVar;
	transient IResolvedNumberVariable lenVar;
	transient IResolvedNumberVariable widthVar;
	transient IResolvedNumberVariable thickVar;
	transient IResolvedNumberVariable aimR5Var;
	transient IResolvedNumberVariable percentCVar;
	transient IResolvedNumberVariable percentSiVar;
	transient IResolvedNumberVariable percentMnVar;
	transient IResolvedNumberVariable percentCoVar;
	transient IResolvedNumberVariable weightVar;
	transient IResolvedNumberVariable optAimExtractTVar;
	transient IResolvedNumberVariable triplePassVar;
	transient IResolvedNumberVariable minResidenceTimeVar;
	transient IResolvedNumberVariable chargeLocationIndexVar;

	/**
	 * Transient, so this is false after deserialization and the variables are resolved again on
	 * the next trigger. Setter calls alone do not cause re-resolution.
	 */
	transient boolean  variablesResolved;

	/**
	 * Resolves variables
	 * 
	 * @throws Exception if there is an error while resolving variables
	 */
	private void resolveVariables() throws Exception {
		coilNumVar = getDesign().resolveNumberVariable(coilNumber);
		slabPositionVar = getDesign().resolveNumberVariable(slabPosition);
		slabTempVar = getDesign().resolveNumberVariable(slabTemp);
		
		// Furnace side is the only parameter which may be set to a constant
		// assume "A" or "B"
		if (furnaceSide.equals("A")) {
			// 65 and 66 are the character codes of 'A' and 'B'; the value is cast back to char
			// when the slab is charged.
			furnaceSideVar = new ResolvedConstant(65.0);
		} else if (furnaceSide.equals("B")) {
			furnaceSideVar = new ResolvedConstant(66.0);
		} else {
			// Any other text is treated as a variable name, and its integer value is cast to char.
			furnaceSideVar = getDesign().resolveNumberVariable(furnaceSide);
		}
		
		lenVar = getDesign().resolveNumberVariable(slabLength);
		widthVar = getDesign().resolveNumberVariable(slabWidth);
		thickVar = getDesign().resolveNumberVariable(slabThickness);
		aimR5Var = getDesign().resolveNumberVariable(aimR5Temp);
		percentCVar = getDesign().resolveNumberVariable(percentC);
		percentSiVar = getDesign().resolveNumberVariable(percentSi);
		percentMnVar = getDesign().resolveNumberVariable(percentMn);
		percentCoVar = getDesign().resolveNumberVariable(percentCo);
		weightVar = getDesign().resolveNumberVariable(slabWeight);
		optAimExtractTVar = getDesign().resolveNumberVariable(optAimExtractT);
		triplePassVar = getDesign().resolveNumberVariable(triplePass);
		minResidenceTimeVar = getDesign().resolveNumberVariable(minResidenceTime);
		if (chargeLocationIndex!=null && !chargeLocationIndex.isEmpty())
			chargeLocationIndexVar = getDesign().resolveNumberVariable(chargeLocationIndex);
		
		variablesResolved = true;

	}
	

	/**
	 * Service the charge slab trigger
	 * 
	 * @param context TriggerContext this design is running in
	 * 
	 * @throws Exception
	 */
	public void triggerIn(TriggerContext context) throws Exception {
		// Success fires after the try, so an error in a component wired after it does not also
		// fire Failure.
		boolean charged = false;
		try {

			DesignComponent dsgcom= getDesign().getComponentFromName(furnaceModel);
			if (dsgcom == null) {
				throw new Exception("Furnace model " + furnaceModel
						+ " is missing in design.");
			}
			
			// A component that is not a Furnace throws here and goes to the Failure output.
			Furnace fce= (Furnace) (dsgcom.getGAppBean());
					
			if (!variablesResolved) {
				// If resolution throws partway, the flag stays false and the next trigger retries.
				resolveVariables();
			}
			
			// Validate current slab information
			if (coilNumVar.getNumberValue().isBad() || 
				slabPositionVar.getNumberValue().isBad() || 
				slabTempVar.getNumberValue().isBad() || 
				furnaceSideVar.getNumberValue().isBad() ||
				lenVar.getNumberValue().isBad() || 
				widthVar.getNumberValue().isBad() || 
				thickVar.getNumberValue().isBad() || 
				weightVar.getNumberValue().isBad() || 
				aimR5Var.getNumberValue().isBad() || 
				percentCVar.getNumberValue().isBad() || 
				percentSiVar.getNumberValue().isBad() || 
				percentMnVar.getNumberValue().isBad() || 
				percentCoVar.getNumberValue().isBad() ||
				optAimExtractTVar.getNumberValue().isBad() ||
				triplePassVar.getNumberValue().isBad() ||
				minResidenceTimeVar.getNumberValue().isBad() ||
				(chargeLocationIndexVar != null && chargeLocationIndexVar.getNumberValue().isBad()))
			{
				throw new Exception("Bad value encountered for slab parameter");
			}
			
			fce.chargeSlab(
					coilNumVar.getNumberValue().getIntValue(), 
					slabPositionVar.getNumberValue().getDoubleValue(), 
					slabTempVar.getNumberValue().getDoubleValue(), 
					(char) furnaceSideVar.getNumberValue().getIntValue(),
					lenVar.getNumberValue().getDoubleValue(), 
					widthVar.getNumberValue().getDoubleValue(), 
					thickVar.getNumberValue().getDoubleValue(), 
					weightVar.getNumberValue().getDoubleValue(), 
					aimR5Var.getNumberValue().getIntValue(), 
					percentCVar.getNumberValue().getDoubleValue(), 
					percentSiVar.getNumberValue().getDoubleValue(), 
					percentMnVar.getNumberValue().getDoubleValue(), 
					percentCoVar.getNumberValue().getDoubleValue(), 
					optAimExtractTVar.getNumberValue().getDoubleValue(), 
					triplePassVar.getNumberValue().getDigtialValue(), 
					minResidenceTimeVar.getNumberValue().getIntValue(),
					// if not specified, charge location index is -1
					chargeLocationIndexVar!=null?chargeLocationIndexVar.getNumberValue().getIntValue():-1,
					context.getLogger());
			
			// Success fires only after chargeSlab returns without an exception.
			charged = true;
			
		} catch (Exception ex) {
			// Every exception, including a missing model or a bad value, is logged and routed to
			// Failure rather than rethrown.
			GriffinLogger.error("Error calling ChargeSlab method on furnace model ("+ this.name + ")", ex);
			getTriggerOutputs()[1].processTrigger(this, context);			
		}		
		if (charged) {
			getTriggerOutputs()[0].processTrigger(this, context);
		}
	}

	@Override
	public boolean isConfigured() {
		// furnaceSide is not validated because it may be the constant "A" or "B". The charge
		// location index is optional.
		if (furnaceModel.equals("")) {
			return false;
		}
		DesignComponent fce= getDesign().getComponentFromName(furnaceModel);
		if (fce == null) {
			return false;
		}

		return getDesign().isValidNumberVariable(coilNumber) &&
				getDesign().isValidNumberVariable(slabPosition) &&
				getDesign().isValidNumberVariable(slabTemp) &&
				getDesign().isValidNumberVariable(slabLength) &&
				getDesign().isValidNumberVariable(slabWidth) &&
				getDesign().isValidNumberVariable(slabThickness) &&
				getDesign().isValidNumberVariable(slabWeight) && 
				getDesign().isValidNumberVariable(aimR5Temp) &&
				getDesign().isValidNumberVariable(percentC) &&
				getDesign().isValidNumberVariable(percentSi) &&
				getDesign().isValidNumberVariable(percentMn) &&
				getDesign().isValidNumberVariable(percentCo) &&
				getDesign().isValidNumberVariable(optAimExtractT) &&
				getDesign().isValidNumberVariable(triplePass) &&
				getDesign().isValidNumberVariable(minResidenceTime);				
	}	

	
}
