package app.res.ids;

/**
 * Holds int identifiers as blank static finals, each assigned exactly once in the static block
 * below. No field has an initializer, so none is a compile-time constant. Callers read each value
 * at run time after this class is initialized, instead of having it copied into their own class
 * files. For the same reason no field can serve as a switch case label or an annotation element
 * value. Declaring a field without assigning it in the static block, or assigning it twice, fails
 * compilation. The JVM runs the block once, on first access to any field, and every thread then
 * sees the assigned values. The block reads no other class, so initialization cannot cycle back
 * and expose a field still holding 0.
 */
public final class ResourceIds {

    /**
     * Fields come in groups named by one letter, a through z and then A through Z. Each group has
     * an unsuffixed field followed by numeric suffixes. Groups a through u run to suffix 5, seven
     * fields each. Groups v through Z stop at suffix 4, six fields each. That makes 333 fields in
     * all. Code that walks the suffixes must not assume suffix 5 exists for every letter.
     */
    public static final int resIda;
    public static final int resIda0;
    public static final int resIda1;
    public static final int resIda2;
    public static final int resIda3;
    public static final int resIda4;
    public static final int resIda5;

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

    public static final int resIdu;
    public static final int resIdu0;
    public static final int resIdu1;
    public static final int resIdu2;
    public static final int resIdu3;
    public static final int resIdu4;
    public static final int resIdu5;

    /**
     * From v onward every group ends at suffix 4, so resIdv5 through resIdZ5 are not declared.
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

    public static final int resIdz;
    public static final int resIdz0;
    public static final int resIdz1;
    public static final int resIdz2;
    public static final int resIdz3;
    public static final int resIdz4;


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

    public static final int resIdZ;
    public static final int resIdZ0;
    public static final int resIdZ1;
    public static final int resIdZ2;
    public static final int resIdZ3;
    public static final int resIdZ4;

    static {
        // Read column by column, the values strictly increase. The order is all unsuffixed fields
        // from resIda to resIdZ, then all suffix-0 fields from resIda0 to resIdZ0, and so on up to
        // suffix 5. Each column begins just above where the previous one ended: resIdZ is
        // 2131362029 and resIda0 is 2131362030. As a result no two fields share a value, so any of
        // them can key a map without collision.
        resIda = 2131361796;
        resIda0 = 2131362030;
        resIda1 = 2131362204;
        resIda2 = 2131362335;
        resIda3 = 2131362517;
        resIda4 = 2131362683;
        // resIda5, 2131362912, opens the suffix-5 column, which covers only a through u.
        resIda5 = 2131362912;

        resIdb = 2131361797;
        resIdb0 = 2131362031;
        resIdb1 = 2131362205;
        resIdb2 = 2131362336;
        resIdb3 = 2131362518;
        resIdb4 = 2131362684;
        resIdb5 = 2131362915;

        // The values are not contiguous. resIdb is 2131361797 but resIdc is 2131361802, a step of
        // 5. The suffix-5 column starts 12 above resIdZ4. No field can be derived from a neighbour
        // by adding a fixed step, so each must be read by name.
        resIdc = 2131361802;
        resIdc0 = 2131362032;
        resIdc1 = 2131362206;
        resIdc2 = 2131362337;
        resIdc3 = 2131362519;
        resIdc4 = 2131362685;
        resIdc5 = 2131362916;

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
        // resIdu5, 2131362986, is the largest value in the class, and resIda, 2131361796, is the
        // smallest. A table indexed by value minus resIda therefore needs 1,191 slots to hold 333
        // fields. The headroom up to Integer.MAX_VALUE, 2147483647, is only 16,120,661, so adding
        // any two of these values together overflows int and wraps negative. The values in
        // ExtraResourceIds and PairResourceIds all lie above this range, so none of the three
        // classes repeats another's value.
        resIdu5 = 2131362986;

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

        resIdz = 2131361976;
        resIdz0 = 2131362087;
        resIdz1 = 2131362261;
        resIdz2 = 2131362404;
        resIdz3 = 2131362606;
        resIdz4 = 2131362782;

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

        resIdZ = 2131362029;
        resIdZ0 = 2131362203;
        resIdZ1 = 2131362333;
        resIdZ2 = 2131362516;
        resIdZ3 = 2131362682;
        resIdZ4 = 2131362900;
    }

}
