/*
 * Holds the working words of a bitsliced cipher as plain long fields that other classes in this
 * package update directly. There is no constructor, method or array. A new instance starts with
 * every word zero, and a reused instance keeps whatever the last step left, so callers decide when
 * the state is fresh. Each long packs 64 bit positions, and one AND, XOR or shift processes all of
 * them together.
 */
package com.google.android.gms.internal;

/** The bitsliced words that BitsliceRound and BitsliceRoundProcessor read and write in place. */
final class CipherState {
    /**
     * The zz-named words and the slice-numbered words below are ordinary fields of equal standing.
     * Declaration order gives them no index, so code reaches each one only by its name.
     */
    long zzlU, zzlV, zzlW, zzlX, zzlY, zzlZ, zzmA, zzmB, zzmC, zzmD;
    long zzmE, zzmF, zzmG, zzmH, zzmI, zzmJ, zzmK, zzmL, zzmM, zzmN;
    long zzmO, zzmP, zzmR, zzmS, zzmT, zzmU, zzmV, zzmW, zzmX, zzmY;
    long zzma, zzmc, zzmd, zzme, zzmf, zzmg, zzmh, zzmi, zzmk, zzml;
    long zzmm, zzmo, zzmp, zzmq, zzmr, zzms, zzmt, zzmu, zzmv, zzmw;
    long zzmx, zzmy, zzmz, zznA, zznB, zznC, zznD, zznE, zznF, zznG;
    long zznH, zznI, zznJ, zznK, zznL, zznM, zznN, zznO, zznP, zznQ;
    long zznR, zznS, zznT, zznU, zznV, zznW, zznX, zznY, zznZ, zzna;
    long zznb, zznc, zznd, zzne, zznf, zzng, zznh, zzni, zznj, zznk;
    long zznl, zznm, zznn, zzno, zznp, zznq, zznr, zzns, zznt, zznu;
    long zznv, zznw, zznx, zzny, zznz, zzoA, zzoB, zzoC, zzoD, zzoE;
    long zzoF, zzoG, zzoH, zzoI, zzoJ, zzoK, zzoL, zzoM, zzoN, zzoO;
    long zzoP, zzoQ, zzoR, zzoS, zzoT, zzoU, zzoV, zzoW, zzoX, zzoY;
    long zzoZ, zzoa, zzob, zzoc, zzod, zzoe, zzof, zzog, zzoh, zzoi;
    long zzoj, zzok, zzol, zzom, zzon, zzoo, zzop, zzoq, zzor, zzos;
    long zzot, zzou, zzov, zzow, zzox, zzoy, zzoz, zzpa, zzpb, zzpc;
    /**
     * Because these are separate fields rather than an array, a loop cannot walk them. Renaming or
     * removing one breaks every reader at compile time instead of silently shifting positions.
     */
    long slice46, slice47, slice48, slice49, slice50, slice51, slice52, slice53, slice54, slice55;
    long slice56, slice57, slice58, slice59, slice60, slice61, slice62, slice63, slice64, slice65;
    long slice66, slice67, slice68, slice69, slice70, slice71, slice72, slice73, slice74, slice75;
    long slice76, slice77, slice78, slice79, slice80, slice81, slice82, slice83, slice85, slice86;
    long slice87, slice89, slice91, slice92, slice93, slice94, slice95, slice96, slice98, slice99;
    long slice100, slice101, slice102, slice103, slice104, slice105, slice106, slice107, slice108, slice109;
    long slice110, slice111, slice112, slice113, slice114, slice115, slice116, slice117, slice118, slice119;
    long slice120, slice121, slice122, slice123, slice124, slice125, slice126, slice127, slice128, slice129;
    long slice130, slice131, slice132, slice133, slice134, slice135, slice136, slice137, slice138, slice139;
    long slice140, slice141, slice142, slice143, slice144, slice145, slice146, slice147, slice148, slice149;
    long slice150, slice151, slice152, slice153, slice154, slice155, slice156, slice157, slice158, slice159;
    long slice160, slice161, slice162, slice163, slice164, slice165, slice166, slice167, slice168, slice169;
    long slice170, slice171, slice172, slice173, slice174, slice175, slice176, slice177, slice178, slice179;
    long slice180, slice181, slice182, slice183, slice184, slice185, slice186, slice187, slice188, slice189;
    long slice190, slice191, slice192, slice193, slice194, slice195, slice196, slice197, slice198, slice199;
    long slice200, slice201, slice202, slice203, slice204, slice205, slice206, slice207, slice208, slice209;
    long slice210, slice211, slice212, slice213, slice214, slice215, slice216, slice217, slice218, slice219;
    long slice220, slice221, slice222, slice223, slice224;
}
