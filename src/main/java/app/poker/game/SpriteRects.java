/*
 * Holds fixed Android Rect and Point geometry for drawing the poker table screen, where Rect
 * arguments are left, top, right and bottom, so many are written as an origin plus a width or
 * height. Rects give areas and Points give positions or offsets, several of them negative. Every
 * field is static final and built once at class load, together with two static blocks whose
 * objects are discarded.
 */
package app.poker.game;

import android.graphics.Point;
import android.graphics.Rect;

public class SpriteRects {
    static {
        // Geometry that is built but never stored
        new Rect(244, 531, 65, 65);
        new Point(243, 530);
        new Rect(0, 0, 44, 59);
        new Point(-29, -29);
        new Rect(0, 59, 44, 118);
        new Point(-29, -29);
    }

    /**
     * Written as origin plus size: x 1..103 and y 1..118 give a 102 x 117 area one pixel in from
     * the corner.
     */
    public static final Rect bannerRect = new Rect(1, 1, 1 + 102, 1 + 117);
    public static final Rect iconRect = new Rect(0, 0, 44, 59);
    /**
     * cardBackShadow and cardBackMain cover the same 32 x 43 area, x 0..32 and y 236..279; only
     * the way the bottom is written differs.
     */
    public static final Rect cardBackShadow = new Rect(0, 236, 32, 236 + 43);
    /**
     * Starts at x 104, one past bannerRect's right edge at 103, and is 90 x 101.
     */
    public static final Rect panelRect = new Rect(104, 1, 104 + 90, 1 + 101);
    public static final Rect cardBackMain = new Rect(0, 236, 32, 279);
    /**
     * Two offsets mirrored about x 0, 16 px to either side and both 98 px up.
     */
    public static final Point[] bannerPoints = {
            new Point(-16, -98), new Point(16, -98)
    };
    /**
     * A 10 x 10 area spanning y -80 to -70.
     */
    public static final Rect tipRect = new Rect(0, -80, 10, -80 + 10);
    /**
     * Five slots 49 px apart on row y 280, so x = 302 + 49 * i; index 4 gives 302 + 196 = 498.
     */
    public static final Point[] slotPoints = {
            new Point(302, 280), new Point(351, 280),
            new Point(400, 280), new Point(449, 280),
            new Point(498, 280)
    };
    /**
     * cardBorderBottom (30 x 20) spans y -140..-120, betArea (40 x 10) spans -60..-50, and potArea
     * (30 x 30) spans -75..-45, so potArea covers betArea's rows.
     */
    public static final Rect cardBorderBottom = new Rect(0, -140, 30, -140 + 20);
    public static final Rect betArea = new Rect(0, -60, 40, -60 + 10);
    public static final Rect potArea = new Rect(0, -75, 30, -75 + 30);

    /**
     * A 121 x 73 panel.
     */
    public static final Rect seatPanelRect = new Rect(0, 0, 121, 73);
    /**
     * This has eight entries, the same count as seatPoints, countPoints and
     * emptySlotPoints.
     */
    public static final Point[] mapPoints = {
            new Point(151, 18), new Point(1, 31),
            new Point(1, 151), new Point(1, 347),
            new Point(677, 347), new Point(677, 151),
            new Point(677, 55), new Point(522, 15)
    };

    /**
     * nameRect and pointsRect are both 101 x 13 and are 17 px apart vertically (top 10
     * and top 27).
     */
    public static final Rect nameRect = new Rect(11, 10, 11 + 101, 10 + 13);
    public static final Rect pointsRect = new Rect(11, 27, 11 + 101, 27 + 13);
    /**
     * 74 x 11, starting at y 45, five pixels below pointsRect's bottom edge at 40.
     */
    public static final Rect potRect = new Rect(41, 45, 41 + 74, 45 + 11);

    public static final Rect singleBombRect = new Rect(0, 0, 115, 141);
    /**
     * This starts at x = 116, one pixel past singleBombRect's right edge at 115, and has the same
     * 115 x 141 size.
     */
    public static final Rect multiBombRect = new Rect(116, 0, 116 + 115, 141);

    public static final Point origin = new Point(665, 320);
    /**
     * Each size doubles the one before: 100, 200, 400.
     */
    public static final int[] levelSizes = {100, 200, 400};
    /**
     * 36 x 41; multiOddDigitRect starts at x 269, one past this right edge at 268, and is 34 x 37.
     */
    public static final Rect digitRect = new Rect(232, 0, 268, 41);
    public static final Rect multiOddDigitRect = new Rect(269, 0, 303, 37);

    /**
     * The four digit positions differ by at most 3 px on each axis, x 31..34 and y 66..69.
     */
    public static final Point multiOddDigitPos = new Point(32, 67);
    public static final Point multiEvenDigitPos = new Point(33, 69);
    public static final Point singleOddDigitPos = new Point(34, 68);
    public static final Point singleEvenDigitPos = new Point(31, 66);

    /**
     * These four images are packed left to right with a 1 px gap, at x 304..326, 327..349,
     * 350..371 and 372..393; each ones position sits at the same y as its tens position, 22 px
     * right for odd and 21 px right for even.
     */
    public static final Rect multiOddTensRect = new Rect(304, 0, 304 + 22, 29);
    public static final Point multiOddTensPos = new Point(31, 74);
    public static final Rect multiOddOnesRect = new Rect(327, 0, 327 + 22, 29);
    public static final Point multiOddOnesPos = new Point(53, 74);
    public static final Rect multiEvenTensRect = new Rect(350, 0, 350 + 21, 25);
    public static final Point multiEvenTensPos = new Point(32, 76);
    public static final Rect multiEvenOnesRect = new Rect(372, 0, 372 + 21, 25);
    public static final Point multiEvenOnesPos = new Point(53, 76);

    /**
     * The single-digit images continue the strip at x 394 with even first: even tens 394..418,
     * even ones 419..442, odd tens 443..467, odd ones 468..491. Each ones position is 24 px right
     * of its tens position on the same row.
     */
    public static final Rect singleOddTensRect = new Rect(443, 0, 443 + 24, 35);
    public static final Point singleOddTensPos = new Point(28, 69);
    public static final Rect singleOddOnesRect = new Rect(468, 0, 468 + 23, 35);
    public static final Point singleOddOnesPos = new Point(52, 69);
    public static final Rect singleEvenTensRect = new Rect(394, 0, 394 + 24, 35);
    public static final Point singleEvenTensPos = new Point(32, 71);
    public static final Rect singleEvenOnesRect = new Rect(419, 0, 419 + 23, 35);
    public static final Point singleEvenOnesPos = new Point(56, 71);

    /**
     * Each frame is 116 x 50. The frame column for hiResN starts at x = 116 * (N - 1), from 0 for
     * tileA to 696 for tileG.
     */
    public static final Rect[] tileRowsA = {
            new Rect(0, 0, 116, 50),
            new Rect(0, 50, 116, 50 + 50),
            new Rect(0, 150, 116, 150 + 50)
    };
    /**
     * tileA through tileE step 118 px along row y 430 (x 109, 227, 345, 463, 581), and each is 116
     * x 50, which leaves a 2 px gap between neighbours.
     */
    public static final Rect tileA = new Rect(109, 430, 109 + 116, 430 + 50);
    public static final Rect[] tileRowsB = {
            new Rect(116, 0, 116 + 116, 50),
            new Rect(116, 50, 116 + 116, 50 + 50),
            new Rect(116, 150, 116 + 116, 150 + 50)
    };
    public static final Rect tileB = new Rect(227, 430, 227 + 116, 430 + 50);
    public static final Rect[] tileRowsC = {
            new Rect(232, 0, 232 + 116, 50),
            new Rect(232, 50, 232 + 116, 50 + 50),
            new Rect(232, 150, 232 + 116, 150 + 50)
    };
    public static final Rect tileC = new Rect(345, 430, 345 + 116, 430 + 50);
    public static final Rect[] tileRowsD = {
            new Rect(348, 0, 348 + 116, 50),
            new Rect(348, 50, 348 + 116, 50 + 50),
            new Rect(348, 150, 348 + 116, 150 + 50)
    };
    public static final Rect tileD = new Rect(463, 430, 463 + 116, 430 + 50);
    public static final Rect[] tileRowsE = {
            new Rect(464, 0, 464 + 116, 50),
            new Rect(464, 50, 464 + 116, 50 + 50),
            new Rect(464, 150, 464 + 116, 150 + 50)
    };
    public static final Rect tileE = new Rect(581, 430, 581 + 116, 430 + 50);
    public static final Rect[] tileRowsF = {
            new Rect(580, 0, 580 + 116, 50),
            new Rect(580, 50, 580 + 116, 50 + 50),
            new Rect(580, 150, 580 + 116, 150 + 50)
    };
    /**
     * This has the same coordinates as tileB.
     */
    public static final Rect tileF = new Rect(227, 430, 227 + 116, 430 + 50);
    public static final Rect[] tileRowsG = {
            new Rect(696, 0, 696 + 116, 50),
            new Rect(696, 50, 696 + 116, 50 + 50),
            new Rect(696, 150, 696 + 116, 150 + 50)
    };
    /**
     * This has the same coordinates as tileD.
     */
    public static final Rect tileG = new Rect(463, 430, 463 + 116, 430 + 50);

    /**
     * 492 x 37, from y 17 down to 54.
     */
    public static final Rect tableInfoRect = new Rect(0, 17, 0 + 492, 17 + 37);
    public static final Point tableInfoPos = new Point(0, 0);
    public static final Rect infoDigitRect = new Rect(0, 0, 13, 16);
    /**
     * Three positions on row y 2 at x 68, 272 and 493. infoDigitRect is a 13 x 16 cell, and
     * suffixRect's left edge at 130 equals ten such cell widths, 10 x 13.
     */
    public static final Point[] valuePositions = {
            new Point(68, 2), new Point(272, 2), new Point(493, 2)
    };
    public static final Rect suffixRect = new Rect(130, 0, 130 + 16, 16);

    /**
     * The full 800 x 480 area, drawn at backgroundPoint (0, 0).
     */
    public static final Rect backgroundRect = new Rect(0, 0, 800, 480);
    public static final Point backgroundPoint = new Point(0, 0);
    /**
     * 279 x 114 from the top-left corner.
     */
    public static final Rect markerRect = new Rect(0, 0, 279, 114);
    /**
     * This area sits directly below markerRect and has the same 279 x 114 size.
     */
    public static final Rect checkRect = new Rect(0, 114, 279, 114 + 114);
    /**
     * A 311 x 144 frame.
     */
    public static final Rect winnerFrameRect = new Rect(0, 0, 0 + 311, 0 + 144);
    public static final Point buttonOffset = new Point(-16, -15);

    /**
     * Two columns at x 45 and 335, 290 px apart, with rows 116 px apart at y 9, 125, 241 and 357;
     * entries 0 to 3 run down the left column and 4 to 7 run back up the right one.
     */
    public static final Point[] seatPoints = {
            new Point(45, 9), new Point(45, 125),
            new Point(45, 241), new Point(45, 357),
            new Point(335, 357), new Point(335, 241),
            new Point(335, 125), new Point(335, 9)
    };
    /**
     * Both are 14 px tall on row y 8; roomWindowName spans x 37..147 and roomWindowName2 spans
     * 124..244, so the two overlap from 124 to 147.
     */
    public static final Rect roomWindowName = new Rect(37, 8, 37 + 110, 8 + 14);
    public static final Rect roomWindowName2 = new Rect(124, 8, 124 + 120, 8 + 14);
    public static final Point blindOffset = new Point(40, 32);
    public static final Point secondOffset = new Point(204, 32);
    /**
     * 39 x 19, at y 16..35.
     */
    public static final Rect foldRect = new Rect(0, 16, 39, 16 + 19);
    public static final Point badgeOffset = new Point(235, 6);
    /**
     * bankRect (x 0..64), dealerRect (65..95) and enemyRect (95..125) all start at y 74; bankRect
     * is 43 tall and the other two are 30 x 30.
     */
    public static final Rect bankRect = new Rect(0, 74, 64, 74 + 43);
    public static final Point bankOffset = new Point(0, 1);
    /**
     * betChipRect spans x 0..50 and y 118..168; chipStackRect starts at x 51, one past its right
     * edge, and is 45 x 47.
     */
    public static final Rect betChipRect = new Rect(0, 118, 50, 118 + 50);
    public static final Point betChipOffset = new Point(-10, 67);
    /**
     * Three cells on row y 85..104, 53, 55 and 40 px wide.
     */
    public static final Rect scoreRect1 = new Rect(61, 85, 61 + 53, 85 + 19);
    public static final Rect scoreRect2 = new Rect(139, 85, 139 + 55, 85 + 19);
    public static final Rect scoreRect3 = new Rect(231, 85, 231 + 40, 85 + 19);

    public static final Rect centerRect = new Rect(638, 261, 638 + 137, 261 + 21);
    public static final Rect badgeRect = new Rect(0, 0, 0 + 97, 0 + 35);
    public static final Point badgePos = new Point(105, 37);
    /**
     * A 15 x 15 area at the origin.
     */
    public static final Rect chipRect = new Rect(0, 0, 0 + 15, 0 + 15);
    public static final Rect dealerRect = new Rect(65, 74, 65 + 30, 74 + 30);
    public static final Rect enemyRect = new Rect(95, 74, 95 + 30, 74 + 30);
    public static final Point basePoint = new Point(-45, -75);
    public static final Rect chipStackRect = new Rect(51, 118, 51 + 45, 118 + 47);

    /**
     * Eight positions spanning x 75..691 and y 72..431.
     */
    public static final Point[] countPoints = {
            new Point(355, 72), new Point(173, 74),
            new Point(75, 307), new Point(189, 431),
            new Point(567, 431), new Point(691, 307),
            new Point(579, 74), new Point(397, 72)
    };

    /**
     * An 82 x 56 area drawn at each of the eight emptySlotPoints.
     */
    public static final Rect emptySlotRect = new Rect(0, 0, 82, 56);
    public static final Point[] emptySlotPoints = {
            new Point(241, 75), new Point(156, 106),
            new Point(85, 213), new Point(113, 328),
            new Point(601, 328), new Point(633, 212),
            new Point(565, 89), new Point(475, 75)
    };
    /**
     * 36 x 34.
     */
    public static final Rect countRect = new Rect(0, 0, 36, 34);
    public static final Point foldOffset = new Point(0, 59);
    public static final Point cardsInHandZeroOffset3 = new Point(347, 400);

    /**
     * The first and third entries are the same 44 x 53 area; the second sits directly below it at
     * y 53..106.
     */
    public static final Rect[] tileRowsH = {
            new Rect(0, 0, 44, 53),
            new Rect(0, 53, 44, 53 + 53),
            new Rect(0, 0, 44, 53)
    };

    /**
     * The right edge is 800, the same as backgroundRect's width.
     */
    public static final Rect tileH = new Rect(756, 236, 800, 289);
    /**
     * 33 x 20; drawn at (767, 460) it ends at (800, 480), the bottom-right corner of
     * backgroundRect.
     */
    public static final Rect stepIconRect = new Rect(126, 0, 159, 20);
    public static final Point stepIconPos = new Point(767, 460);

    /**
     * 307 x 70 drawn at x 493; since 493 + 307 = 800, it reaches the right edge of the 800-wide
     * background.
     */
    public static final Rect timerIconRect = new Rect(0, 66, 307, 66 + 70);
    public static final Point timerIconPos = new Point(493, 0);
    /**
     * 322 x 62 drawn at (239, 360), so it spans x 239..561 and is centred on x 400, half of 800.
     */
    public static final Rect labelRect = new Rect(0, 0, 322, 62);
    public static final Point labelPos = new Point(239, 360);

    /**
     * The small card faces sit in the row below cardBackMain, 32 x 43 each: the rank picks the
     * column and the suit the row.
     */
    public static final Rect cardFaceRect = new Rect(0, 279, 32, 322);
    /**
     * The turn arrow is four 40 x 40 frames side by side, drawn at arrowPoint from the seat whose
     * turn it is.
     */
    public static final Rect arrowRect = new Rect(0, 0, 40, 40);
    /**
     * A straight-up offset: x 0 and y -110.
     */
    public static final Point arrowPoint = new Point(0, -110);

    static {
        // Geometry that is built but never stored
        new Rect(0, 67, 434, 133);
        new Point(183, 255);
    }
}
