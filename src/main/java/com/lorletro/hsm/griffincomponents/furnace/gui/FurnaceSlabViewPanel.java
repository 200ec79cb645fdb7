/*
 * Draws each slab of the provider's map data as a scaled rectangle and turns mouse presses into a
 * selection. paintComponent and selectSlabAt both place slabs through getSlabBounds, so what is
 * pressed matches what is drawn. Map data is fetched from the provider on every paint, press and
 * index query, never cached.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import com.lorletro.hsm.furnaceopt.config.Constants;
import com.lorletro.hsm.furnaceopt.config.SlabChargingLocation;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Plan view of the furnace, charging end on the left and side A at the top. Each slab is drawn at
 * its distance into the furnace (the slab's centre line) and its distance from the side wall it
 * was charged against, filled with the color of its average temperature. Pressing the mouse on a
 * slab selects it and fires a ListSelectionEvent with that slab's index.
 */
public class FurnaceSlabViewPanel extends JComponent {

    /**
     * May return null, in which case only the furnace outline is drawn and presses select nothing.
     */
    IFurnaceMapDataProvider furnaceMapDataProvider;
    TemperatureToColor temperatureColor = new TemperatureToColor();
    /**
     * Blank pixels on each side of the outline; getScale subtracts it twice from each dimension.
     */
    int margin = 10;

    /**
     * The selection is kept by coil number, so it stays on the same slab when slabs ahead of it
     * leave the furnace. 0 means no selection.
     */
    long selectedCoil = 0;

    public FurnaceSlabViewPanel(IFurnaceMapDataProvider furnaceMapDataProvider) {
        this.furnaceMapDataProvider = furnaceMapDataProvider;
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                selectSlabAt(e.getX(), e.getY());
            }
        });
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        listenerList.add(ListSelectionListener.class, listener);
    }

    /**
     * Index of the selected slab in the current map data, or -1 when no slab is selected or the
     * selected slab has left the furnace.
     */
    public int getSelectedIndex() {
        FurnaceMapData mapData = furnaceMapDataProvider.getFurnaceMapData();
        // The null test sits in the loop condition, so with no map data the loop never runs and -1
        // is returned.
        for (int i = 0; mapData != null && i < mapData.getNumSlabs(); i++) {
            if (mapData.getCoilNumbers()[i] == selectedCoil) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Selects the slab drawn under the point, the last drawn first. A point on no slab keeps the
     * selection.
     */
    void selectSlabAt(int x, int y) {
        FurnaceMapData mapData = furnaceMapDataProvider.getFurnaceMapData();
        for (int i = mapData == null ? -1 : mapData.getNumSlabs() - 1; i >= 0; i--) {
            if (getSlabBounds(mapData, i).contains(x, y)) {
                selectedCoil = mapData.getCoilNumbers()[i];
                repaint();
                // First and last index are both i, and isAdjusting is false, since one press
                // selects one slab in one step.
                ListSelectionEvent event = new ListSelectionEvent(this, i, i, false);
                for (ListSelectionListener listener : listenerList.getListeners(ListSelectionListener.class)) {
                    listener.valueChanged(event);
                }
                return;
            }
        }
    }

    /**
     * Inches to pixels, the same in both directions so that the whole furnace fits the panel.
     */
    double getScale() {
        Constants constants = Constants.getInstance();
        // Example: an 820 by 300 panel leaves 800 by 280 pixels; a furnace 1000 long and 400 wide
        // gives min(0.8, 0.7) = 0.7, so the height sets the scale.
        return Math.min((getWidth() - 2 * margin) / constants.getFurnaceTotalDistance(),
                (getHeight() - 2 * margin) / constants.getFurnaceWidth());
    }

    /**
     * The slab's length runs across the furnace. Its distance from side A is found as the furnace
     * found it when the slab was charged: from the charging spot for its length and thickness,
     * measured from the side it was charged against (side code 0 is side A).
     */
    Rectangle2D getSlabBounds(FurnaceMapData mapData, int i) {
        double scale = getScale();
        double length = mapData.getLength()[i];
        double width = mapData.getWidth()[i];
        // Any side code other than FURNACE_SIDE_A is taken as side B.
        boolean sideA = mapData.getFurnaceSide()[i] == Constants.FURNACE_SIDE_A;
        double distanceFromSide = SlabChargingLocation.getDistanceFromSide(
                sideA ? Constants.FURNACE_SIDE_A : Constants.FURNACE_SIDE_B, length, mapData.getThickness()[i]);
        // Side B distances are turned into side A terms. Example: a furnace 400 wide and a 300
        // long slab 20 from side B give 400 - 20 - 300 = 80 from side A.
        double sideADistance = sideA ? distanceFromSide : Constants.getInstance().getFurnaceWidth() - distanceFromSide - length;
        // Subtracting half the width moves from the centre line to the slab's left edge; the
        // rectangle runs width along the furnace and length across it.
        return new Rectangle2D.Double(margin + (mapData.getDistIntoFurnace()[i] - width / 2) * scale,
                margin + sideADistance * scale, width * scale, length * scale);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g;
        Constants constants = Constants.getInstance();
        double scale = getScale();

        g2d.setColor(Color.black);
        // The outline is drawn before the null check, so an empty view still shows the furnace.
        g2d.draw(new Rectangle2D.Double(margin, margin, constants.getFurnaceTotalDistance() * scale,
                constants.getFurnaceWidth() * scale));

        FurnaceMapData mapData = furnaceMapDataProvider.getFurnaceMapData();
        if (mapData == null) {
            return;
        }
        for (int i = 0; i < mapData.getNumSlabs(); i++) {
            Rectangle2D bounds = getSlabBounds(mapData, i);
            g2d.setColor(temperatureColor.toColor(mapData.getAvgTemp()[i]));
            g2d.fill(bounds);
            boolean selected = mapData.getCoilNumbers()[i] == selectedCoil;
            g2d.setColor(selected ? Color.blue : Color.black);
            // The stroke is set for every slab because it persists on the Graphics2D; the selected
            // border is three pixels wide.
            g2d.setStroke(new BasicStroke(selected ? 3 : 1));
            g2d.draw(bounds);
        }
    }

    @Override
    public Dimension getPreferredSize() {
        // A fixed preferred size; getScale adapts the drawing to whatever size the layout gives.
        return new Dimension(800, 300);
    }
}
