/*
 * JUnit tests that launch the cellular automaton through its main method, find the window it
 * shows, and drive it through its buttons and text fields on the Swing event thread. Each test
 * gets a fresh frame from ouvrir, and fermer clicks Stop and disposes it. Cell (ix, iy) sits at
 * index ix * ny + iy in bgrille, the earlier generation, and in bgrille1, the later one. The
 * helpers write states with invokeAndWait and poll conditions for up to ten seconds.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class autocell2aTest {
    private autocell2a f;

    @Before
    public void ouvrir() throws Exception {
        autocell2a.main(new String[0]);
        // The last displayable autocell2a is kept, so frames disposed by earlier tests are
        // skipped.
        for (Frame fr : Frame.getFrames()) {
            if (fr instanceof autocell2a && fr.isDisplayable()) {
                f = (autocell2a) fr;
            }
        }
        // The grid array may be allocated after main returns, so the test waits until it exists.
        attendreQue(() -> f.bgrille != null);
        // The empty task runs only after the events already queued, so the first paint has
        // finished.
        SwingUtilities.invokeAndWait(() -> { }); // fin du premier affichage
    }

    @After
    public void fermer() throws Exception {
        cliquer("Stop");
        SwingUtilities.invokeAndWait(f::dispose);
    }

    @Test
    public void demarrage() {
        assertEquals("Automate cellulaire", f.getTitle());
        assertTrue(f.isShowing());
        autocell2a.Grille g = composants(f, autocell2a.Grille.class).get(0);
        // The expected counts are the grid size divided by 10, plus 1; a width of 795 gives 80
        // columns.
        assertEquals(g.getWidth() / 10 + 1, f.nx);
        assertEquals(g.getHeight() / 10 + 1, f.ny);
        assertEquals(f.nx * f.ny, f.bgrille.length);
        // The starting grid must hold at least one live cell.
        assertFalse(Arrays.equals(cellules(), f.bgrille));
    }

    @Test
    public void demarrer() throws Exception {
        // un L dans le coin devient un bloc, la cellule isolée meurt
        poser(cellules(0, 0, 1, 0, 0, 1, 20, 20));
        cliquer("Démarrer");
        attendreQue(() -> Arrays.equals(cellules(0, 0, 1, 0, 0, 1, 1, 1), f.bgrille1));
    }

    @Test
    public void redimensionnement() throws Exception {
        // la fenêtre s'agrandit pendant un pas de l'évolution
        List<Throwable> erreurs = new ArrayList<>();
        // Errors thrown on other threads, such as the painter, are collected instead of lost.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> erreurs.add(e));
        autocell2a.Grille g = composants(f, autocell2a.Grille.class).get(0);
        for (int i = 1; i <= 5; i++) {
            int largeur = 800 + 20 * i;
            // Resizing, stepping and repainting share one event-thread task, so no other event
            // runs between them.
            SwingUtilities.invokeAndWait(() -> {
                f.setSize(largeur, 850);
                bouton("Démarrer").doClick();
                long fin = System.currentTimeMillis() + 10000;
                // The loop spins on the event thread, so the step has to advance bgrille1 without
                // it.
                while (Arrays.equals(f.bgrille, f.bgrille1)) {
                    assertTrue("délai dépassé", System.currentTimeMillis() < fin);
                }
                // validate gives the grid its new size, and the synchronous paint then meets the
                // grid arrays the step left.
                f.validate();
                g.paintImmediately(g.getVisibleRect());
            });
        }
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Comparing with an empty list prints any collected errors when the test fails.
        assertEquals(new ArrayList<>(), erreurs);
    }

    @Test
    public void regles() throws Exception {
        // The asserts show that separators are dropped and that the 9 in the birth field is not
        // kept.
        saisir("2, 3", "3;9");
        cliquer("Stop");
        assertEquals("23", f.svv);
        assertEquals("3", f.smv);
        // With no survival or birth digits, every cell dies and the next generation is empty.
        saisir("x9", "");
        cliquer("Démarrer");
        attendreQue(() -> Arrays.equals(cellules(), f.bgrille1));
    }

    @Test
    public void stop() throws Exception {
        // A horizontal blinker on row 20 turns vertical after one step.
        poser(cellules(19, 20, 20, 20, 21, 20));
        cliquer("Démarrer");
        attendreQue(() -> Arrays.equals(cellules(20, 19, 20, 20, 20, 21), f.bgrille1));
        cliquer("Stop");
        // The pause covers a step already under way; the snapshot must then stay the same through
        // four checks 130 ms apart.
        Thread.sleep(300); // fin du pas en cours
        boolean[] phase = f.bgrille1.clone();
        for (int i = 0; i < 4; i++) {
            Thread.sleep(130);
            assertArrayEquals(phase, f.bgrille1);
        }
    }

    @Test
    public void reinitialisation() throws Exception {
        poser(cellules());
        cliquer("Démarrer");
        cliquer("Réinitialisation");
        // The reset fills the grid again, and the test waits until the dessine flag is cleared and
        // the grid is not empty.
        attendreQue(() -> !autocell2a.dessine && !Arrays.equals(cellules(), f.bgrille));
    }

    @Test
    public void couleur() throws Exception {
        autocell2a.Grille g = composants(f, autocell2a.Grille.class).get(0);
        BufferedImage im = new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB);
        // (1, 1) survit, (3, 1) meurt, (5, 1) naît
        Runnable peindre = () -> {
            f.bgrille = cellules(1, 1, 3, 1);
            f.bgrille1 = cellules(1, 1, 5, 1);
            // The grid is painted straight into an off-screen image so that single pixels can be
            // read.
            g.paintComponent(im.getGraphics());
        };
        SwingUtilities.invokeAndWait(peindre);
        // Pixel (15, 15) lies in cell (1, 1), since 15 / 10 = 1: blue marks a survivor, red a
        // dying cell and green a newborn.
        assertEquals(Color.BLUE.getRGB(), im.getRGB(15, 15));
        assertEquals(Color.RED.getRGB(), im.getRGB(35, 15));
        assertEquals(Color.GREEN.getRGB(), im.getRGB(55, 15));
        // After this click, dying cells take the background colour and newborns are blue.
        cliquer("couleur");
        SwingUtilities.invokeAndWait(peindre);
        assertEquals(Color.BLUE.getRGB(), im.getRGB(15, 15));
        assertEquals(g.getBackground().getRGB(), im.getRGB(35, 15));
        assertEquals(Color.BLUE.getRGB(), im.getRGB(55, 15));
    }

    // grille où seules vivent les cellules (ix, iy) données par paires
    private boolean[] cellules(int... xy) {
        boolean[] b = new boolean[f.nxy];
        for (int i = 0; i < xy.length; i += 2) {
            b[xy[i] * f.ny + xy[i + 1]] = true;
        }
        return b;
    }

    private void poser(boolean[] b) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Both generations get the same state, so the grid shows no change until a step runs.
            System.arraycopy(b, 0, f.bgrille, 0, f.nxy);
            System.arraycopy(b, 0, f.bgrille1, 0, f.nxy);
        });
    }

    private void saisir(String vv, String mv) throws Exception {
        List<JTextField> champs = composants(f, JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            champs.get(0).setText(vv);
            champs.get(1).setText(mv);
        });
    }

    private void cliquer(String texte) throws Exception {
        SwingUtilities.invokeAndWait(bouton(texte)::doClick);
    }

    private JButton bouton(String texte) {
        for (JButton b : composants(f, JButton.class)) {
            if (b.getText().equals(texte)) {
                return b;
            }
        }
        throw new AssertionError("bouton " + texte);
    }

    private static <T> List<T> composants(Container c, Class<T> type) {
        List<T> l = new ArrayList<>();
        // The search goes depth-first in component order, so index 0 of the text fields is the
        // survival field and index 1 the birth field.
        for (Component x : c.getComponents()) {
            if (type.isInstance(x)) {
                l.add(type.cast(x));
            }
            if (x instanceof Container) {
                l.addAll(composants((Container) x, type));
            }
        }
        return l;
    }

    private static void attendreQue(BooleanSupplier condition) throws InterruptedException {
        long fin = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("délai dépassé", System.currentTimeMillis() < fin);
            Thread.sleep(20);
        }
    }
}
