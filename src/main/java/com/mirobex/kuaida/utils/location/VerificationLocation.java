/*
 * Turns a comma-separated coordinate string into longitude/latitude maps and tests whether a
 * location lies inside the polygon they form. The list from getPointsMap is meant to be passed to
 * isPointInPolygon as points. The test counts the edges between consecutive points that a
 * horizontal ray, cast rightward from the location, crosses; an odd count means inside. The
 * mPoints field is replaced on every parse.
 */
package com.mirobex.kuaida.utils.location;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VerificationLocation {

    private List<Map<String, String>> mPoints = new ArrayList<Map<String, String>>();

    /**
     * 将从后台获取的坐标点保存在Map集合中
     */
    public List<Map<String, String>> getPointsMap(String polys) {
        // Values alternate longitude, latitude, so "1,2,3,4" yields two points, (1,2) and (3,4).
        // An odd count of values makes split[j + 1] throw ArrayIndexOutOfBoundsException.
        String[] split = polys.split(",");
        mPoints = new ArrayList<Map<String, String>>();
        for (int i = 0; i < split.length; i += 2) {
            Map<String, String> pointMap = null;
            // Runs exactly once per i, adding one point per pair.
            for (int j = i; j < (i + 1); j++) {
                pointMap = new HashMap<String, String>();
                pointMap.put("longitude", split[j]);
                pointMap.put("latitude", split[j + 1]);
                mPoints.add(pointMap);
            }
        }
        return mPoints;
    }

    /**
     * 判断一个点是否在多边形内
     */
    public boolean isPointInPolygon(Map<String, String> myLocation,
            List<Map<String, String>> points) {
        boolean re = true;
        int crossNum = 0;
        // Only consecutive pairs form edges, so the closing edge is counted only if the last point
        // repeats the first. Fewer than two points means no edges, which gives false.
        for (int i = 0; i < (points.size() - 1); i++) {
            if (isPointInLine(myLocation, points.get(i), points.get(i + 1))) {
                crossNum++;
            }
        }
        if (crossNum % 2 == 0) {
            re = false;
        }
        return re;
    }

    /**
     * 判断从该点向右的水平射线是否与两点构成的线段相交
     */
    private boolean isPointInLine(Map<String, String> myLocation,
            Map<String, String> LinePoints1, Map<String, String> LinePoints2) {
        float linePoints1Y = Float.parseFloat(LinePoints1.get("latitude"));
        float linePoints1X = Float.parseFloat(LinePoints1.get("longitude"));
        float linePoints2Y = Float.parseFloat(LinePoints2.get("latitude"));
        float linePoints2X = Float.parseFloat(LinePoints2.get("longitude"));
        float maxY = linePoints1Y > linePoints2Y ? linePoints1Y
                : linePoints2Y;
        float minY = linePoints1Y < linePoints2Y ? linePoints1Y
                : linePoints2Y;

        float myY = Float.parseFloat(myLocation.get("latitude"));

        boolean re = false;
        // The strict bounds skip horizontal edges, which keeps the division below nonzero, and
        // skip points level with an edge endpoint.
        if (myY < maxY && myY > minY) {
            float myX = Float.parseFloat(myLocation.get("longitude"));
            // Linear interpolation of the edge's longitude at myY. For example, with the edge
            // (0,0)-(2,4) and myY 2: (2-0)*(2-0)/(4-0)+0 = 1, so a point with longitude up to 1
            // counts as a crossing.
            float myIntersectX = (linePoints2X - linePoints1X)
                    * (myY - linePoints1Y)
                    / (linePoints2Y - linePoints1Y) + linePoints1X;
            if (myX <= myIntersectX) {
                re = true;
            }
        }
        return re;
    }
}
