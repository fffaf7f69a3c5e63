/*
 * Declares the camp shelter as data. pieces builds a fresh list of blocks in local coordinates,
 * each with a kind and a stage: 0 for ground, 1 for the tent and its interior, 2 for the
 * surroundings. day gives the day a piece is needed, independent of its stage. rotate and
 * quarterToward turn local coordinates around the pivot (2, 2) to face a direction, and footprint
 * lists the whole ground area. problems rebuilds the pieces and checks that they do not overlap,
 * stay inside the bounds and leave the entrance, the sleeping spot and the path clear.
 */
package com.example.toddfang.world;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IL RIFUGIO, dichiarato in dati: una lista di pezzi in coordinate locali.
 * Tre fasi (stage): il terreno, la tenda con l'interno, i contorni.
 */
public final class ShelterLayout {

    /** Coordinata z del fondo della tenda. */
    public static final int BACK = 5;
    /** Coordinata z del bordo del cortile, davanti alla tenda. */
    public static final int YARD = -5;

    /** Massima x dell'impronta. */
    public static final int WIDE = 6;
    public static final int CLEAR = 5;

    public enum Kind {
        TENT_RED, TENT_BLACK, POLE, TRIM_E, TRIM_W, RIDGE,
        BED_FOOT, BED_HEAD, CHEST, TABLE, LANTERN, CARPET,
        CAMPFIRE, BENCH, BANNER, WOODPILE, STUMP, BARREL, COARSE, PATH;

        /** Materiale del pezzo; null se non ne ha uno proprio. */
        public String material() {
            // BED_HEAD, COARSE and PATH fall to the default and have no material of their own.
            return switch (this) {
                case TENT_RED, TENT_BLACK -> "wool";
                case POLE -> "fence";
                case TRIM_E, TRIM_W -> "stairs";
                case RIDGE, BENCH, WOODPILE, STUMP -> "log";
                case BED_FOOT -> "bed";
                case CHEST -> "chest";
                case TABLE -> "table";
                case LANTERN -> "lantern";
                case CARPET -> "carpet";
                case CAMPFIRE -> "campfire";
                case BANNER -> "banner";
                case BARREL -> "barrel";
                default -> null;
            };
        }

        /** Pezzi che stanno nel terreno (y = -1). */
        public boolean ground() {
            // Ground kinds must sit at exactly y=-1, which problems enforces.
            return this == COARSE || this == PATH;
        }
    }

    public record Piece(int x, int y, int z, Kind kind, int stage) { }

    public static List<Piece> pieces() {
        List<Piece> out = new ArrayList<>();

        /* --- terreno sotto la tenda ------------------------------------------- */
        for (int z = -1; z <= 5; z++) {
            for (int x = 0; x <= 4; x++) {
                out.add(new Piece(x, -1, z, Kind.COARSE, 0));
            }
        }
        // Accesso: anello di sentiero davanti alla tenda.
        for (int[] c : new int[][]{{1, -2}, {2, -2}, {3, -2}, {1, -3}, {3, -3},
                {1, -4}, {2, -4}, {3, -4}}) {
            out.add(new Piece(c[0], -1, c[1], Kind.PATH, 0));
        }
        out.add(new Piece(2, -1, -3, Kind.COARSE, 0)); // centro dell'anello, sotto il fuoco

        /* --- pali e tela ------------------------------------------------------ */
        for (int[] c : new int[][]{{0, -1}, {4, -1}, {0, 5}, {4, 5}}) {
            out.add(new Piece(c[0], 0, c[1], Kind.POLE, 1));
        }
        // Centre front pole at x=2, z=-1, three blocks high.
        for (int y = 0; y <= 2; y++) {
            out.add(new Piece(2, y, -1, Kind.POLE, 1));
        }
        // Falde e colmo, a strisce rosse e nere lungo z.
        for (int[] c : new int[][]{{0, 1}, {4, 1}, {1, 2}, {3, 2}, {2, 3}}) {
            for (int z = 0; z <= 5; z++) {
                out.add(new Piece(c[0], c[1], z, z % 2 == 0 ? Kind.TENT_RED : Kind.TENT_BLACK, 1));
            }
        }
        // Parete di fondo.
        for (int[] c : new int[][]{{1, 0}, {2, 0}, {3, 0}, {1, 1}, {2, 1}, {3, 1}, {2, 2}}) {
            // The back wall sits at z=5, the same as BACK.
            out.add(new Piece(c[0], c[1], 5, Kind.TENT_BLACK, 1));
        }

        // Cornici sul fronte.
        out.add(new Piece(0, 1, -1, Kind.TRIM_E, 1));
        out.add(new Piece(1, 2, -1, Kind.TRIM_E, 1));
        out.add(new Piece(3, 2, -1, Kind.TRIM_W, 1));
        out.add(new Piece(4, 1, -1, Kind.TRIM_W, 1));

        /* --- abitazione ------------------------------------------------------- */
        out.add(new Piece(2, 3, -1, Kind.RIDGE, 1));
        out.add(new Piece(2, 3, 6, Kind.RIDGE, 1));
        // Letto: piede a z3, testa a z4.
        out.add(new Piece(1, 0, 3, Kind.BED_FOOT, 1));
        out.add(new Piece(1, 0, 4, Kind.BED_HEAD, 1));
        out.add(new Piece(3, 0, 4, Kind.CHEST, 1));
        out.add(new Piece(3, 0, 3, Kind.TABLE, 1));
        out.add(new Piece(2, 2, 3, Kind.LANTERN, 1));
        for (int[] c : new int[][]{
                {1, 1}, {1, 2}, {2, 1}, {2, 2}, {2, 3}, {2, 4}, {3, 1}, {3, 2}}) {
            // Carpets lie at y=0 inside the tent, and problems does not count them as solid.
            out.add(new Piece(c[0], 0, c[1], Kind.CARPET, 1));
        }

        /* --- contorni --------------------------------------------------------- */
        out.add(new Piece(2, 0, -3, Kind.CAMPFIRE, 2));
        out.add(new Piece(0, 0, -3, Kind.BENCH, 2));
        out.add(new Piece(4, 0, -3, Kind.BENCH, 2));

        /* --- barile, bandiera, legna ------------------------------------------ */
        out.add(new Piece(4, 0, -5, Kind.BARREL, 2));
        // Asta della bandiera.
        for (int y = 0; y <= 2; y++) {
            out.add(new Piece(0, y, -5, Kind.POLE, 2));
        }
        out.add(new Piece(0, 3, -5, Kind.BANNER, 2));
        // Catasta di legna sul fianco: due file in basso, una sopra.
        for (int z = 2; z <= 4; z++) {
            // The woodpile uses x=5 and x=6, the latter being the WIDE edge.
            out.add(new Piece(5, 0, z, Kind.WOODPILE, 2));
            out.add(new Piece(6, 0, z, Kind.WOODPILE, 2));
        }
        for (int z = 2; z <= 4; z++) {
            out.add(new Piece(5, 1, z, Kind.WOODPILE, 2));
        }
        out.add(new Piece(6, 0, 0, Kind.STUMP, 2));

        return out;
    }

    /** In che giorno serve il pezzo. */
    public static int day(Piece p) {
        return switch (p.kind()) {
            // Day does not follow stage: a stage 2 BENCH or CAMPFIRE gets day 0, while only the
            // yard poles get day 2.
            case POLE -> p.z() == YARD ? 2 : 0;
            case WOODPILE, STUMP, BARREL -> 1;
            case BANNER -> 2;
            default -> 0;
        };
    }

    /** Impronta a terra dell'INTERA struttura, in coordinate locali. */
    public static List<int[]> footprint() {
        List<int[]> out = new ArrayList<>();
        // A 7 by 12 rectangle, 84 cells including empty ones: x 0..6 and z YARD..6.
        for (int z = YARD; z <= 6; z++) {
            for (int x = 0; x <= WIDE; x++) {
                out.add(new int[]{x, z});
            }
        }
        return out;
    }

    /** Dove dorme Todd, in coordinate locali. */
    public static final int[] SLEEP = {2, 0, 2};

    /** Ruota una coordinata locale di quarti di giro attorno a (2, 2); restituisce lo scarto dal perno. */
    public static int[] rotate(int x, int z, int quarter) {
        // Returns the offset from the pivot, not an absolute cell; quarter 1 turns (4, 2) into
        // offset (0, 2), and floorMod makes -1 act as 3.
        int dx = x - 2;
        int dz = z - 2;
        return switch (Math.floorMod(quarter, 4)) {
            case 1 -> new int[]{-dz, dx};
            case 2 -> new int[]{-dx, -dz};
            case 3 -> new int[]{dz, -dx};
            default -> new int[]{dx, dz};
        };
    }

    /** Quarto di giro verso la direzione (dx, dz). */
    public static int quarterToward(int dx, int dz) {
        // The larger axis wins and ties go to z: (5, 1) gives 1, while (3, -3) gives 0.
        if (Math.abs(dx) > Math.abs(dz)) {
            return dx > 0 ? 1 : 3;
        }
        return dz > 0 ? 2 : 0;
    }

    /** Controlla la coerenza del layout; lista vuota se va tutto bene. */
    public static List<String> problems() {
        List<String> out = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Set<String> solid = new HashSet<>();

        for (Piece p : pieces()) {
            String k = p.x() + "," + p.y() + "," + p.z();
            // A repeated x,y,z key means two pieces share a cell.
            if (!seen.add(k)) {
                out.add("due pezzi in " + k);
            }
            // Bounds: x 0..6, z YARD..6, y at most 5; other kinds need y of 0 or more, and ground
            // kinds exactly -1.
            if (p.x() < 0 || p.x() > WIDE || p.z() < YARD || p.z() > 6
                    || p.y() > 5 || p.y() < (p.kind().ground() ? -1 : 0)
                    || (p.kind().ground() && p.y() != -1)) {
                out.add(p.kind() + " fuori dal terreno in " + k);
            }
            if (p.kind() != Kind.CARPET) {
                solid.add(k); // i tappeti poggiano a terra, non occupano
            }
        }

        // L'ingresso e l'interno devono restare liberi.
        for (int[] c : new int[][]{{1, -1}, {3, -1}, {1, 0}, {2, 0}, {3, 0}, {2, 1}, {2, 2}}) {
            for (int y = 0; y <= 1; y++) {
                if (solid.contains(c[0] + "," + y + "," + c[1])) {
                    out.add("niente aria in " + c[0] + "," + y + "," + c[1]);
                }
            }
        }

        // Il punto del sonno deve avere tre blocchi d'aria.
        for (int y = 0; y <= 2; y++) {
            if (solid.contains(SLEEP[0] + "," + y + "," + SLEEP[2])) {
                out.add("il punto del sonno non e' alto 3");
            }
        }

        // Il sentiero non deve avere niente sopra.
        for (Piece p : pieces()) {
            if (p.kind() == Kind.PATH && solid.contains(p.x() + ",0," + p.z())) {
                out.add("sentiero coperto in " + p.x() + "," + p.z());
            }
        }

        return out;
    }

    private ShelterLayout() { }
}
