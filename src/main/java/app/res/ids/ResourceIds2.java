/*
 * Holds a flat table of int constants named resId plus a letter and an optional digit, with no
 * behavior of its own. Each is a compile-time constant, so Java copies its value into every class
 * that reads it, and a changed value reaches those classes only when they are recompiled.
 * Declaration order is alphabetical with uppercase first. The values instead rise in blocks:
 * lowercase, then uppercase, for the plain names and again for the 0 and 1 suffixes, with a short
 * 2-suffixed lowercase run last.
 */
package app.res.ids;

public final class ResourceIds2
{
  /**
   * resIdA through resIdZ take consecutive values in letter order, starting right after resIdz, so
   * the plain uppercase block follows the plain lowercase one.
   */
  public static final int resIdA = 2131755034;
  /**
   * The 0-suffixed uppercase names run consecutively from resIdA0 to resIdZ0, directly after
   * resIdz0.
   */
  public static final int resIdA0 = 2131755086;
  /**
   * resIdA1 is 2 above resIdz1 rather than 1, and the 1-suffixed uppercase names then rise by one
   * per letter through resIdW1.
   */
  public static final int resIdA1 = 2131755139;
  public static final int resIdB = 2131755035;
  public static final int resIdB0 = 2131755087;
  public static final int resIdB1 = 2131755140;
  public static final int resIdC = 2131755036;
  public static final int resIdC0 = 2131755088;
  public static final int resIdC1 = 2131755141;
  public static final int resIdD = 2131755037;
  public static final int resIdD0 = 2131755089;
  public static final int resIdD1 = 2131755142;
  public static final int resIdE = 2131755038;
  public static final int resIdE0 = 2131755090;
  public static final int resIdE1 = 2131755143;
  public static final int resIdF = 2131755039;
  public static final int resIdF0 = 2131755091;
  public static final int resIdF1 = 2131755144;
  public static final int resIdG = 2131755040;
  public static final int resIdG0 = 2131755092;
  public static final int resIdG1 = 2131755145;
  public static final int resIdH = 2131755041;
  public static final int resIdH0 = 2131755093;
  public static final int resIdH1 = 2131755146;
  public static final int resIdI = 2131755042;
  public static final int resIdI0 = 2131755094;
  public static final int resIdI1 = 2131755147;
  public static final int resIdJ = 2131755043;
  public static final int resIdJ0 = 2131755095;
  public static final int resIdJ1 = 2131755148;
  public static final int resIdK = 2131755044;
  public static final int resIdK0 = 2131755096;
  public static final int resIdK1 = 2131755149;
  public static final int resIdL = 2131755045;
  public static final int resIdL0 = 2131755097;
  public static final int resIdL1 = 2131755150;
  public static final int resIdM = 2131755046;
  public static final int resIdM0 = 2131755098;
  public static final int resIdM1 = 2131755151;
  public static final int resIdN = 2131755047;
  public static final int resIdN0 = 2131755099;
  public static final int resIdN1 = 2131755152;
  public static final int resIdO = 2131755048;
  public static final int resIdO0 = 2131755100;
  public static final int resIdO1 = 2131755153;
  public static final int resIdP = 2131755049;
  public static final int resIdP0 = 2131755101;
  public static final int resIdP1 = 2131755154;
  public static final int resIdQ = 2131755050;
  public static final int resIdQ0 = 2131755102;
  public static final int resIdQ1 = 2131755155;
  public static final int resIdR = 2131755051;
  public static final int resIdR0 = 2131755103;
  public static final int resIdR1 = 2131755156;
  public static final int resIdS = 2131755052;
  public static final int resIdS0 = 2131755104;
  public static final int resIdS1 = 2131755157;
  public static final int resIdT = 2131755053;
  public static final int resIdT0 = 2131755105;
  public static final int resIdT1 = 2131755158;
  public static final int resIdU = 2131755054;
  public static final int resIdU0 = 2131755106;
  public static final int resIdU1 = 2131755159;
  public static final int resIdV = 2131755055;
  public static final int resIdV0 = 2131755107;
  public static final int resIdV1 = 2131755160;
  public static final int resIdW = 2131755056;
  public static final int resIdW0 = 2131755108;
  public static final int resIdW1 = 2131755161;
  public static final int resIdX = 2131755057;
  public static final int resIdX0 = 2131755109;
  /**
   * resIdX1 is 3 above resIdW1; resIdY1 and resIdZ1 then continue by one, and resIda2 follows
   * resIdZ1 directly.
   */
  public static final int resIdX1 = 2131755164;
  public static final int resIdY = 2131755058;
  public static final int resIdY0 = 2131755110;
  public static final int resIdY1 = 2131755165;
  public static final int resIdZ = 2131755059;
  public static final int resIdZ0 = 2131755111;
  public static final int resIdZ1 = 2131755166;
  /**
   * The plain lowercase names hold the lowest values in the class, rising by one from resIda to
   * resIdz.
   */
  public static final int resIda = 2131755008;
  /**
   * resIda0 through resIdz0 continue by one straight after resIdZ, so each block of 26 sits right
   * after the previous one.
   */
  public static final int resIda0 = 2131755060;
  /**
   * resIda1 through resIdz1 likewise follow resIdZ0 directly, one value per letter.
   */
  public static final int resIda1 = 2131755112;
  /**
   * Only resIda2 through resIdk2 carry a 2 suffix: eleven names rising by one from 2131755167 to
   * 2131755177, the highest value in the class.
   */
  public static final int resIda2 = 2131755167;
  public static final int resIdb = 2131755009;
  public static final int resIdb0 = 2131755061;
  public static final int resIdb1 = 2131755113;
  public static final int resIdb2 = 2131755168;
  public static final int resIdc = 2131755010;
  public static final int resIdc0 = 2131755062;
  public static final int resIdc1 = 2131755114;
  public static final int resIdc2 = 2131755169;
  public static final int resIdd = 2131755011;
  public static final int resIdd0 = 2131755063;
  public static final int resIdd1 = 2131755115;
  public static final int resIdd2 = 2131755170;
  public static final int resIde = 2131755012;
  public static final int resIde0 = 2131755064;
  public static final int resIde1 = 2131755116;
  public static final int resIde2 = 2131755171;
  public static final int resIdf = 2131755013;
  public static final int resIdf0 = 2131755065;
  public static final int resIdf1 = 2131755117;
  public static final int resIdf2 = 2131755172;
  public static final int resIdg = 2131755014;
  public static final int resIdg0 = 2131755066;
  public static final int resIdg1 = 2131755118;
  public static final int resIdg2 = 2131755173;
  public static final int resIdh = 2131755015;
  public static final int resIdh0 = 2131755067;
  public static final int resIdh1 = 2131755119;
  public static final int resIdh2 = 2131755174;
  public static final int resIdi = 2131755016;
  public static final int resIdi0 = 2131755068;
  public static final int resIdi1 = 2131755120;
  public static final int resIdi2 = 2131755175;
  public static final int resIdj = 2131755017;
  public static final int resIdj0 = 2131755069;
  public static final int resIdj1 = 2131755121;
  public static final int resIdj2 = 2131755176;
  public static final int resIdk = 2131755018;
  public static final int resIdk0 = 2131755070;
  public static final int resIdk1 = 2131755122;
  public static final int resIdk2 = 2131755177;
  /**
   * From resIdl on, lowercase letters have only the plain, 0 and 1 forms.
   */
  public static final int resIdl = 2131755019;
  public static final int resIdl0 = 2131755071;
  public static final int resIdl1 = 2131755123;
  public static final int resIdm = 2131755020;
  public static final int resIdm0 = 2131755072;
  public static final int resIdm1 = 2131755124;
  public static final int resIdn = 2131755021;
  public static final int resIdn0 = 2131755073;
  public static final int resIdn1 = 2131755125;
  public static final int resIdo = 2131755022;
  public static final int resIdo0 = 2131755074;
  public static final int resIdo1 = 2131755126;
  public static final int resIdp = 2131755023;
  public static final int resIdp0 = 2131755075;
  public static final int resIdp1 = 2131755127;
  public static final int resIdq = 2131755024;
  public static final int resIdq0 = 2131755076;
  public static final int resIdq1 = 2131755128;
  public static final int resIdr = 2131755025;
  public static final int resIdr0 = 2131755077;
  public static final int resIdr1 = 2131755129;
  public static final int resIds = 2131755026;
  public static final int resIds0 = 2131755078;
  public static final int resIds1 = 2131755130;
  public static final int resIdt = 2131755027;
  public static final int resIdt0 = 2131755079;
  public static final int resIdt1 = 2131755131;
  public static final int resIdu = 2131755028;
  public static final int resIdu0 = 2131755080;
  public static final int resIdu1 = 2131755132;
  public static final int resIdv = 2131755029;
  public static final int resIdv0 = 2131755081;
  public static final int resIdv1 = 2131755133;
  public static final int resIdw = 2131755030;
  public static final int resIdw0 = 2131755082;
  public static final int resIdw1 = 2131755134;
  public static final int resIdx = 2131755031;
  public static final int resIdx0 = 2131755083;
  public static final int resIdx1 = 2131755135;
  public static final int resIdy = 2131755032;
  public static final int resIdy0 = 2131755084;
  public static final int resIdy1 = 2131755136;
  public static final int resIdz = 2131755033;
  public static final int resIdz0 = 2131755085;
  /**
   * resIdz1 ends the lowercase 1-suffixed block, and across the whole class no two names share a
   * value.
   */
  public static final int resIdz1 = 2131755137;
}
