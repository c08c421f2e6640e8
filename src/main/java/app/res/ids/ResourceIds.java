/*
 * Publishes int ids for other classes to read as static fields, in two sets. The first set has 333
 * numbered fields, set from literals in the single static block. Letters a to u each have a base
 * field and suffixes 0 to 5, while v to z and A to Z stop at suffix 4. Read column by column, that
 * is every base field first and then each suffix across all letters, those literals rise strictly,
 * so no two numbered fields are equal. The second set copies view ids from R.id, sorted by field
 * name, with several names bound to the same R.id entry.
 */
package app.res.ids;

import photo.view.hd.gallery.R;

/**
 * Holds int identifiers as blank static finals, each assigned exactly once in the static block
 * below. No field has an initializer, so none is a compile-time constant. Callers read each value
 * at run time after this class is initialized, instead of having it copied into their own class
 * files. For the same reason no field can serve as a switch case label or an annotation element
 * value. Declaring a field without assigning it in the static block, or assigning it twice, fails
 * compilation. The JVM runs the block once, on first access to any field, and every thread then
 * sees the assigned values. The block reads no other class, so initialization cannot cycle back
 * and expose a field still holding 0. The named view ids at the end are the exception: each is
 * initialized from R and is a compile-time constant.
 */
public final class ResourceIds {

    /**
     * Group a holds the base field resIda and suffixes 0 to 5. Within every group the values grow
     * with the suffix, because each suffix column lies wholly above the one before it. Here they
     * run from 2131361796 for resIda to 2131362912 for resIda5. resIda is also the smallest of all
     * numbered values, and resIda0 is the smallest in column 0.
     */
    public static final int resIda;
    public static final int resIda0;
    public static final int resIda1;
    public static final int resIda2;
    public static final int resIda3;
    public static final int resIda4;
    public static final int resIda5;

    /**
     * Group b mirrors group a slot for slot, and every b value exceeds the a value in the same
     * slot. resIdb is 2131361797, one above resIda, and resIdb5 is 2131362915, three above
     * resIda5. The same holds between any letter and the next, from a through z and then on from A
     * through Z, which is also the order the static block follows.
     */
    public static final int resIdb;
    public static final int resIdb0;
    public static final int resIdb1;
    public static final int resIdb2;
    public static final int resIdb3;
    public static final int resIdb4;
    public static final int resIdb5;

    public static final int resIdc;
    public static final int resIdc0;
    public static final int resIdc1;
    public static final int resIdc2;
    public static final int resIdc3;
    public static final int resIdc4;
    public static final int resIdc5;

    public static final int resIdd;
    public static final int resIdd0;
    public static final int resIdd1;
    public static final int resIdd2;
    public static final int resIdd3;
    public static final int resIdd4;
    public static final int resIdd5;

    public static final int resIde;
    public static final int resIde0;
    public static final int resIde1;
    public static final int resIde2;
    public static final int resIde3;
    public static final int resIde4;
    public static final int resIde5;


    public static final int resIdf;
    public static final int resIdf0;
    public static final int resIdf1;
    public static final int resIdf2;
    public static final int resIdf3;
    public static final int resIdf4;
    public static final int resIdf5;

    public static final int resIdg;
    public static final int resIdg0;
    public static final int resIdg1;
    public static final int resIdg2;
    public static final int resIdg3;
    public static final int resIdg4;
    public static final int resIdg5;

    public static final int resIdh;
    public static final int resIdh0;
    public static final int resIdh1;
    public static final int resIdh2;
    public static final int resIdh3;
    public static final int resIdh4;
    public static final int resIdh5;

    /**
     * Groups i through m take the base values 2131361880 to 2131361884, five consecutive integers.
     * Their column-0 values, 2131362038 to 2131362042, are consecutive too. Such runs end wherever
     * the next literal jumps, as from resIdm at 2131361884 to resIdn at 2131361910.
     */
    public static final int resIdi;
    public static final int resIdi0;
    public static final int resIdi1;
    public static final int resIdi2;
    public static final int resIdi3;
    public static final int resIdi4;
    public static final int resIdi5;

    public static final int resIdj;
    public static final int resIdj0;
    public static final int resIdj1;
    public static final int resIdj2;
    public static final int resIdj3;
    public static final int resIdj4;
    public static final int resIdj5;

    /**
     * resIdk2, 2131362374, sits ten above resIdj2 at 2131362364. Among the lowercase letters in
     * column 2 the largest steps are ten, at resIdk2 and at resIdn2. resIdd2 and resIdf2 each step
     * by nine.
     */
    public static final int resIdk;
    public static final int resIdk0;
    public static final int resIdk1;
    public static final int resIdk2;
    public static final int resIdk3;
    public static final int resIdk4;
    public static final int resIdk5;

    public static final int resIdl;
    public static final int resIdl0;
    public static final int resIdl1;
    public static final int resIdl2;
    public static final int resIdl3;
    public static final int resIdl4;
    public static final int resIdl5;


    public static final int resIdm;
    public static final int resIdm0;
    public static final int resIdm1;
    public static final int resIdm2;
    public static final int resIdm3;
    public static final int resIdm4;
    public static final int resIdm5;


    public static final int resIdn;
    public static final int resIdn0;
    public static final int resIdn1;
    public static final int resIdn2;
    public static final int resIdn3;
    public static final int resIdn4;
    public static final int resIdn5;

    /**
     * resIdo0 is 2131362048, five above resIdn0 at 2131362043. That ends the run of single steps
     * column 0 keeps from resIda0. resIdp0 then jumps to 2131362076. Nothing in the class depends
     * on the size of any gap; only the rise and the distinctness of the values hold across the
     * whole table.
     */
    public static final int resIdo;
    public static final int resIdo0;
    public static final int resIdo1;
    public static final int resIdo2;
    public static final int resIdo3;
    public static final int resIdo4;
    public static final int resIdo5;

    public static final int resIdp;
    public static final int resIdp0;
    public static final int resIdp1;
    public static final int resIdp2;
    public static final int resIdp3;
    public static final int resIdp4;
    public static final int resIdp5;

    public static final int resIdq;
    public static final int resIdq0;
    public static final int resIdq1;
    public static final int resIdq2;
    public static final int resIdq3;
    public static final int resIdq4;
    public static final int resIdq5;

    public static final int resIdr;
    public static final int resIdr0;
    public static final int resIdr1;
    public static final int resIdr2;
    public static final int resIdr3;
    public static final int resIdr4;
    public static final int resIdr5;

    public static final int resIds;
    public static final int resIds0;
    public static final int resIds1;
    public static final int resIds2;
    public static final int resIds3;
    public static final int resIds4;
    public static final int resIds5;

    public static final int resIdt;
    public static final int resIdt0;
    public static final int resIdt1;
    public static final int resIdt2;
    public static final int resIdt3;
    public static final int resIdt4;
    public static final int resIdt5;

    /**
     * Group u is the last with seven fields. resIdu5, 2131362986, is the largest of all numbered
     * values. Column 5 therefore spans only letters a to u, 21 fields in all, from 2131362912 to
     * that value.
     */
    public static final int resIdu;
    public static final int resIdu0;
    public static final int resIdu1;
    public static final int resIdu2;
    public static final int resIdu3;
    public static final int resIdu4;
    public static final int resIdu5;

    /**
     * From group v on, each group has six fields, the base and suffixes 0 to 4, with no suffix 5.
     * A reference to resIdv5 or any later suffix-5 name fails compilation because no such field
     * exists. The static block likewise assigns only these six for v.
     */
    public static final int resIdv;
    public static final int resIdv0;
    public static final int resIdv1;
    public static final int resIdv2;
    public static final int resIdv3;
    public static final int resIdv4;

    public static final int resIdw;
    public static final int resIdw0;
    public static final int resIdw1;
    public static final int resIdw2;
    public static final int resIdw3;
    public static final int resIdw4;

    public static final int resIdx;
    public static final int resIdx0;
    public static final int resIdx1;
    public static final int resIdx2;
    public static final int resIdx3;
    public static final int resIdx4;

    public static final int resIdy;
    public static final int resIdy0;
    public static final int resIdy1;
    public static final int resIdy2;
    public static final int resIdy3;
    public static final int resIdy4;

    /**
     * resIdz, 2131361976, and the uppercase bases after it form one unbroken run. resIdA is
     * 2131361977, and each base up to resIdH at 2131361984 is one above the last.
     */
    public static final int resIdz;
    public static final int resIdz0;
    public static final int resIdz1;
    public static final int resIdz2;
    public static final int resIdz3;
    public static final int resIdz4;


    /**
     * Uppercase groups are separate fields from the lowercase ones, since Java names are
     * case-sensitive. resIdA is 2131361977, while resIda is 2131361796. Picking the wrong case of
     * a letter still compiles and yields a different id, so callers must check the case when they
     * choose a field.
     */
    public static final int resIdA;
    public static final int resIdA0;
    public static final int resIdA1;
    public static final int resIdA2;
    public static final int resIdA3;
    public static final int resIdA4;

    public static final int resIdB;
    public static final int resIdB0;
    public static final int resIdB1;
    public static final int resIdB2;
    public static final int resIdB3;
    public static final int resIdB4;

    public static final int resIdC;
    public static final int resIdC0;
    public static final int resIdC1;
    public static final int resIdC2;
    public static final int resIdC3;
    public static final int resIdC4;

    public static final int resIdD;
    public static final int resIdD0;
    public static final int resIdD1;
    public static final int resIdD2;
    public static final int resIdD3;
    public static final int resIdD4;

    public static final int resIdE;
    public static final int resIdE0;
    public static final int resIdE1;
    public static final int resIdE2;
    public static final int resIdE3;
    public static final int resIdE4;


    public static final int resIdF;
    public static final int resIdF0;
    public static final int resIdF1;
    public static final int resIdF2;
    public static final int resIdF3;
    public static final int resIdF4;

    public static final int resIdG;
    public static final int resIdG0;
    public static final int resIdG1;
    public static final int resIdG2;
    public static final int resIdG3;
    public static final int resIdG4;

    public static final int resIdH;
    public static final int resIdH0;
    public static final int resIdH1;
    public static final int resIdH2;
    public static final int resIdH3;
    public static final int resIdH4;

    /**
     * resIdI0 is 2131362107, eleven above resIdH0 at 2131362096, one of the larger steps in column
     * 0. By contrast, the bases resIdH and resIdI, 2131361984 and 2131361986, differ by two.
     */
    public static final int resIdI;
    public static final int resIdI0;
    public static final int resIdI1;
    public static final int resIdI2;
    public static final int resIdI3;
    public static final int resIdI4;

    public static final int resIdJ;
    public static final int resIdJ0;
    public static final int resIdJ1;
    public static final int resIdJ2;
    public static final int resIdJ3;
    public static final int resIdJ4;

    public static final int resIdK;
    public static final int resIdK0;
    public static final int resIdK1;
    public static final int resIdK2;
    public static final int resIdK3;
    public static final int resIdK4;

    public static final int resIdL;
    public static final int resIdL0;
    public static final int resIdL1;
    public static final int resIdL2;
    public static final int resIdL3;
    public static final int resIdL4;

    public static final int resIdM;
    public static final int resIdM0;
    public static final int resIdM1;
    public static final int resIdM2;
    public static final int resIdM3;
    public static final int resIdM4;


    public static final int resIdN;
    public static final int resIdN0;
    public static final int resIdN1;
    public static final int resIdN2;
    public static final int resIdN3;
    public static final int resIdN4;

    public static final int resIdO;
    public static final int resIdO0;
    public static final int resIdO1;
    public static final int resIdO2;
    public static final int resIdO3;
    public static final int resIdO4;

    public static final int resIdP;
    public static final int resIdP0;
    public static final int resIdP1;
    public static final int resIdP2;
    public static final int resIdP3;
    public static final int resIdP4;

    public static final int resIdQ;
    public static final int resIdQ0;
    public static final int resIdQ1;
    public static final int resIdQ2;
    public static final int resIdQ3;
    public static final int resIdQ4;

    /**
     * resIdR0, 2131362142, and resIdS0, 2131362196, differ by 54, the largest step inside column
     * 0. From resIdS0 to resIdZ0 the column again rises by one per letter.
     */
    public static final int resIdR;
    public static final int resIdR0;
    public static final int resIdR1;
    public static final int resIdR2;
    public static final int resIdR3;
    public static final int resIdR4;

    public static final int resIdS;
    public static final int resIdS0;
    public static final int resIdS1;
    public static final int resIdS2;
    public static final int resIdS3;
    public static final int resIdS4;

    public static final int resIdT;
    public static final int resIdT0;
    public static final int resIdT1;
    public static final int resIdT2;
    public static final int resIdT3;
    public static final int resIdT4;

    public static final int resIdU;
    public static final int resIdU0;
    public static final int resIdU1;
    public static final int resIdU2;
    public static final int resIdU3;
    public static final int resIdU4;

    public static final int resIdV;
    public static final int resIdV0;
    public static final int resIdV1;
    public static final int resIdV2;
    public static final int resIdV3;
    public static final int resIdV4;

    public static final int resIdW;
    public static final int resIdW0;
    public static final int resIdW1;
    public static final int resIdW2;
    public static final int resIdW3;
    public static final int resIdW4;

    public static final int resIdX;
    public static final int resIdX0;
    public static final int resIdX1;
    public static final int resIdX2;
    public static final int resIdX3;
    public static final int resIdX4;

    public static final int resIdY;
    public static final int resIdY0;
    public static final int resIdY1;
    public static final int resIdY2;
    public static final int resIdY3;
    public static final int resIdY4;

    /**
     * Group Z closes every column: resIdZ through resIdZ4 each hold the highest value of their
     * column. The next column starts just above them, for example resIdZ0 at 2131362203 and
     * resIda1 at 2131362204. The only breaks at these seams are a step of two from resIdZ1 to
     * resIda2 and a step of twelve from resIdZ4 to resIda5.
     */
    public static final int resIdZ;
    public static final int resIdZ0;
    public static final int resIdZ1;
    public static final int resIdZ2;
    public static final int resIdZ3;
    public static final int resIdZ4;

    static {
        // Assignments go letter by letter, each group from its base to its last suffix, but the
        // values are ordered column-wise instead. Every base value lies in 2131361796 to
        // 2131362029, below every suffix-0 value. Read top to bottom, the block therefore does not
        // rise steadily: resIda5 at 2131362912 is followed by resIdb at 2131361797.
        resIda = 2131361796;
        resIda0 = 2131362030;
        resIda1 = 2131362204;
        resIda2 = 2131362335;
        resIda3 = 2131362517;
        resIda4 = 2131362683;
        resIda5 = 2131362912;

        // Keeping the values distinct is up to whoever edits these literals. Nothing in the class
        // compares them, so a repeated literal would compile and make two fields equal. A caller
        // that tells those two fields apart with == could then no longer do so.
        resIdb = 2131361797;
        resIdb0 = 2131362031;
        resIdb1 = 2131362205;
        resIdb2 = 2131362336;
        resIdb3 = 2131362518;
        resIdb4 = 2131362684;
        resIdb5 = 2131362915;

        resIdc = 2131361802;
        resIdc0 = 2131362032;
        resIdc1 = 2131362206;
        resIdc2 = 2131362337;
        resIdc3 = 2131362519;
        resIdc4 = 2131362685;
        resIdc5 = 2131362916;

        // resIdd1 is 2131362213, seven above resIdc1 at 2131362206. resIdd2, 2131362346, is nine
        // above resIdc2 at 2131362337. Group d is where columns 1 and 2 first leave single steps,
        // since a, b and c are consecutive in both.
        resIdd = 2131361847;
        resIdd0 = 2131362033;
        resIdd1 = 2131362213;
        resIdd2 = 2131362346;
        resIdd3 = 2131362520;
        resIdd4 = 2131362686;
        resIdd5 = 2131362923;

        resIde = 2131361869;
        resIde0 = 2131362034;
        resIde1 = 2131362214;
        resIde2 = 2131362350;
        resIde3 = 2131362521;
        resIde4 = 2131362687;
        resIde5 = 2131362924;

        resIdf = 2131361870;
        resIdf0 = 2131362035;
        resIdf1 = 2131362215;
        resIdf2 = 2131362359;
        resIdf3 = 2131362522;
        resIdf4 = 2131362688;
        resIdf5 = 2131362939;

        resIdg = 2131361876;
        resIdg0 = 2131362036;
        resIdg1 = 2131362220;
        resIdg2 = 2131362360;
        resIdg3 = 2131362523;
        resIdg4 = 2131362689;
        resIdg5 = 2131362940;

        resIdh = 2131361879;
        resIdh0 = 2131362037;
        resIdh1 = 2131362222;
        resIdh2 = 2131362361;
        resIdh3 = 2131362524;
        resIdh4 = 2131362694;
        resIdh5 = 2131362943;

        // resIdi4 is 2131362704, ten above resIdh4 at 2131362694, and resIdh4 itself is five above
        // resIdg4 at 2131362689. Column 4 steps by one in stretches such as resIda4 to resIdg4 and
        // resIdL4 to resIdS4.
        resIdi = 2131361880;
        resIdi0 = 2131362038;
        resIdi1 = 2131362223;
        resIdi2 = 2131362363;
        resIdi3 = 2131362525;
        resIdi4 = 2131362704;
        resIdi5 = 2131362956;

        resIdj = 2131361881;
        resIdj0 = 2131362039;
        resIdj1 = 2131362224;
        resIdj2 = 2131362364;
        resIdj3 = 2131362526;
        resIdj4 = 2131362707;
        resIdj5 = 2131362957;

        resIdk = 2131361882;
        resIdk0 = 2131362040;
        resIdk1 = 2131362225;
        resIdk2 = 2131362374;
        resIdk3 = 2131362527;
        resIdk4 = 2131362713;
        resIdk5 = 2131362960;

        resIdl = 2131361883;
        resIdl0 = 2131362041;
        resIdl1 = 2131362227;
        resIdl2 = 2131362375;
        resIdl3 = 2131362529;
        resIdl4 = 2131362714;
        resIdl5 = 2131362961;

        // resIdm5 is 2131362962. Column 5 steps by one from resIdk5 at 2131362960 to here, and
        // resIdn5 follows two higher at 2131362964.
        resIdm = 2131361884;
        resIdm0 = 2131362042;
        resIdm1 = 2131362228;
        resIdm2 = 2131362376;
        resIdm3 = 2131362530;
        resIdm4 = 2131362715;
        resIdm5 = 2131362962;

        resIdn = 2131361910;
        resIdn0 = 2131362043;
        resIdn1 = 2131362229;
        resIdn2 = 2131362386;
        resIdn3 = 2131362531;
        resIdn4 = 2131362726;
        resIdn5 = 2131362964;

        resIdo = 2131361919;
        resIdo0 = 2131362048;
        resIdo1 = 2131362230;
        resIdo2 = 2131362387;
        resIdo3 = 2131362532;
        resIdo4 = 2131362728;
        resIdo5 = 2131362967;

        // From resIdp2, 2131362394, column 2 rises by exactly one per letter through resIdC2,
        // 2131362407, fourteen fields in a row. resIdo2 sits seven below at 2131362387.
        resIdp = 2131361920;
        resIdp0 = 2131362076;
        resIdp1 = 2131362231;
        resIdp2 = 2131362394;
        resIdp3 = 2131362562;
        resIdp4 = 2131362767;
        resIdp5 = 2131362968;

        resIdq = 2131361921;
        resIdq0 = 2131362078;
        resIdq1 = 2131362232;
        resIdq2 = 2131362395;
        resIdq3 = 2131362579;
        resIdq4 = 2131362768;
        resIdq5 = 2131362970;

        resIdr = 2131361956;
        resIdr0 = 2131362079;
        resIdr1 = 2131362244;
        resIdr2 = 2131362396;
        resIdr3 = 2131362582;
        resIdr4 = 2131362769;
        resIdr5 = 2131362971;

        resIds = 2131361961;
        resIds0 = 2131362080;
        resIds1 = 2131362246;
        resIds2 = 2131362397;
        resIds3 = 2131362598;
        resIds4 = 2131362770;
        resIds5 = 2131362978;

        // resIdt3 is 2131362599. Column 3 steps by one from resIds3 at 2131362598 to resIdw3 at
        // 2131362602. It then skips 2131362603 to reach resIdx3 at 2131362604.
        resIdt = 2131361962;
        resIdt0 = 2131362081;
        resIdt1 = 2131362255;
        resIdt2 = 2131362398;
        resIdt3 = 2131362599;
        resIdt4 = 2131362771;
        resIdt5 = 2131362984;

        resIdu = 2131361963;
        resIdu0 = 2131362082;
        resIdu1 = 2131362256;
        resIdu2 = 2131362399;
        resIdu3 = 2131362600;
        resIdu4 = 2131362774;
        resIdu5 = 2131362986;

        // From here to the end of the block each group gets six assignments, ending at suffix 4,
        // matching the declarations. resIdv stands at 2131361964, inside a run of single steps
        // from resIds at 2131361961 to resIdx at 2131361966.
        resIdv = 2131361964;
        resIdv0 = 2131362083;
        resIdv1 = 2131362257;
        resIdv2 = 2131362400;
        resIdv3 = 2131362601;
        resIdv4 = 2131362775;

        resIdw = 2131361965;
        resIdw0 = 2131362084;
        resIdw1 = 2131362258;
        resIdw2 = 2131362401;
        resIdw3 = 2131362602;
        resIdw4 = 2131362778;

        resIdx = 2131361966;
        resIdx0 = 2131362085;
        resIdx1 = 2131362259;
        resIdx2 = 2131362402;
        resIdx3 = 2131362604;
        resIdx4 = 2131362779;

        resIdy = 2131361974;
        resIdy0 = 2131362086;
        resIdy1 = 2131362260;
        resIdy2 = 2131362403;
        resIdy3 = 2131362605;
        resIdy4 = 2131362780;

        // resIdz4 is 2131362782. The column-4 step from resIdy4 at 2131362780 is two, and the next
        // step, to resIdA4 at 2131362787, is five.
        resIdz = 2131361976;
        resIdz0 = 2131362087;
        resIdz1 = 2131362261;
        resIdz2 = 2131362404;
        resIdz3 = 2131362606;
        resIdz4 = 2131362782;

        // Uppercase assignments continue the same columns rather than start new ranges. resIdA0,
        // 2131362088, is one above resIdz0 at 2131362087, so a lowercase field and an uppercase
        // field never share a value.
        resIdA = 2131361977;
        resIdA0 = 2131362088;
        resIdA1 = 2131362262;
        resIdA2 = 2131362405;
        resIdA3 = 2131362608;
        resIdA4 = 2131362787;

        resIdB = 2131361978;
        resIdB0 = 2131362089;
        resIdB1 = 2131362263;
        resIdB2 = 2131362406;
        resIdB3 = 2131362613;
        resIdB4 = 2131362794;

        resIdC = 2131361979;
        resIdC0 = 2131362090;
        resIdC1 = 2131362264;
        resIdC2 = 2131362407;
        resIdC3 = 2131362631;
        resIdC4 = 2131362795;

        resIdD = 2131361980;
        resIdD0 = 2131362091;
        resIdD1 = 2131362265;
        resIdD2 = 2131362426;
        resIdD3 = 2131362653;
        resIdD4 = 2131362798;

        resIdE = 2131361981;
        resIdE0 = 2131362093;
        resIdE1 = 2131362266;
        resIdE2 = 2131362428;
        resIdE3 = 2131362657;
        resIdE4 = 2131362799;

        resIdF = 2131361982;
        resIdF0 = 2131362094;
        resIdF1 = 2131362267;
        resIdF2 = 2131362430;
        resIdF3 = 2131362660;
        resIdF4 = 2131362805;

        resIdG = 2131361983;
        resIdG0 = 2131362095;
        resIdG1 = 2131362268;
        resIdG2 = 2131362432;
        resIdG3 = 2131362661;
        resIdG4 = 2131362813;

        resIdH = 2131361984;
        resIdH0 = 2131362096;
        resIdH1 = 2131362269;
        resIdH2 = 2131362433;
        resIdH3 = 2131362662;
        resIdH4 = 2131362814;

        resIdI = 2131361986;
        resIdI0 = 2131362107;
        resIdI1 = 2131362270;
        resIdI2 = 2131362434;
        resIdI3 = 2131362665;
        resIdI4 = 2131362815;

        resIdJ = 2131361987;
        resIdJ0 = 2131362112;
        resIdJ1 = 2131362281;
        resIdJ2 = 2131362435;
        resIdJ3 = 2131362666;
        resIdJ4 = 2131362847;

        // resIdK is 2131361994, seven above resIdJ at 2131361987, and resIdM, 2131362004, is nine
        // above resIdL. From resIdO at 2131362018 the base column rises by one per letter to
        // resIdZ at 2131362029.
        resIdK = 2131361994;
        resIdK0 = 2131362114;
        resIdK1 = 2131362282;
        resIdK2 = 2131362437;
        resIdK3 = 2131362667;
        resIdK4 = 2131362848;

        resIdL = 2131361995;
        resIdL0 = 2131362118;
        resIdL1 = 2131362287;
        resIdL2 = 2131362440;
        resIdL3 = 2131362668;
        resIdL4 = 2131362869;

        // resIdM2 is 2131362459, nineteen above resIdL2 at 2131362440. resIdN2 adds twenty more at
        // 2131362479.
        resIdM = 2131362004;
        resIdM0 = 2131362119;
        resIdM1 = 2131362288;
        resIdM2 = 2131362459;
        resIdM3 = 2131362669;
        resIdM4 = 2131362870;

        resIdN = 2131362011;
        resIdN0 = 2131362120;
        resIdN1 = 2131362289;
        resIdN2 = 2131362479;
        resIdN3 = 2131362670;
        resIdN4 = 2131362871;

        resIdO = 2131362018;
        resIdO0 = 2131362121;
        resIdO1 = 2131362290;
        resIdO2 = 2131362481;
        resIdO3 = 2131362671;
        resIdO4 = 2131362872;

        resIdP = 2131362019;
        resIdP0 = 2131362122;
        resIdP1 = 2131362291;
        resIdP2 = 2131362499;
        resIdP3 = 2131362672;
        resIdP4 = 2131362873;

        resIdQ = 2131362020;
        resIdQ0 = 2131362123;
        resIdQ1 = 2131362316;
        resIdQ2 = 2131362500;
        resIdQ3 = 2131362673;
        resIdQ4 = 2131362874;

        // resIdR1 is 2131362319, three above resIdQ1 at 2131362316. resIdQ1 is itself twenty-five
        // above resIdP1 at 2131362291.
        resIdR = 2131362021;
        resIdR0 = 2131362142;
        resIdR1 = 2131362319;
        resIdR2 = 2131362501;
        resIdR3 = 2131362674;
        resIdR4 = 2131362875;

        resIdS = 2131362022;
        resIdS0 = 2131362196;
        resIdS1 = 2131362320;
        resIdS2 = 2131362502;
        resIdS3 = 2131362675;
        resIdS4 = 2131362876;

        resIdT = 2131362023;
        resIdT0 = 2131362197;
        resIdT1 = 2131362321;
        resIdT2 = 2131362503;
        resIdT3 = 2131362676;
        resIdT4 = 2131362878;

        resIdU = 2131362024;
        resIdU0 = 2131362198;
        resIdU1 = 2131362326;
        resIdU2 = 2131362511;
        resIdU3 = 2131362677;
        resIdU4 = 2131362879;

        resIdV = 2131362025;
        resIdV0 = 2131362199;
        resIdV1 = 2131362327;
        resIdV2 = 2131362512;
        resIdV3 = 2131362678;
        resIdV4 = 2131362880;

        resIdW = 2131362026;
        resIdW0 = 2131362200;
        resIdW1 = 2131362328;
        resIdW2 = 2131362513;
        resIdW3 = 2131362679;
        resIdW4 = 2131362883;

        resIdX = 2131362027;
        resIdX0 = 2131362201;
        resIdX1 = 2131362329;
        resIdX2 = 2131362514;
        resIdX3 = 2131362680;
        resIdX4 = 2131362890;

        resIdY = 2131362028;
        resIdY0 = 2131362202;
        resIdY1 = 2131362330;
        resIdY2 = 2131362515;
        resIdY3 = 2131362681;
        resIdY4 = 2131362891;

        // This group sets the top of columns base through 4. resIdZ1 is three above resIdY1 at
        // 2131362330, and resIdZ4 is nine above resIdY4 at 2131362891. resIdZ, resIdZ0, resIdZ2
        // and resIdZ3 are each one above their Y counterpart, as resIdZ at 2131362029 is above
        // resIdY at 2131362028.
        resIdZ = 2131362029;
        resIdZ0 = 2131362203;
        resIdZ1 = 2131362333;
        resIdZ2 = 2131362516;
        resIdZ3 = 2131362682;
        resIdZ4 = 2131362900;
    }

    /**
     * Named view ids, taken from R. Unlike the numbered fields above, these are compile-time
     * constants, so they can serve as case labels.
     */
    public static final int add = R.id.add;
    /**
     * These fields are listed by field name, ignoring case, with an uppercase name placed before a
     * lowercase name that matches it. A new field belongs at the alphabetical place of its own
     * name, not of the R.id name it reads. As constants, their values are copied into each
     * caller's class file, so callers see a changed R.id value only after they are recompiled.
     */
    public static final int adjust_items = R.id.adjust_items;
    public static final int adjustItemContainer = R.id.adjustItemContainer;
    public static final int adjustProgressText = R.id.adjustProgressText;
    public static final int adjustReset = R.id.adjustReset;
    public static final int adjustSeekBar = R.id.adjustSeekBar;
    public static final int adjustTabContainer = R.id.adjustTabContainer;
    /**
     * The seven adjustTab fields sort by the spelling of their ordinal word, not by position, so
     * adjustTabFifth comes before adjustTabFirst. The same holds further down for fifthAdjustItem,
     * firstAdjustItem and their siblings.
     */
    public static final int adjustTabFifth = R.id.adjustTabFifth;
    public static final int adjustTabFirst = R.id.adjustTabFirst;
    public static final int adjustTabFourth = R.id.adjustTabFourth;
    public static final int adjustTabSecond = R.id.adjustTabSecond;
    public static final int adjustTabSeventh = R.id.adjustTabSeventh;
    public static final int adjustTabSixth = R.id.adjustTabSixth;
    public static final int adjustTabThird = R.id.adjustTabThird;
    public static final int adjustValue = R.id.adjustValue;
    public static final int albumCount = R.id.albumCount;
    public static final int albumImage = R.id.albumImage;
    public static final int albumName = R.id.albumName;
    public static final int alignCenterButton = R.id.alignCenterButton;
    public static final int alignEndButton = R.id.alignEndButton;
    public static final int alignStartButton = R.id.alignStartButton;
    public static final int alphaSeekBar = R.id.alphaSeekBar;
    public static final int alphaText = R.id.alphaText;
    /**
     * Short names such as B3, D3, J0 and M2 sort by their own letters, so they land far from the
     * R.id names they read. Look them up by the R.id name on the right-hand side.
     */
    public static final int B3 = R.id.selected_hint_background;
    public static final int back = R.id.back;
    public static final int back_button = R.id.back_button;
    /**
     * back, back_button and backButton read three separately named R.id entries, and reset,
     * reset_button and resetButton further down do the same. A check against one spelling does not
     * cover the others.
     */
    public static final int backButton = R.id.backButton;
    public static final int background_list = R.id.background_list;
    public static final int blur_seekbar = R.id.blur_seekbar;
    public static final int boldButton = R.id.boldButton;
    public static final int borderPanel = R.id.borderPanel;
    public static final int borderPanelBack = R.id.borderPanelBack;
    public static final int borderTab = R.id.borderTab;
    public static final int brightnessEffectItem = R.id.brightnessEffectItem;
    public static final int brush_container = R.id.brush_container;
    public static final int brush_eraser = R.id.brush_eraser;
    /**
     * The brush_pattern fields run 1, then 10 to 13, then 2 to 9, because they are ordered as text
     * and not by number. brush_pattern_10 therefore sits right after brush_pattern_1.
     */
    public static final int brush_pattern_1 = R.id.brush_pattern_1;
    public static final int brush_pattern_10 = R.id.brush_pattern_10;
    public static final int brush_pattern_11 = R.id.brush_pattern_11;
    public static final int brush_pattern_12 = R.id.brush_pattern_12;
    public static final int brush_pattern_13 = R.id.brush_pattern_13;
    public static final int brush_pattern_2 = R.id.brush_pattern_2;
    public static final int brush_pattern_3 = R.id.brush_pattern_3;
    public static final int brush_pattern_4 = R.id.brush_pattern_4;
    public static final int brush_pattern_5 = R.id.brush_pattern_5;
    public static final int brush_pattern_6 = R.id.brush_pattern_6;
    public static final int brush_pattern_7 = R.id.brush_pattern_7;
    public static final int brush_pattern_8 = R.id.brush_pattern_8;
    public static final int brush_pattern_9 = R.id.brush_pattern_9;
    public static final int brush_redo = R.id.brush_redo;
    public static final int brush_save = R.id.brush_save;
    public static final int brush_size_seekbar = R.id.brush_size_seekbar;
    public static final int brush_size_text = R.id.brush_size_text;
    public static final int brush_soft = R.id.brush_soft;
    public static final int brush_texture = R.id.brush_texture;
    public static final int brush_undo = R.id.brush_undo;
    public static final int btn_cancel = R.id.btn_cancel;
    public static final int btn_close = R.id.btn_close;
    public static final int btn_compare = R.id.btn_compare;
    public static final int btn_confirm = R.id.btn_confirm;
    public static final int btn_hide_panel = R.id.btn_hide_panel;
    public static final int btn_redo = R.id.btn_redo;
    public static final int btn_save = R.id.btn_save;
    public static final int btn_undo = R.id.btn_undo;
    public static final int btnAction = R.id.btnAction;
    public static final int btnClose = R.id.btnClose;
    public static final int btnDownload = R.id.btnDownload;
    public static final int btnHide = R.id.btnHide;
    public static final int btnMore = R.id.btnMore;
    public static final int button_cancel = R.id.button_cancel;
    public static final int button_confirm = R.id.button_confirm;
    public static final int cancel_button = R.id.cancel_button;
    public static final int category_icon = R.id.category_icon;
    public static final int category_name = R.id.category_name;
    public static final int category_recycler = R.id.category_recycler;
    public static final int category_thumb = R.id.category_thumb;
    public static final int categoryItemIcon = R.id.categoryItemIcon;
    public static final int categoryItemName = R.id.categoryItemName;
    public static final int check_icon = R.id.check_icon;
    public static final int close = R.id.close;
    public static final int close_button = R.id.close_button;
    public static final int closeButton = R.id.closeButton;
    public static final int collage_container = R.id.collage_container;
    public static final int collage_frame = R.id.collage_frame;
    public static final int collagePanelClose = R.id.collagePanelClose;
    public static final int collagePanelStub = R.id.collagePanelStub;
    public static final int color_image = R.id.color_image;
    public static final int color_list = R.id.color_list;
    public static final int color_recycler = R.id.color_recycler;
    public static final int color_selected = R.id.color_selected;
    public static final int color_swatch = R.id.color_swatch;
    public static final int compare = R.id.compare;
    public static final int compareButton = R.id.compareButton;
    public static final int confirm_button = R.id.confirm_button;
    public static final int content_frame = R.id.content_frame;
    public static final int countText = R.id.countText;
    public static final int crop_confirm = R.id.crop_confirm;
    public static final int crop_view = R.id.crop_view;
    public static final int cropTab = R.id.cropTab;
    public static final int D3 = R.id.loading_view;
    public static final int deleteTab = R.id.deleteTab;
    public static final int done_button = R.id.done_button;
    public static final int download_progress = R.id.download_progress;
    public static final int downloadButton = R.id.downloadButton;
    public static final int draw_view = R.id.draw_view;
    public static final int edit_pager = R.id.edit_pager;
    public static final int effect_name = R.id.effect_name;
    public static final int effect_panel = R.id.effect_panel;
    public static final int effect_recycler = R.id.effect_recycler;
    public static final int effect_selected = R.id.effect_selected;
    public static final int effect_thumb = R.id.effect_thumb;
    public static final int effectIcon = R.id.effectIcon;
    public static final int effectPreview = R.id.effectPreview;
    public static final int effectRecyclerView = R.id.effectRecyclerView;
    public static final int empty_image = R.id.empty_image;
    public static final int empty_text = R.id.empty_text;
    public static final int enhanceSeekBar = R.id.enhanceSeekBar;
    public static final int enhanceValue = R.id.enhanceValue;
    public static final int exposureEffectItem = R.id.exposureEffectItem;
    public static final int f = R.id.add_photo_button;
    public static final int f5 = R.id.toolbar;
    public static final int fifthAdjustItem = R.id.fifthAdjustItem;
    public static final int filterAdjustLayout = R.id.filterAdjustLayout;
    public static final int filterAdjustSeekBar = R.id.filterAdjustSeekBar;
    public static final int filterAdjustValue = R.id.filterAdjustValue;
    public static final int filterCategoryList = R.id.filterCategoryList;
    public static final int filterItemDownloadProgress = R.id.filterItemDownloadProgress;
    public static final int filterItemList = R.id.filterItemList;
    public static final int filterItemName = R.id.filterItemName;
    public static final int filterItemSelectedMark = R.id.filterItemSelectedMark;
    public static final int filterItemThumb = R.id.filterItemThumb;
    public static final int filterPanel = R.id.filterPanel;
    public static final int filterPanelBack = R.id.filterPanelBack;
    public static final int filterProgressText = R.id.filterProgressText;
    public static final int filterSeekBar = R.id.filterSeekBar;
    public static final int filterTab = R.id.filterTab;
    public static final int firstAdjustItem = R.id.firstAdjustItem;
    public static final int flip_horizontal = R.id.flip_horizontal;
    public static final int flip_vertical = R.id.flip_vertical;
    public static final int flipHorizontalTab = R.id.flipHorizontalTab;
    public static final int flipVerticalTab = R.id.flipVerticalTab;
    public static final int folder_download = R.id.folder_download;
    public static final int folder_recycler = R.id.folder_recycler;
    public static final int folder_thumbnail = R.id.folder_thumbnail;
    public static final int folder_title = R.id.folder_title;
    public static final int font_image = R.id.font_image;
    public static final int font_recycler = R.id.font_recycler;
    public static final int fourthAdjustItem = R.id.fourthAdjustItem;
    public static final int frame_image = R.id.frame_image;
    public static final int frame_list = R.id.frame_list;
    /**
     * FRAME_VIEW is the only uppercase name among the frame fields and has no lowercase twin here.
     * It sorts between frame_list and glSurfaceView because case is ignored.
     */
    public static final int FRAME_VIEW = R.id.frame_view;
    public static final int glSurfaceView = R.id.glSurfaceView;
    public static final int gpu_image_view = R.id.gpu_image_view;
    public static final int gpuImageView = R.id.gpuImageView;
    public static final int group_list = R.id.group_list;
    public static final int height_layout = R.id.height_layout;
    public static final int height_text = R.id.height_text;
    public static final int image_item = R.id.image_item;
    public static final int image_recycler = R.id.image_recycler;
    public static final int image_selected = R.id.image_selected;
    public static final int input_cancel = R.id.input_cancel;
    public static final int input_confirm = R.id.input_confirm;
    public static final int input_panel = R.id.input_panel;
    public static final int italicButton = R.id.italicButton;
    public static final int item_blur = R.id.item_blur;
    public static final int item_check = R.id.item_check;
    public static final int item_contrast = R.id.item_contrast;
    public static final int item_icon = R.id.item_icon;
    /**
     * ITEM_IMAGE and item_image both read R.id.item_image, so they always hold the same value. A
     * switch may use only one of them as a case label; listing both gives a duplicate label and
     * fails compilation. The same applies to each RATIO_ pair and to RECYCLER_VIEW with
     * recycler_view.
     */
    public static final int ITEM_IMAGE = R.id.item_image;
    public static final int item_image = R.id.item_image;
    public static final int item_layout = R.id.item_layout;
    public static final int item_light = R.id.item_light;
    public static final int item_name = R.id.item_name;
    public static final int item_recycler = R.id.item_recycler;
    public static final int item_saturation = R.id.item_saturation;
    public static final int item_selected_mark = R.id.item_selected_mark;
    public static final int item_sharpness = R.id.item_sharpness;
    public static final int item_temperature = R.id.item_temperature;
    public static final int item_thumb = R.id.item_thumb;
    public static final int item_title = R.id.item_title;
    public static final int itemFrame = R.id.itemFrame;
    public static final int itemIcon = R.id.itemIcon;
    public static final int itemName = R.id.itemName;
    public static final int itemTitle = R.id.itemTitle;
    public static final int ivPreview = R.id.ivPreview;
    public static final int ivTabIcon = R.id.ivTabIcon;
    public static final int J0 = R.id.group_list_container;
    public static final int letterSpacingSeekBar = R.id.letterSpacingSeekBar;
    public static final int letterSpacingText = R.id.letterSpacingText;
    public static final int lock_icon = R.id.lock_icon;
    public static final int lock_layout = R.id.lock_layout;
    public static final int M2 = R.id.selected_hint_arrow;
    public static final int menu_bar = R.id.menu_bar;
    public static final int mirrorView = R.id.mirrorView;
    public static final int more = R.id.more;
    public static final int mosaicTab = R.id.mosaicTab;
    public static final int nextButton = R.id.nextButton;
    public static final int noneEffectItem = R.id.noneEffectItem;
    public static final int originalPhotoButton = R.id.originalPhotoButton;
    public static final int originalPhotoImage = R.id.originalPhotoImage;
    public static final int p = R.id.album_photo_grid;
    public static final int p3 = R.id.empty_stub;
    public static final int padding_seek_bar = R.id.padding_seek_bar;
    public static final int padding_text = R.id.padding_text;
    public static final int paint_container = R.id.paint_container;
    public static final int panel_container = R.id.panel_container;
    public static final int panelContainer = R.id.panelContainer;
    public static final int pattern_list = R.id.pattern_list;
    public static final int popup_container = R.id.popup_container;
    /**
     * PREVIEW_AREA, like FRAME_VIEW, is an uppercase name without a lowercase twin. preview_image,
     * preview_pager and previewImage each read their own R.id name.
     */
    public static final int PREVIEW_AREA = R.id.preview_area;
    public static final int preview_image = R.id.preview_image;
    public static final int preview_pager = R.id.preview_pager;
    public static final int previewImage = R.id.previewImage;
    public static final int previousButton = R.id.previousButton;
    public static final int progress_seek_bar = R.id.progress_seek_bar;
    public static final int progress_text = R.id.progress_text;
    /**
     * From here the ratio fields mostly come in pairs, an uppercase and a lowercase name reading
     * the same R.id entry, such as RATIO_16_9 and ratio_16_9. Code may compare against either with
     * equal results, but must not list both in one switch.
     */
    public static final int RATIO_16_9 = R.id.ratio_16_9;
    public static final int ratio_16_9 = R.id.ratio_16_9;
    public static final int RATIO_1_2 = R.id.ratio_1_2;
    public static final int ratio_1_2 = R.id.ratio_1_2;
    public static final int RATIO_2_3 = R.id.ratio_2_3;
    public static final int ratio_2_3 = R.id.ratio_2_3;
    public static final int RATIO_3_2 = R.id.ratio_3_2;
    public static final int ratio_3_2 = R.id.ratio_3_2;
    public static final int RATIO_3_4 = R.id.ratio_3_4;
    public static final int ratio_3_4 = R.id.ratio_3_4;
    public static final int RATIO_4_3 = R.id.ratio_4_3;
    public static final int ratio_4_3 = R.id.ratio_4_3;
    public static final int RATIO_5_4 = R.id.ratio_5_4;
    public static final int ratio_5_4 = R.id.ratio_5_4;
    public static final int RATIO_9_16 = R.id.ratio_9_16;
    public static final int ratio_9_16 = R.id.ratio_9_16;
    public static final int RATIO_A4 = R.id.ratio_a4;
    public static final int ratio_a4 = R.id.ratio_a4;
    public static final int RATIO_A5 = R.id.ratio_a5;
    public static final int ratio_a5 = R.id.ratio_a5;
    /**
     * The cover, ig and post ratios break the paired spelling. Their lowercase fields carry digits
     * in the name, while the uppercase aliases use a letter or word, as RATIO_COVER_A does for
     * ratio_cover_45_17 and RATIO_COVER_B for ratio_cover_135_76.
     */
    public static final int ratio_cover_135_76 = R.id.ratio_cover_135_76;
    public static final int ratio_cover_45_17 = R.id.ratio_cover_45_17;
    public static final int RATIO_COVER_A = R.id.ratio_cover_45_17;
    public static final int RATIO_COVER_B = R.id.ratio_cover_135_76;
    /**
     * ratio_free is the only ratio field with no uppercase alias, so the uppercase names alone do
     * not reach its id.
     */
    public static final int ratio_free = R.id.ratio_free;
    public static final int RATIO_HEADER = R.id.ratio_header;
    public static final int ratio_header = R.id.ratio_header;
    public static final int ratio_ig_1_1 = R.id.ratio_ig_1_1;
    public static final int ratio_ig_4_5 = R.id.ratio_ig_4_5;
    public static final int RATIO_IG_PORTRAIT = R.id.ratio_ig_4_5;
    public static final int RATIO_IG_SQUARE = R.id.ratio_ig_1_1;
    public static final int RATIO_INS_STORY = R.id.ratio_ins_story;
    public static final int ratio_ins_story = R.id.ratio_ins_story;
    public static final int RATIO_MOVIE = R.id.ratio_movie;
    public static final int ratio_movie = R.id.ratio_movie;
    public static final int ratio_post_2_1 = R.id.ratio_post_2_1;
    public static final int ratio_post_2_3 = R.id.ratio_post_2_3;
    public static final int ratio_post_4_3 = R.id.ratio_post_4_3;
    /**
     * The post aliases do not follow the order of their targets' names. A reads ratio_post_4_3, B
     * reads ratio_post_2_3 and C reads ratio_post_2_1, so an alias letter cannot be worked out
     * from the sorted lowercase list. Likewise RATIO_IG_PORTRAIT reads ratio_ig_4_5 and
     * RATIO_IG_SQUARE reads ratio_ig_1_1.
     */
    public static final int RATIO_POST_A = R.id.ratio_post_4_3;
    public static final int RATIO_POST_B = R.id.ratio_post_2_3;
    public static final int RATIO_POST_C = R.id.ratio_post_2_1;
    /**
     * RECYCLER_VIEW and recycler_view share R.id.recycler_view. recyclerView reads the separately
     * named R.id.recyclerView, so its value need not match theirs.
     */
    public static final int RECYCLER_VIEW = R.id.recycler_view;
    public static final int recycler_view = R.id.recycler_view;
    public static final int recyclerView = R.id.recyclerView;
    public static final int redo = R.id.redo;
    public static final int regularButton = R.id.regularButton;
    public static final int replaceTab = R.id.replaceTab;
    public static final int reset = R.id.reset;
    public static final int reset_button = R.id.reset_button;
    public static final int resetButton = R.id.resetButton;
    public static final int rotate = R.id.rotate;
    public static final int rotateTab = R.id.rotateTab;
    public static final int rvGroupTabs = R.id.rvGroupTabs;
    public static final int rvPreview = R.id.rvPreview;
    public static final int save = R.id.save;
    public static final int saveButton = R.id.saveButton;
    public static final int secondAdjustItem = R.id.secondAdjustItem;
    /**
     * Seek bar names come in three spellings: seek_bar here, SeekBar inside camel-case names such
     * as sizeSeekBar, and seekbar in blur_seekbar and brush_size_seekbar. Each is its own R.id
     * entry, so search for all three when tracing a slider.
     */
    public static final int seek_bar = R.id.seek_bar;
    public static final int seek_bar_layout = R.id.seek_bar_layout;
    public static final int seek_bar_value = R.id.seek_bar_value;
    public static final int selectedPhotoDelete = R.id.selectedPhotoDelete;
    public static final int selectedPhotoImage = R.id.selectedPhotoImage;
    public static final int seventhAdjustItem = R.id.seventhAdjustItem;
    public static final int sixthAdjustItem = R.id.sixthAdjustItem;
    public static final int size_edit = R.id.size_edit;
    public static final int size_view = R.id.size_view;
    public static final int sizeSeekBar = R.id.sizeSeekBar;
    public static final int sizeText = R.id.sizeText;
    public static final int spacing_x_seek_bar = R.id.spacing_x_seek_bar;
    public static final int spacing_x_text = R.id.spacing_x_text;
    public static final int spacing_y_seek_bar = R.id.spacing_y_seek_bar;
    public static final int spacing_y_text = R.id.spacing_y_text;
    public static final int sticker_default_list = R.id.sticker_default_list;
    public static final int sticker_download_list = R.id.sticker_download_list;
    public static final int sticker_image = R.id.sticker_image;
    public static final int sticker_pager = R.id.sticker_pager;
    public static final int stickerPager = R.id.stickerPager;
    public static final int strength_seek_bar = R.id.strength_seek_bar;
    public static final int strokeWidthSeekBar = R.id.strokeWidthSeekBar;
    public static final int strokeWidthText = R.id.strokeWidthText;
    public static final int style_image = R.id.style_image;
    public static final int style_recycler = R.id.style_recycler;
    public static final int styleButton0 = R.id.styleButton0;
    public static final int styleButton1 = R.id.styleButton1;
    public static final int styleButton2 = R.id.styleButton2;
    public static final int styleButton3 = R.id.styleButton3;
    /**
     * The tab_ fields mix adjustment words, such as tab_brightness, with position words, tab_one
     * to tab_four. Sorting as text places tab_four before tab_one. tabFirst to tabFourth form a
     * separate camel-case set further down.
     */
    public static final int tab_alpha = R.id.tab_alpha;
    public static final int tab_background = R.id.tab_background;
    public static final int tab_border = R.id.tab_border;
    public static final int tab_brightness = R.id.tab_brightness;
    public static final int tab_contrast = R.id.tab_contrast;
    public static final int tab_exposure = R.id.tab_exposure;
    public static final int tab_four = R.id.tab_four;
    public static final int tab_item = R.id.tab_item;
    public static final int tab_layout = R.id.tab_layout;
    public static final int tab_one = R.id.tab_one;
    public static final int tab_ratio = R.id.tab_ratio;
    public static final int tab_saturation = R.id.tab_saturation;
    public static final int tab_shadow = R.id.tab_shadow;
    public static final int tab_sharpen = R.id.tab_sharpen;
    public static final int tab_spacing = R.id.tab_spacing;
    public static final int tab_temperature = R.id.tab_temperature;
    public static final int tab_three = R.id.tab_three;
    public static final int tab_two = R.id.tab_two;
    public static final int tab_vibrance = R.id.tab_vibrance;
    public static final int tabBackground = R.id.tabBackground;
    public static final int tabFirst = R.id.tabFirst;
    public static final int tabFourth = R.id.tabFourth;
    public static final int tabSecond = R.id.tabSecond;
    public static final int tabThird = R.id.tabThird;
    public static final int thirdAdjustItem = R.id.thirdAdjustItem;
    public static final int threeDTab = R.id.threeDTab;
    public static final int thumbImage = R.id.thumbImage;
    public static final int title_text = R.id.title_text;
    public static final int titleText = R.id.titleText;
    /**
     * The eight tool_ fields are followed by toolPager, which sorts after tool_round_rect because
     * the underscore ranks below the letters.
     */
    public static final int tool_arrow = R.id.tool_arrow;
    public static final int tool_brush = R.id.tool_brush;
    public static final int tool_eraser = R.id.tool_eraser;
    public static final int tool_line = R.id.tool_line;
    public static final int tool_oval = R.id.tool_oval;
    public static final int tool_pen = R.id.tool_pen;
    public static final int tool_rect = R.id.tool_rect;
    public static final int tool_round_rect = R.id.tool_round_rect;
    public static final int toolPager = R.id.toolPager;
    public static final int tvGroupName = R.id.tvGroupName;
    public static final int tvStickerCount = R.id.tvStickerCount;
    public static final int tvTotalSize = R.id.tvTotalSize;
    public static final int twoDTab = R.id.twoDTab;
    public static final int U1 = R.id.group_download_button;
    public static final int u4 = R.id.selected_clear_button;
    public static final int underlineButton = R.id.underlineButton;
    public static final int undo = R.id.undo;
    public static final int v4 = R.id.selected_done_button;
    public static final int value_text = R.id.value_text;
    public static final int viewPager = R.id.viewPager;
    public static final int W1 = R.id.group_icon;
    public static final int width_layout = R.id.width_layout;
    public static final int width_text = R.id.width_text;
    public static final int X1 = R.id.group_name;
    /**
     * The closing short names pair letters with digits. Names that differ only by case, such as X4
     * and x4, are distinct fields reading different R.id names, so the case must match exactly.
     */
    public static final int X4 = R.id.picker_tabs;
    public static final int x4 = R.id.selected_photo_list;
    public static final int Y1 = R.id.group_count;
    public static final int y4 = R.id.picker_pager;
    public static final int z4 = R.id.selected_photo_count;

}
