/*
 * Holds the working words of a bitslice computation as plain long fields that the step code reads
 * and overwrites directly. Each long has 64 bit positions, so one instance carries 64 lanes side
 * by side, lane i living in bit i of every word. The fields are neither volatile nor locked, so
 * threads sharing one instance must order their access themselves.
 */
package unnamed;

/**
 * The shared words the bitslice steps read and rewrite in place, one bit position per lane.
 */
final class BitState {
    /**
     * These are 175 separate fields rather than an array, so a step reaches each word by name,
     * with no index or bounds check; the number in a name is the only order among them.
     */
    long word1, word2, word3, word4, word5, word6, word7, word8;
    long word9, word10, word11, word12, word13, word14, word15, word16;
    long word17, word18, word19, word20, word21, word22, word23, word24;
    long word25, word26, word27, word28, word29, word30, word31, word32;
    long word33, word34, word35, word36, word37, word38, word39, word40;
    long word41, word42, word43, word44, word45, word46, word47, word48;
    long word49, word50, word51, word52, word53, word54, word55, word56;
    long word57, word58, word59, word60, word61, word62, word63, word64;
    long word65, word66, word67, word68, word69, word70, word71, word72;
    long word73, word74, word75, word76, word77, word78, word79, word80;
    long word81, word82, word83, word84, word85, word86, word87, word88;
    long word89, word90, word91, word92, word93, word94, word95, word96;
    long word97, word98, word99, word100, word101, word102, word103, word104;
    long word105, word106, word107, word108, word109, word110, word111, word112;
    long word113, word114, word115, word116, word117, word118, word119, word120;
    long word121, word122, word123, word124, word125, word126, word127, word128;
    long word129, word130, word131, word132, word133, word134, word135, word136;
    long word137, word138, word139, word140, word141, word142, word143, word144;
    long word145, word146, word147, word148, word149, word150, word151, word152;
    long word153, word154, word155, word156, word157, word158, word159, word160;
    long word161, word162, word163, word164, word165, word166, word167, word168;
    long word169, word170, word171, word172, word173, word174, word175;
    /**
     * Like the numbered words, these fields start at zero when the instance is created and then
     * hold whatever a step last wrote into them.
     */
    long A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P;
    long Q, R, S, T, U, V, W, X, Y, Z, a, aA, aB, aC, aD, aE;
    long aF, aG, aH, aI, aJ, aK, aL, aM, aN, aO, aP, aQ, aR, aS, aT, aU;
    long aV, aW, aX, aY, aZ, aa, ab, ac, ad, ae, af, ag, ah, ai, aj, ak;
    long al, am, an, ao, ap, aq, ar, as, at, au, av, aw, ax, ay, az, b;
    long bA, bB, bC, bD, bE, bF, bG, bH, bI, bJ, bK, bL, bM, bN, bO, bP;
    long bQ, bR, bS, bT, bU, bV, bW, bX, bY, bZ, ba, bb, bc, bd, be, bf;
    long bg, bh, bi, bj, bk, bl, bm, bn, bo, bp, bq, br, bs, bt, bu, bv;
    long bw, bx, by, bz, c, ca, cb, cc, cd, ce, cf, cg, ch, ci, cj, ck;
    long cl, cm, cn, co, cp, d, e, f, g, h, i, j, k, l, m, n;
    long o, p, q, r, s, t, u, v, w, x, y, z;
}
