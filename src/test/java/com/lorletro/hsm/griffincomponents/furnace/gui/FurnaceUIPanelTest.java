/*
 * The first test builds the example design with furnace 2 saving slab history to a temporary
 * folder and a numeric "Side" variable feeding ChargeSlab. It starts a runtime and shows the
 * furnace's runtime view in a window built on the event thread. It then fires charge, walk and
 * heat actions for three coils and inspects the view's drawing, tables, history panel and buttons
 * through their package-visible fields. Empty invokeAndWait calls let queued event-thread work
 * finish before each check. The second test drives TableViewPanel alone with a proxy provider to
 * check when it swaps in new data.
 */
package com.lorletro.hsm.griffincomponents.furnace.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.griffinopensystems.design.Design;
import com.griffinopensystems.design.runtime.RuntimeApp;
import com.lorletro.hsm.griffincomponents.chargeslab.ChargeSlab;
import com.lorletro.hsm.griffincomponents.furnace.Furnace;
import example.FurnaceExample;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.concurrent.CompletableFuture;
import java.util.function.Predicate;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import org.jfree.chart.ChartPanel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Furnace's runtime view (furnace 2) in a window while its design runs: drawing, table and
 * details of charged slabs, the history of an extracted coil, and removing and clearing slabs
 * through the running application; and the table view taking new data while it paints.
 */
class FurnaceUIPanelTest {

    @Test
    @Timeout(120)
    void runtimeViewShowsSlabsAndChangesThemThroughTheApp(@TempDir File dir) throws Exception {
        System.setProperty("griffin.runtime.dir", dir.getPath());
        File saveFile = new File(dir, "view.design");
        File histFolder = new File(dir, "hist");
        histFolder.mkdir();
        Design design = FurnaceExample.buildDesign(saveFile);
        Furnace built = (Furnace) design.getComponentFromName("Furnace1").getGAppBean();
        built.setFurnaceNumberVal("2");
        built.setSaveSlabHistTemp(true);
        built.setSaveHistFolder(histFolder.getPath());
        // The char is stored as its numeric value; 'B' is set the same way later for coil 1002.
        design.addNumberVariable("Side", 'A');
        ((ChargeSlab) design.getComponentFromName("ChargeSlab1").getGAppBean()).setFurnaceSide("Side");
        design.save();
        RuntimeApp app = RuntimeApp.start(saveFile);
        Design running = app.getDesign();
        Furnace furnace = (Furnace) running.getComponentFromName("Furnace1").getGAppBean();
        // A one-element holder, so the lambda on the event thread can hand the panel back.
        FurnaceUIPanel[] view = new FurnaceUIPanel[1];
        SwingUtilities.invokeAndWait(() -> {
            view[0] = (FurnaceUIPanel) furnace.getRuntimeViewPanel(app, null);
            JFrame frame = new JFrame("Furnace1");
            frame.add(view[0]);
            frame.setSize(1200, 800);
            frame.setVisible(true);
        });
        FurnaceUIPanel panel = view[0];

        FurnaceExample.setFurnaceTemps(running, 2300);
        for (int coil = 1001; coil <= 1003; coil++) {
            FurnaceExample.setSlab(running, coil, 70, 8.5, 0.05);
            FurnaceExample.set(running, "Side", coil == 1002 ? 'B' : 'A');
            // Each coil is charged, walked and heated in turn, so 1001 is walked three times and
            // 1003 once.
            app.fire("ChargeSlab1", "Charge Slab");
            app.fire("FurnaceWalk1", "Furnace Walk");
            app.fire("HeatUpdate1", "Update Furnace Heat Model");
        }
        // Runs after any view updates that the actions queued on the event thread.
        SwingUtilities.invokeAndWait(() -> { });

        // each slab is drawn centred on its distance into the furnace, at its distance from side A
        // (at the top), across its length, in its temperature's color
        FurnaceMapData data = panel.furnaceMapDataProvider.getFurnaceMapData();
        double[] distance = app.getDoubleArrayValue("Furnace1.DistanceIntoFurnace");
        double[] sideA = app.getDoubleArrayValue("Furnace1.SideADistance");
        assertArrayEquals(new long[] { 1001, 1002, 1003 }, data.getCoilNumbers());
        FurnaceSlabViewPanel plan = panel.graphicalViewPanel.furnaceView;
        // An off-screen image the size of the plan panel, painted on the event thread so that
        // pixel colours can be read.
        BufferedImage image = new BufferedImage(plan.getWidth(), plan.getHeight(), BufferedImage.TYPE_INT_ARGB);
        SwingUtilities.invokeAndWait(() -> plan.paint(image.getGraphics()));
        for (int i = 0; i < 3; i++) {
            Rectangle2D bounds = plan.getSlabBounds(data, i);
            // For example, a slab 500 into the furnace has its centre at the margin plus 500 times
            // the scale.
            assertEquals(plan.margin + distance[i] * plan.getScale(), bounds.getCenterX(), 1e-6);
            assertEquals(plan.margin + sideA[i] * plan.getScale(), bounds.getMinY(), 1e-6);
            // Every slab is drawn 300 furnace units tall, scaled.
            assertEquals(300 * plan.getScale(), bounds.getHeight(), 1e-6);
            // The pixel at the slab's centre must have exactly the colour TemperatureToColor gives
            // for its average temperature.
            assertEquals(new TemperatureToColor().toColor(data.getAvgTemp()[i]).getRGB(),
                    image.getRGB((int) bounds.getCenterX(), (int) bounds.getCenterY()));
        }
        JTable table = find(panel.tableViewPanel, JTable.class, t -> true);
        assertEquals(3, table.getRowCount());
        // Rows follow the map's order and hold coil numbers as strings.
        assertEquals("1003", table.getValueAt(2, 0));
        // A press on slab 1 (coil 1002) selects it; the details table then shows 1002 in row 0,
        // column 1.
        click(plan, plan.getSlabBounds(data, 1));
        assertEquals("1002", find(panel.graphicalViewPanel, JTable.class, t -> true).getValueAt(0, 1));

        // an extracted coil with R5 feedback is listed in the history, with its temperature graph
        FurnaceExample.set(running, "ExtractCoilNumber", 1001);
        // Extracts 1001, then supplies its R5 coil number, time and temperature and fires the bias
        // update; the reloaded history must then list that coil.
        app.fire("ExtractSlab1", "Extract Slab");
        FurnaceExample.set(running, "R5CoilNumber", 1001);
        FurnaceExample.set(running, "ExtractToR5Time", 120);
        FurnaceExample.set(running, "R5AvgTemp", 1985);
        app.fire("UpdateBias1", "Update Furnace R5 Extract Bias");
        // Reload is clicked on the event thread, as a user would click it.
        SwingUtilities.invokeAndWait(() -> find(panel.slabHistoryViewPanel, JButton.class, b -> b.getText().equals("Reload")).doClick());
        JComboBox<?> coils = find(panel.slabHistoryViewPanel, JComboBox.class, c -> true);
        assertEquals(1, coils.getItemCount());
        // History entries begin with the coil number followed by " - ".
        assertTrue(coils.getItemAt(0).toString().startsWith("1001 - "));
        assertTrue(find(panel.slabHistoryViewPanel, ChartPanel.class, c -> true).getChart().getXYPlot().getDataset().getItemCount(0) > 0);

        // the selected slab (1002, now first) is removed, then the furnace is cleared
        SwingUtilities.invokeAndWait(() -> panel.removeSlabB.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        // The removal runs through the app, so the table shows it only after the flush: just 1003
        // remains.
        assertEquals(1, table.getRowCount());
        assertEquals("1003", table.getValueAt(0, 0));
        SwingUtilities.invokeAndWait(() -> panel.clearSlabsB.doClick());
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals(0, table.getRowCount());
        // Clearing also sets the runtime's slab count variable to zero.
        assertEquals(0, app.getDoubleValue("Furnace1.NumberOfSlabs"));
    }

    @Test
    void tableViewTakesNewDataFromAWorkerThreadOnlyAfterThePaintUnderWay() throws Exception {
        FurnaceMapData[] data = { new FurnaceMapData() };
        data[0].setCoilNumbers(new long[] { 1001, 1002 });
        // The proxy answers every provider call with whatever data[0] holds at that moment, so
        // replacing data[0] changes what the panel reads next.
        TableViewPanel panel = new TableViewPanel((IFurnaceMapDataProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IFurnaceMapDataProvider.class }, (proxy, method, args) -> data[0]));
        JTable table = find(panel, JTable.class, t -> true);
        // Called from the test thread, loading coils 1001 and 1002.
        panel.dataChanged();
        data[0] = new FurnaceMapData();
        data[0].setCoilNumbers(new long[] { 1002 });
        SwingUtilities.invokeAndWait(() -> {
            int rows = table.getRowCount();
            // While the event thread is busy in this task, a worker calls dataChanged and the task
            // waits for it; the row count taken just before must still fit the table. Here rows is
            // 2 and row 1 still reads "1002"; had the one-coil data replaced the model at once,
            // row 1 would not exist.
            CompletableFuture.runAsync(panel::dataChanged).join();
            assertEquals("1002", table.getValueAt(rows - 1, 0));
        });
        SwingUtilities.invokeAndWait(() -> { });
        // Once the event thread runs its queued work, the table holds the single new row.
        assertEquals(1, table.getRowCount());
    }

    private static void click(Component component, Rectangle2D bounds) throws Exception {
        // A single press with a click count of 1 at the rectangle's centre, dispatched directly on
        // the event thread.
        SwingUtilities.invokeAndWait(() -> component.dispatchEvent(new MouseEvent(component, MouseEvent.MOUSE_PRESSED,
                0, 0, (int) bounds.getCenterX(), (int) bounds.getCenterY(), 1, false)));
    }

    /**
     * Searches depth-first in child order, testing each child before its descendants; returns the
     * first match, or null when there is none.
     */
    private static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            T found = child instanceof Container c ? find(c, type, test) : null;
            if (found != null) return found;
        }
        return null;
    }
}
