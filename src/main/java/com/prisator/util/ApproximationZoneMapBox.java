/*
 * Replaces a polygon of map coordinates with a coarser outline traced over a 25 by 25 grid. approx
 * converts LatLng to points with x as longitude and y as latitude, closes the ring, densifies its
 * edges through addPointsForApprox, and marks every grid cell that a densified point falls in. It
 * then keeps the leftmost and rightmost marked cell centres of each grid row. Those row ends are
 * walked down the left side and back up the right, rounded to six decimals and de-duplicated.
 */
package com.prisator.util;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ApproximationZoneMapBox {
    /**
     * Grid dimensions; columns counts grid rows along y and rows counts cells along x, as used in
     * approx.
     */
    int columns = 25;
    int rows = 25;
    int roundCoefficient = 6;
    /**
     * Offset in degrees of longitude added to a row that has only one marked cell, so it still
     * gets a distinct right end.
     */
    double minHorizontalDistance = 0.00005;

    public ApproximationZoneMapBox() {
    }

    public class Point{
        public double x;
        public double y;

        public Point() {

        }
        public Point(double x, double y) {
            this.x = x;
            this.y = y;
        }
        public Point(Point src) {
            this.x = src.x;
            this.y = src.y;
        }
        public Point(LatLng latlng) {
            this.x = latlng.getLongitude();
            this.y = latlng.getLatitude();
        }
    }

    public List<LatLng> approx(List<LatLng> points){
        return approx(points,-1);
    }
    public List<LatLng> approx(List<LatLng> points, float multi){
        List<Point> pointsLocal = latLngToPoints(points);
        // Close the ring by repeating the first point; an empty input list throws
        // IndexOutOfBoundsException here.
        pointsLocal.add(new Point(pointsLocal.get(0).x,pointsLocal.get(0).y));

        //найдем максимальные значения граней фигуры
        double top = pointsLocal.get(0).y;
        double right = pointsLocal.get(0).x;
        double bottom = pointsLocal.get(0).y;
        double left = pointsLocal.get(0).x;
        // top holds the smallest y and bottom the largest, so grid rows grow with latitude.
        for (int i = 0; i < pointsLocal.size(); i++) {
            if (pointsLocal.get(i).y < top) top = pointsLocal.get(i).y;
            if (pointsLocal.get(i).y > bottom) bottom = pointsLocal.get(i).y;
            if (pointsLocal.get(i).x > right) right = pointsLocal.get(i).x;
            if (pointsLocal.get(i).x < left) left = pointsLocal.get(i).x;
        }

        double cellSizeX = (right - left) / rows;
        double cellSizeY = (bottom - top) / columns;

        // Width minus the summed cell widths is near zero, so Size is 0 unless floating error
        // reaches 0.5.
        int Size = (int) Math.round((right - left) - (rows * cellSizeX));

        //Configure grid data
        int[] d = {columns, rows};
        Object[][] field = (Object[][]) Array.newInstance(Object.class, d);
        for (int j = 0; j < columns; j++) {
            for (int k = 0; k < rows; k++) {
                // Each cell is an array of lower corner, upper corner and a Boolean flag set when
                // an edge point lands inside.
                Object[] cell = {new Point(left + (cellSizeX * k), top + (cellSizeY * j)), new Point(left + (cellSizeX * (k + 1)) + Size, top + (cellSizeY * (j + 1)) + Size), false};
                field[j][k] = (Object[]) cell;
            }
        }
        //Configure grid data

        //Formatted point.
        List<Point> pointsFormatted = addPointsForApprox(pointsLocal, cellSizeX, cellSizeY);
        //Formatted point.

        for (int i = 0; i < pointsFormatted.size(); i++) {
            for (int j = 0; j < columns; j++) {
                for (int k = 0; k < rows; k++) {
                    // Bounds are inclusive, so a point on a shared border marks both neighbouring
                    // cells.
                    if (pointsFormatted.get(i).x>= ((Point)((Object[]) field[j][k])[0]).x && pointsFormatted.get(i).x<= ((Point)((Object[]) field[j][k])[1]).x && pointsFormatted.get(i).y>= ((Point)((Object[]) field[j][k])[0]).y && pointsFormatted.get(i).y<= ((Point)((Object[]) field[j][k])[1]).y)
                        ((Object[]) field[j][k])[2] = true;
                }
            }
        }

        List<Point> pointsResult = new ArrayList<Point>();
        int[] d2 = {columns, 2};
        Object[][] bounds = (Object[][]) Array.newInstance(Object.class, d2);
        List<Point> bufLine = new ArrayList<>();
        for (int j = 0; j < columns; j++) {
            for (int k = 0; k < rows; k++) {
                if ((boolean) ((Object[]) field[j][k])[2]) {
                    double x = (((Point)((Object[]) field[j][k])[0]).x + ((Point)((Object[]) field[j][k])[1]).x) / 2;
                    double y = (((Point)((Object[]) field[j][k])[0]).y + ((Point)((Object[]) field[j][k])[1]).y) / 2;
                    bufLine.add(new Point(x, y));
                }
            }

            // First and last entries are the leftmost and rightmost marked cells, because k scans
            // x in increasing order.
            if (bufLine.size() >= 2) {
                bounds[j][0] = bufLine.get(0);
                bounds[j][1] = bufLine.get(bufLine.size() - 1);
            } else if (bufLine.size() == 1) {
                bounds[j][0] = bufLine.get(0);
                bounds[j][1] = new Point(bufLine.get(0).x + minHorizontalDistance, bufLine.get(0).y);
            }
            bufLine.clear();
        }

        // walk down the left edges, then back up the right edges
        int flipNumber=1;
        // With 25 rows, i 0 to 24 reads left ends of rows 0 to 24, and i 25 to 49 reads right ends
        // of rows 24 down to 0; rows with no marked cell stay null and are skipped.
        for (int i=0;i<columns*2;i++) {
            int index1 = i;
            int index2 = flipNumber - 1;
            if (i > columns-1) {
                flipNumber=2;
                index2 = flipNumber - 1;
                index1 = ((columns - 1) - i % columns);
            }
            if (bounds[index1][index2]!=null) {
                double x = ((Point)bounds[index1][index2]).x;
                double y = ((Point)bounds[index1][index2]).y;
                pointsResult.add(new Point(x, y));
            }
        }
        return pointsToLatLng(pointsResult);
    }


    /**
     * Copies each vertex and, when the edge to the next vertex is longer than the smaller cell
     * side, adds points spaced one such side apart along it. A 2.5-side edge gets points at 1, 2
     * and 3 sides from its start, the last lying past the edge end.
     */
    private List<Point> addPointsForApprox(List<Point> points, double cellSizeX, double cellSizeY) {
        List<Point> pointsF = new ArrayList<>();
        for (int i=0;i<points.size();i++){
            double X1,Y1,X2,Y2;
            if (i+1!=points.size()) {
                X1 = points.get(i).x;
                Y1 = points.get(i).y;
                X2 = points.get(i + 1).x;
                Y2 = points.get(i + 1).y;
            }else {
                X1 = points.get(i).x;
                Y1 = points.get(i).y;
                X2 = points.get(0).x;
                Y2 = points.get(0).y;
            }
            pointsF.add(new Point(X1, Y1));
            double distance = len(new Point(X1, Y1), new Point(X2, Y2));
            double cellSideMin = (cellSizeX > cellSizeY) ? cellSizeY: cellSizeX;
            double distanceInCells = distance / cellSideMin;
            if (distance>cellSideMin) for (int j=1;j<=((int)distanceInCells)+1;j++){
                double currX = (j * (X2-X1) / distanceInCells) + X1;
                double currY = (j * (Y2-Y1) / distanceInCells) + Y1;
                pointsF.add(new Point(currX, currY));
            }
        }
        return pointsF;
    }

    double len(Point A, Point B) {  // Calculate len from A to B
        return Math.sqrt(Math.pow(A.x - B.x, 2) + Math.pow(A.y - B.y, 2));
    }

    private List<LatLng> pointsToLatLng(List<Point> points) {
        List<LatLng> latlngs = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            latlngs.add(new LatLng(round(points.get(i).y,roundCoefficient), round(points.get(i).x,roundCoefficient)));
        }
        // A LinkedHashSet drops repeated coordinates created by rounding while keeping walk order.
        Set<LatLng> latlngsWithoutDuplicates = new LinkedHashSet<>(latlngs);
        latlngs.clear();
        latlngs.addAll(latlngsWithoutDuplicates);

        return latlngs;
    }

    private List<Point> latLngToPoints(List<LatLng> points) {
        List<Point> pointsF = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            pointsF.add(new Point(points.get(i)));
        }
        return pointsF;
    }


    private double round(double number, int placeAfterDelimeter) {
        if (placeAfterDelimeter < 0) throw new IllegalArgumentException();
        // BigDecimal of the double keeps its exact binary value before HALF_UP rounding; negative
        // place counts throw.
        BigDecimal bd = new BigDecimal(number);
        bd = bd.setScale(placeAfterDelimeter, RoundingMode.HALF_UP);
        return bd.doubleValue();
    }
}
