/*
 * Holds one mirror layout read from mirror.xml: its group type, piece count, orientation,
 * rotation, four per-piece flip modes, and thumbnail and overlay paths, set and read through plain
 * accessors.
 */
package com.prisario.photoeditor.myview.mirror.model;

public class LayoutInfo {
    /**
     * 0 puts the layout in the TWO_D list and 1 in THREE_D; LayoutLoader drops other values.
     */
    private int type;          // 类型
    private String name;       // 名称
    private int number;        // 数量
    /**
     * 0 lays pieces side by side in MirrorView; any other value stacks them, or with four pieces
     * makes a 2 by 2 grid.
     */
    private int orientation;   // 方向
    private float rotate;      // 旋转角度
    /**
     * one to four are the per-piece flip modes: 1 left-right, 2 top-bottom, 3 both, and other
     * values none.
     */
    private int one;           // 第一个
    private int two;           // 第二个
    private int three;         // 第三个
    private int four;          // 第四个
    private String thumbPath;  // 缩略图路径
    private String overPath;   // 覆盖图路径

    public int getFour() {
        return four;
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getOne() {
        return one;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Two layouts are equal when their thumbPath strings match, whatever the other fields hold;
     * thumbPath must be non-null on this object or equals throws.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || LayoutInfo.class != obj.getClass())
            return false;
        LayoutInfo info=(LayoutInfo)obj;
        return thumbPath.equals(info.thumbPath);
    }

    public String getOverPath() {
        return overPath;
    }

    public float getRotate() {
        return rotate;
    }

    public int getThree() {
        return three;
    }

    /**
     * Matches equals by using only thumbPath; a null thumbPath throws here too.
     */
    @Override
    public int hashCode() {
        return thumbPath.hashCode();
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public int getTwo() {
        return two;
    }

    public int getType() {
        return type;
    }

    public void setFour(int four) {
        this.four = four;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOne(int one) {
        this.one = one;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setOverPath(String overPath) {
        this.overPath = overPath;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public void setType(int type) {
        this.type = type;
    }
}
