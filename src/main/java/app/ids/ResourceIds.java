/*
 * Holds fixed integer constants in ten public static arrays, each named for an area such as
 * albums, trash, dialogs or settings. The class has no methods and only static members, so code
 * reads the arrays directly by name. Within each array the values are listed in ascending order.
 */
package app.ids;

public final class ResourceIds {
   /**
    * The array references are final but their elements are not, so any code can overwrite an entry
    * in place.
    */
   public static final int[] albumIds = new int[]{
      2130968830,
      2130968832,
      2130968833,
      2130968834,
      2130968835
   };
   public static final int[] galleryIds = new int[]{
      2130968630,
      2130968980,
      2130968984,
      2130968985,
      2130969376,
      2130969377,
      2130969378,
      2130969379,
      2130969561,
      2130969562,
      2130969563
   };
   public static final int[] trashIds = new int[]{
      2130969386,
      2130969389,
      2130969591,
      2130969592
   };
   /**
    * selectIds holds a single value and animIds holds two, so any index into them must stay within
    * those lengths.
    */
   public static final int[] selectIds = new int[]{2130969381};
   public static final int[] imageIds = new int[]{
      2130968908,
      2130968913,
      2130969063,
      2130969064,
      2130969221,
      2130969380,
      2130969398,
      2130969479,
      2130969485,
      2130969488,
      2130969489,
      2130969490,
      2130969593,
      2130969594
   };
   public static final int[] sortIds = new int[]{
      2130968637,
      2130968890,
      2130968951,
      2130968957,
      2130968958,
      2130968959,
      2130969067,
      2130969182,
      2130969328,
      2130969371,
      2130969387,
      2130969388
   };
   public static final int[] dialogIds = new int[]{
      2130968681,
      2130968682,
      2130968831,
      2130969177,
      2130969178,
      2130969354,
      2130969355,
      2130969590
   };
   public static final int[] tabIds = new int[]{
      2130968640,
      2130969295,
      2130969331,
      2130969426,
      2130969547,
      2130969622
   };
   public static final int[] animIds = new int[]{
      2130969424,
      2130969425
   };
   public static final int[] settingsIds = new int[]{
      2130969335,
      2130969336,
      2130969337,
      2130969338,
      2130969339,
      2130969340,
      2130969341,
      2130969342,
      2130969343,
      2130969344
   };
}
