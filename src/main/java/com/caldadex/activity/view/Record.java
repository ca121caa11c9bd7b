package com.caldadex.activity.view;

public class Record {
    /**
     * 根据距离计算速度值
     *
     * @param distanceX 距离
     * @param width 宽度
     */
    public int getDegrees(float distanceX, float width) {
        // The left quarter of the width gives higher values near the left edge, 10 down to 2; the
        // right quarter gives higher values near the right edge. For width 400, distanceX 5 gives
        // 10, distanceX 395 gives 10, and 200 falls through to 2.
        int speed = 2;
        // With width 400 the first limits are 10, 20, 30 and so on, in steps of width/40.
        if (distanceX < width / 4 / 10)
            speed = 10;
        else if (distanceX < width / 4 / 5)
            speed = 9;
        else if (distanceX < width / 4 * 3 / 10)
            speed = 8;
        else if (distanceX < width / 4 * 2 / 5)
            speed = 7;
        else if (distanceX < width / 4 * 5 / 10)
            speed = 6;
        else if (distanceX < width / 4 * 3 / 5)
            speed = 5;
        else if (distanceX < width / 4 * 7 / 10)
            speed = 4;
        else if (distanceX < width / 4 * 4 / 5)
            speed = 3;
        else if (distanceX < width / 4 * 9 / 10)
            speed = 2;
        else if (distanceX < width / 4)
            speed = 2;
        else if (distanceX - width * 3 / 4 > width / 4 * 9 / 10)
            speed = 10;
        else if (distanceX - width * 3 / 4 > width / 4 * 4 / 5)
            speed = 9;
        else if (distanceX - width * 3 / 4 > width / 4 * 7 / 10)
            speed = 8;
        else if (distanceX - width * 3 / 4 > width / 4 * 3 / 5)
            speed = 7;
        else if (distanceX - width * 3 / 4 > width / 4 * 5 / 10)
            speed = 6;
        else if (distanceX - width * 3 / 4 > width / 4 * 2 / 5)
            speed = 5;
        else if (distanceX - width * 3 / 4 > width / 4 * 3 / 10)
            speed = 4;
        else if (distanceX - width * 3 / 4 > width / 4 / 5)
            speed = 3;
        else if (distanceX - width * 3 / 4 > width / 4 / 10)
            speed = 2;
        else
            speed = 2;
        // The result is always between 2 and 10.
        return speed;
    }
}
