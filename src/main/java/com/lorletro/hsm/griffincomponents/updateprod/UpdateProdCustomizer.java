/*
 * Provides a Swing property editor for UpdateProd: a furnace name picker and six design-variable
 * fields, each beside its label. initializeCustomizer fills the fields from the bean's stored
 * names and gives each field the bean's design. commitChanges validates every field and only then
 * writes all seven values back to the bean. A false return from commitChanges leaves the bean
 * unchanged, with an error dialog shown for the first field that failed.
 */
package com.lorletro.hsm.griffincomponents.updateprod;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class UpdateProdCustomizer extends GAppBeanCustomizer
{
   
    /**
     * Builds and lays out the widgets only; bean values are loaded later by initializeCustomizer.
     */
    public UpdateProdCustomizer()
    {
        initComponents();
    }

    /**
     * Creates every label and field first and then places them, since each component must exist
     * before GroupLayout can add it.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        furnaceNameF = new DesignComponentNameField();
        maxRateTF = new DesignVariableTextField();
        predMinsTF = new DesignVariableTextField();
        minMinsTF = new DesignVariableTextField();
        predRateTF = new DesignVariableTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel7 = new JLabel();
        nextExtTimeTF = new DesignVariableTextField();
        jLabel8 = new JLabel();
        limitingCoilTF = new DesignVariableTextField();

        jLabel1.setText("Furnace :");

        jLabel2.setText("Predicted Rate :");

        jLabel3.setText("Maximum Rate :");

        jLabel4.setText("Predicted Mins :");

        jLabel5.setText("Minimum Mins :");

        jLabel7.setText("Next Extract Time :");

        jLabel8.setText("Limiting Coil :");

        // The layout is installed on this panel itself, so the customizer is the container for all
        // widgets.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally there are two columns: the labels, left-aligned, in the first, and the
        // fields in the second, where each field can stretch to Short.MAX_VALUE as the panel
        // widens. maxRateTF asks for a preferred width of 277, and because a parallel group takes
        // its widest member's preferred size, that sets the field column's preferred width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1)
                    .addComponent(jLabel2)
                    .addComponent(jLabel3)
                    .addComponent(jLabel4)
                    .addComponent(jLabel5)
                    .addComponent(jLabel7)
                    .addComponent(jLabel8))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(limitingCoilTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(nextExtTimeTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(furnaceNameF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(maxRateTF, GroupLayout.DEFAULT_SIZE, 277, Short.MAX_VALUE)
                    .addComponent(predMinsTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(minMinsTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(predRateTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically each label is aligned on its bottom edge with its field, with a related gap
        // between rows. The first five rows are nested one inside another rather than listed flat,
        // but the top-to-bottom order is the same: furnace, predicted rate, maximum rate,
        // predicted minutes, minimum minutes, next extract time, limiting coil. maxRateTF is fixed
        // at 23 pixels high, while the other fields use their preferred height. The bottom gap
        // prefers 27 and can grow without limit, so extra height collects below the last row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                            .addGroup(layout.createSequentialGroup()
                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                    .addComponent(jLabel1)
                                                    .addComponent(furnaceNameF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(predRateTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                            .addComponent(jLabel2))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(maxRateTF, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                                    .addComponent(jLabel3))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(predMinsTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(minMinsTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel5))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(nextExtTimeTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(limitingCoilTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel8))
                .addContainerGap(27, Short.MAX_VALUE))
        );
    }

    /**
     * Fills each field from the bean's current value and gives each field the bean's design, so
     * reopening the editor shows the saved configuration.
     */
    protected void initializeCustomizer()
    {
        UpdateProd prod = (UpdateProd)getBean();
        
        // Limits the picker to Furnace components, the same type triggerIn casts the chosen
        // component's bean to.
        furnaceNameF.setComponentTypes(new Class[] {Furnace.class});
        furnaceNameF.setComponentName(prod.getFurnaceModel());
        furnaceNameF.setDesign(prod.getDesign());
        furnaceNameF.setCallingBean(bean);
        
        // The six variable fields get identical setup: the same variable type code as each other,
        // the bean's design, and then the stored variable name as the initial selection.
        predRateTF.setVariableType(1);
        predRateTF.setDesign(prod.getDesign());
        predRateTF.setSelectedVariable(prod.getPredictedRate());
        
        maxRateTF.setVariableType(1);
        maxRateTF.setDesign(prod.getDesign());
        maxRateTF.setSelectedVariable(prod.getMaximumRate());
        
        predMinsTF.setVariableType(1);
        predMinsTF.setDesign(prod.getDesign());
        predMinsTF.setSelectedVariable(prod.getPredictedMinutes());
        
        minMinsTF.setVariableType(1);
        minMinsTF.setDesign(prod.getDesign());
        minMinsTF.setSelectedVariable(prod.getMinimumMinutes());
        
        nextExtTimeTF.setVariableType(1);
        nextExtTimeTF.setDesign(prod.getDesign());
        nextExtTimeTF.setSelectedVariable(prod.getNextExtractTimeSecs());
        
        limitingCoilTF.setVariableType(1);
        limitingCoilTF.setDesign(prod.getDesign());
     
        limitingCoilTF.setSelectedVariable(prod.getLimitingCoil());
        
    }

    /**
     * Returns true only after every check passes and all values are written. On the first failing
     * check it shows one error dialog and returns false without touching the bean, so the bean
     * never holds a mix of old and new names. Checks run top to bottom with the furnace first, so
     * a user with several bad fields is told about only the first.
     */
    public boolean commitChanges()
    {
        UpdateProd prod = (UpdateProd)getBean();
        
        // Looks the chosen name up in the bean's design; an unknown name gives null and fails the
        // check below.
        DesignComponent dc = prod.getDesign().getComponentFromName(furnaceNameF.getComponentName());
        // The class comparison is exact, so only a component whose bean is a Furnace itself
        // passes, not a subclass of it. The null test has to come first because the short-circuit
        // || is what keeps getGAppBean from being called on a null dc.
        if(dc == null || dc.getGAppBean().getClass() != Furnace.class) 
        {
            JOptionPane.showMessageDialog(this,
                    "Enter a valid furnace model component name.",                   
                    "Error",JOptionPane.ERROR_MESSAGE);
                return false;
        }
        
        // Each remaining check tests the name currently in a field as a number variable in the
        // design, the same test isConfigured applies to the saved names.
        if(!prod.getDesign().isValidNumberVariable(predRateTF.getSelectedVariable())){ 
            JOptionPane.showMessageDialog(this,
                    "Enter a valid predicted rate.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!prod.getDesign().isValidNumberVariable(maxRateTF.getSelectedVariable())){ 
            JOptionPane.showMessageDialog(this,
                    "Enter a valid maximum rate.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!prod.getDesign().isValidNumberVariable(predMinsTF.getSelectedVariable())){ 
            JOptionPane.showMessageDialog(this,
                    "Enter a valid predicted minutes.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!prod.getDesign().isValidNumberVariable(minMinsTF.getSelectedVariable())){ 
            JOptionPane.showMessageDialog(this,
                    "Enter a valid minimum minutes.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!prod.getDesign().isValidNumberVariable(nextExtTimeTF.getSelectedVariable())){ 
            JOptionPane.showMessageDialog(this,
                    "Enter a valid next extract time.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        if(!prod.getDesign().isValidNumberVariable(limitingCoilTF.getSelectedVariable())){ 
            JOptionPane.showMessageDialog(this,
                    "Enter a valid limiting coil.",
                    "Error",JOptionPane.ERROR_MESSAGE);
            return false;
        }
        
        
        
        // Reached only when all checks passed; the furnace is saved by the name the field returns,
        // and triggerIn looks that name up again at run time.
        prod.setFurnaceModel(furnaceNameF.getComponentName());
        prod.setPredictedRate(predRateTF.getSelectedVariable());
        prod.setMaximumRate(maxRateTF.getSelectedVariable());
        prod.setPredictedMinutes(predMinsTF.getSelectedVariable());
        prod.setMinimumMinutes(minMinsTF.getSelectedVariable());
        prod.setNextExtractTimeSecs(nextExtTimeTF.getSelectedVariable());
        prod.setLimitingCoil(limitingCoilTF.getSelectedVariable());
        
        return true;
    }
    
    
    // Variables declaration - do not modify                     
    private DesignComponentNameField furnaceNameF;
    /**
     * Labels pair by row with fields: jLabel1 furnace, jLabel2 predicted rate, jLabel3 maximum
     * rate, jLabel4 predicted minutes, jLabel5 minimum minutes, jLabel7 next extract time, jLabel8
     * limiting coil; there is no jLabel6.
     */
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    
    private JLabel jLabel7;
    private JLabel jLabel8;
  
    /**
     * commitChanges writes each field to one UpdateProd property: predRateTF to predictedRate,
     * maxRateTF to maximumRate, predMinsTF to predictedMinutes, minMinsTF to minimumMinutes,
     * nextExtTimeTF to nextExtractTimeSecs and limitingCoilTF to limitingCoil.
     */
    private DesignVariableTextField limitingCoilTF;
    private DesignVariableTextField maxRateTF;
    private DesignVariableTextField minMinsTF;
    private DesignVariableTextField nextExtTimeTF;
    private DesignVariableTextField predMinsTF;

    private DesignVariableTextField predRateTF;

}
