/*
 * Builds a four-tab Swing editor (General, Slab History, Export Data, Recipe Lookup) for the
 * settings of a Furnace bean obtained from getBean(). initializeCustomizer copies the bean's
 * values into the controls, then sets which controls are enabled from the checkbox states it has
 * just loaded. The checkbox handlers keep those enabled states in step as the user clicks.
 * commitChanges validates the input in a fixed order, shows an error dialog and returns false at
 * the first failure, and writes to the bean only after every check has passed. The Recipe Lookup
 * tab neither reads nor writes the bean; it only queries the Recipes singleton and shows the
 * result.
 */
package com.lorletro.hsm.griffincomponents.furnace;

import com.griffinopensystems.design.gui.DesignVariableTextField;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import com.griffinopensystems.utils.ui.ExtFileChooser;
import com.lorletro.hsm.furnaceopt.config.Recipe;
import com.lorletro.hsm.furnaceopt.config.Recipes;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SpinnerNumberModel;

/**
 * Editor panel whose controls are all built in initComponents. The bean is read and written only
 * through initializeCustomizer and commitChanges.
 */
public class FurnaceCustomizer extends GAppBeanCustomizer {

    /**
     * Read-only output of the recipe lookup. Only recipeLookupBActionPerformed writes it, and
     * commitChanges never reads it.
     */
    private JTextField aimExtTF;
    /**
     * Aim R5 temperature typed for the recipe lookup. It must parse as an int, so a value such as
     * "1150.5" is rejected.
     */
    private JTextField aimR5TF;
    /**
     * Opens the save dialog that fills jsonFileTF. It is enabled only while enableJSONCB is
     * selected.
     */
    private JButton browseJSONButton;
    /**
     * Database type chooser with a single fixed entry. Neither initializeCustomizer nor
     * commitChanges reads or sets its selection.
     */
    private JComboBox dbTypeCB;
    private JLabel dbTypeL;
    /**
     * Drives the enabled state of the JSON file label, field and browse button, and maps to the
     * bean's saveJsonState flag.
     */
    private JCheckBox enableJSONCB;
    /**
     * When selected, commitChanges validates every SQL field and stores them all on the bean's SQL
     * output. When cleared, only the output's enable flag is set to false.
     */
    private JCheckBox enableSQLCB;
    /**
     * Design variable for the furnace number. It is written back without the isValidNumberVariable
     * check applied to three of the other variable fields.
     */
    private DesignVariableTextField fceNumTF;
    private JPanel generalTab;
    /**
     * Design variable for the mill hold condition. commitChanges requires it to pass the design's
     * isValidNumberVariable check.
     */
    private DesignVariableTextField holdCondTF;
    private JLabel jLabel1;
    private JLabel jLabel10;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JLabel jLabel9;
    private JLabel jsonFileL;
    private JTextField jsonFileTF;
    /**
     * Design variable for net efficiency. It is stored in the bean as selected, with no validity
     * check in commitChanges.
     */
    private DesignVariableTextField netEfficiency;
    /**
     * Design variable labelled as the minimum seconds before extract. The bean stores it as
     * pacing, and it must pass isValidNumberVariable.
     */
    private DesignVariableTextField pacingTF;
    private JLabel purgeL;
    /**
     * Purge age in days, limited by its number model to 1 to 365.
     */
    private JSpinner purgeS;
    private JButton recipeLookupB;
    private JPanel recipeTab;
    /**
     * Design variable for running efficiency. It is stored in the bean as selected, with no
     * validity check in commitChanges.
     */
    private DesignVariableTextField runningEfficiency;
    private JButton saveFolderB;
    private JLabel saveFolderL;
    private JTextField saveFolderTF;
    /**
     * Master switch for the Slab History tab. It enables the folder, purge and temporary-history
     * controls, and it turns on the folder checks in commitChanges.
     */
    private JCheckBox saveHistCB;
    private JCheckBox saveTempHistCB;
    private JPanel slabHistoryTab;
    private JLabel sqlDBL;
    private JTextField sqlDBTF;
    private JLabel sqlHostL;
    private JTextField sqlHostTF;
    private JLabel sqlPassL;
    /**
     * Password input whose text is validated after trimming but stored in the bean untrimmed.
     */
    private JPasswordField sqlPassTF;
    private JLabel sqlPortL;
    private JTextField sqlPortTF;
    private JPanel sqlTab;
    private JLabel sqlTableL;
    private JTextField sqlTableTF;
    private JLabel sqlUserL;
    private JTextField sqlUserTF;
    /**
     * The only child of this panel. Each tab is added in the order its panel is finished, and that
     * order sets the tab order.
     */
    private JTabbedPane tabbedPane;
    /**
     * Design variable labelled as the R5 model bias. The bean stores it as the temp loss model
     * bias, and it must pass isValidNumberVariable.
     */
    private DesignVariableTextField tempLossBiasTF;
    /**
     * Slab thickness for the recipe lookup. It is parsed as a double, so decimals are accepted
     * here, unlike the aim R5 field.
     */
    private JTextField thicknessTF;

    /**
     * Creates new form FurnaceCustomizer
     */
    public FurnaceCustomizer() {
        // Only builds the controls. Bean values arrive later through initializeCustomizer, so
        // until then the fields hold their defaults, for example the spinner's 30.
        initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every control is created before any layout is built, because the GroupLayout groups
        // below refer to these fields and would receive null if a field were still unset.
        tabbedPane = new JTabbedPane();
        generalTab = new JPanel();
        jLabel1 = new JLabel();
        holdCondTF = new DesignVariableTextField();
        jLabel2 = new JLabel();
        fceNumTF = new DesignVariableTextField();
        jLabel6 = new JLabel();
        tempLossBiasTF = new DesignVariableTextField();
        jLabel7 = new JLabel();
        pacingTF = new DesignVariableTextField();
        jLabel9 = new JLabel();
        netEfficiency = new DesignVariableTextField();
        jLabel10 = new JLabel();
        runningEfficiency = new DesignVariableTextField();
        slabHistoryTab = new JPanel();
        saveHistCB = new JCheckBox();
        saveFolderL = new JLabel();
        saveFolderTF = new JTextField();
        saveFolderB = new JButton();
        purgeL = new JLabel();
        purgeS = new JSpinner();
        saveTempHistCB = new JCheckBox();
        sqlTab = new JPanel();
        enableSQLCB = new JCheckBox();
        dbTypeL = new JLabel();
        dbTypeCB = new JComboBox<>();
        sqlHostL = new JLabel();
        sqlHostTF = new JTextField();
        sqlPortL = new JLabel();
        sqlPortTF = new JTextField();
        sqlDBL = new JLabel();
        sqlDBTF = new JTextField();
        sqlUserL = new JLabel();
        sqlUserTF = new JTextField();
        sqlPassL = new JLabel();
        sqlPassTF = new JPasswordField();
        sqlTableL = new JLabel();
        sqlTableTF = new JTextField();
        enableJSONCB = new JCheckBox();
        jsonFileL = new JLabel();
        jsonFileTF = new JTextField();
        browseJSONButton = new JButton();
        recipeTab = new JPanel();
        jLabel3 = new JLabel();
        aimR5TF = new JTextField();
        jLabel4 = new JLabel();
        thicknessTF = new JTextField();
        recipeLookupB = new JButton();
        jLabel5 = new JLabel();
        aimExtTF = new JTextField();

        jLabel1.setText("Furnace Number :");

        jLabel2.setText("Mill Hold Condition :");

        jLabel6.setText("R5 Model Bias :");

        jLabel7.setText("Min Seconds Before Extract :");

        jLabel9.setText("Net Efficiency :");

        jLabel10.setText("Running Efficiency :");

        // Two label columns feed two field columns. The first pair uses a fixed 79-pixel gap and
        // the second a 28-pixel gap, so the two field columns start at different x positions.
        // Fields stretch to Short.MAX_VALUE to take up the remaining width.
        GroupLayout generalTabLayout = new GroupLayout(generalTab);
        generalTab.setLayout(generalTabLayout);
        generalTabLayout.setHorizontalGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(generalTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(generalTabLayout.createSequentialGroup()
                                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel2)
                                                .addComponent(jLabel1))
                                        .addGap(79, 79, 79)
                                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(holdCondTF, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 503, Short.MAX_VALUE)
                                                .addComponent(fceNumTF, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                                .addGroup(generalTabLayout.createSequentialGroup()
                                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel9)
                                                .addComponent(jLabel10)
                                                .addComponent(jLabel7)
                                                .addComponent(jLabel6))
                                        .addGap(28, 28, 28)
                                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(tempLossBiasTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(pacingTF, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(runningEfficiency, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(netEfficiency, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                        .addContainerGap()));
        // Every component placed in the horizontal group also appears here. GroupLayout needs each
        // component in both dimensions and fails at layout time if one is missing. Each row pairs
        // a field with its label, and the labels are fixed at 14 pixels high.
        generalTabLayout.setVerticalGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(generalTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(fceNumTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(holdCondTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(tempLossBiasTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel6, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(pacingTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(netEfficiency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel9, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(generalTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(runningEfficiency, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel10, GroupLayout.PREFERRED_SIZE, 14, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(168, Short.MAX_VALUE)));

        // The General tab holds the six design-variable fields, which initializeCustomizer binds
        // to the bean's design.
        tabbedPane.addTab("General", generalTab);

        saveHistCB.setText("Save Slab Historical Temperatures");
        // Each anonymous listener in this method only forwards to a named handler method, so the
        // behaviour lives in those handlers.
        saveHistCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveHistCBActionPerformed(evt);
            }
        });

        saveFolderL.setText("Save Folder :");

        // The "..." button opens a directory chooser that starts at the folder currently typed, if
        // there is one.
        saveFolderB.setText("...");
        saveFolderB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                saveFolderBActionPerformed(evt);
            }
        });

        purgeL.setText("Purge slab data older than (days) : ");

        // The arguments are initial value 30, minimum 1, maximum 365 and step 1.
        // initializeCustomizer replaces the 30 with the bean's value. Because the model is built
        // from ints, getValue returns an Integer, which commitChanges relies on when it casts.
        purgeS.setModel(new SpinnerNumberModel(30, 1, 365, 1));

        saveTempHistCB.setText("Save Temporary Histories");

        GroupLayout slabHistoryTabLayout = new GroupLayout(slabHistoryTab);
        slabHistoryTab.setLayout(slabHistoryTabLayout);
        // The folder and purge rows are indented by a fixed 21-pixel gap under the checkbox row,
        // showing that they depend on saveHistCB. The 0-to-442 flexible gap after the 39-pixel
        // spinner keeps the spinner narrow instead of stretching it.
        slabHistoryTabLayout.setHorizontalGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, slabHistoryTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(slabHistoryTabLayout.createSequentialGroup()
                                        .addGap(21, 21, 21)
                                        .addGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(slabHistoryTabLayout.createSequentialGroup()
                                                        .addComponent(purgeL)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(purgeS, GroupLayout.PREFERRED_SIZE, 39, GroupLayout.PREFERRED_SIZE)
                                                        .addGap(0, 442, Short.MAX_VALUE))
                                                .addGroup(slabHistoryTabLayout.createSequentialGroup()
                                                        .addComponent(saveFolderL)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(saveFolderTF)
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                        .addComponent(saveFolderB))))
                                .addGroup(slabHistoryTabLayout.createSequentialGroup()
                                        .addComponent(saveHistCB)
                                        .addGap(30, 30, 30)
                                        .addComponent(saveTempHistCB)
                                        .addGap(0, 0, Short.MAX_VALUE)))
                        .addContainerGap())
        );
        // BASELINE alignment lines up the text of each label with its field or button on the same
        // row.
        slabHistoryTabLayout.setVerticalGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(slabHistoryTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveHistCB)
                                .addComponent(saveTempHistCB))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(saveFolderL)
                                .addComponent(saveFolderTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(saveFolderB))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(slabHistoryTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(purgeL)
                                .addComponent(purgeS, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(241, Short.MAX_VALUE))
        );

        tabbedPane.addTab("Slab History", slabHistoryTab);

        // Toggling this box enables or disables all SQL labels and fields through
        // enableDisableSQLElements.
        enableSQLCB.setText("Save Slab Data to SQL");
        enableSQLCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableSQLCBActionPerformed(evt);
            }
        });

        dbTypeL.setText("SQL Database Type :");

        // Only one choice is offered, so the combo box cannot change anything that is saved.
        dbTypeCB.setModel(new DefaultComboBoxModel<>(new String[] {"Microsoft SQL Server"}));

        sqlHostL.setText("Server Host :");

        sqlPortL.setText("Server Port :");

        sqlDBL.setText("Database Name :");

        sqlUserL.setText("Username :");

        sqlPassL.setText("Password :");

        sqlTableL.setText("Table Name :");

        // This checkbox sits on the Export Data tab beside the SQL settings but controls the
        // separate JSON file export.
        enableJSONCB.setText("Save Furnace Data to JSON");
        enableJSONCB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                enableJSONCBActionPerformed(evt);
            }
        });

        jsonFileL.setText("JSON File :");

        browseJSONButton.setText("...");
        // The browse button fills jsonFileTF with the absolute path the user picks in a save
        // dialog.
        browseJSONButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                browseJSONButtonActionPerformed(evt);
            }
        });

        GroupLayout sqlTabLayout = new GroupLayout(sqlTab);
        sqlTab.setLayout(sqlTabLayout);
        // enableSQLCB is indented 6 pixels relative to enableJSONCB, and the SQL rows by 21
        // pixels. The labels share a column, and the SQL fields are centred in a second column
        // whose width comes from the combo box, which can grow from 562 to Short.MAX_VALUE.
        sqlTabLayout.setHorizontalGroup(
                sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sqlTabLayout.createSequentialGroup()
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(sqlTabLayout.createSequentialGroup()
                                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addComponent(enableJSONCB)
                                                        .addGroup(sqlTabLayout.createSequentialGroup()
                                                                .addGap(6, 6, 6)
                                                                .addComponent(enableSQLCB)))
                                                .addGap(0, 0, Short.MAX_VALUE))
                                        .addGroup(sqlTabLayout.createSequentialGroup()
                                                .addGap(21, 21, 21)
                                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                        .addGroup(sqlTabLayout.createSequentialGroup()
                                                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                        .addComponent(sqlDBL)
                                                                        .addComponent(sqlHostL)
                                                                        .addComponent(dbTypeL)
                                                                        .addComponent(sqlUserL)
                                                                        .addComponent(sqlPassL)
                                                                        .addComponent(sqlTableL)
                                                                        .addComponent(sqlPortL))
                                                                .addGap(7, 7, 7)
                                                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                                        .addComponent(sqlTableTF)
                                                                        .addComponent(sqlPassTF)
                                                                        .addComponent(sqlUserTF)
                                                                        .addComponent(sqlDBTF)
                                                                        .addComponent(sqlPortTF)
                                                                        .addComponent(sqlHostTF)
                                                                        .addComponent(dbTypeCB, 0, 562, Short.MAX_VALUE)))
                                                        .addGroup(sqlTabLayout.createSequentialGroup()
                                                                .addComponent(jsonFileL)
                                                                .addGap(59, 59, 59)
                                                                .addComponent(jsonFileTF)
                                                                .addGap(8, 8, 8)
                                                                .addComponent(browseJSONButton)))))
                                .addContainerGap())
        );
        // The vertical order is the SQL checkbox, seven label and field rows, an UNRELATED gap,
        // then the JSON checkbox and its file row. The larger gap separates the two export options
        // visually.
        sqlTabLayout.setVerticalGroup(
                sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(sqlTabLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(enableSQLCB)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(dbTypeL)
                                        .addComponent(dbTypeCB, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sqlHostL)
                                        .addComponent(sqlHostTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sqlPortL)
                                        .addComponent(sqlPortTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sqlDBL)
                                        .addComponent(sqlDBTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sqlUserL)
                                        .addComponent(sqlUserTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sqlPassL)
                                        .addComponent(sqlPassTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                        .addComponent(sqlTableL)
                                        .addComponent(sqlTableTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(enableJSONCB)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(sqlTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jsonFileTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(browseJSONButton))
                                        .addComponent(jsonFileL))
                                .addContainerGap(41, Short.MAX_VALUE))
        );

        // The panel named sqlTab is shown as "Export Data" because it carries both the SQL and the
        // JSON settings.
        tabbedPane.addTab("Export Data", sqlTab);

        jLabel3.setText("Aim R5 Temp. :");

        jLabel4.setText("Slab Thickness :");

        // The button runs a lookup from the two input fields, and only aimExtTF receives the
        // result.
        recipeLookupB.setText("Lookup Recipe");
        recipeLookupB.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                recipeLookupBActionPerformed(evt);
            }
        });

        jLabel5.setText("Aim Extract Temp.");

        // Making the result field read-only means its text can come only from a lookup.
        aimExtTF.setEditable(false);

        GroupLayout recipeTabLayout = new GroupLayout(recipeTab);
        recipeTab.setLayout(recipeTabLayout);
        recipeTabLayout.setHorizontalGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(recipeTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(recipeTabLayout.createSequentialGroup()
                                        .addGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel3)
                                                .addComponent(jLabel4))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                .addComponent(aimR5TF)
                                                .addComponent(thicknessTF, GroupLayout.DEFAULT_SIZE, 74, Short.MAX_VALUE)))
                                .addGroup(recipeTabLayout.createSequentialGroup()
                                        .addComponent(recipeLookupB)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel5)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(aimExtTF, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap(426, Short.MAX_VALUE))
        );
        recipeTabLayout.setVerticalGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(recipeTabLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(jLabel3)
                                .addComponent(aimR5TF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(thicknessTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(recipeTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(recipeLookupB)
                                .addComponent(aimExtTF, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addComponent(jLabel5))
                        .addContainerGap(239, Short.MAX_VALUE))
        );

        tabbedPane.addTab("Recipe Lookup", recipeTab);

        // The whole customizer is just the tabbed pane, which stretches in both directions to fill
        // the panel.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tabbedPane)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(tabbedPane)
        );
    }

    /**
     * Re-reads saveHistCB and enables or disables the folder, purge and temporary-history controls
     * to match.
     */
    private void saveHistCBActionPerformed(ActionEvent evt) {
        enableDisableSaveElements();
    }

    /**
     * Opens a chooser that accepts directories only. If the field holds non-blank text, that
     * trimmed path is preselected. The field is overwritten with the absolute path only when the
     * user approves; cancelling leaves it unchanged.
     */
    private void saveFolderBActionPerformed(ActionEvent evt) {
        JFileChooser dirChooser = new JFileChooser();
        dirChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (!saveFolderTF.getText().trim().equals("")) {
            dirChooser.setSelectedFile(new File(saveFolderTF.getText().trim()));
        }
        dirChooser.setDialogTitle("Choose a directory");
        if (dirChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            saveFolderTF.setText(dirChooser.getSelectedFile().getAbsolutePath());
        }

    }

    /**
     * Re-reads enableSQLCB and enables or disables the SQL controls to match.
     */
    private void enableSQLCBActionPerformed(ActionEvent evt) {
        enableDisableSQLElements();
    }

    /**
     * Parses the aim R5 text as an int and the thickness as a double, asks the Recipes singleton
     * for a matching Recipe, and shows its aim extract temperature. parseInt and parseDouble
     * handle surrounding blanks differently: parseInt rejects " 1150" while parseDouble accepts
     * it. Any exception from parsing, the lookup or reading the result ends in the same error
     * dialog and a stack trace, and aimExtTF keeps its previous text.
     */
    private void recipeLookupBActionPerformed(ActionEvent evt) {
        try {
            int aimR5Temp = Integer.parseInt(aimR5TF.getText());
            double thickness = Double.parseDouble(thicknessTF.getText());
            Recipe rcp = Recipes.getInstance().findRecipe(aimR5Temp, thickness);
            // Concatenating with "" turns the temperature value into text, whatever numeric type
            // getAimExtractTemp returns.
            aimExtTF.setText("" + rcp.getAimExtractTemp());
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Enter a valid input for the lookup.", "Error", JOptionPane.ERROR_MESSAGE);
            ex.printStackTrace(System.err);
        }
    }

    /**
     * Also used as a plain refresh. initializeCustomizer calls it with a null event, which works
     * because the event is never read. The label, field and button all follow the checkbox's
     * current state.
     */
    private void enableJSONCBActionPerformed(ActionEvent evt) {
        boolean enable = enableJSONCB.isSelected();
        jsonFileL.setEnabled(enable);
        jsonFileTF.setEnabled(enable);
        browseJSONButton.setEnabled(enable);
    }

    /**
     * The chooser is compared against JFileChooser.APPROVE_OPTION. On any other result the method
     * returns early and the path field is left as it was.
     */
    private void browseJSONButtonActionPerformed(ActionEvent evt) {
        ExtFileChooser fileChooser = new ExtFileChooser("json", "JSON");
        if (fileChooser.showSaveDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        jsonFileTF.setText(fileChooser.getSelectedFile().getAbsolutePath());
    }

    /**
     * Everything on the Slab History tab except saveHistCB itself follows that checkbox. This
     * changes only the enabled state; the values stay in the controls and commitChanges still
     * saves them.
     */
    private void enableDisableSaveElements() {
        boolean enable = saveHistCB.isSelected();
        saveFolderL.setEnabled(enable);
        saveFolderTF.setEnabled(enable);
        saveFolderB.setEnabled(enable);

        saveTempHistCB.setEnabled(enable);

        purgeL.setEnabled(enable);
        purgeS.setEnabled(enable);
    }

    /**
     * Sets every SQL label, the type combo and every SQL input to the state of enableSQLCB. Values
     * typed while enabled are kept when the controls are disabled.
     */
    private void enableDisableSQLElements() {
        boolean enable = enableSQLCB.isSelected();

        //labels
        dbTypeL.setEnabled(enable);
        dbTypeCB.setEnabled(enable);
        sqlHostL.setEnabled(enable);
        sqlPortL.setEnabled(enable);
        sqlUserL.setEnabled(enable);
        sqlPassL.setEnabled(enable);
        sqlDBL.setEnabled(enable);
        sqlTableL.setEnabled(enable);

        //text fields
        sqlDBTF.setEnabled(enable);
        dbTypeCB.setEnabled(enable);
        sqlHostTF.setEnabled(enable);
        sqlPortTF.setEnabled(enable);
        sqlDBTF.setEnabled(enable);
        sqlUserTF.setEnabled(enable);
        sqlPassTF.setEnabled(enable);
        sqlTableTF.setEnabled(enable);
    }

    /**
     * Loads the bean into the controls. Each checkbox is set before its enable/disable routine
     * runs, because those routines read the checkbox state instead of the bean.
     */
    @Override
    protected void initializeCustomizer() {
        // The bean must be a Furnace; a bean of any other type makes this cast throw a
        // ClassCastException.
        Furnace furnace = (Furnace) getBean();

        saveHistCB.setSelected(furnace.isSaveSlabHistTemp());
        saveTempHistCB.setSelected(furnace.isSaveTempSlabHist());
        saveFolderTF.setText(furnace.getSaveHistFolder());
        // The bean's purge age is put into the spinner, replacing the model's initial 30.
        purgeS.setValue(furnace.getPurgeOlderDataAgeInDays());

        // Each of the six design-variable fields is set up in the same order: the same variable
        // type, then the bean's design, then the variable currently stored on the bean.
        holdCondTF.setVariableType(1);
        holdCondTF.setDesign(furnace.getDesign());
        holdCondTF.setSelectedVariable(furnace.getMillHoldCondition());

        fceNumTF.setVariableType(1);
        fceNumTF.setDesign(furnace.getDesign());
        fceNumTF.setSelectedVariable(furnace.getFurnaceNumberVal());

        pacingTF.setVariableType(1);
        pacingTF.setDesign(furnace.getDesign());
        pacingTF.setSelectedVariable(furnace.getPacing());

        tempLossBiasTF.setVariableType(1);
        tempLossBiasTF.setDesign(furnace.getDesign());
        tempLossBiasTF.setSelectedVariable(furnace.getTempLossModelBias());

        netEfficiency.setVariableType(1);
        netEfficiency.setDesign(furnace.getDesign());
        netEfficiency.setSelectedVariable(furnace.getNetEfficiency());

        runningEfficiency.setVariableType(1);
        runningEfficiency.setDesign(furnace.getDesign());
        runningEfficiency.setSelectedVariable(furnace.getRunningEfficiency());

        // Runs after saveHistCB has been loaded so the slab history controls match the stored
        // flag.
        enableDisableSaveElements();

        // The SQL values come from the bean's SQL output object, which commitChanges also updates.
        // They are loaded even when output is disabled, so earlier settings show up greyed out.
        enableSQLCB.setSelected(furnace.getSqlOut().isEnableOutput());

        sqlHostTF.setText(furnace.getSqlOut().getSqlServer());
        // The port is held as a number and shown as text, so a stored 5000 appears as "5000".
        // commitChanges parses it back with Integer.parseInt.
        sqlPortTF.setText("" + furnace.getSqlOut().getSqlPort());
        sqlUserTF.setText(furnace.getSqlOut().getSqlUserName());
        sqlPassTF.setText(furnace.getSqlOut().getSqlPassword());
        sqlDBTF.setText(furnace.getSqlOut().getSqlDbName());
        sqlTableTF.setText(furnace.getSqlOut().getTableName());

        // Runs after enableSQLCB has been set so the SQL fields follow the stored enable flag.
        enableDisableSQLElements();

        enableJSONCB.setSelected(furnace.isSaveJsonState());

        // A null stored path shows as an empty field. If that is committed, the bean receives the
        // empty trimmed string instead of null.
        jsonFileTF.setText(furnace.getJsonStateFile() != null ? furnace.getJsonStateFile() : "");

        enableJSONCBActionPerformed(null);
    }

    /**
     * Returns true when the value has at least one non-blank character. Otherwise it shows an
     * error naming paramName and returns false, so a value of "   " fails.
     */
    private boolean validateString(String val, String paramName) {
        if (val.trim().equals("")) {
            JOptionPane.showMessageDialog(this, "Invalid " + paramName + ". Enter a valid value", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Every check runs before the bean is touched, and the first failure shows a dialog and
     * returns false. From the SQL setters onward nothing can return false, so a false result means
     * no bean setter was called. The one possible side effect is the folder creation offered
     * during the folder check.
     */
    @Override
    public boolean commitChanges() {
        Furnace furnace = (Furnace) getBean();

        // Folder rules apply only when history saving is on. A blank folder is rejected. A path
        // that does not exist brings up a create prompt, and the commit goes on whichever answer
        // is given. A path to an existing non-directory file is rejected.
        if (saveHistCB.isSelected()) {
            if (saveFolderTF.getText().trim().equals("")) {
                JOptionPane.showMessageDialog(this, "Enter a valid folder.", "Error", JOptionPane.ERROR_MESSAGE);
                return false;
            } else {
                File saveFolder = new File(saveFolderTF.getText().trim());
                if (!saveFolder.exists()) {
                    int result = JOptionPane.showConfirmDialog(this, "Save folder doesn't exists.\nDo you want to create folder?", "Create Folder?", JOptionPane.YES_NO_OPTION);
                    if (result == JOptionPane.YES_OPTION) {
                        // mkdirs also creates any missing parent directories of the chosen path.
                        saveFolder.mkdirs();
                    }
                } else if (!saveFolder.isDirectory()) {
                    JOptionPane.showMessageDialog(this, "Save folder is not a valid folder.\nEnter a valid folder.", "Error", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
            }
        }

        // The hold condition, bias and pacing variables are each checked against the design's
        // isValidNumberVariable, in that order. The furnace number and the two efficiency
        // variables are saved without this check.
        if (!furnace.getDesign().isValidNumberVariable(holdCondTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid variable for mill hold condition", "Error",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        if (!furnace.getDesign().isValidNumberVariable(tempLossBiasTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid variable for Temp Loss Model Bias", "Error",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        if (!furnace.getDesign().isValidNumberVariable(pacingTF.getSelectedVariable())) {
            JOptionPane.showMessageDialog(this, "Enter a valid variable for min seconds before extract", "Error",
                    JOptionPane.ERROR_MESSAGE
            );
            return false;
        }

        // A JSON path is required only while JSON export is checked. With the box cleared, an
        // empty path passes and is still stored.
        if (enableJSONCB.isSelected() && jsonFileTF.getText().trim().isEmpty()) {
            JOptionPane.showMessageDialog(this, "Enter a valid JSON File for exporting furnace data", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // SQL fields are checked in the order host, username, port, password, database name and
        // table name, so the user sees only the first failing field.
        if (enableSQLCB.isSelected()) {
            if (!validateString(sqlHostTF.getText(), "SQL Server")) {
                return false;
            }

            if (!validateString(sqlUserTF.getText(), "SQL Username")) {
                return false;
            }

            // The port is parsed here, before the remaining text checks, so the parsed value can
            // go straight to setSqlPort. The text is not trimmed, so "5000 " fails. Any int
            // passes, including 0 and negative values such as "-1".
            int sqlPort;
            try {
                sqlPort = Integer.parseInt(sqlPortTF.getText());
            } catch (NumberFormatException ex) {
                JOptionPane.showMessageDialog(this, "Enter a valid SQL port number.",
                        "Error", JOptionPane.ERROR_MESSAGE
                );
                return false;
            }

            if (!validateString(sqlPassTF.getText(), "SQL Password")) {
                return false;
            }

            if (!validateString(sqlDBTF.getText(), "SQL Database Name")) {
                return false;
            }

            if (!validateString(sqlTableTF.getText(), "SQL Table Name")) {
                return false;
            }

            // Reaching this point means every SQL field passed. The host, database, username and
            // table are stored trimmed, but the password is stored exactly as typed, including any
            // spaces around it.
            furnace.getSqlOut().setEnableOutput(true);
            furnace.getSqlOut().setSqlServer(sqlHostTF.getText().trim());
            furnace.getSqlOut().setSqlPort(sqlPort);
            furnace.getSqlOut().setSqlDbName(sqlDBTF.getText().trim());
            furnace.getSqlOut().setSqlUserName(sqlUserTF.getText().trim());
            furnace.getSqlOut().setSqlPassword(sqlPassTF.getText());
            furnace.getSqlOut().setTableName(sqlTableTF.getText().trim());
        } else {
            // With SQL output unchecked, only the enable flag changes. The stored host, port,
            // credentials and table stay as they were on the bean.
            furnace.getSqlOut().setEnableOutput(false);
        }

        // These setters run on every successful commit, whatever the checkboxes say. For example,
        // the folder text and purge age are stored even when history saving is off, and the
        // trimmed JSON path is stored even when JSON export is off.
        furnace.setFurnaceNumberVal(fceNumTF.getSelectedVariable());
        furnace.setSaveSlabHistTemp(saveHistCB.isSelected());
        furnace.setSaveTempSlabHist(saveTempHistCB.isSelected());
        furnace.setSaveHistFolder(saveFolderTF.getText().trim());
        // The cast to Integer works because the spinner's model was built with int arguments.
        furnace.setPurgeOlderDataAgeInDays((Integer) purgeS.getValue());
        furnace.setMillHoldCondition(holdCondTF.getSelectedVariable());
        furnace.setPacing(pacingTF.getSelectedVariable());
        furnace.setTempLossModelBias(tempLossBiasTF.getSelectedVariable());
        furnace.setNetEfficiency(netEfficiency.getSelectedVariable());
        furnace.setRunningEfficiency(runningEfficiency.getSelectedVariable());
        furnace.setSaveJsonState(enableJSONCB.isSelected());
        furnace.setJsonStateFile(jsonFileTF.getText().trim());

        // Returning true tells the caller the values were accepted and written to the bean.
        return true;
    }

}
