/*
 * Runs a Swing cellular automaton on a grid of square cells whose size follows the drawing panel.
 * When the panel size differs from xmax/ymax, the Grille painter stops the worker thread, rebuilds
 * two boolean arrays and fills them at random. The thread started by the start button counts each
 * cell's eight neighbours in bgrille and writes the next state into bgrille1, using digit rules
 * read from two text fields. After drawing, the painter copies bgrille1 back into bgrille, so a
 * generation only advances once a repaint has run. The static dessine flag keeps the thread
 * looping until stop or a resize clears it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class autocell2a extends JFrame implements ActionListener, Runnable {
	static final long serialVersionUID = 220830L;
	private JButton demarrer = new JButton("Démarrer");
    private JButton stop = new JButton("Stop");
    private JButton init = new JButton("Réinitialisation");
    private JButton jbc = new JButton("couleur");
    /**
     * Digits for survival (vv) and birth (mv); the defaults 23 and 3 give Conway's Game of Life.
     */
    private JTextField vv = new JTextField("23", 5);
    private JTextField mv = new JTextField("3", 5);
    private Grille grille = new Grille();
    int xmax;
    int ymax;
    int pas = 10;
    int nx;
    int ny;
    int nxy;
    /**
     * Current generation, stored column by column so that cell (ix, iy) sits at ix*ny+iy; bgrille1
     * holds the next generation at the same index.
     */
    boolean[] bgrille;
    boolean[] bgrille1;
    static boolean dessine = false;
    String svv;
    String smv;
    boolean couleur = true;
    Thread evolution;

    public autocell2a(String s) {
        super(s);
        add(grille);

        JPanel p = new JPanel();
        p.setBackground(Color.GRAY);
        add(p, BorderLayout.NORTH);
        p.add(demarrer);
        p.add(stop);
        p.add(new JLabel("vivant->vivant"));
        p.add(vv);
        p.add(new JLabel("mort->vivant"));
        p.add(mv);
        p.add(init);
        p.add(jbc);

        demarrer.addActionListener(this);
        stop.addActionListener(this);
        init.addActionListener(this);
        jbc.addActionListener(this);
    }

    /**
     * Each button except the colour toggle re-reads both rules, so edited rules take effect
     * without a restart.
     */
    public void actionPerformed(ActionEvent ae) {
        if (ae.getSource() == demarrer) {
            svv = lectureregle(vv);
            smv = lectureregle(mv);
            dessine = true;
            evolution = new Thread(this);
            evolution.start();
        } else if (ae.getSource() == stop) {
            svv = lectureregle(vv);
            smv = lectureregle(mv);
            dessine = false;
        } else if (ae.getSource() == init) {
            svv = lectureregle(vv);
            smv = lectureregle(mv);
            // Zeroing xmax makes the size check in paintComponent fail, so the next paint joins
            // the thread and reseeds the grid at random.
            xmax = 0;
            grille.repaint();
        } else if (ae.getSource() == jbc) {
            // The new colour mode only shows on the next repaint.
            couleur = !couleur;
        }
    }

    //attendre
    private void attendre(long i) {
        try {
            Thread.sleep(i);
        } catch (InterruptedException e) {
        }
    }

    //construction des règles d'évolution des cellules
    private String lectureregle(JTextField jtf) {
        //lecture du JTextField jtf
        String[] sallv = jtf.getText().split("[^0-8]");
        int allvnb = sallv.length;
        String salls = "";
        for (int i = 0; i < allvnb; i++) {
            salls += sallv[i];
        }
        return salls;
    }

    // application des règles à la cellule ixy selon son nombre de voisins icp
    private void regle(int ixy, int icp) {
        int ilong;
        String s;
        // The rule string is chosen from the current state, while the result goes into bgrille1,
        // so all cells of a generation are judged against the same old grid.
        if (bgrille[ixy]) {//vivant
            s = svv;
        } else {//mort
            s = smv;
        }
        bgrille1[ixy] = false;
        ilong = s.length();
        // Each character is read as one neighbour count. With svv "23", a live cell with 2
        // neighbours matches '2' and survives; with smv "3", a dead cell with 2 neighbours stays
        // dead.
        for (int i = 0; i < ilong; i++) {
            if (icp == Integer.parseInt(s.substring(i, i + 1))) {
                bgrille1[ixy] = true;
                return;
            }
        }
    }

    public void run() {
        //évolution de la population cellulaire
        int ix = 0, iy = 0, ixm1 = nx - 1, iym1 = ny - 1;
        int cp, ixy;
        while (dessine) {
            ixy = 0;
            for (ix = 0; ix < nx; ix++) {
                for (iy = 0; iy < ny; iy++) {
                    cp = 0;
                    // Adding or subtracting ny moves one column and ±1 moves one row; the guards
                    // drop neighbours beyond the edges, which do not wrap. With ny 86, cell 90 (ix
                    // 1, iy 4) has its right neighbour at 176.
                    if (ix != ixm1 && bgrille[ixy + ny]) {    // droite
                        cp++;    // 1
                    }
                    if (ix != ixm1 && iy != iym1 && bgrille[ixy + ny + 1]) {// bas droite
                        cp++;    // 2
                    }
                    if (iy != iym1 && bgrille[ixy + 1]) {    // bas
                        cp++;    // 3
                    }
                    if (ix != 0 && iy != iym1 && bgrille[ixy - ny + 1]) {//bas gauche
                        cp++;    // 4
                    }
                    if (ix != 0 && bgrille[ixy - ny]) {    // gauche
                        cp++;    // 5
                    }
                    if (ix != 0 && iy != 0 && bgrille[ixy - ny - 1]) {// haut gauche
                        cp++;    // 6
                    }
                    if (iy != 0 && bgrille[ixy - 1]) {    // haut
                        cp++;    // 7
                    }
                    if (ix != ixm1 && iy != 0 && bgrille[ixy + ny - 1]) {// haut droite
                        cp++;    // 8
                    }
                    regle(ixy, cp);
                    ixy++;
                }
            }
            // Waiting 100 ms between passes sets the generation rate and gives the painter time to
            // copy bgrille1 into bgrille.
            grille.repaint();
            attendre(100);
        }

    }

    protected class Grille extends JPanel {
        static final long serialVersionUID = 200429L;

        public void paintComponent(Graphics g) {
            // Initialisation lors du premier affichage ou réinitialisation
            int x1 = getWidth();
            int y1 = getHeight();
            // True on the first paint, after a resize, or after reset zeroed xmax.
            if (xmax != x1 || ymax != y1) {
                // pause afin de permettre au processus de l'évolution de se terminer
                dessine = false;
                if (evolution != null) {
                    try {
                        evolution.join();
                    } catch (InterruptedException e) {
                    }
                }
                xmax = x1;
                ymax = y1;
                // The +1 adds a partly visible last column or row: a width of 784 gives 79
                // columns.
                nx = xmax / pas + 1;
                ny = ymax / pas + 1;
                nxy = nx * ny;
                bgrille = new boolean[nxy];
                bgrille1 = new boolean[nxy];
                int ixy = 0, ix, iy;
                Random rand = new Random();
                for (ix = 0; ix < nx; ix++) {
                    for (iy = 0; iy < ny; iy++) {
                        bgrille1[ixy] = rand.nextBoolean();
                        ixy++;
                    }
                }
                // The copy makes both arrays equal, so the first paint shows every live cell in
                // the steady colour.
                System.arraycopy(bgrille1, 0, bgrille, 0, nxy);
            }
            super.paintComponent(g);
            for (x1 = 0; x1 < xmax; x1 += pas) {
                g.drawLine(x1, 0, x1, ymax);
            }
            for (y1 = 0; y1 < ymax; y1 += pas) {
                g.drawLine(0, y1, xmax, y1);
            }

            int ixy;
            // Blue marks a cell alive in both generations, red one that dies, and green one that
            // is born; the copy at the end of this method then makes bgrille1 the current grid.
            if (couleur) {
                ixy = 0;
                for (int ix = 0; ix < nx; ix++) {
                    for (int iy = 0; iy < ny; iy++) {
                        if (bgrille[ixy] || bgrille1[ixy]) {
                            if (bgrille[ixy]) {
                                if (bgrille1[ixy]) {
                                    g.setColor(Color.BLUE);
                                } else {
                                    g.setColor(Color.RED);
                                }
                            } else {
                                g.setColor(Color.GREEN);
                            }
                            g.fillOval(ix * pas, iy * pas, pas, pas);
                        }
                        ixy++;
                    }
                }
            } else {
                //dessiner la population cellulaire
                ixy = 0;
                g.setColor(Color.BLUE);
                for (int ix = 0; ix < nx; ix++) {
                    for (int iy = 0; iy < ny; iy++) {
                        // Monochrome mode draws only the next generation.
                        if (bgrille1[ixy]) {
                            g.fillOval(ix * pas, iy * pas, pas, pas);
                        }
                        ixy++;
                    }
                }
            }

            // mise à jour de la matrice
            System.arraycopy(bgrille1, 0, bgrille, 0, nxy);
        }
    }


    /**
     * The extra 50 pixels of height leave room for the control bar above the grid.
     */
    public static void main(String[] args) {
        autocell2a jf = new autocell2a("Automate cellulaire");
        jf.setSize(800, 850);
        jf.setLocationRelativeTo(null);
        jf.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        jf.setVisible(true);
    }
}
