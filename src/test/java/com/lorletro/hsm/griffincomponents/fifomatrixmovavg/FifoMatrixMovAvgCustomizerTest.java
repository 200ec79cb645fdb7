/*
 * Drives the matrix customizer through Swing the way the designer does. The customizer is put in a
 * dialog and given a fresh bean, and its buttons, spinners and commit are worked on the event
 * thread. A click that opens a dialog may not return until that dialog closes. So before the
 * click, a daemon thread starts polling for the dialog and answers it with a task queued on the
 * event thread. The tests then read the committed bean back, or check that a refused commit leaves
 * it without columns.
 */
package com.lorletro.hsm.griffincomponents.fifomatrixmovavg;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.griffinopensystems.components.matrix.RowColDialog;
import com.griffinopensystems.design.gui.GAppBeanCustomizer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Function;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.Test;

/** The customizer as the designer uses it, hosted in a dialog (run under a display). */
class FifoMatrixMovAvgCustomizerTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own bean and customizer.
     */
    private final FifoMatrixMovAvg bean = new FifoMatrixMovAvg();
    private final GAppBeanCustomizer customizer = new FifoMatrixMovAvgBeanInfo().getBeanCustomizer();

    /**
     * Runs the call on the event thread and blocks the test until it finishes. An exception comes
     * back wrapped by FutureTask.get, and a dialog that never closes fails the test after 30
     * seconds instead of hanging it.
     */
    private static <T> T edt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        SwingUtilities.invokeLater(task);
        return task.get(30, TimeUnit.SECONDS);
    }

    /**
     * Searches depth-first for the first component of the type. When text is given, the match is
     * cast to AbstractButton and its label compared, so text only works with button types. Returns
     * null when nothing matches.
     */
    private static <T extends Component> T find(Container root, Class<T> type, String text) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText()))) return type.cast(c);
            T found = c instanceof Container child ? find(child, type, text) : null;
            if (found != null) return found;
        }
        return null;
    }

    /** On another thread, waits for a dialog of the type to show and answers it on the event thread. */
    private static <T> CompletableFuture<T> answer(Class<? extends Window> type, Function<Window, T> answer) {
        CompletableFuture<T> result = new CompletableFuture<>();
        Thread waiter = new Thread(() -> {
            // Polls every 20 ms with no limit; the daemon flag is what lets the JVM exit if no
            // such window ever shows.
            while (true) {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        // The answer touches Swing components, so it runs on the event thread, and
                        // its result completes the future.
                        SwingUtilities.invokeLater(() -> result.complete(answer.apply(w)));
                        return;
                    }
                }
                LockSupport.parkNanos(20_000_000);
            }
        });
        waiter.setDaemon(true);
        waiter.start();
        return result;
    }

    /**
     * The answer is armed before the click that opens the RowColDialog. The names go one per line
     * into its text area, then OK is pressed.
     */
    private void add(String button, String names) throws Exception {
        answer(RowColDialog.class, w -> {
            find(w, JTextArea.class, null).setText(names);
            find(w, AbstractButton.class, "OK").doClick();
            return null;
        });
        edt(() -> { find(customizer, AbstractButton.class, button).doClick(); return null; });
    }

    /**
     * The spinners are private fields of the customizer, so they are reached by reflection under
     * the field names given.
     */
    private JSpinner spinner(String field) throws Exception {
        var f = FifoMatrixMovAvgCustomizer.class.getDeclaredField(field);
        f.setAccessible(true);
        return (JSpinner) f.get(customizer);
    }

    /**
     * Expects a refused commit. The waiter takes the first showing JDialog, reads its JOptionPane
     * message and disposes it, so commitChanges can return false. The hosting dialog from open is
     * never made visible, so it is not picked up. A null result means no option pane was found.
     */
    private String refusal() throws Exception {
        CompletableFuture<String> message = answer(JDialog.class, w -> {
            JOptionPane pane = find(w, JOptionPane.class, null);
            w.dispose();
            return pane == null ? null : pane.getMessage().toString();
        });
        assertFalse(edt(customizer::commitChanges));
        return message.get(30, TimeUnit.SECONDS);
    }

    private void open() throws Exception {
        // The customizer gets a parent dialog, never shown, before the bean is set.
        edt(() -> { new JDialog().add(customizer); customizer.setBean(bean); return null; });
    }

    @Test
    void addsRowsAndColumnsSetsSizesAndCommits() throws Exception {
        open();
        add("Add Columns", "A\nB");
        add("Add Rows", "r1\nr2\nr3");
        // FIFOs of 4 samples and a moving-average window of 3, set on the event thread like the
        // clicks.
        edt(() -> { spinner("fifoSizeSpinner").setValue(4); spinner("movAvgSizeSpinner").setValue(3); return null; });
        assertTrue(edt(customizer::commitChanges));
        // opened again on the committed bean and committed unchanged, the sizes stay
        edt(() -> { customizer.setBean(bean); return null; });
        assertTrue(edt(customizer::commitChanges));

        // Two columns of three rows each: every column carries one FIFO per row, and each FIFO
        // takes both spinner sizes.
        assertArrayEquals(new String[] {"r1", "r2", "r3"}, bean.getRowNames());
        assertEquals(3, bean.getMovAvgSize());
        assertEquals(2, bean.getColumns().length);
        for (FifoMatrixMovAvgColumn column : bean.getColumns()) {
            assertEquals(3, column.getFifos().length);
            for (FifoDataMovAvg fifo : column.getFifos()) {
                assertEquals(4, fifo.getSize());
                assertEquals(3, fifo.getMovAvgSize());
            }
        }
        assertEquals("B", bean.getColumns()[1].getName());
    }

    @Test
    void emptyMatrixAndDuplicateNamesAreRefused() throws Exception {
        open();
        // With no rows and no columns, the commit is refused at once; the message is matched as
        // the customizer words it.
        assertTrue(refusal().contains("atleast 1 row and 1 column"));
        // The columns A and a differ only in case and still count as duplicates. One row is set so
        // that the size check passes and the name check is the one that refuses.
        add("Add Columns", "A\na");
        edt(() -> { spinner("numRowSpinner").setValue(1); return null; });
        assertTrue(refusal().contains("not unique"));
        // A refused commit writes nothing to the bean, whose columns stay null.
        assertNull(bean.getColumns());
    }
}
