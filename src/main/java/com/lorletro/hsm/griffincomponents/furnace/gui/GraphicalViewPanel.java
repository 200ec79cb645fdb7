/*
 * Shows a furnace map next to the details of one selected slab. A split pane puts the slab map on
 * the left. On the right it shows a color gradient of the slab's cross-section temperatures above
 * a two-column parameter table. Selections in the map arrive through valueChanged, which loads the
 * chosen row from the shared furnaceMapData snapshot into the table model and the cross-section
 * view. Only dataChanged fetches that snapshot, so selections show nothing until dataChanged has
 * run.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.griffinopensystems.utils.text.TextUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

public class GraphicalViewPanel extends javax.swing.JPanel implements ListSelectionListener{

    /**
     * Source of the map snapshot, queried again on each dataChanged call.
     */
    IFurnaceMapDataProvider furnaceDataProvider;
    CrossSectionView crossView;
    FurnaceSlabViewPanel furnaceView;
    SlabDetailsTableModel slabDetailsTableModel;
    
    /** Creates new form GraphicalViewPanel */
    public GraphicalViewPanel(IFurnaceMapDataProvider furnaceMapDataProvider) {
        furnaceDataProvider = furnaceMapDataProvider;
        // initComponents must run first because it creates furViewPanel, splitPane,
        // crossSectionPanel and slabDetailsJTable, which the lines below use.
        initComponents();
        
        furnaceView = new FurnaceSlabViewPanel(furnaceMapDataProvider);
        // The panel listens to the map's selections, so choosing a slab there calls valueChanged.
        furnaceView.addListSelectionListener(this);
        furViewPanel.add(furnaceView,BorderLayout.CENTER);
        // Requests the divider at 95% of the width. A resize weight of 1 sends all extra width
        // from resizing to the left furnace map.
        splitPane.setDividerLocation(.95);
        splitPane.setResizeWeight(1);
        
        crossView = new CrossSectionView();
        crossSectionPanel.add(crossView, BorderLayout.CENTER);
        
        slabDetailsTableModel = new SlabDetailsTableModel();
        // Replaces the placeholder four-column model built in initComponents.
        slabDetailsJTable.setModel(slabDetailsTableModel);
        
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        // Column 1 is the Value column; right alignment lines the numbers up.
        slabDetailsJTable.getColumnModel().getColumn(1).setCellRenderer(rightRenderer);
        
        // Font style 1 is Font.BOLD.
        slabDetailsJTable.getTableHeader().setFont(new java.awt.Font("Arial", 1, 14));
        slabDetailsJTable.setRowHeight(20);
    }

     /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        // Builds the fixed layout: the map container on the left of the split pane, and on the
        // right the titled cross-section panel at the top with the scrolling table filling the
        // rest.
        splitPane = new javax.swing.JSplitPane();
        crossViewPanel = new javax.swing.JPanel();
        crossSectionPanel = new javax.swing.JPanel();
        slabDetailsPanel = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        slabDetailsJTable = new javax.swing.JTable();
        furViewPanel = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        crossViewPanel.setPreferredSize(new java.awt.Dimension(300, 545));
        crossViewPanel.setLayout(new java.awt.BorderLayout());

        crossSectionPanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Cross Section Temperature View", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Arial", 1, 16)));
        crossSectionPanel.setLayout(new java.awt.BorderLayout());
        crossViewPanel.add(crossSectionPanel, java.awt.BorderLayout.NORTH);

        slabDetailsJTable.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
        slabDetailsJTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null},
                {null, null, null, null}
            },
            new String [] {
                "Title 1", "Title 2", "Title 3", "Title 4"
            }
        ));
        jScrollPane1.setViewportView(slabDetailsJTable);

        javax.swing.GroupLayout slabDetailsPanelLayout = new javax.swing.GroupLayout(slabDetailsPanel);
        slabDetailsPanel.setLayout(slabDetailsPanelLayout);
        slabDetailsPanelLayout.setHorizontalGroup(
            slabDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 843, Short.MAX_VALUE)
        );
        slabDetailsPanelLayout.setVerticalGroup(
            slabDetailsPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 517, Short.MAX_VALUE)
        );

        crossViewPanel.add(slabDetailsPanel, java.awt.BorderLayout.CENTER);

        splitPane.setRightComponent(crossViewPanel);

        furViewPanel.setLayout(new java.awt.BorderLayout());
        splitPane.setLeftComponent(furViewPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
    /**
     * Call this after the provider's data changes. A coil number is remembered only when the table
     * holds a valid slab, and it is matched only when positive. A coil no longer present, or no
     * prior selection, selects index 0. For example, if coil 4512 was shown and now sits at index
     * 3, index 3 is selected.
     */
    public void dataChanged(){
        long selectedCoil = -1;
        if(slabDetailsTableModel.validData)
            selectedCoil = slabDetailsTableModel.coilNumber;
        
        int selIndex = 0;
        // Replaces the snapshot read by valueChanged and the table model; it may be null.
        furnaceMapData = furnaceDataProvider.getFurnaceMapData();

        if(selectedCoil>0 && furnaceMapData != null){
            for(int i = 0; i< furnaceMapData.getNumSlabs(); i++){
                if(furnaceMapData.getCoilNumbers()[i] == selectedCoil){
                    selIndex = i;
                    break;
                }
            }
        }
        
        // A synthetic event sends the chosen index down the same path as a user selection,
        // refreshing both the table and the cross-section.
        valueChanged(new ListSelectionEvent(this, selIndex, selIndex, false));
        
        // The map itself is repainted so it draws from the new data.
        furnaceView.repaint();
        
        
    }
    FurnaceMapData furnaceMapData;

    @Override
    public void valueChanged(ListSelectionEvent e){
        int row = e.getFirstIndex();
        if(furnaceMapData ==null || furnaceMapData.getNumSlabs()==0)
            return;
        
        if((row<0 || row > furnaceMapData.getCoilNumbers().length-1) && furnaceMapData.getCoilNumbers().length>0)
            row = 0;
        
        slabDetailsTableModel.loadSlabDetails(row);
        try{
            
            // Node temperatures are optional in the snapshot. Without them the cross-section is
            // cleared while the table still shows the slab.
            if(row>=0 && row < furnaceMapData.getCoilNumbers().length 
                    && furnaceMapData.getNodeTemperatures() != null)
                crossView.setNodeTemperatures(furnaceMapData.getNodeTemperatures()[row]);
            else
                crossView.setNodeTemperatures(null);
        }catch(Exception ex){
            // Any exception while reading temperatures, such as a missing row, empties both the
            // table and the cross-section.
            slabDetailsTableModel.loadSlabDetails(-1);
            crossView.setNodeTemperatures(null);
        }
    }
    
    
    
    
    /**
     * One converter shared by every cross-section paint, turning interpolated temperatures into
     * colors.
     */
    TemperatureToColor temperatureColor = new TemperatureToColor();
    /**
     * Paints the slab cross-section as one horizontal line per pixel row, top to bottom. Each line
     * is colored by a temperature interpolated linearly between five node values, and those five
     * values are then printed as labels.
     */
    class CrossSectionView extends JComponent{
        /**
         * Indices 0 to 4 are read, so this needs at least five node temperatures, top to bottom.
         * When it is null nothing is drawn.
         */
        double[] tempValues;
        
        int margin = 5;
        
        public CrossSectionView(){
            
        }
        
        public void setNodeTemperatures(double[] values){
            tempValues = values;
            repaint();
        }
        
        @Override
        protected void paintComponent(Graphics g) {
            Graphics2D g2d = (Graphics2D)g;
            super.paintComponent(g);
            
            if(tempValues==null)
                return;
            
            // The drawing area excludes the margin at top and bottom. It is split into four equal
            // sections between the five nodes.
            int height = getHeight() - margin*2;
            
            double sectionHeight = height/4.0;
            
            for(int i=0; i<height; i++){
                // For a 205-pixel component, height is 195 and sectionHeight is 48.75. Line i=100
                // falls in section 2 at sectionPos 2.5, so its temperature is tempValues[2] plus
                // 2.5/48.75 of the gap to tempValues[3].
                int section = (int)(Math.floor(i/sectionHeight));
                // The clamp keeps section+1 at most 4, the last node index.
                if(section > 3)
                    section = 3;
                double sectionPos = i - (section*sectionHeight);
                double interpolatedTemp = tempValues[section] + (sectionPos/sectionHeight)*(tempValues[section+1]-tempValues[section]);
                
                Color tempColor = temperatureColor.toColor(interpolatedTemp);
                g2d.setColor(tempColor);
                g2d.drawLine(margin, margin+i, getWidth() - margin, margin+i);
            }
            
            Font labelFont = g2d.getFont();
            
            for(int i=0; i<5; i++){
                // Label text switches from white to black for temperatures above 1600.
                g2d.setColor(tempValues[i]>1600?Color.black:Color.white);
                // The cast to int truncates, so 1642.9 is labeled 1642.
                String tempStr = ""+(int)tempValues[i];
                Rectangle2D strBounds = g2d.getFontMetrics(labelFont).getStringBounds(tempStr, g);
                double x = getWidth()/2 - strBounds.getWidth()/2.0;
                // The first label sits one text height plus 5 from the top. Each later label is a
                // quarter lower of the height left after two text heights and 10 pixels. With a
                // 305-pixel component and 15-pixel text the step is 66.25, giving y=20 for node 0
                // and y=285 for node 4.
                double y = ((getHeight() - (2*strBounds.getHeight())-10)/4.0)*i +strBounds.getHeight()+5;
                
                g2d.drawString(tempStr, (int)x, (int)y);
            }
        }
        
        @Override
        public Dimension getPreferredSize(){
            return new Dimension(300,300);
        }
                
    }
    
    /**
     * Row labels for the table. Their order must match the cases in getValueAt, where row i
     * returns value case i, and their count is the row count.
     */
    static final String[] slabDetails = {
        "Coil Number",
        "Length (in)",
        "Width (in)",
        "Thickness (in)",
        "Weight (lb)",
        "Triple Pass",
        "% C",
        "% Si",
        "% Mn",
        "% Co",
        "Distance Into Furnace(in)",
        "Furnace Side",
        "Furnace Top Temp (F)",
        "Furnace Bottom Temp (F)",
        "Temperature (F)",
        "Enthalpy (mmBtu)",
        "Recipe Number",
        "Charge Temp",
        "Aim Extract Temp (F)",
        "Aim R5 Temp (F)",
        "Degrees/minute (F)"
    };
    
    /**
     * Holds primitive copies of one slab's values taken at load time. Later snapshot changes don't
     * appear until loadSlabDetails runs again.
     */
    class SlabDetailsTableModel extends AbstractTableModel {
        
        public SlabDetailsTableModel(){
            
            
        }
        
        //Slab Data
        long coilNumber;
        double length;
        double width;
        double thickness;
        double weight;
        boolean triplePass;
        double percentC;
        double percentSi;
        double percentMn;
        double percentCo;
        double distance;
        char furnaceSide;
        double furnaceTopT;
        double furnaceBottomT;
        double totalEnthalpy;
        int recipeNum;
        double chargeTemp;
        double aimExtT;
        double aimR5T;
        double degPerMinute;
        double temperature;
        
        /**
         * False until a slab loads. It hides every row and tells dataChanged there is no coil to
         * keep selected.
         */
        boolean validData=false;
        
        public void loadSlabDetails(int slabIdx){
            // A negative or out-of-range index, including the -1 used on errors, empties the table
            // instead of reading arrays.
            if(slabIdx < 0 || furnaceMapData == null || slabIdx >= furnaceMapData.getNumSlabs()){
                validData = false;
                fireTableDataChanged();
                return;
            }
            // Every getter is indexed by the same slabIdx, so each array needs more than slabIdx
            // entries.
            coilNumber = furnaceMapData.getCoilNumbers()[slabIdx];
            length = furnaceMapData.getLength()[slabIdx];
            width = furnaceMapData.getWidth()[slabIdx];
            thickness = furnaceMapData.getThickness()[slabIdx];
            weight = furnaceMapData.getWeight()[slabIdx];
            triplePass = furnaceMapData.getTriplePass()[slabIdx];
            percentC = furnaceMapData.getPercentC()[slabIdx];
            percentSi = furnaceMapData.getPercentSi()[slabIdx];
            percentMn = furnaceMapData.getPercentMn()[slabIdx];
            percentCo = furnaceMapData.getPercentCo()[slabIdx];
            distance = furnaceMapData.getDistIntoFurnace()[slabIdx];
            furnaceSide = furnaceMapData.getFurnaceSide()[slabIdx];
            furnaceTopT = furnaceMapData.getMeasuredTopTemp()[slabIdx];
            furnaceBottomT = furnaceMapData.getMeasuredBottomTemp()[slabIdx];
            totalEnthalpy = furnaceMapData.getEnthalpy()[slabIdx];
            recipeNum = furnaceMapData.getRecipeNum()[slabIdx];
            chargeTemp = furnaceMapData.getChargeTemp()[slabIdx];
            aimExtT = furnaceMapData.getAdjAimExtractTemp()[slabIdx];
            aimR5T = furnaceMapData.getAimR5Temp()[slabIdx];
            degPerMinute = furnaceMapData.getDegPerMinute()[slabIdx];
            temperature = furnaceMapData.getAvgTemp()[slabIdx];
            
            validData = true;
            // Notifying the table makes it query the row count and values again.
            fireTableDataChanged();
        }
        
        @Override
        public int getRowCount() {
            if(validData)
                return slabDetails.length;
            else
                return 0;
        }

        @Override
        public int getColumnCount() {
            return 2;
        }
        
        @Override
        public String getColumnName(int col){
            if(col==0)
                return "Slab Parameter";
            else
                return "Value";
        }

        @Override
        public Object getValueAt(int row, int col) {
            // Column 0 returns the label; any other column returns the formatted value for that
            // row.
            if(col==0)
                return slabDetails[row];
            else {
                switch(row){
                    case 0:{return "" + coilNumber;}
                    case 1:{return TextUtils.FormatDouble(length);}
                    case 2:{return TextUtils.FormatDouble(width);}
                    case 3:{return TextUtils.FormatDouble(thickness);}
                    case 4:{return TextUtils.FormatDouble(weight);}
                    case 5:{return triplePass?"1":"0";}
                    case 6:{return TextUtils.FormatDouble(percentC);}
                    case 7:{return TextUtils.FormatDouble(percentSi);}
                    case 8:{return TextUtils.FormatDouble(percentMn);}
                    case 9:{return TextUtils.FormatDouble(percentCo);}
                    case 10:{return TextUtils.FormatDouble(distance);}
                    // Side 0 shows as A and any other value as B.
                    case 11:{return furnaceSide == 0 ? "A" : "B";}
                    case 12:{return TextUtils.FormatDouble(furnaceTopT);}
                    case 13:{return TextUtils.FormatDouble(furnaceBottomT);}
                    case 14:{return TextUtils.FormatDouble(temperature);}
                    // Enthalpy is divided by one million to match the mmBtu label, so 2,500,000
                    // becomes 2.5 before formatting.
                    case 15: { return "" + TextUtils.FormatDouble(totalEnthalpy / 1000000.0);}
                    case 16:{return "" + recipeNum;}
                    // Charge temperature is concatenated directly rather than passed to
                    // FormatDouble, so it shows Java's default double text, such as 70.0.
                    case 17:{return "" + chargeTemp;}
                    case 18:{return TextUtils.FormatDouble(aimExtT);}
                    case 19:{return TextUtils.FormatDouble(aimR5T);}
                    case 20:{return TextUtils.FormatDouble(degPerMinute);}
                    default:{return "";}
                }
            }
        }
    }
    
    
   
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel crossSectionPanel;
    private javax.swing.JPanel crossViewPanel;
    private javax.swing.JPanel furViewPanel;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTable slabDetailsJTable;
    private javax.swing.JPanel slabDetailsPanel;
    private javax.swing.JSplitPane splitPane;
    // End of variables declaration//GEN-END:variables
    
}
