/*
 * Edit dialog for an UpdateBias bean, with one field that picks the furnace component and six
 * fields that pick the number variables the bean reads when triggered. initializeCustomizer copies
 * the bean's current names into the fields. commitChanges validates every entry and only then
 * writes them all back to the bean. The layout is a two-column form with one row per bean
 * property.
 */
package com.lorletro.hsm.griffincomponents.updatebias;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class UpdateBiasCustomizer extends GAppBeanCustomizer {

    public UpdateBiasCustomizer() {
        initComponents();
    }

    /**
     * Builds only the widgets and the layout and reads no bean; the design and current values are
     * set in initializeCustomizer.
     */
    private void initComponents() {

        jLabel1 = new JLabel();
        furnaceNameF = new DesignComponentNameField();
        extractToR5TimeTF = new DesignVariableTextField();
        headTempTF = new DesignVariableTextField();
        bodyTempTF = new DesignVariableTextField();
        coilNumTF = new DesignVariableTextField();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel7 = new JLabel();
        tailTempTF = new DesignVariableTextField();
        jLabel8 = new JLabel();
        avgTempTF = new DesignVariableTextField();

        jLabel1.setText("Furnace :");

        jLabel2.setText("Coil Number :");

        jLabel3.setText("Extract To R5 Time :");

        jLabel4.setText("R5 Head Temp :");

        jLabel5.setText("R5 Body Temp :");

        jLabel7.setText("R5 Tail Temp  :");

        jLabel8.setText("R5 Avg Temp :");

        // Horizontally the form has two parallel columns: every label is left-aligned in the first
        // and every field sits in the second. An unrelated-size gap separates the columns, and
        // container gaps pad both outer edges.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The 272 gives the field column its preferred width, and Short.MAX_VALUE lets every field
        // stretch with the dialog.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel2).addComponent(jLabel3).addComponent(jLabel4).addComponent(jLabel5).addComponent(jLabel7).addComponent(jLabel8)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(avgTempTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(tailTempTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(furnaceNameF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(extractToR5TimeTF, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE).addComponent(headTempTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(bodyTempTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(coilNumTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // Vertically the rows run Furnace, Coil Number, Extract To R5 Time, then head, body, tail
        // and average temperature. The nesting builds one row per level: each level appends the
        // next field after a related-size gap, then adds that row's label in a trailing-aligned
        // group, so the label's bottom lines up with its field's bottom. Fields stay at their
        // preferred height, with the extract-time field at 23. The last container gap can grow to
        // Short.MAX_VALUE, so extra dialog height collects under the final row.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(jLabel1).addComponent(furnaceNameF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(coilNumTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(jLabel2)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(extractToR5TimeTF, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)).addComponent(jLabel3)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(headTempTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(jLabel4)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(bodyTempTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addComponent(jLabel5)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(tailTempTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel7)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(avgTempTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel8)).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
    }


    private DesignVariableTextField avgTempTF;
    private DesignVariableTextField bodyTempTF;
    private DesignVariableTextField coilNumTF;
    private DesignVariableTextField extractToR5TimeTF;
    private DesignComponentNameField furnaceNameF;
    private DesignVariableTextField headTempTF;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel7;
    private JLabel jLabel8;
    private DesignVariableTextField tailTempTF;

    /**
     * Copies the bean's current configuration into the fields. The furnace picker is limited to
     * Furnace components and is given the calling bean. Each variable field receives the same
     * variable type, the bean's design and the name stored in the matching bean property.
     */
    protected void initializeCustomizer() {

        UpdateBias bias = (UpdateBias) this.getBean();

        furnaceNameF.setComponentTypes(new Class[]{Furnace.class});
        furnaceNameF.setComponentName(bias.getFurnaceModel());
        furnaceNameF.setDesign(bias.getDesign());
        furnaceNameF.setCallingBean(this.bean);

        // All six variable fields get this same type value, so keep them in step if it changes.
        coilNumTF.setVariableType(1);
        coilNumTF.setDesign(bias.getDesign());
        coilNumTF.setSelectedVariable(bias.getCoilNumber());

        extractToR5TimeTF.setVariableType(1);
        extractToR5TimeTF.setDesign(bias.getDesign());
        extractToR5TimeTF.setSelectedVariable(bias.getExtractToR5Time());

        headTempTF.setVariableType(1);
        headTempTF.setDesign(bias.getDesign());
        headTempTF.setSelectedVariable(bias.getHeadTemp());

        bodyTempTF.setVariableType(1);
        bodyTempTF.setDesign(bias.getDesign());
        bodyTempTF.setSelectedVariable(bias.getBodyTemp());

        tailTempTF.setVariableType(1);
        tailTempTF.setDesign(bias.getDesign());
        tailTempTF.setSelectedVariable(bias.getTailTemp());

        avgTempTF.setVariableType(1);
        avgTempTF.setDesign(bias.getDesign());
        avgTempTF.setSelectedVariable(bias.getAvgTemp());

    }

    public boolean commitChanges() {

        UpdateBias bias = (UpdateBias) this.getBean();

        // The furnace is checked first. If the name matches no component, or its bean's class is
        // not exactly Furnace, every variable check is skipped and the furnace-name error is
        // shown. A subclass of Furnace is rejected here even though the cast in UpdateBias would
        // accept it.
        DesignComponent dc = bias.getDesign().getComponentFromName(furnaceNameF.getComponentName());

        if ((dc != null) && (dc.getGAppBean().getClass() == Furnace.class)) {

            // The checks follow the form's row order and stop at the first invalid name, so each
            // attempt shows only one error. For example, a valid coil number with an invalid head
            // temperature shows only the head-temperature message.
            if (!bias.getDesign().isValidNumberVariable(coilNumTF.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid coil number.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!bias.getDesign().isValidNumberVariable(extractToR5TimeTF.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid extract to r5 time.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!bias.getDesign().isValidNumberVariable(headTempTF.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid R5 head temperature.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!bias.getDesign().isValidNumberVariable(bodyTempTF.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid R5 body temp.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!bias.getDesign().isValidNumberVariable(tailTempTF.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid R5 tail temp.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            if (!bias.getDesign().isValidNumberVariable(avgTempTF.getSelectedVariable())) {
                JOptionPane.showMessageDialog(this, "Enter a valid R5 average temp.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            }

            // The names are written only here, after all six checks have passed. A false return
            // therefore leaves the bean exactly as it was, never holding a mix of old and new
            // names.
            bias.setFurnaceModel(furnaceNameF.getComponentName());
            bias.setCoilNumber(coilNumTF.getSelectedVariable());
            bias.setExtractToR5Time(extractToR5TimeTF.getSelectedVariable());
            bias.setHeadTemp(headTempTF.getSelectedVariable());
            bias.setBodyTemp(bodyTempTF.getSelectedVariable());
            bias.setTailTemp(tailTempTF.getSelectedVariable());
            bias.setAvgTemp(avgTempTF.getSelectedVariable());

            return true;
        }

        // Reached only when the furnace lookup or the class check failed, so no bean property has
        // changed.
        JOptionPane.showMessageDialog(this, "Enter a valid furnace model component name.", "Error", JOptionPane.ERROR_MESSAGE);

        return false;
    }
}
