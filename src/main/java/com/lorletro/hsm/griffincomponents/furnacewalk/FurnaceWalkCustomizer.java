/*
 * Provides the editing panel for a FurnaceWalk, with a component name field limited to Furnace
 * components and a number variable field for the walk distance. initializeCustomizer copies the
 * bean's current furnace name and walk distance into the two fields. commitChanges validates both
 * fields before writing them back, and on the first failed check it shows an error dialog and
 * returns false. initComponents only builds the two labelled rows with GroupLayout.
 */
package com.lorletro.hsm.griffincomponents.furnacewalk;

import com.griffinopensystems.design.DesignComponent;
import com.griffinopensystems.design.gui.DesignComponentNameField;
import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class FurnaceWalkCustomizer extends GAppBeanCustomizer {
  private DesignComponentNameField furnaceNameF;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private DesignVariableTextField walkDistTF;

  public FurnaceWalkCustomizer() {
    initComponents();
  }

  private void initComponents() {
    jLabel1 = new JLabel();
    furnaceNameF = new DesignComponentNameField();
    walkDistTF = new DesignVariableTextField();
    jLabel2 = new JLabel();

    jLabel1.setText("Furnace :");

    jLabel2.setText("Walk Distance :");

    // Horizontally, the labels share one leading-aligned column and the two fields share a second
    // column 29 pixels to the right. Both fields stretch to the panel width, and the walk distance
    // field prefers 277 pixels.
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel1)
                            .addComponent(jLabel2))
                  .addGap(29, 29, 29)
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(furnaceNameF,
                                          GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE,
                                          Short.MAX_VALUE)
                            .addComponent(walkDistTF, GroupLayout.DEFAULT_SIZE, 277,
                                          Short.MAX_VALUE))
                  .addContainerGap()));
    // Vertically, the furnace label and field share a row aligned on their bottom edges, and the
    // walk field sits one related gap below. The walk label is bottom-aligned with that whole
    // block, so it lines up with the walk field, and the final container gap absorbs any extra
    // height.
    layout.setVerticalGroup(
        layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
                  .addContainerGap()
                  .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.
                                                                           TRAILING)
                                                .addComponent(jLabel1)
                                                .addComponent(furnaceNameF, GroupLayout.PREFERRED_SIZE,
                                                              GroupLayout.DEFAULT_SIZE,
                                                              GroupLayout.PREFERRED_SIZE))
                                      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                      .addComponent(walkDistTF, GroupLayout.PREFERRED_SIZE,
                                                    GroupLayout.DEFAULT_SIZE,
                                                    GroupLayout.PREFERRED_SIZE))
                            .addComponent(jLabel2))
                  .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
  }

  protected void initializeCustomizer() {
    // Assumes getBean returns a FurnaceWalk; any other bean type fails this cast.
    FurnaceWalk furnaceWalk = (FurnaceWalk) getBean();
    // Limits the name field to Furnace components, the type FurnaceWalk casts the looked-up bean
    // to when triggered.
    furnaceNameF.setComponentTypes(new Class[] {Furnace.class});
    furnaceNameF.setComponentName(furnaceWalk.getFurnaceModel());
    furnaceNameF.setDesign(furnaceWalk.getDesign());
    furnaceNameF.setCallingBean(bean);
    // number variable type
    walkDistTF.setVariableType(1);
    walkDistTF.setDesign(furnaceWalk.getDesign());
    walkDistTF.setSelectedVariable(furnaceWalk.getWalkDistance());

  }

  public boolean commitChanges() {
    FurnaceWalk furnaceWalk = (FurnaceWalk) getBean();
    DesignComponent dc=furnaceWalk.getDesign().getComponentFromName(furnaceNameF.getComponentName());
    // The bean class must be exactly Furnace, so a component whose bean subclasses Furnace is
    // rejected here.
    if (dc==null || dc.getGAppBean().getClass()!=Furnace.class) {
      JOptionPane.showMessageDialog(this,
                                    "Enter a valid furnace model component name.", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;
    }
    // This is the same validity test that FurnaceWalk.isConfigured applies to the stored walk
    // distance name.
    if (!furnaceWalk.getDesign().isValidNumberVariable(walkDistTF.getSelectedVariable())) {
      JOptionPane.showMessageDialog(this,
                                    "Enter a valid walk distance.", "Error",
                                    JOptionPane.ERROR_MESSAGE);
      return false;

    }
    // Neither property is written unless both checks passed, so a rejected commit leaves the bean
    // exactly as it was.
    furnaceWalk.setFurnaceModel(furnaceNameF.getComponentName());
    furnaceWalk.setWalkDistance(walkDistTF.getSelectedVariable());
    return true;
  }

}
